package com.selsaro.youche.ui.account;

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
import com.selsaro.youche.data.beans.MessageEntity;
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

/**
 * Paged message list. index is the page number sent to the server: page 0 replaces the list, and
 * later pages append to it.
 */
public class MessageListActivity extends BaseActivity {

    @BindView(R.id.rv_common)
    RecyclerView recyclerView;

    @BindView(R.id.srl_common)
    SwipeRefreshLayout refreshLayout;

    MessageListRecylerAdapter adapter;
    List<MessageEntity> messageList;

    /**
     * Reset to 0 by pull-to-refresh, incremented by load-more and stepped back when that page
     * fails. The success handler drops a reply whose page is no longer this field, then reads the
     * field to decide between replacing and appending.
     */
    int index = 0;//加载更多用的



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inc_swiperefresh_recycler);
        StatusBarUtil.setStatusBar(this);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        setToolbar(R.drawable.ic_divider_toolbar, R.string.title_messagecenter, R.drawable.ic_arrow_back_black_24dp, 0, 0);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Must be 0 before the request so the success handler clears the old messages
                // instead of appending duplicates.
                index = 0;
                getMessageList(index);
            }
        });
        // Measured before setRefreshing(true) so the spinner can show for the first load, before
        // the view has been laid out.
        refreshLayout.measure(0,0);
        refreshLayout.setRefreshing(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        messageList = new ArrayList<>();
        adapter = new MessageListRecylerAdapter(R.layout.item_message, messageList);
        adapter.setEnableLoadMore(true);
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Advanced before the request is sent, so the handler sees the page it asked for.
                index++;
                getMessageList(index);
            }
        },recyclerView);
        recyclerView.setAdapter(adapter);

        getMessageList(index);
    }

    private void getMessageList(int page) {
        ApiService.getInstance().getMessageList(ApiParamsUtil.getMessageListParams(String.valueOf(page)))
                .compose(RxSchedulers.<ArrayList<MessageEntity>>compose(this))
                .subscribeWith(new BaseSubscriber<ArrayList<MessageEntity>>(this, null) {
                    @Override
                    public void onRequestSuccess(HttpResponse<ArrayList<MessageEntity>> response) {
                        // A reply to a page no longer asked for (a refresh came since) is dropped.
                        if (page != index) return;
                        refreshLayout.setRefreshing(false);

                        if (response.content != null && response.content.size() > 0){
                            // A page shorter than 10 items is taken as the last one. For example,
                            // 7 items turns load-more off, while exactly 10 leaves it on for one
                            // more request (and turns it back on after a refresh).
                            if (response.content.size() < 10){//无更多页
                                adapter.loadMoreEnd();
                                adapter.setEnableLoadMore(false);
                            }else {
                                adapter.setEnableLoadMore(true);
                            }
                            // Only page 0 replaces the list. Any other page is appended after the
                            // existing items.
                            if (index == 0){
                                messageList.clear();
                            }
                            messageList.addAll(response.content);
                            adapter.notifyDataSetChanged();
                            // Only a load-more request leaves the adapter loading. The first load
                            // and refreshes skip this call.
                            if (adapter.isLoading()){
                                adapter.loadMoreComplete();
                            }
                        }else {
                            // An empty later page ends load-more, and the rows already loaded stay
                            // without an empty view.
                            if (index == 0){//第一页才显示空页面
                                adapter.setEmptyView(new EmptyView(MessageListActivity.this,R.drawable.ic_nomessage, R.string.tips_nomessagerecord));
                            }else {
                                adapter.loadMoreEnd();
                                adapter.setEnableLoadMore(false);
                            }
                        }
                    }

                    @Override
                    public void onResponseError(HttpResponse<ArrayList<MessageEntity>> response) {
                        NetworkToast.otherError(MessageListActivity.this, response.msg).show();
                        refreshLayout.setRefreshing(false);
                        // A failed later page is not counted; load-more waits for a refresh.
                        if (page != 0){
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
                        if (page != 0){
                            index--;
                            adapter.loadMoreEnd();
                            adapter.setEnableLoadMore(false);
                        }
                    }
                });
    }


    @OnClick({R.id.iv_back})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }



    private class MessageListRecylerAdapter extends BaseQuickAdapter<MessageEntity, BaseViewHolder>{

        public MessageListRecylerAdapter(int layoutResId, @Nullable List<MessageEntity> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, MessageEntity item) {
            helper.setGone(R.id.tv_messagelist_new, item.isNew != 0);
            helper.setText(R.id.tv_messagelist_time, item.notifyDateStr);
            helper.setText(R.id.tv_messagelist_content, item.msgBody);
        }
    }
}
