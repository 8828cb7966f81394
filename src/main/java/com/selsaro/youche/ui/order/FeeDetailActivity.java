/*
 * Loads one order by the id passed in the Intent and shows its fee breakdown as a sectioned list
 * under a summary header. initView gives the adapter an empty list and then starts the request.
 * The request's subscription is added to disposable, and a loading dialog is passed to the
 * subscriber. On success, preparRecyclerData appends the header and the section and child rows to
 * that same list and refreshes the adapter once. The order status and the pay status decide the
 * summary label, the amount shown and which sections appear. Money fields are divided by 100 and
 * shown in 元 with two decimals.
 */
package com.selsaro.youche.ui.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.OrderDetailEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.StatusBarUtil;
import com.selsaro.youche.util.recycleradapter.BaseSectionQuickAdapter;
import com.selsaro.youche.util.recycleradapter.BaseViewHolder;
import com.selsaro.youche.util.recycleradapter.entity.SectionEntity;
import com.selsaro.youche.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FeeDetailActivity extends BaseActivity {

    @BindView(R.id.rv_feedetail)
    RecyclerView recyclerView;

    String orderId;
    FeeDetailRecylerAdapter adapter;
    /**
     * Rows for the adapter, which receives this list in initView and is filled later by
     * preparRecyclerData.
     */
    ArrayList<FeeDetailEntity> feeDetailSections;
    LoadingDialog loadingDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedetail);
        StatusBarUtil.setStatusBar(this);
        setToolbar(R.drawable.ic_divider_toolbar, R.string.title_feedetail, R.drawable.ic_arrow_back_black_24dp, 0, 0);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        orderId = getIntent().getStringExtra("order_id");
        loadingDialog = new LoadingDialog(this);
        feeDetailSections = new ArrayList<>();
        // The first layout is for child rows and the second for section header rows.
        adapter = new FeeDetailRecylerAdapter(R.layout.item_feedetail_child, R.layout.item_feedetail_section, feeDetailSections);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        getOrderInfo();
    }

    private void getOrderInfo() {
        disposable.add(ApiService.getInstance().getOrderDetail(ApiParamsUtil.getOrderDetail(orderId))
        .compose(RxSchedulers.compose(this))
        .subscribeWith(new BaseSubscriber<OrderDetailEntity>(this,loadingDialog) {
            @Override
            public void onRequestSuccess(HttpResponse<OrderDetailEntity> t) {
           // If the content is null, no header or rows are added and the list stays empty.
           if(t.content != null){
             preparRecyclerData(t.content);
           }
            }

            @Override
            public void onResponseError(HttpResponse<OrderDetailEntity> t) {
                // Shows the message from the server response as a toast.
                NetworkToast.otherError(FeeDetailActivity.this,t.msg).show();
            }
        }));
    }

    private void preparRecyclerData(OrderDetailEntity entity) {
        int status = entity.orderStatus;
        int payStatus = entity.payState;
        long amount;
        String sumName;
        // Status 1003 uses the label "current fee" with orderAmount, and 1010 or 1011 use
        // "awaiting payment" with orderAmount. Any other status uses "actually paid" with
        // realPaidAmount.
        switch (status) {
            case 1003:
                sumName = "当前费用";
                amount = entity.orderAmount;
                break;
            case 1010:
            case 1011:
                sumName = "待支付";
                amount = entity.orderAmount;
                break;
            default:
                sumName = "实付";
                amount = entity.realPaidAmount;
                break;
        }

        //设置子头布局
        View headView = getLayoutInflater().inflate(R.layout.item_feedetail_header, null);
        ((TextView) headView.findViewById(R.id.tv_feedetailitem_headleft)).setText(sumName);
        // For example, an amount of 1250 becomes "12.50元". Locale.CHINA keeps '.' as the decimal
        // mark.
        SpannableStringBuilder paySum = new SpannableStringBuilder(String.format(Locale.CHINA, "%.2f元", amount / 100.0D));
        // The span ends at length minus 1, so it colors every character except the final 元. In
        // "12.50元" (length 6), it colors positions 0 to 4, which is "12.50".
        paySum.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), 0, paySum.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView) headView.findViewById(R.id.tv_feedetailitem_headright)).setText(paySum);

        // The header is added on every call, so each successful response would add another one.
        adapter.addHeaderView(headView);
        //里程费用
        feeDetailSections.add(new FeeDetailEntity(true, "里程费用"));
        // The child arguments are: left text, right text, right color resource (0 keeps the
        // default), whether the row is a cancel row, and whether to show a divider. The last row
        // of each section passes false for the divider.
        feeDetailSections.add(new FeeDetailEntity(new FeeDeatilChildItem("总里程（公里）", String.format(Locale.CHINA, "%.2f公里", entity.rentRunMiles), 0, false, true)));
        feeDetailSections.add(new FeeDetailEntity(new FeeDeatilChildItem("里程单价", String.format(Locale.CHINA, "%.2f元/公里", entity.mileagePriceUnit / 100.0D), 0, false, true)));
        feeDetailSections.add(new FeeDetailEntity(new FeeDeatilChildItem("里程费用", String.format(Locale.CHINA, "%.2f元", entity.rentRunMilesMoney / 100.0D), 0, false, false)));
        //时间费用
        feeDetailSections.add(new FeeDetailEntity(true, "时间费用"));
        feeDetailSections.add(new FeeDetailEntity(new FeeDeatilChildItem("总时长", entity.rentUseTime, 0, false, true)));
        feeDetailSections.add(new FeeDetailEntity(new FeeDeatilChildItem("时间单价", String.format(Locale.CHINA, "%.2f元/分钟", entity.timePriceUnit / 100.0D), 0, false, true)));
        feeDetailSections.add(new FeeDetailEntity(new FeeDeatilChildItem("时间费用", String.format(Locale.CHINA, "%.2f元", entity.rentUseTimeMoney / 100.0D), 0, false, false)));
        // 如果不是已取消
        if (status != 1006) {
            //其他费用
            feeDetailSections.add(new FeeDetailEntity(true, "其它费用"));
            // These extra-fee rows are skipped for status 1006, and the cancelled check below uses
            // the same code.
            feeDetailSections.add(new FeeDetailEntity(new FeeDeatilChildItem("基础价", String.format(Locale.CHINA, "%.2f元", entity.startPrice / 100.0D), 0, false, true)));

            if (entity.diffStationRetFee != 0) {//有异地还车费
                // The row appears only for a nonzero fee. isPlusOrder equal to 1 picks the "free
                // return fee" label instead of "different-station return fee".
                feeDetailSections.add(new FeeDetailEntity(new FeeDeatilChildItem((entity.isPlusOrder == 1 ? "随意还车费" : "异地还车费"), String.format(Locale.CHINA, "%.2f元", entity.diffStationRetFee / 100.0D), 0, false, true)));
            }

            if (status == 1005 && payStatus == 1002) {//如果已经支付完成
                // This pair appears only for status 1005 with pay state 1002. The amounts show
                // with a leading minus in the accent color, and the balance row is last, so it has
                // no divider.
                feeDetailSections.add(new FeeDetailEntity(new FeeDeatilChildItem("优惠券", String.format(Locale.CHINA, "-%.2f元", entity.couponAmount / 100.0D), R.color.colorAccent, false, true)));
                feeDetailSections.add(new FeeDetailEntity(new FeeDeatilChildItem("余额", String.format(Locale.CHINA, "-%.2f元", entity.accountPayAmount / 100.0D), R.color.colorAccent, false, false)));
            }
        }
        //判断是否已取消，展示取消原因
        if (entity.cancelReasons != null && entity.cancelReasons.size() > 0) {
            // Only the first reason is shown. isCancel true makes convert also show it in the
            // cancel text view, with an empty right text.
            feeDetailSections.add(new FeeDetailEntity(true, "取消原因"));
            feeDetailSections.add(new FeeDetailEntity(new FeeDeatilChildItem(entity.cancelReasons.get(0), "", 0, true, true)));
        }
        //订单信息
        feeDetailSections.add(new FeeDetailEntity(true, "订单信息"));
        feeDetailSections.add(new FeeDetailEntity(new FeeDeatilChildItem("下单", entity.createTimeS, 0, false, true)));
        if (status == 1006) {//已取消订单
            // A cancelled order shows retCarTimeS as its cancel time.
            feeDetailSections.add(new FeeDetailEntity(new FeeDeatilChildItem("取消", entity.retCarTimeS, 0, false, false)));
        }
        if (status == 1005 || status == 1010) {//已完成或待支付
            // Pick-up and return times are listed only for status 1005 or 1010.
            feeDetailSections.add(new FeeDetailEntity(new FeeDeatilChildItem("取车", entity.getTimeS, 0, false, true)));
            feeDetailSections.add(new FeeDetailEntity(new FeeDeatilChildItem("还车", entity.retCarTimeS, 0, false, true)));
        }

        //活动处理内容
        if(entity.activityHandlerParamList!=null && entity.activityHandlerParamList.size()>0){
            // Each activity adds only a section header with its description and no child rows.
            for (OrderDetailEntity.ActivityHandler oa:entity.activityHandlerParamList
                 ) {
                feeDetailSections.add(new FeeDetailEntity(true,oa.activityDesc));
            }
        }

        // A single refresh after all rows are appended.
        adapter.notifyDataSetChanged();
    }

    @OnClick(R.id.iv_back)
    public void onClick() {
        finish();
    }

    /**
     * Binds header rows and child rows to their two layouts from a FeeDetailEntity.
     */
    private class FeeDetailRecylerAdapter extends BaseSectionQuickAdapter<FeeDetailEntity, BaseViewHolder> {

        public FeeDetailRecylerAdapter(int layoutResId, int sectionHeadResId, List<FeeDetailEntity> data) {
            super(layoutResId, sectionHeadResId, data);
        }

        @Override
        protected void convertHead(BaseViewHolder helper, FeeDetailEntity item) {
            helper.setText(R.id.tv_feedetailitem_section, item.header);
        }

        @Override
        protected void convert(BaseViewHolder helper, FeeDetailEntity item) {
            // The cancel text view is made visible only for cancel rows and is never hidden here.
            if (item.t.isCancel) {
                helper.setVisible(R.id.tv_feedetailitem_cancel, true);
                helper.setText(R.id.tv_feedetailitem_cancel, item.t.left);
            }
            helper.setText(R.id.tv_feedetailitem_childleft, item.t.left);
            helper.setText(R.id.tv_feedetailitem_childright, item.t.right);
            // A rightColor of 0 keeps the layout's text color. Any other value is used as a color
            // resource id.
            if (item.t.rightColor != 0) {
                helper.setTextColor(R.id.tv_feedetailitem_childright, FeeDetailActivity.this.getResources().getColor(item.t.rightColor));
            }
            helper.setVisible(R.id.view_feedetailitem_divider, item.t.displayDivider);
        }
    }

    /**
     * Each entry is either a section header carrying a title string, or a child row carrying a
     * FeeDeatilChildItem in the inherited t field.
     */
    private class FeeDetailEntity extends SectionEntity<FeeDeatilChildItem> {

        public FeeDetailEntity(boolean isHeader, String header) {
            super(isHeader, header);
        }

        public FeeDetailEntity(FeeDeatilChildItem t) {
            super(t);
        }
    }

    /**
     * Holds one child row's texts and display flags. rightColor is a color resource id, or 0 for
     * the default color.
     */
    private class FeeDeatilChildItem {
        public FeeDeatilChildItem(String left, String right, int rightColor, boolean isCancel, boolean displayDivider) {
            this.left = left;
            this.right = right;
            this.rightColor = rightColor;
            this.isCancel = isCancel;
            this.displayDivider = displayDivider;
        }

        public String left;
        public String right;
        public int rightColor;
        public boolean isCancel;
        public boolean displayDivider;
    }
}
