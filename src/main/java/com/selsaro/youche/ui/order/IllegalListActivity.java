/*
 * Shows a paged list of records from ApiService.getIllegalList in a RecyclerView inside a
 * SwipeRefreshLayout. The index field is the page number that both triggers share: a swipe resets
 * it to 0 and fetches again, and the adapter's load-more callback advances it and fetches the next
 * page. Every answer goes through the one subscriber in getIllegalList. That subscriber replaces
 * the list when index is 0, appends otherwise, and turns load-more on or off by the size of the
 * page. The inner adapter turns each record into label-over-value text built with spans.
 */
package com.selsaro.youche.ui.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.IllegalRecord;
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

/**
 * @des 违章查询
 */
public class IllegalListActivity extends BaseActivity {

    @BindView(R.id.rv_common)
    RecyclerView recyclerView;
    @BindView(R.id.srl_common)
    SwipeRefreshLayout refreshLayout;
    /**
     * Page number sent to the server. Refresh resets it to 0, each load-more request advances
     * it by one and a failed one steps it back.
     */
    int index = 0;
    /**
     * Backing list handed to the adapter when it is created. getIllegalList clears and fills this
     * same instance and then notifies the adapter, so the field must not be pointed at a new list.
     */
    List<IllegalRecord.Record> records;
    IllegalListRecylerAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inc_swiperefresh_recycler);
        StatusBarUtil.setStatusBar(this);
        // Binding must follow setContentView, because the bound views are looked up in that
        // layout. It must also come before initView, which uses those views.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        setToolbar(R.drawable.ic_divider_toolbar, R.string.title_illegallist, R.drawable.ic_arrow_back_black_24dp, 0, 0);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                index = 0;
                getIllegalList(index);
            }
        });
        // The layout is measured before the spinner is turned on, so it has a size to show the
        // spinner for this first request before any layout pass.
        refreshLayout.measure(0, 0);
        refreshLayout.setRefreshing(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        records = new ArrayList<>();
        adapter = new IllegalListRecylerAdapter(R.layout.item_illegal, records);
        adapter.setEnableLoadMore(true);
        // Each time the footer asks for more, the page number moves up before the request, so the
        // new page is the one sent. The error path undoes this step.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                index++;
                getIllegalList(index);
            }
        }, recyclerView);
        recyclerView.setAdapter(adapter);
        // First page request. The spinner set above is cleared when this answers.
        getIllegalList(index);
    }

    /**
     * Requests page i, sent as a string, and handles the answer against the shared state. index
     * decides whether the list is replaced or appended to, and isLoading tells a load-more answer
     * apart from a refresh or the first load.
     */
    private void getIllegalList(int i) {
        ApiService.getInstance().getIllegalList(ApiParamsUtil.getIllegalListParams(String.valueOf(i)))
                .compose(RxSchedulers.<IllegalRecord>compose(this))
                .subscribeWith(new BaseSubscriber<IllegalRecord>(this, null) {
                    @Override
                    public void onRequestSuccess(HttpResponse<IllegalRecord> response) {
                        refreshLayout.setRefreshing(false);
                        if (response.content != null && response.content.records != null) {
                            // A page holding fewer than 10 records is treated as the last one, so
                            // load-more is ended and switched off; a full page (a refresh after the
                            // end) switches it on again.
                            if (response.content.records.size() < 10) {
                                adapter.loadMoreEnd();
                                adapter.setEnableLoadMore(false);
                            } else {
                                adapter.setEnableLoadMore(true);
                            }
                            // Page 0 means a refresh or the first load, so the old rows are
                            // dropped before the new ones go in, and other pages append. For
                            // example, after pages 0 and 1 of 10 rows each, a refresh leaves 10
                            // rows, not 30.
                            if (index == 0)
                                records.clear();
                            records.addAll(response.content.records);
                            adapter.notifyDataSetChanged();
                            // Only a pending load-more has a footer to settle; a refresh answer
                            // skips this step.
                            if (adapter.isLoading()) {
                                adapter.loadMoreComplete();
                            }
                        } else {
                            // When content or its records are missing, a placeholder with the
                            // no-record image and tip becomes the adapter's empty view. Rows
                            // already in the list stay.
                            adapter.setEmptyView(new EmptyView(IllegalListActivity.this, R.drawable.ic_noillegalrecord, R.string.tips_noillegalrecord));
                        }
                    }

                    @Override
                    public void onResponseError(HttpResponse<IllegalRecord> response) {
                        // The spinner stops. A failed load-more steps the page back and ends the
                        // footer until a refresh (a footer put back to ready would ask again at
                        // once).
                        refreshLayout.setRefreshing(false);
                        if (adapter.isLoading()) {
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
     * The toolbar back icon closes the screen.
     */
    @OnClick(R.id.iv_toolbar_back)
    public void onClick(View view) {
        finish();
    }

    /**
     * Row adapter. convert fills one item_illegal row from a record, building each labelled field
     * with the two span helpers below.
     */
    private class IllegalListRecylerAdapter extends BaseQuickAdapter<IllegalRecord.Record, BaseViewHolder> {


        public IllegalListRecylerAdapter(int layoutResId, @Nullable List<IllegalRecord.Record> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, IllegalRecord.Record item) {
            helper.setText(R.id.tv_illegalitem_time, item.infringeDateToString);
            // The days left are put into the format string as text through %s.
            helper.setText(R.id.tv_illegalitem_process, String.format("请在%s日内处理", item.waitHandleDays));
            helper.setText(R.id.tv_illegalitem_liences, getRightInfoStyle(R.color.color_333333, "车牌", item.license));
            helper.setText(R.id.tv_illegalitem_cartype, getRightInfoStyle(R.color.color_333333, "车型", item.vehicle_type_name));
            helper.setText(R.id.tv_illegalitem_score, getRightInfoStyle(R.color.color_ff4500, "记分", item.deduct_score));
            // The unit suffix is appended to the fine before styling, so it takes the value's
            // colour and size.
            helper.setText(R.id.tv_illegalitem_money, getRightInfoStyle(R.color.color_ff4500, "罚款", item.deduct_forfeit + "元"));
            helper.setText(R.id.tv_illegalitem_content, getRightContentStyle(item.infringe_address, item.infringe_reason));
        }


        /**
         * Builds two lines: strings[0] as a grey 12sp label, a line break, then strings[1] in the
         * given colour at 14sp. The fixed offsets assume a label of exactly two characters, which
         * every caller in convert passes. For a two-character label and the value "A1", the label
         * spans 0–2, the break sits at 2 and the value spans 3 to the end.
         */
        private SpannableStringBuilder getRightInfoStyle(int color, String... strings) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append(strings[0]);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(UrcarUtil.sp2px(12)), 0, 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append("\n").append(strings[1]);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(color)), 3, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(UrcarUtil.sp2px(14)), 3, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableStringBuilder;
        }


        /**
         * Builds four lines: a grey 12sp address label, strings[0], a grey 12sp reason label, then
         * strings[1]. Both values keep the TextView's own style. Each label is four characters
         * plus its line break, so each label span covers five characters: 0–5 for the first and
         * start to start+5 for the second.
         */
        private SpannableStringBuilder getRightContentStyle(String... strings) {
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            spannableStringBuilder.append("违章地点").append("\n");
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(UrcarUtil.sp2px(12)), 0, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(strings[0]).append("\n");
            // Marks where the second label starts, on the line after the address.
            int start = spannableStringBuilder.length();
            spannableStringBuilder.append("违章原因").append("\n");
            spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), start, start + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(UrcarUtil.sp2px(12)), start, start + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.append(strings[1]);
            return spannableStringBuilder;
        }
    }
}
