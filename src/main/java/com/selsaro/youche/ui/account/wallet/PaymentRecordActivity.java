/*
 * Shows the user's payment records as a paged list grouped under time headers. A swipe reloads it
 * from page 0, and load-more extends it. Each page arrives as groups, each holding a time and its
 * records. preparRecylerData flattens these into sectionList, one header row followed by one row
 * per record, and the section adapter draws the two kinds with two layouts. The shared index field
 * tracks the page being awaited, so replies to an older request are ignored and failed later pages
 * are undone. A reply with fewer than ten groups ends paging until the next refresh.
 */
package com.selsaro.youche.ui.account.wallet;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.PaymentEntity;
import com.selsaro.youche.data.beans.PaymentRecordEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.StatusBarUtil;
import com.selsaro.youche.util.recycleradapter.BaseQuickAdapter;
import com.selsaro.youche.util.recycleradapter.BaseSectionQuickAdapter;
import com.selsaro.youche.util.recycleradapter.BaseViewHolder;
import com.selsaro.youche.util.recycleradapter.entity.SectionEntity;
import com.selsaro.youche.views.EmptyView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 缴费记录Activity
 */
public class PaymentRecordActivity extends BaseActivity {

    //资源
    @BindView(R.id.rv_common)
    RecyclerView recyclerView;
    @BindView(R.id.srl_common)
    SwipeRefreshLayout refreshLayout;
    //参数
    PaymentRecordRecylerAdapter adapter;
    int index = 0;
    /**
     * Flat rows the adapter draws, with header and record rows mixed in display order. It is
     * filled in place, so the adapter only sees changes after notifyDataSetChanged.
     */
    ArrayList<PaymentRecordSectionEntity> sectionList;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inc_swiperefresh_recycler);
        StatusBarUtil.setStatusBar(this);
        // setContentView must come first so the bound views exist. initView runs last because it
        // reads them.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        setToolbar(R.drawable.ic_divider_toolbar, R.string.title_paymentrecord, R.drawable.ic_arrow_back_black_24dp, 0, 0);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // index is the 0-based page being awaited. A refresh restarts it at 0, and the
                // reply handlers compare it with each reply's page.
                index = 0;
                getPaymentList(index);
            }
        });
        // Measuring gives the layout a size, so setRefreshing(true) shows the spinner before the
        // first layout pass.
        refreshLayout.measure(0, 0);
        refreshLayout.setRefreshing(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        sectionList = new ArrayList<>();
        adapter = new PaymentRecordRecylerAdapter(sectionList);
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advancing index first makes it name the requested page. After page 0 loads, the
                // first load-more asks for page 1.
                index++;
                getPaymentList(index);
            }
        }, recyclerView);
        recyclerView.setAdapter(adapter);
        getPaymentList(index);
    }

    private void getPaymentList(int page) {
        // page goes to the params builder as an int. Every callback below keeps it for the
        // stale-reply check and for stepping index back on failure.
        ApiService.getInstance().querySelfPaymenRecord(ApiParamsUtil.getPaymentRecordParams(page))
                .compose(RxSchedulers.compose(this))
                .subscribeWith(new BaseSubscriber<ArrayList<PaymentRecordEntity>>(this, null){

                    @Override
                    public void onRequestSuccess(HttpResponse<ArrayList<PaymentRecordEntity>> t) {
                        // A reply to a page no longer asked for (a refresh came since) is dropped.
                        if (page != index) return;
                        refreshLayout.setRefreshing(false);
                        // A null or empty content list falls to the two branches below, which
                        // split on whether this is the first page.
                        if (null != t.content && t.content.size() > 0) {
                            // A page with fewer than 10 groups counts as the last one, and further
                            // load-more is switched off. A full page switches it on again after a
                            // refresh.
                            if (t.content.size() < 10) {
                                adapter.loadMoreEnd();
                                adapter.setEnableLoadMore(false);
                            } else {
                                adapter.setEnableLoadMore(true);
                            }
                            // Clearing before flattening makes a first-page response replace the
                            // rows rather than append to them. After the check above, index is
                            // this reply's page.
                            if (0 == index) {
                                sectionList.clear();
                            }
                            // Appends this page's groups as flattened rows after whatever the
                            // earlier pages left.
                            preparRecylerData(t.content);
                            adapter.notifyDataSetChanged();
                            // Ends the footer's loading state only when a load-more is running. A
                            // refresh reply leaves the footer untouched.
                            if (adapter.isLoading()) {
                                adapter.loadMoreComplete();
                            }
                        } else if (0 == index) {
                            // Page 0 had no groups, so the adapter shows an empty-state view with
                            // its own image and hint text.
                            adapter.setEmptyView(new EmptyView(PaymentRecordActivity.this, R.drawable.ic_nopayment, R.string.tips_nopaymentrecord));
                        } else {
                            // An empty later page: there is no more.
                            adapter.loadMoreEnd();
                            adapter.setEnableLoadMore(false);
                        }
                    }

                    @Override
                    public void onResponseError(HttpResponse<ArrayList<PaymentRecordEntity>> t) {
                        // The server's message is shown as a toast, and the spinner is stopped for
                        // both first and later pages.
                        NetworkToast.otherError(PaymentRecordActivity.this, t.msg).show();
                        refreshLayout.setRefreshing(false);
                        // A failed later page is not counted; load-more waits for a refresh.
                        if (0 != page) {
                            index--;
                            adapter.loadMoreEnd();
                            adapter.setEnableLoadMore(false);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request (no reply, HTTP error) gets the network toast and ends the same way.
                        super.onError(e);
                        refreshLayout.setRefreshing(false);
                        if (0 != page){
                            index--;
                            adapter.loadMoreEnd();
                            adapter.setEnableLoadMore(false);
                        }
                    }
                });
    }

    /**
     * Flattens groups in order. Each group adds one header row holding its time, then one row per
     * record. Two groups holding 2 and 1 records add five rows: header, record, record, header,
     * record. Rows are only appended; clearing for page 0 is left to the caller.
     */
    private void preparRecylerData(ArrayList<PaymentRecordEntity> list) {
        for (PaymentRecordEntity p : list) {
            sectionList.add(new PaymentRecordSectionEntity(true, p.time));
            for (PaymentEntity pe : p.records) {
                sectionList.add(new PaymentRecordSectionEntity(pe));
            }
        }
    }

    @OnClick(R.id.iv_back)
    public void onClick(View view) {
        finish();
    }


    //************缴费记录集合数据************
    private class
    PaymentRecordRecylerAdapter extends BaseSectionQuickAdapter<PaymentRecordSectionEntity, BaseViewHolder> {

        public PaymentRecordRecylerAdapter(List<PaymentRecordSectionEntity> data) {
            // Takes the record-row layout first and the header-row layout second, as convert and
            // convertHead fill them.
            super(R.layout.item_selfpayment, R.layout.item_feedetail_section, data);
        }

        @Override
        protected void convertHead(BaseViewHolder helper, PaymentRecordSectionEntity item) {
            // Header rows show only the group time that the header constructor stored.
            helper.setText(R.id.tv_feedetailitem_section, item.header);
        }

        @Override
        protected void convert(BaseViewHolder helper, PaymentRecordSectionEntity item) {
            helper.setText(R.id.tv_selfpaymentitem_title, item.t.reason);
            // Fees arrive in hundredths and are shown with two decimals and a 元 suffix, so 2550
            // becomes 25.50元.
            helper.setText(R.id.tv_selfpaymentitem_amount, String.format(Locale.CHINA, "%.2f元", item.t.feeAmount / 100.0));
            helper.setText(R.id.tv_selfpaymentitem_content, item.t.desc);


        }
    }

    //************分组实体************
    private class PaymentRecordSectionEntity extends SectionEntity<PaymentEntity> {

        /**
         * Header row: carries the group's time text and no payment.
         */
        public PaymentRecordSectionEntity(boolean isHeader, String header) {
            super(isHeader, header);
        }

        /**
         * Record row: wraps one PaymentEntity, which convert reads back as t.
         */
        public PaymentRecordSectionEntity(PaymentEntity t) {
            super(t);
        }
    }
}
