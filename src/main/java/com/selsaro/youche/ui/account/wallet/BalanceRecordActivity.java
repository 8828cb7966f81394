/*
 * Shows the user's balance history as a paged list with pull-to-refresh and load-more. The first
 * load, a swipe and each load-more all call getBanlanceList, which requests the page numbered by
 * `index`. Its reply handler appends rows to `balanceList`, the same list the adapter displays,
 * and then advances `index`. Pages count from 0, and a page 0 reply replaces the rows instead of
 * appending to them. `index` is both the next page to fetch and the check that drops replies a
 * refresh has overtaken.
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

public class BalanceRecordActivity extends BaseActivity {

    @BindView(R.id.rv_common)
    RecyclerView recyclerView;
    @BindView(R.id.srl_common)
    SwipeRefreshLayout refreshLayout;

    BalanceRecordRecylerAdapter adapter;
    List<BalanceDetailEntity.AccountInfo> balanceList;
    /**
     * Next page to request, starting at 0. Only a reply that carries a list advances it. A swipe
     * sets it back to 0.
     */
    int index = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inc_swiperefresh_recycler);
        StatusBarUtil.setStatusBar(this);
        ButterKnife.bind(this);
        initView();

    }

    private void initView() {
        setToolbar(R.drawable.ic_divider_toolbar, R.string.title_balancerecord, R.drawable.ic_arrow_back_black_24dp, 0, 0);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reset before the request, so the page 0 reply clears the old rows and any
                // load-more reply still in flight no longer matches `index`.
                index = 0;
                getBanlanceList(index);
            }
        });
        // Measured before setRefreshing(true) so the spinner shows before the view's first layout
        // pass.
        refreshLayout.measure(0, 0);
        refreshLayout.setRefreshing(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        balanceList = new ArrayList<>();
        // The adapter is handed balanceList itself, so the reply handler changes that list and
        // then calls notifyDataSetChanged.
        adapter = new BalanceRecordRecylerAdapter(R.layout.item_balancerecord, balanceList);
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests the current `index` without changing it; only the success handler
                // advances it.
                getBanlanceList(index);
            }
        }, recyclerView);
        recyclerView.setAdapter(adapter);
        // First load of page 0, with the spinner already showing.
        getBanlanceList(index);
    }

    /**
     * Fetches one page and applies it. `page` is captured by the callbacks, so each reply can be
     * compared with `index` as it stands when the reply arrives. Example: load-more asks for page
     * 2 and a swipe then resets `index` to 0; when page 2 answers, 2 != 0 and the reply is
     * ignored.
     */
    private void getBanlanceList(int page) {
        ApiService.getInstance().getBalanceDetail(ApiParamsUtil.getBanlanceDetailParams(String.valueOf(page)))
                .compose(RxSchedulers.<BalanceDetailEntity>compose(this))
                .subscribeWith(new BaseSubscriber<BalanceDetailEntity>(this, null) {
                                   @Override
                                   public void onRequestSuccess(HttpResponse<BalanceDetailEntity> t) {
                                       // A reply to a page no longer asked for (a refresh came
                                       // since) is dropped.
                                       if (page != index) return;
                                       refreshLayout.setRefreshing(false);
                                       if (t.content != null && t.content.accountInfo != null){
                                           // A page with fewer than 10 entries is treated as the
                                           // last one, so load-more is closed. A full page of
                                           // exactly 10 leaves it open for one more request, and
                                           // opens it again after a refresh.
                                           if (t.content.accountInfo.size() < 10){
                                               adapter.loadMoreEnd();
                                               adapter.setEnableLoadMore(false);
                                           }else
                                               adapter.setEnableLoadMore(true);
                                           // On page 0 the old rows go first, so a refresh
                                           // replaces the list instead of growing it.
                                           if (index == 0)
                                               balanceList.clear();
                                           balanceList.addAll(t.content.accountInfo);
                                           adapter.notifyDataSetChanged();
                                           // Advanced after appending, so a response with no list
                                           // leaves `index` alone.
                                           index ++;
                                           // Clears the footer's loading state when this reply
                                           // answers a load-more.
                                           if (adapter.isLoading())
                                               adapter.loadMoreComplete();
                                       }else{
                                           // The empty view is set only when nothing has loaded
                                           // yet. A missing list on a later page leaves the rows
                                           // already shown and ends load-more.
                                           if (index == 0)
                                               adapter.setEmptyView(new EmptyView(BalanceRecordActivity.this, R.drawable.ic_nobalancerecord, R.string.tips_nobalancerecord));
                                           else {
                                               adapter.loadMoreEnd();
                                               adapter.setEnableLoadMore(false);
                                           }
                                       }
                                   }

                                   @Override
                                   public void onResponseError(HttpResponse<BalanceDetailEntity> t) {
                                       NetworkToast.otherError(BalanceRecordActivity.this, t.msg).show();
                                       refreshLayout.setRefreshing(false);
                                       // After a failed later page load-more waits for a refresh.
                                       if (page != 0){
                                           adapter.loadMoreEnd();
                                           adapter.setEnableLoadMore(false);
                                       }
                                   }

                                   @Override
                                   public void onError(Throwable e) {
                                       // A failed request (no reply, HTTP error) gets the network toast and ends the same way.
                                       super.onError(e);
                                       refreshLayout.setRefreshing(false);
                                       if (page != 0){
                                           adapter.loadMoreEnd();
                                           adapter.setEnableLoadMore(false);
                                       }
                                   }
                               }
                );
    }

    @OnClick({R.id.iv_back})
    public void onClick(View view) {
        finish();
    }

    /**
     * Binds one AccountInfo to each item_balancerecord row.
     */
    private class BalanceRecordRecylerAdapter extends BaseQuickAdapter<BalanceDetailEntity.AccountInfo, BaseViewHolder> {

        public BalanceRecordRecylerAdapter(int layoutResId, @Nullable List<BalanceDetailEntity.AccountInfo> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, BalanceDetailEntity.AccountInfo item) {
            helper.setText(R.id.tv_balancerecord_type, item.message);
            helper.setText(R.id.tv_balancerecord_time, item.updateTime);
            // Amounts arrive in cents and are shown with two decimals: 1234 becomes "12.34".
            String amount = String.format(Locale.CHINA,"%.2f", item.amount / 100.0);
            // actionType 1 is shown in the accent colour with no sign. Any other value is shown in
            // green with a leading "+".
            if (item.actionType == 1) {
                helper.setTextColor(R.id.tv_balancerecord_amount, getResources().getColor(R.color.colorAccent));
                helper.setText(R.id.tv_balancerecord_amount, amount);
            }
            else{
                helper.setTextColor(R.id.tv_balancerecord_amount, getResources().getColor(R.color.color_47c900));
                helper.setText(R.id.tv_balancerecord_amount, "+".concat(amount));
            }
            // The balance after the entry uses the same cents conversion; 50000 shows as 500.00
            // inside the balance label.
            String afterAmount = String.format(Locale.CHINA,"%.2f", item.afterBalanceAmount / 100.0);
            helper.setText(R.id.tv_balancerecord_banlance, String.format(Locale.CHINA,"余额%s元", afterAmount));
        }
    }
}
