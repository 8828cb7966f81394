/*
 * Shows the user's deposit records as a paged list. A swipe reloads the list from page 0, and
 * load-more extends it one page at a time. initView wires both gestures to getDepositlList and
 * starts the first request. Each reply is checked against the shared index field before it changes
 * depositList, the list the adapter draws from. A reply with fewer than ten rows ends paging until
 * the next refresh, and the inner adapter turns each record into a row with a signed, colored
 * amount.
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
import com.selsaro.youche.data.beans.BalanceDetailEntity;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 账户-押金页
 */
public class DepositRecordActivity extends BaseActivity {

    //资源
    @BindView(R.id.rv_common)
    RecyclerView recyclerView;
    @BindView(R.id.srl_common)
    SwipeRefreshLayout refreshLayout;
    //布局参数
    int index = 0;
    /**
     * Backing list handed to the adapter. Rows are changed here in place and then announced with
     * notifyDataSetChanged, so this must stay the same instance the adapter was built with.
     */
    List<BalanceDetailEntity.AccountInfo> depositList;
    DepositRecordRecylerAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inc_swiperefresh_recycler);
        StatusBarUtil.setStatusBar(this);
        // Binding runs after setContentView so the views exist, and before initView, which uses
        // the bound fields.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        setToolbar(R.drawable.ic_divider_toolbar, R.string.title_depositrecord, R.drawable.ic_arrow_back_black_24dp, 0, 0);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // index is the 0-based page last asked for. Refresh and load-more move it before
                // fetching, and the reply handlers read it to spot replies that are no longer
                // wanted.
                index = 0;
                getDepositlList(index);
            }
        });
        // Measuring first gives the layout a size, so that setRefreshing(true) can show the
        // spinner before any layout pass has run.
        refreshLayout.measure(0, 0);
        refreshLayout.setRefreshing(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list exists before the adapter is built, because the adapter is given this same
        // instance.
        depositList = new ArrayList<>();
        adapter = new DepositRecordRecylerAdapter(R.layout.item_balancerecord, depositList);
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // index moves before the request, so it already names the page being awaited. From
                // page 0, the first load-more asks for page 1.
                index++;
                getDepositlList(index);
            }
        }, recyclerView);
        recyclerView.setAdapter(adapter);
        // First load of page 0, with the spinner set above already showing.
        getDepositlList(index);
    }

    /**
     * Fetches one page, passed as its decimal string, and merges it into depositList. Each
     * callback keeps its own page to compare with index. For example, load-more asks for page 2,
     * then the user pulls to refresh and index becomes 0, so the late page-2 reply is ignored.
     */
    private void getDepositlList(int page) {
        ApiService.getInstance().getDepositRecord(ApiParamsUtil.getIllegalListParams(String.valueOf(page)))
                .compose(RxSchedulers.compose(this))
                .subscribeWith(new BaseSubscriber<ArrayList<BalanceDetailEntity.AccountInfo>>(this, null){

                    @Override
                    public void onRequestSuccess(HttpResponse<ArrayList<BalanceDetailEntity.AccountInfo>> t) {
                        // A reply to a page no longer asked for (a refresh came since) is dropped.
                        if (page != index) return;
                        refreshLayout.setRefreshing(false);
                        // A null or empty content list falls to the two branches below, which
                        // differ on whether this is the first page.
                        if (null != t.content && t.content.size() > 0) {
                            // A page with fewer than 10 rows counts as the last one. The footer
                            // shows its end state and further load-more is switched off.
                            // A full page turns load-more back on after a refresh.
                            if (t.content.size() < 10) {
                                adapter.loadMoreEnd();
                                adapter.setEnableLoadMore(false);
                            } else {
                                adapter.setEnableLoadMore(true);
                            }
                            // After the check above, index is this reply's page.
                            if (0 == index) {
                                // A first-page reply replaces the rows instead of appending to
                                // them, so a refresh does not duplicate what was shown.
                                depositList.clear();
                            }
                            depositList.addAll(t.content);
                            adapter.notifyDataSetChanged();
                            // Ends the footer's loading state only when a load-more is in flight.
                            // A refresh reply leaves the footer alone.
                            if (adapter.isLoading()) {
                                adapter.loadMoreComplete();
                            }
                        } else if (0 == index) {
                            // Page 0 came back with no rows, so the adapter shows an empty-state
                            // view with its own image and text instead.
                            adapter.setEmptyView(new EmptyView(DepositRecordActivity.this, R.drawable.ic_nodepositrecord, R.string.tips_nodepositrecord));
                        } else {
                            // An empty later page: there is no more.
                            adapter.loadMoreEnd();
                            adapter.setEnableLoadMore(false);
                        }
                    }

                    @Override
                    public void onResponseError(HttpResponse<ArrayList<BalanceDetailEntity.AccountInfo>> t) {
                        // The server's message is shown as a toast, and the spinner stops
                        // whichever page failed.
                        NetworkToast.otherError(DepositRecordActivity.this, t.msg).show();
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

    @OnClick(R.id.iv_back)
    public void onClick(View view) {
        finish();
    }


    //************押金集合数据************
    private class DepositRecordRecylerAdapter extends BaseQuickAdapter<BalanceDetailEntity.AccountInfo, BaseViewHolder> {

        public DepositRecordRecylerAdapter(int layoutResId, @Nullable List<BalanceDetailEntity.AccountInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BalanceDetailEntity.AccountInfo item) {
            // Message and update time are shown as they arrive.
            helper.setText(R.id.tv_balancerecord_type, item.message);
            helper.setText(R.id.tv_balancerecord_time, item.updateTime);
            // Amounts arrive in hundredths, so 12345 shows as 123.45. The fixed Locale keeps the
            // decimal mark the same on every device.
            String amount = String.format(Locale.CHINA, "%.2f", item.amount / 100.0);
            // actionType 1 is shown as money going out, with a minus sign in the accent color. Any
            // other value is shown as money coming in, with a plus sign in green.
            if (1 == item.actionType) {
                helper.setTextColor(R.id.tv_balancerecord_amount, getResources().getColor(R.color.colorAccent));
                helper.setText(R.id.tv_balancerecord_amount, "-".concat(amount));
            } else {
                helper.setTextColor(R.id.tv_balancerecord_amount, getResources().getColor(R.color.color_47c900));
                helper.setText(R.id.tv_balancerecord_amount, "+".concat(amount));
            }
            String afterAmount = String.format(Locale.CHINA, "%.2f", item.afterBalanceAmount / 100.0);
            // For actionType 1 the last line reads 退款中 (refund in progress). Otherwise it shows
            // the remaining deposit after this record, formatted like the amount.
            helper.setText(R.id.tv_balancerecord_banlance, 1 == item.actionType ? "退款中" : String.format(Locale.CHINA, "账记剩余押金：%s元", afterAmount));
        }
    }
}
