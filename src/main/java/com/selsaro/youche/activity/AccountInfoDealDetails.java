/*
 * Shows the logged-in customer's available balance and a paged list of account transactions, both
 * fetched from the server through LoginApi. onResume checks the stored login flag, resets to page
 * 1 and fetches both the list and the balance. After that, pull-down reloads page 1 and pull-up
 * asks for the next page until the server's page count is reached. Each list request ends by
 * closing the refresh indicator. A successful page either replaces the shared journal list (page
 * 1) or extends it, and the inner adapter reads that same list to draw its rows.
 */
package com.selsaro.youche.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.taldabex.widget.refreshable.PullToRefreshBase;
import com.taldabex.widget.refreshable.PullToRefreshListView;
import com.selsaro.youche.R;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.AccountInfoQueryMyaccount;
import com.selsaro.youche.bean.DealDetailsBody;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.NetUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AccountInfoDealDetails extends BaseActivity implements View.OnClickListener{

	@ViewInject(R.id.tv_title_gack)
	TextView tv_title_gack;
	@ViewInject(R.id.tv_station_daohang)
	TextView tv_station_daohang;
	@ViewInject(R.id.tv_deal_item_number)
	TextView tv_deal_item_number;
	@ViewInject(R.id.tv_deal_item_time)
	TextView tv_deal_item_time;
	@ViewInject(R.id.tv_amount_count)
	TextView tv_amount_count;
	/**
	 * Read from SPUtils in initView, with an empty string when nothing is stored, and sent with
	 * both the balance and the transaction requests.
	 */
	private String customerid;
	/**
	 * Two-decimal format shared by the balance label and every row. It is created in initView
	 * before getAccountMoney or the adapter can use it.
	 */
	private DecimalFormat df;
	
	private PullToRefreshListView mPullToRefreshListView;
    private MyDealDetailsAdapter adapter;
	/**
	 * This list object is handed to the adapter. The activity mutates it and then calls
	 * notifyDataSetChanged, so the object must never be replaced, only cleared or appended to.
	 */
	private List<DealDetailsBody.Journal> journal;
	/**
	 * Pages count from 1. Pull-down and onResume set it back to 1; pull-up increments it before
	 * checking it against totalpage, and steps it back when no total has arrived yet.
	 */
	private int page = 1;
	/**
	 * Holds the server's page count as a string. It stays null until the first successful page
	 * load, and until then pull-up sends no request and only closes its refresh indicator.
	 */
	private String totalpage;
	/**
	 * Starts at "15" for pull requests, but onResume sets it to "10". From the first resume on,
	 * every request asks for 10 rows.
	 */
	private String pagesize="15";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_deal_detail);
		ViewUtils.inject(this);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_gack:
			finish();
			break;
		case R.id.tv_station_daohang:
			startActivity(new Intent(getApplicationContext(),AccountInfoPay.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		customerid = SPUtils.getString("customerid", "");
		tv_station_daohang.setVisibility(View.VISIBLE);
		tv_station_daohang.setText("充值");
		tv_station_daohang.setOnClickListener(this);
		df = new DecimalFormat("0.00");
		tv_title_gack.setOnClickListener(this);
        journal = new ArrayList<DealDetailsBody.Journal>();
        // The balance request goes out before the list is built. Its callback touches only
        // tv_amount_count and df, and both are ready by this point.
        getAccountMoney();
        //获取刷新组件
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_view);
        //设置上拉刷新和下啦加载
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        //设置空缺页面
        View view = LayoutInflater.from(this).inflate(R.layout.empty_vehiclen, null);
        mPullToRefreshListView.setEmptyView(view);

        // The adapter keeps a reference to journal, so rows added by the request callback appear
        // without handing it a new list.
        adapter = new MyDealDetailsAdapter(this, journal);

        mPullToRefreshListView.setAdapter(adapter);

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            // 刷新时
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplication(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                // 更新标签的最后更新...当刷新
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 清楚之前app数据
                page =1;
                // Clears the list before the request and tells the adapter. The page-1 branch of the
                // callback clears it again, so the result replaces the list instead of appending.
                journal.clear();
                adapter.notifyDataSetChanged();
                // Passes the field value 1, which the callback sees as its page parameter and uses
                // to replace the list.
                getDealDetailsDate(page,pagesize);
            }
            // 上拉时
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(getApplication(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                page++;
                // Example: totalpage "3" and page 3 become page 4, which is greater than 3, so a
                // toast appears and no request is sent. A totalpage of "0" always ends here.
                if(totalpage!=null){
                    // totalpage is the raw string from the server's body and is parsed on every
                    // pull-up.
                    int total = Integer.parseInt(totalpage);
                    if(total==0||page>total){
                        ToastUtil.toast("已经是最后一页！");
                        mPullToRefreshListView.onRefreshComplete();
                    }else {
                        getDealDetailsDate(page,pagesize);
                    }
                }else {
                    // No page has come yet, so there is nothing to follow: no request, and no page
                    // is used up.
                    page--;
                    mPullToRefreshListView.onRefreshComplete();
                }
            }
        });
	}
	
	private void getAccountMoney() {
		LoginApi api = new LoginApi();
		api.getMyAccountMoney(customerid,new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String code = JsonUtil.getHeaderErrorCode(responseInfo.result);
				// Only header code "1000" updates the label. Other codes and network failures
				// leave the previous text in place.
				if("1000".equals(code)){
					String bodyToCatch=JsonUtil.getBody(responseInfo.result);
					AccountInfoQueryMyaccount myAmount=JsonUtil.fromString(AccountInfoQueryMyaccount.class, bodyToCatch);
					if(null == myAmount){
						tv_amount_count.setText("0元");
					}else{
						// Example: an available amount of 3.5 formats to "3.50" and shows as
						// "3.50元".
						double amount = myAmount.getAvailableamount();
						String mAmount = df.format(amount);
						tv_amount_count.setText(mAmount+"元");
					}
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
			}
		});
	}

    /**
     * 交易明细接口
     */
    public void getDealDetailsDate(final int page, String pagesize) {
        // With no connection no request is sent, and the refresh indicator is closed here.
        if (!NetUtil.isConnected(getApplication())){
            ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
            mPullToRefreshListView.onRefreshComplete();
        }else{
            LoginApi api = new LoginApi();
            // The final page parameter shadows the field, so the callback tests the page that was
            // requested, not whatever the field holds when the answer arrives.
            api.transDetail(customerid,page,pagesize,new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    String code = JsonUtil.getHeaderErrorCode(responseInfo.result);
                    if("1000".equals(code)){
                        String bodyToCatch=JsonUtil.getBody(responseInfo.result);
                        DealDetailsBody temp=JsonUtil.fromString(DealDetailsBody.class, bodyToCatch);
                        // A body that parses to null, or one without a journal list, brings no rows.
                        if (temp != null) {
                            // Refreshed on every successful page, so later pull-ups check against
                            // the latest count.
                            totalpage = temp.getTotalpage();
                        }
                        List<DealDetailsBody.Journal> templist = temp == null ? null : temp.getJournal();
                        // Page 1 replaces the list. This covers both pull-down and onResume, so a
                        // resume never doubles the rows.
                        if (page == 1) {
                            journal.clear();
                        }
                        if (templist != null) {
                            journal.addAll(templist);
                        }
                        // The adapter is notified even when nothing was added, so the list and the
                        // empty view match journal after every success.
                        adapter.notifyDataSetChanged();
                        mPullToRefreshListView.onRefreshComplete();
                    }else {
                        // Any other header code still closes the indicator, so the pull gesture
                        // never stays spinning.
                        mPullToRefreshListView.onRefreshComplete();
                    }
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    mPullToRefreshListView.onRefreshComplete();
                    ToastUtil.toast("服务器请求失败,请稍后在试!");
                }
            });
        }
    }

	/**
	 * Intent factory for opening this screen from elsewhere; it carries no extras.
	 */
	public static Intent getIntent(Context context) {
		Intent in = new Intent(context, AccountInfoDealDetails.class);
		return in;
	}

	//适配器
    class MyDealDetailsAdapter extends BaseAdapter {
        /**
         * Context used only to inflate row layouts.
         */
        private Context context;
        private List<DealDetailsBody.Journal> journal;

        public MyDealDetailsAdapter(Context context,
                                    List<DealDetailsBody.Journal> journal) {
            this.journal = journal;
            this.context = context;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // Logs the whole list each time the adapter is notified.
            LogUtils.i(journal.toString());
        }

        @Override
        public int getCount() {
            // Guards against a null list, although the activity always passes the non-null
            // journal.
            return journal == null ? 0 : journal.size();
        }

        @Override
        public Object getItem(int position) {
            return journal.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder as its tag. New rows inflate item_deal
            // and store a holder so later reuse skips findViewById.
            if (convertView != null) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_deal, null);
                viewHolder = new ViewHolder();
                viewHolder.tv_deal_item_number = (TextView) convertView
                        .findViewById(R.id.tv_deal_item_number);
                viewHolder.tv_deal_item_time = (TextView) convertView
                        .findViewById(R.id.tv_deal_item_time);
                viewHolder.tv_deal_item_type = (TextView) convertView
                        .findViewById(R.id.tv_deal_item_type);
                viewHolder.tv_deal_item_detail = (TextView) convertView
                        .findViewById(R.id.tv_deal_item_detail);
                convertView.setTag(viewHolder);
            }

            DealDetailsBody.Journal journalEntry = journal.get(position);
            // Journal type decides label, sign and colour. "1" is shown in orange with a minus
            // sign, while "2" and "3" are shown in green with a plus sign. Example: type "1" with
            // account "12.5" shows "-12.50元".
            if("1".equals(journal.get(position).getJournalType())){
                viewHolder.tv_deal_item_detail.setTextColor(0xFFFF9933);
                viewHolder.tv_deal_item_type.setText("消费");
                String payed = df.format(Double.parseDouble(journal.get(position)
                        .getAccount()));
                viewHolder.tv_deal_item_detail.setText("-"+payed+"元");
            }else if("2".equals(journal.get(position).getJournalType())){
                viewHolder.tv_deal_item_detail.setTextColor(0xFF00B268);
                viewHolder.tv_deal_item_type.setText("充值");
                String pay = df.format(Double.parseDouble(journal.get(position)
                        .getAccount()));
                viewHolder.tv_deal_item_detail.setText("+"+pay+"元");
            }else if("3".equals(journal.get(position).getJournalType())){
                viewHolder.tv_deal_item_detail.setTextColor(0xFF00B268);
                viewHolder.tv_deal_item_type.setText("退款");
                String getMoney = df.format(Double.parseDouble(journal.get(position)
                        .getAccount()));
                viewHolder.tv_deal_item_detail.setText("+"+getMoney+"元");
            }
            // The balance after this transaction, parsed from its string and formatted like the
            // amount, e.g. "100" shows as "100.00元".
            viewHolder.tv_deal_item_number.setText(df.format(Double.parseDouble(journalEntry.getCurbalance()))+"元");
            viewHolder.tv_deal_item_time.setText(journalEntry.getDate());
            return convertView;
        }

    }

    /**
     * Caches the four TextViews of one item_deal row so getView finds them once per inflated view.
     */
    class ViewHolder {
        private TextView tv_deal_item_number;
        private TextView tv_deal_item_time;
        private TextView tv_deal_item_detail;
        private TextView tv_deal_item_type;
    }
    @Override
	public void onResume() {
		super.onResume();
		// Runs after onCreate as well, so the first list load happens here, and only when the
		// stored login flag is true.
		if(SPUtils.getBoolean("isLogin", false)){
			page = 1;
			// From here on, page requests use 10 rows instead of the initial 15.
			pagesize="10";
	        getDealDetailsDate(page,pagesize);
	        getAccountMoney();
		}
	}
}
