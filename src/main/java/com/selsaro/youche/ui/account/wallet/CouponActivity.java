/*
 * Lists the user's coupons in one of two modes, chosen by the `fromOrder` extra. Opened from an
 * order, it sends the order amount, org id and vehicle type with the request. In that mode it
 * loads one page without load-more, hides the code-exchange box, and returns either the tapped
 * coupon or a "don't use" choice to the caller through setResult. Otherwise it pages through
 * coupons from page 1 and treats a page under 10 entries as the last. A redeemed exchange code
 * reloads the list from page 1. The reply handler reads the `index` field to decide whether to
 * clear the list or append to it.
 */
package com.selsaro.youche.ui.account.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.CouponEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.StatusBarUtil;
import com.selsaro.youche.util.recycleradapter.BaseQuickAdapter;
import com.selsaro.youche.util.recycleradapter.BaseViewHolder;
import com.selsaro.youche.views.EmptyView;
import com.selsaro.youche.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public class CouponActivity extends BaseActivity {

    @BindView(R.id.rv_coupon)
    RecyclerView recyclerView;
    @BindView(R.id.edit_couponheader)
    EditText couponCodeEdit;
    @BindView(R.id.layout_coupon_recharge)
    RelativeLayout rechargeLayout;
    @BindView(R.id.srl_coupon)
    SwipeRefreshLayout refreshLayout;

    CouponRecylerAdapter couponRecylerAdapter;
    ArrayList<CouponEntity> couponList;
    LoadingDialog loadingDialog;
    Intent intent;
    boolean fromOrder;
    /**
     * Current page, counted from 1. Load-more raises it before requesting. A refresh or a redeemed
     * code sets it back to 1.
     */
    int index = 1;
    String orderAmount;
    String orgId;
    String vehicleTypeID;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_coupon);
        StatusBarUtil.setStatusBar(this);
        ButterKnife.bind(this);
        initView();

    }

    private void initView() {
        fromOrder = getIntent().getBooleanExtra("fromOrder", false);
        if (fromOrder){
            // In order mode the toolbar gets a right-hand donotuse action, handled under tv_right
            // in onClick.
            setToolbar(R.drawable.ic_divider_toolbar, R.string.coupon, R.drawable.ic_arrow_back_black_24dp, 0, R.string.donotuse);
            rechargeLayout.setVisibility(View.GONE);
        }
        else
            setToolbar(R.drawable.ic_divider_toolbar, R.string.coupon, R.drawable.ic_arrow_back_black_24dp, 0, 0);
        // Each missing extra becomes an empty string, so none of the three request values is null.
        orderAmount = getIntent().getStringExtra("amount");
        orderAmount = orderAmount == null ? "" : orderAmount;
        orgId = getIntent().getStringExtra("orgId");
        orgId = orgId == null ? "" : orgId;
        vehicleTypeID = getIntent().getStringExtra("vehicleTypeID");
        vehicleTypeID = vehicleTypeID == null ? "" : vehicleTypeID;
        loadingDialog = new LoadingDialog(this);
        couponList = new ArrayList<>();
        couponRecylerAdapter = new CouponRecylerAdapter(R.layout.item_coupon, couponList);
        couponRecylerAdapter.setEnableLoadMore(true);
        couponRecylerAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // The page number advances before the request. A refresh, by contrast, resets it
                // to 1.
                index ++;
                getCoupons(index);
            }
        }, recyclerView);
        couponRecylerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Taps act only in order mode. The chosen coupon is sent back with RESULT_OK and
                // useCoupon true, and the screen closes.
                if (fromOrder){
                    intent = new Intent();
                    intent.putExtra("useCoupon", true);
                    // `position` indexes couponList, the same list the adapter shows.
                    intent.putExtra("couponentity", couponList.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(couponRecylerAdapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                index = 1;
                getCoupons(index);
            }
        });
        refreshLayout.measure(0, 0);
        refreshLayout.setRefreshing(true);
        // First load of page 1. The spinner was already started just above.
        getCoupons(index);
    }

    /**
     * The parameter shadows the field. The reply handler reads CouponActivity.this.index, which is
     * the page current when the reply arrives and not necessarily the page requested.
     */
    private void getCoupons(int index) {
        ApiService.getInstance().getCouponList(ApiParamsUtil.getCouponListParams(fromOrder, String.valueOf(index), orderAmount, orgId, vehicleTypeID))
                .compose(RxSchedulers.<ArrayList<CouponEntity>>compose(this))
                .subscribeWith(new BaseSubscriber<ArrayList<CouponEntity>>(this, null) {
                                   @Override
                                   public void onRequestSuccess(HttpResponse<ArrayList<CouponEntity>> t) {
                                       refreshLayout.setRefreshing(false);
                                       // The braces make the else below pair with this outer if. A
                                       // null or empty list therefore goes to that branch, and the
                                       // inner if/else only splits on fromOrder.
                                       if (t.content != null && t.content.size() > 0)
                                           if (!fromOrder) {
                                               // Outside order mode, a page with fewer than 10
                                               // coupons ends load-more and a full page keeps it
                                               // on.
                                               if (t.content.size() < 10){
                                                   couponRecylerAdapter.loadMoreEnd();
                                                   couponRecylerAdapter.setEnableLoadMore(false);
                                               }else
                                                   couponRecylerAdapter.setEnableLoadMore(true);
                                               // On page 1 the list is cleared first, so a refresh
                                               // or the reload after an exchange replaces the rows.
                                               if (CouponActivity.this.index == 1)
                                                   couponList.clear();
                                               couponList.addAll(t.content);
                                               couponRecylerAdapter.notifyDataSetChanged();
                                               if (couponRecylerAdapter.isLoading())
                                                   couponRecylerAdapter.loadMoreComplete();
                                           }else {
                                               // Order mode shows a single page: the rows are set
                                               // and load-more is switched off whatever the size.
                                               if (CouponActivity.this.index == 1)
                                                   couponList.clear();
                                               couponList.addAll(t.content);
                                               couponRecylerAdapter.notifyDataSetChanged();
                                               couponRecylerAdapter.loadMoreEnd();
                                               couponRecylerAdapter.setEnableLoadMore(false);
                                           }
                                       else{
                                           // The empty view is set only on page 1. A later empty
                                           // page just ends load-more and keeps the earlier rows.
                                           if (CouponActivity.this.index == 1)
                                               couponRecylerAdapter.setEmptyView(new EmptyView(CouponActivity.this, R.drawable.ic_nocoupon, R.string.tips_nocouponrecord));
                                            couponRecylerAdapter.loadMoreEnd();
                                           couponRecylerAdapter.setEnableLoadMore(false);
                                            if (couponRecylerAdapter.isLoading())
                                                couponRecylerAdapter.loadMoreComplete();
                                       }
                                   }

                                   @Override
                                   public void onResponseError(HttpResponse<ArrayList<CouponEntity>> t) {
                                       // Only the spinner is stopped. No toast is shown and the
                                       // load-more state is left as it is.
                                       refreshLayout.setRefreshing(false);
                                   }
                               }
                );
    }

    /**
     * Redeems a typed code and passes loadingDialog to BaseSubscriber. On success the box is
     * cleared and the list reloads from page 1; the assignment in the call resets `index` first.
     * On an error the server message is shown as a toast and the code stays in the box.
     */
    private void exchangeCoupon(String code) {
        ApiService.getInstance().exchangeCoupon(ApiParamsUtil.getExchangeCouponParams(code))
                .compose(RxSchedulers.<Object>compose(this))
                .subscribeWith(new BaseSubscriber<Object>(this, loadingDialog) {
                                   @Override
                                   public void onRequestSuccess(HttpResponse<Object> t) {
                                       couponCodeEdit.setText("");
                                       getCoupons(index = 1);
                                   }

                                   @Override
                                   public void onResponseError(HttpResponse<Object> t) {
                                       NetworkToast.otherError(CouponActivity.this, t.msg).show();
                                   }
                               }
                );
    }

    @OnClick({R.id.iv_back, R.id.tv_right, R.id.tv_couponheader_exchange})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
               finish();
                break;
            case R.id.tv_right:
                // Only order mode responds to the right toolbar text. It returns RESULT_OK with
                // useCoupon false and no coupon.
                if(fromOrder) {
                    intent = new Intent();
                    intent.putExtra("useCoupon", false);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.tv_couponheader_exchange:
                String code = couponCodeEdit.getEditableText().toString();
                // An empty code is rejected here with a toast, and no request is sent.
                if (TextUtils.isEmpty(code))
                    NetworkToast.otherError(this, "请输入正确的兑换码").show();
                else{
                    exchangeCoupon(code);
                }
                break;
        }
    }

    private class CouponRecylerAdapter extends BaseQuickAdapter<CouponEntity, BaseViewHolder>{

        public CouponRecylerAdapter(int layoutResId, @Nullable List<CouponEntity> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, CouponEntity item) {
            // The amount string gets the currency unit appended. The second line keeps only the
            // first 10 characters of expiretime, so that value needs at least 10 characters. The
            // third line adds the minimum order amount after cityAndVTypedesc.
            helper.setText(R.id.tv_couponitem_amount, item.amount.concat("元"));
            helper.setText(R.id.tv_couponitem_type, item.name.concat("\n").concat(item.expiretime.substring(0, 10)));
            helper.setText(R.id.tv_couponitem_rule, item.cityAndVTypedesc.concat("\n").concat("金额满" + item.lowerLimitAmount + "元使用"));
        }
    }
}
