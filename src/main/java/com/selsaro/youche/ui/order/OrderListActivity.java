/*
 * Shows the user's trips as a paged list with pull-to-refresh and load-more, above a header with
 * total mileage and trip count. initView wires both listeners and sends the first request. Each
 * listener sets the shared index field and calls getOrders, whose callback either replaces the
 * list (page 0) or appends to it, then turns load-more on or off by page size. orderList is the
 * list the adapter was built with, so it is changed in place and followed by notifyDataSetChanged.
 * The inner adapter formats each row with getRightInfoStyle, and getRightTitleSpan formats the two
 * header figures.
 */
package com.selsaro.youche.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.OrderListEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.StatusBarUtil;
import com.selsaro.youche.util.UrcarUtil;
import com.selsaro.youche.util.recycleradapter.BaseQuickAdapter;
import com.selsaro.youche.util.recycleradapter.BaseViewHolder;
import com.selsaro.youche.views.EmptyView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 *行程列表
 */

public class OrderListActivity extends BaseActivity {
    @BindView(R.id.srl_orderlist)
    SwipeRefreshLayout refreshLayout;

    @BindView(R.id.rv_orderlist)
    RecyclerView recyclerView;
    @BindView(R.id.tv_orderlist_milage)
    TextView milageText;
    @BindView(R.id.tv_orderlist_count)
    TextView countText;
    Intent intent;
    OrderListRecylerAdapter adapter;
    /**
     * Handed to the adapter at construction and only ever cleared and appended to, never
     * reassigned, so item clicks and the adapter read the same rows.
     */
    List<OrderListEntity.Order> orderList;
    /**
     * Zero-based page number. Pull-to-refresh sets it to 0, each load-more increments it and a
     * failed load-more steps it back. The success callback reads this field, not the page it was
     * called with, to decide whether to replace the list or append to it.
     */
    int index = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_orderlist);
        StatusBarUtil.setStatusBar(this);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        setToolbar(R.drawable.ic_divider_toolbar,R.string.title_orderlist,
                R.drawable.ic_arrow_back_black_24dp,0,R.string.title_illegallist);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                index = 0;
                getOrders(index);
            }
        });
        // The layout is measured before setRefreshing(true) so the spinner can show for the first
        // load, before the layout has been laid out.
        refreshLayout.measure(0, 0);
        refreshLayout.setRefreshing(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        orderList = new ArrayList<>();
        adapter = new OrderListRecylerAdapter(R.layout.item_order,orderList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                intent = new Intent(OrderListActivity.this,OrderActivity.class);
                // The row's orderNo goes to OrderActivity under the key "order_id", read by
                // position from the same list the adapter shows.
                intent.putExtra("order_id",orderList.get(position).orderNo);
                startActivity(intent);
            }
        });
        // Load-more starts on; the success callback turns it off once a short page arrives and
        // back on when a full page does.
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                index++;
                getOrders(index);
            }
        },recyclerView);
        recyclerView.setAdapter(adapter);
        // First load, page 0, which the success callback treats like a refresh: it clears the list
        // and fills in the header.
        getOrders(index);
    }

    /**
     * 获得行程列表
     */
    private void getOrders(int page){
        // The page number is sent as a string, e.g. "2" for the third page. No loading dialog is
        // passed, so the refresh spinner is the only progress shown.
        ApiService.getInstance().getOrderList(ApiParamsUtil.getOrderListParams(String.valueOf(page)))
                .compose(RxSchedulers.<OrderListEntity>compose(this))
                .subscribeWith(new BaseSubscriber<OrderListEntity>(this, null) {
                    @Override
                    public void onRequestSuccess(HttpResponse<OrderListEntity> t) {
                        refreshLayout.setRefreshing(false);
                        // If the reply has no content or no order list, nothing but the spinner
                        // changes: the list, header and load-more state stay as they were.
                        if(t.content!=null&&t.content.orders!=null){
                            // A page with fewer than 10 orders is taken as the last one, so
                            // load-more is ended and switched off. For example, 10 orders means
                            // another page may follow (load-more is switched on again after a
                            // refresh), while 7 means none will.
                            if(t.content.orders.size()<10){
                                adapter.loadMoreEnd();
                                adapter.setEnableLoadMore(false);
                            }else {
                                adapter.setEnableLoadMore(true);
                            }
                            // Page 0 (first load or refresh) drops the old rows and rewrites the
                            // header, whose figures come only with page 0. Later pages skip this
                            // and append.
                            if(index==0){
                                orderList.clear();
                                // The label starts with a newline, so each figure sits on its own
                                // line above its smaller 12sp label.
                                milageText.setText(getRightTitleSpan(t.content.totalMileage,"\n行程公里"));
                                countText.setText(getRightTitleSpan(t.content.totalOrderCount,"\n出行次数"));
                                // The empty view is set only when page 0 comes back with no
                                // orders; the empty list then shows an icon and a "no records"
                                // message.
                                if(t.content.orders.size()==0){
                                    adapter.setEmptyView(new EmptyView(
                                            OrderListActivity.this,
                                            R.drawable.ic_noorder,
                                            R.string.tips_noorderrecord));
                                }
                            }
                            orderList.addAll(t.content.orders);
                            adapter.notifyDataSetChanged();
                            // Only a load-more request leaves the adapter loading; after a refresh
                            // there is no footer to complete.
                            if(adapter.isLoading()){
                                adapter.loadMoreComplete();
                            }
                        }
                    }

                    @Override
                    public void onResponseError(HttpResponse<OrderListEntity> t) {
                        // On error the spinner stops and the list stays as it was. A failed
                        // load-more steps the page index back and ends the footer until a refresh
                        // (a footer put back to ready would ask again at once).
                        refreshLayout.setRefreshing(false);
                        if(adapter.isLoading()){
                            index--;
                            adapter.loadMoreEnd();
                            adapter.setEnableLoadMore(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request (no reply, HTTP error) ends the same way.
                        super.onError(e);
                        onResponseError(null);
                    }
                });
    }

    /**
     * 设置样式
     */
    private SpannableStringBuilder getRightInfoStyle(int color, String ... strings){
        // Only strings[0] and strings[1] are read: a label in grey at 12sp, then a blank line and
        // the value in the given colour at 14sp. For ("车型", name), secondBegin is 2, so 0..2 is
        // grey and 2..end, the two newlines and the name, takes the colour.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(strings[0]);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)),
                0,
                builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(UrcarUtil.sp2px(12)),
                0,
                builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        int secondBegin = builder.length();
        builder.append("\n\n").append(strings[1]);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(color)),
                secondBegin,
                builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new AbsoluteSizeSpan(UrcarUtil.sp2px(14)),
                secondBegin,
                builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 设置样式
     */
    private SpannableStringBuilder getRightTitleSpan(String ... strings){
        // The first string keeps the view's own size; only the second, from secondBegin to the
        // end, is set to 12sp.
        SpannableStringBuilder builder = new SpannableStringBuilder(strings[0]);
        int secondBegin = builder.length();
        builder.append(strings[1]);
        builder.setSpan(new AbsoluteSizeSpan(UrcarUtil.sp2px(12)),
                secondBegin,
                builder.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * Binds each order to an item_order row, using the activity's span helpers for every field but
     * the time.
     */
    private class OrderListRecylerAdapter extends BaseQuickAdapter<OrderListEntity.Order,BaseViewHolder>{

        public OrderListRecylerAdapter(@LayoutRes int layoutResId, @Nullable List<OrderListEntity.Order> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, OrderListEntity.Order item) {
            helper.setText(R.id.tv_orderitem_time,item.createTimeS);
            helper.setText(R.id.tv_orderitem_licens,getRightInfoStyle(R.color.color_333333,"车牌",item.license));
            helper.setText(R.id.tv_orderitem_cartype,getRightInfoStyle(R.color.color_333333,"车型",item.vehicleTypeName));
            helper.setText(R.id.tv_orderitem_fee,getRightInfoStyle(R.color.colorAccent,
                    "产生费用",
                    String.format(Locale.CHINA, "%.2f元", (double)item.orderAmount/(double)100)));
            int color;
            // The status code picks the colour of the status text: 1006 grey, 1003 the accent
            // colour, and 1005 or any other code dark grey.
            switch (Integer.parseInt(item.orderStatus)){
                case 1006:
                    color = R.color.color_999999;
                    break;
                case 1003:
                    color = R.color.colorAccent;
                    break;
                case 1005:
                default:
                    color = R.color.color_333333;
                    break;
            }
            helper.setText(R.id.tv_orderitem_status,getRightInfoStyle(color,"行程状态",item.orderStatusName));
        }
    }

    /**
     * The back icon closes the list; the toolbar's right text, set in initView to the violations
     * title, opens IllegalListActivity.
     */
    @OnClick({R.id.iv_back,R.id.tv_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                intent = new Intent(OrderListActivity.this,IllegalListActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
