/*
 * Shows the logged-in customer's coupons in a list that loads ten at a time as the user scrolls to
 * the footer. getCouponFromNet requests the current page for the stored customer id with a fixed
 * status code. A successful, non-empty reply is copied into a new list and posted to the handler,
 * which replaces the adapter data for page 1 or appends for later pages. The page, loading and
 * totalPage fields are shared by the scroll listener, the request callbacks and the handler, and a
 * rejected or failed reply steps page back. onResume restarts from page 1 each time.
 */
package com.selsaro.youche.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.R;
import com.selsaro.youche.activity.LoginActivity;
import com.selsaro.youche.base.BaseFragment;
import com.selsaro.youche.bean.Couponsbean;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.NetUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券页面
 */
public class CouponFragment extends BaseFragment implements AbsListView.OnScrollListener{

	private ImageView iv_show_logo;
	private ListView lv_home_coupon;
	private View view;
	private TextView tv_title_gack;
	private ImageView iv_arrow_left;
	private TextView tv_station_car_title;
	private ProgressBar pb_loading_foot;
	private TextView tv_loading_foot;
	private TextView tv_coupon_message;
	
	private CouponAdapter mAdapter;
	/**
	 * Backing list read by CouponAdapter; page 1 replaces this reference with the handler's list,
	 * and later pages append to it.
	 */
	private List<Couponsbean.Coupons> coupons = new ArrayList<Couponsbean.Coupons>();
	
	private int page = 1;// 页数
	private static final int PAGE_SIZE = 10;// 每页显示数据条數
	/**
	 * Set when a request is sent and cleared when the handler shows its rows or a callback fails;
	 * while it is true, scrolling asks for no page.
	 */
	private boolean loading = false;
	/**
	 * -1 means not yet known; it is taken from the first non-empty reply and then kept, so later
	 * replies do not change it.
	 */
	private int totalPage = -1;
	
	private static final int WHAT_SHOW_LIST =1;
	private Couponsbean couponsbean;	//优惠券数据
	
	/**
	 * Sent as the status argument of every coupon request.
	 */
	private static final String COUPONSTATUS = "1002";//优惠券状态
	private LoadingDialog dialog;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view = inflater.inflate(R.layout.fragment_coupon, null);
		initVIew();
		return view;
	}

	private void initVIew() {
		
		iv_show_logo = (ImageView) view.findViewById(R.id.iv_show_logo);
		iv_arrow_left = (ImageView) view.findViewById(R.id.iv_arrow_left);
		tv_title_gack = (TextView) view.findViewById(R.id.tv_title_gack);
		tv_station_car_title = (TextView) view.findViewById(R.id.tv_station_car_title);
		tv_coupon_message = (TextView) view.findViewById(R.id.tv_coupon_message);
		
		iv_arrow_left.setVisibility(View.GONE);
		tv_title_gack.setVisibility(View.GONE);
		tv_station_car_title.setVisibility(View.VISIBLE);
		tv_station_car_title.setText("优惠券");
		tv_station_car_title.setTextSize(18);
		lv_home_coupon = (ListView) view.findViewById(R.id.lv_home_coupon);
		
		dialog = new LoadingDialog(getActivity());
		
		// The footer is added here, before the handler sets any adapter; as the row after all
		// coupons it has position coupons.size(), which onScrollStateChanged compares against.
		addFoot();
	    lv_home_coupon.setOnScrollListener(this);
	    
	    // First load on view creation; onResume requests page 1 as well.
	    getCouponFromNet();
	}

	// 访问网络得到--优惠券
	private void getCouponFromNet() {
		// Without a connection it only shows a toast: no request is sent and loading is not set.
		if(!NetUtil.isConnected(context)){
			ToastUtil.toast(R.string.net_not_avaliable);
			return ;
		}
		
		String customerid = SPUtils.getString("customerid", "");
		// An empty stored customer id sends nothing, so the list stays as it was.
		if(!TextUtils.isEmpty(customerid)){
			loading = true;
			LoginApi api = new LoginApi();
			
			// page and PAGE_SIZE are sent as strings, for example "2" and "10".
			api.getCoupon(customerid,COUPONSTATUS,page+"",PAGE_SIZE+"",new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String result = responseInfo.result;
					
					String errcode = JsonUtil.getHeaderErrorCode(result);
					// "1000" in the header is the success code; any other code is treated like a
					// failure and steps page back, so the next scroll asks for the same page
					// again.
					if ("1000".equals(errcode)) {
						String body = JsonUtil.getBody(result);
						couponsbean = JsonUtil.fromString(Couponsbean.class, body);
						
						// An empty reply shows the placeholder image and message instead of
						// posting rows.
						if(couponsbean.coupons.size() == 0){	//显示图标
							iv_show_logo.setVisibility(View.VISIBLE);
							tv_coupon_message.setVisibility(View.VISIBLE);
						}else{
							iv_show_logo.setVisibility(View.GONE);
							tv_coupon_message.setVisibility(View.GONE);
							
							if(-1 == totalPage){
								totalPage = Integer.parseInt(couponsbean.totalpage);
							}
							
							// The rows are copied into a new list and handed to the handler as
							// msg.obj, so the list and adapter are changed only in handleMessage.
							List<Couponsbean.Coupons> coupon = new ArrayList<Couponsbean.Coupons>();
							Message msg = new Message();
							msg.what = WHAT_SHOW_LIST;
							coupon.addAll(couponsbean.coupons);
							msg.obj = coupon;
							handler.sendMessage(msg);
							
						}
					}else{
						loading = false;
						page--;
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					Log.e("TAG", "优惠券msg" +  msg);
					// Undoing the increment lets the same page be requested on the next scroll.
					loading = false;
					page--;
				}
			});
			dialog.dismiss();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// When shown to a user who is not logged in, it opens LoginActivity with request code 1
		// and returns without passing the hint to the superclass; if context is still null, only
		// the return happens.
		if(isVisibleToUser) {
			boolean isLogin2 = SPUtils.getBoolean("isLogin", false);
			if(!isLogin2){
				if(context != null){
					ToastUtil.toast("您还没登录");
					Intent intent = new Intent(context, LoginActivity.class);
					startActivityForResult(intent, 1);
				}
				return;
			}

		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 加载尾部
	 */
	private void addFoot() {
		View footView = View.inflate(getActivity(), R.layout.loading_foot, null);
		pb_loading_foot = (ProgressBar) footView.findViewById(R.id.pb_loading_foot);
		tv_loading_foot = (TextView) footView.findViewById(R.id.tv_loading_foot);
		lv_home_coupon.addFooterView(footView);
	}

	//----------可以加载更多的监听器下的两个实现方法----当滚动状态改变的时候，加载更多数据 
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The footer sits at position coupons.size(), so this matches only when the footer is the
		// last visible row; with 10 coupons loaded, positions 0 to 9 are coupons and 10 is the
		// footer.
		int lastVisibleItemPosition = lv_home_coupon.getLastVisiblePosition();	//最后可见条目的位置
		
		//（划到最后一块条目）加载更多
		if(lastVisibleItemPosition == coupons.size() && !loading && pb_loading_foot.isShown()){
			// 拖动到最后一条
			page ++;
			// page was raised just before, so this asks for the next page; a failed or rejected
			// reply lowers it again.
			getCouponFromNet();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	// 显示数据，更新ui
	private Handler handler = new Handler() {
		
		// Handles the WHAT_SHOW_LIST messages posted by getCouponFromNet and clears loading so
		// scrolling can request again.
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
				case WHAT_SHOW_LIST:
					loading = false;
					
					List<Couponsbean.Coupons> coupons2 = (List<Couponsbean.Coupons>) msg.obj;		//得到消息中來自網絡的bean
					
					// From the last page on, the footer spinner is hidden. After that, isShown()
					// stays false and onScrollStateChanged stops requesting pages.
					if(page >= totalPage){
						// 最后一页
						pb_loading_foot.setVisibility(View.GONE);
						tv_loading_foot.setText("");
					}
					// Page 1 builds a fresh adapter over the received list; with totalPage 3, the
					// footer spinner stays visible at page 1 because 1 < 3, and it is hidden when
					// page 3 arrives.
					if(page == 1){
						// 第一页
						// 加载数据
						mAdapter = new CouponAdapter();
						coupons = coupons2;
						lv_home_coupon.setAdapter(mAdapter);
						pb_loading_foot.setVisibility(page < totalPage ? View.VISIBLE : View.GONE);
						tv_loading_foot.setText("");
						dialog.dismiss();
					}else{
						// 第一页之后
						coupons.addAll(coupons2);// 将集合追加到原有的集合
						// 通知适配器数据变化
						mAdapter.notifyDataSetChanged();
					}
					break;
			}
		}
	};

	class CouponAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return coupons.size();
		}

		@Override
		public Object getItem(int position) {
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			
			// A new row is inflated once and its views are kept in a ViewHolder tag; a recycled
			// row just reads that tag back.
			if (convertView == null) {
				
				convertView = View.inflate(getActivity(), R.layout.home_coupon_item, null);
				holder = new ViewHolder();
				holder.idTV = (TextView) convertView.findViewById(R.id.tv_coupon_id);
				holder.moneyTV = (TextView) convertView.findViewById(R.id.tv_coupon_limit_money);
				holder.dateTV = (TextView) convertView.findViewById(R.id.tv_coupon_limit_date);
				holder.carTV = (TextView) convertView.findViewById(R.id.tv_coupon_limit_car);
				holder.cityTV = (TextView) convertView.findViewById(R.id.tv_coupon_limit_city);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			//拿到数据
			
			// 优惠单号
			holder.idTV.setText(coupons.get(position).couponno);
			
			// A lower limit of "0" shows only the discount; any other value adds the minimum
			// spend, so amount 20 with limit 100 reads 减￥20元满100元可用.
			if("0".equals(coupons.get(position).lowerLimitAmount)){
				holder.moneyTV.setText("减￥" + coupons.get(position).amount + "元");
			}else{
				holder.moneyTV.setText("减￥" + coupons.get(position).amount + "元"+"满"+coupons.get(position).lowerLimitAmount+"元可用");
			}
			String start = coupons.get(position).effecttime;
			String end = coupons.get(position).expiretime;
			// Keeps the first ten characters of each time, so both strings need at least ten
			// characters or substring throws.
			String s1 = start.substring(0, 10);
			String s2 = end.substring(0, 10);
			holder.dateTV.setText(s1 + "-" + s2);
			// Outlet names are joined, each followed by a space; an empty list shows the text
			// saying every outlet accepts the coupon.
			if(coupons.get(position).couponOrgs.size() != 0){
				String s = "";
				for(int i = 0;i < coupons.get(position).couponOrgs.size();i++){
					s = s + coupons.get(position).couponOrgs.get(i).orgName + " ";
				}
				holder.cityTV.setText(s);
			}else{
				holder.cityTV.setText("所有网点都可使用");
			}
			
			// Vehicle type names are joined the same way; an empty list shows the text saying
			// every vehicle type is accepted.
			if(coupons.get(position).vehicleTypes.size() != 0){
				String str ="";
				for(int i = 0; i < coupons.get(position).vehicleTypes.size(); i++){
					str = str + coupons.get(position).vehicleTypes.get(i).vehicleTypeName + " " ;
				}
				holder.carTV.setText(str);
			}else{
				holder.carTV.setText("所有车型都可使用");
			}
			
			return convertView;
		}
	}
	
	static class ViewHolder {
		TextView idTV;
		TextView moneyTV;
		TextView dateTV;
		TextView carTV;
		TextView cityTV;
	}
	
	@Override
	public void onResume() {
		// Requests the first page again each time the fragment resumes, before super.onResume().
		page = 1;
		getCouponFromNet();
		super.onResume();
	}
}
