/*
 * Lists the customer's orders in a pull-to-refresh list: pulling down reloads page 1, pulling up
 * fetches the next page of fifteen until totalpage is reached, and tapping a row loads that
 * order's detail and opens OrderDetailActivity. getMyOrder is the one loader; its callback clears
 * the list for page 1, appends the rows, updates totalpage and ends the refresh animation. The
 * orders list is shared by reference with MyOrderAdapter, so changes show after
 * notifyDataSetChanged. onResume and setUserVisibleHint both restart from page 1, and the view is
 * built once and reused.
 */
package com.selsaro.youche.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.selsaro.youche.views.LoadingDialog;
import com.taldabex.widget.refreshable.PullToRefreshBase;
import com.taldabex.widget.refreshable.PullToRefreshListView;
import com.selsaro.youche.R;
import com.selsaro.youche.activity.LoginActivity;
import com.selsaro.youche.activity.OrderDetailActivity;
import com.selsaro.youche.base.BaseFragment;
import com.selsaro.youche.bean.MyOrderBody;
import com.selsaro.youche.bean.OrderDetailBody;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.NetUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyOrderFragment extends BaseFragment implements View.OnClickListener{

	private PullToRefreshListView mPullRefreshListView;
	private ImageView iv_show_logo;
	/**
	 * Same list instance the adapter holds; it is cleared and refilled but never replaced, which
	 * keeps the two in step.
	 */
	private List<MyOrderBody.Orders> orders;//订单列表
	private MyOrderAdapter adapter;
	private TextView tv_order_message;
	private View myOrderView;
	private int page = 1;//页数
	private String pagesize = "15";
	/**
	 * Zero until the first non-empty reply; pull-up treats zero as having no further pages.
	 */
	private int totalpage;//总页数
	/**
	 * Set by getMyOrder and onResume, and reused by the item click request.
	 */
	private String customerid;
	private LoadingDialog dialog;
	
	public void initView() {
		iv_show_logo = (ImageView) myOrderView.findViewById(R.id.iv_show_logo);
		tv_order_message = (TextView) myOrderView.findViewById(R.id.tv_order_message);
		dialog = new LoadingDialog(getActivity());
		orders = new ArrayList<MyOrderBody.Orders>();
		
		orders.clear();
		
		mPullRefreshListView = (PullToRefreshListView) myOrderView.findViewById(R.id.myorder_listview);
		// BOTH enables pull-down, which reloads, and pull-up, which fetches the next page.
		mPullRefreshListView.setMode(com.taldabex.widget.refreshable.PullToRefreshBase.Mode.BOTH);
	
		adapter = new MyOrderAdapter(orders);
		mPullRefreshListView.setAdapter(adapter);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(MyOrderFragment.this.getActivity(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				page = 1;//重置页数
				// The list is emptied before the request, so it stays empty while page 1 loads.
				orders.clear();
				adapter.notifyDataSetChanged();
				getMyOrder(page,pagesize);
				
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				DateUtils.formatDateTime(MyOrderFragment.this.getActivity(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_TIME|DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);

				// The page is incremented before the bounds check and is not rolled back. With
				// totalpage 3, page moves 3→4 and shows the last-page toast; only a reload of
				// page 1 resets it.
				page++;//滑动到此页面，页数加1
				if(totalpage==0||page> totalpage){
					ToastUtil.toast("已经是最后一页！");
					mPullRefreshListView.onRefreshComplete();
				}else{
					getMyOrder(page,pagesize);
				}
			}
		});
		
		mPullRefreshListView.setOnItemClickListener(new MyOnItemClickListener());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and its listeners are built once; later calls return the same view.
		if(myOrderView == null){
			myOrderView = inflater.inflate(R.layout.fragment_myorder, container, false);
			initView();
		}
		
		// A view can have only one parent, so the cached view is detached from its old container
		// before it is returned.
		ViewGroup parent = (ViewGroup) myOrderView.getParent();
		if(parent != null){
			//如果parent不为null，我应该移除
			parent.removeView(myOrderView);
		}
		return myOrderView;
	}
	
	public void getMyOrder(int page,String pagesize){
		customerid = SPUtils.getString("customerid", "");
		// No request is made without a stored customer id; the refresh then ends at once.
		if(!"".equals(customerid)){
			LoginApi loginApi = new LoginApi();
			// Inside the callback, page is the parameter rather than the field, so the check below
			// uses the page that was asked for.
			loginApi.getMyOrder(customerid, page, pagesize, new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.i(responseInfo.result);
					String errCode = JsonUtil.getHeaderErrorCode(responseInfo.result);
					if ("1000".equals(errCode)) {
						String json = JsonUtil.getBody(responseInfo.result);
						MyOrderBody body = JsonUtil.fromString(MyOrderBody.class, json);
						// An empty reply hides the list, shows the placeholder and returns here,
						// so the onRefreshComplete at the end of onSuccess is not reached on this
						// path.
						if(body.orders.size() == 0){	//显示图标
							iv_show_logo.setVisibility(View.VISIBLE);
							tv_order_message.setVisibility(View.VISIBLE);
							mPullRefreshListView.setVisibility(View.GONE);
							return;
						}else{
							iv_show_logo.setVisibility(View.GONE);
							tv_order_message.setVisibility(View.GONE);
							mPullRefreshListView.setVisibility(View.VISIBLE);
							String spage = body.getTotalpage();
							// totalpage is updated on every non-empty reply and limits later
							// pull-ups.
							totalpage = Integer.parseInt(spage);
							List<MyOrderBody.Orders> temlist = body.getOrders();
							if(page == 1) orders.clear();// page 1 starts the list over, also when two loads of it overlap
							orders.addAll(temlist);
							adapter.notifyDataSetChanged();
							mPullRefreshListView.onRefreshComplete();
						}
						
					}else{
						mPullRefreshListView.onRefreshComplete();
					}
					mPullRefreshListView.onRefreshComplete();
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					mPullRefreshListView.onRefreshComplete();
					ToastUtil.toast("服务器请求失败,请稍后在试!");
				}
			});
		}else{
			mPullRefreshListView.onRefreshComplete();
		}
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser) {
			boolean isLogin2 = SPUtils.getBoolean("isLogin", false);
			// Reloads from page 1 and starts the page field over. Before the view is made, onResume
			// loads it instead.
			if(SPUtils.getBoolean("isLogin", false) && mPullRefreshListView != null){
				mPullRefreshListView.setRefreshing();
				orders.clear();
				page = 1;
				getMyOrder(1,pagesize); 
				adapter.notifyDataSetChanged();
			}
			// The login check runs after the reload; a user who is not logged in is sent to
			// LoginActivity with request code 1, and the superclass never receives the visible
			// hint.
			if(!isLogin2){
				ToastUtil.toast("您还没登录");
				Intent intent = new Intent(context, LoginActivity.class);
				startActivityForResult(intent, 1);
				return;
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	class MyOrderAdapter extends BaseAdapter{
		private List<MyOrderBody.Orders> orders;
		private View view;
		private String reserveTime;
		public MyOrderAdapter(List<MyOrderBody.Orders> orders){
			// Keeps the caller's list itself, so clearing or filling the fragment's orders changes
			// what this adapter shows.
			this.orders = orders;
		}
		@Override
		public int getCount() {
			return orders == null ? 0 :orders.size();
		}
		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A recycled row reuses the holder stored in its tag; a new row is inflated and its
			// text views are looked up once.
			if(convertView != null){
				view = convertView;
				viewHolder = (ViewHolder) view.getTag();
			}else{
				view = View.inflate(getActivity(), R.layout.item_myorder, null);
				viewHolder = new ViewHolder();
				viewHolder.tv_myorder_number = (TextView) view.findViewById(R.id.tv_myorder_number);
				viewHolder.tv_myorder_rider = (TextView) view.findViewById(R.id.tv_myorder_rider);
				viewHolder.tv_myorder_evaluate = (TextView) view.findViewById(R.id.tv_myorder_evaluate);
				view.setTag(viewHolder);
			}
			viewHolder.tv_myorder_number.setText(orders.get(position).getOrderno());
			viewHolder.tv_myorder_evaluate.setText(orders.get(position).getOrderstatusname());
			
			String time = orders.get(position).getCreatetime();
			// createtime is parsed and formatted with the same pattern, and parse ignores any text
			// after the minutes, so a value with seconds shows without them; reserveTime is a
			// field, so on ParseException the row shows the value left by an earlier row, or null
			// if none.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date date = null;
			try {
				date =  sdf.parse(time);
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				reserveTime = format.format(date);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			viewHolder.tv_myorder_rider.setText(reserveTime);
			adapter.notifyDataSetChanged();
			return view;
		}
		
	}
	
	class ViewHolder{
		private TextView tv_myorder_number;
		private TextView tv_myorder_rider;
		private TextView tv_myorder_evaluate;
	}
	
	
	@Override
	public void onClick(View v) {
		// No ids are handled; every click falls to default and does nothing.
		switch (v.getId()) {

		default:
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Every resume clears the list and, when a customer id is stored, reloads page 1; else the
		// refresh ends at once.
		mPullRefreshListView.setRefreshing();
		orders.clear();
		page = 1;
		customerid = SPUtils.getString("customerid", "");
		if(!"".equals(customerid)){
			getMyOrder(1,pagesize); 
			adapter.notifyDataSetChanged();
		}else{
			mPullRefreshListView.onRefreshComplete();
		}
	}
	/**
	 * Fetches the tapped order's detail and opens OrderDetailActivity with it.
	 */
	class MyOnItemClickListener implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The dialog is shown before the connection check and is dismissed on every path
			// below.
			dialog.show();
			// Orders are read at position-1, so list row 1 maps to orders.get(0).
			String orderID = orders.get(position-1).getOrderid();
			String orderNO = orders.get(position-1).getOrderno();
			//防止网络断开
			if(!NetUtil.isConnected(getActivity())){
				dialog.dismiss();
				ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
			}else {
				LoginApi loginApi = new LoginApi();
				// customerid is the value last read by getMyOrder or onResume.
				loginApi.getOrderDetail(customerid, orderID, orderNO, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String errCode = JsonUtil.getHeaderErrorCode(responseInfo.result);
						// Any other code only dismisses the dialog, with no message.
						if ("1000".equals(errCode)) {	//请求成功
							String json = JsonUtil.getBody(responseInfo.result);
							OrderDetailBody orderDetail = JsonUtil.fromString(OrderDetailBody.class, json);
							Intent intent = new Intent(getActivity(),OrderDetailActivity.class);
							Bundle bundle = new Bundle();
							// The detail travels as a Serializable under "orderDetail" inside the
							// Bundle extra "bundle", so the receiving activity needs both keys.
							bundle.putSerializable("orderDetail", orderDetail);
							intent.putExtra("bundle", bundle);
							dialog.dismiss();
							startActivity(intent);
						}else{
							dialog.dismiss();
						}
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtil.toast("服务器请求失败,请稍后在试!");
					}
				});
			}
		} 
		
	} 
}
