/*
 * Lists the customer's traffic violations in a pull-to-refresh list paged 15 at a time, and
 * tapping a row opens its detail screen. Without the stored login flag it sends the user to login
 * and closes instead. The refresh listener, the loader and onResume share the page, totalpage and
 * infringes fields. Pulling down or resuming resets to page 1 and reloads; pulling up asks for the
 * next page only while it stays within the last reported total. Each loaded page is appended to
 * the single list the adapter also holds, so notifyDataSetChanged is all the view needs.
 */
package com.selsaro.youche.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.taldabex.widget.refreshable.PullToRefreshBase;
import com.taldabex.widget.refreshable.PullToRefreshListView;
import com.selsaro.youche.R;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.Vehicleinfringe;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.NetUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆违章首页
 */
public class AccountInfoVehicleinfringeActivity extends BaseActivity{
	private PullToRefreshListView mPullToRefreshListView;
	private TextView title_gack;
	private List<Vehicleinfringe.Infringes> infringes;
	private ListView listView;
	private MyVehicleinfringeAdapter adapter;
	/**
	 * Next page to request, counted from 1. It is changed only by the pull listeners and onResume.
	 */
	private int page=1;
	/**
	 * Page size, kept as the string the API call takes.
	 */
	private String pagesize="15";
	private String customerid;
	/**
	 * Total page count from the latest successful reply. It is null until a reply arrives.
	 */
	private String totalpage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicleinfringe);
		initView();
	}

	@Override
	public void initView() {
		
		customerid=SPUtils.getString("customerid", "");
		title_gack=(TextView)findViewById(R.id.tv_title_gack);
		title_gack.setOnClickListener(this);
		/*
		此界面需要登录
		 */
		boolean isLogin = SPUtils.getBoolean("isLogin", false);
		// Without the flag, the screen hands over to login and finishes, and the list, adapter and
		// listener below are never created.
		if (!isLogin) {
			// 应该跳转到登录界面
			startActivity(LoginActivity.getIntent(this, ""));
			finish();
		}else{
			mPullToRefreshListView =(PullToRefreshListView)findViewById(R.id.pull_refresh_view);
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
			
			View view =  LayoutInflater.from(this).inflate(R.layout.empty_vehiclen, null);
			mPullToRefreshListView.setEmptyView(view);
			infringes=new ArrayList<Vehicleinfringe.Infringes>();
			// The adapter gets this same list instance, so clearing or appending here changes what
			// it shows.
			adapter=new MyVehicleinfringeAdapter(this, infringes);
			mPullToRefreshListView.setAdapter(adapter);

			mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getApplication(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					page = 1;

					// Cleared at once, so stale rows disappear when the reload starts rather than
					// when the reply lands.
					infringes.clear();
					adapter.notifyDataSetChanged();

					getvehicleinfringe(page,pagesize);

				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					String label = DateUtils.formatDateTime(getApplication(), System.currentTimeMillis(),
							DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					// Example: with totalpage "3" and page 3, this makes page 4, which fails the
					// check below, so page goes back to 3 and no request is sent.
					page = page + 1;
					// 尚未拿到总页数时按没有更多数据处理
					int total = totalpage == null ? 0 : Integer.parseInt(totalpage);
					if (total != 0 && page <= total) {
						getvehicleinfringe(page,pagesize);
					} else {
						// 没有请求，页码不前进
						page = page - 1;
						ToastUtil.toast("已经是最后一页！");
						// The pull animation is ended here because no request callback will end
						// it.
						mPullToRefreshListView.onRefreshComplete();
					}
				}
			});
			// First load. onResume loads page 1 again right after, and because each page-1 reply
			// clears before appending, the two replies leave one page of rows, not two.
			getvehicleinfringe(page,pagesize);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_gack:
			finish();
			break;

		default:
			break;
		}
	}
	
	class MyVehicleinfringeAdapter extends BaseAdapter {
		private Context context;
		List<Vehicleinfringe.Infringes> infringes ;

		public MyVehicleinfringeAdapter(Context context, List<Vehicleinfringe.Infringes> infringes) {
			super();
			this.context = context;
			this.infringes = infringes;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return infringes == null ? 0 : infringes.size();
		}

		@Override
		public Object getItem(int position) {
			return infringes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView( final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;

			// Rows are recycled. A reused view brings its holder from the tag, while a new view is
			// inflated and its child views are looked up once.
			if (null != convertView) {
                viewHolder = (ViewHolder) convertView.getTag();
            } else {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_vehicleinfringe,null);
			viewHolder = new ViewHolder();
			
			viewHolder.vechicleinfringe_envelop = (ImageView)convertView.findViewById(R.id.im_vechicleinfringe_envelop);
			viewHolder.vechicleinfringe_title = (TextView)convertView.findViewById(R.id.tv_vechicleinfringe_title);
			viewHolder.vechicleinfringe_time = (TextView)convertView.findViewById(R.id.tv_vechicleinfringe_time);
			viewHolder.vechicleinfringe_operation = (TextView)convertView.findViewById(R.id.tv_vechicleinfringe_operation);
			viewHolder.ll_item= (LinearLayout)convertView.findViewById(R.id.ll_item);
			convertView.setTag(viewHolder);
			}
			/*
			 * 状态：0 待处理；1 已处理
			 */
			String operateflag = infringes.get(position).getOperateflag();
			if("1".equals(operateflag)){
				viewHolder.vechicleinfringe_envelop.setImageResource(R.drawable.vechicleinfringe_envelope_disposed);
			}else if("0".equals(operateflag)){
				viewHolder.vechicleinfringe_envelop.setImageResource(R.drawable.handle_no);
			}
			viewHolder.vechicleinfringe_title.setText(infringes.get(position).getInfringereason());
			viewHolder.vechicleinfringe_time.setText(infringes.get(position).getInfringedate());
			// The listener is set again on every bind, so a recycled row opens the item now at its
			// position, read from the list at the moment of the tap.
			viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(AccountInfoVehicleinfringeDetailsActivity.getIntent(AccountInfoVehicleinfringeActivity.this, infringes.get(position)));
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds a row's child views in that row's tag, so the lookup happens only when the row is
	 * inflated.
	 */
	class ViewHolder {
		private ImageView vechicleinfringe_envelop;
		private TextView vechicleinfringe_title;
		private TextView vechicleinfringe_time;
		private TextView vechicleinfringe_operation;
		private LinearLayout ll_item;
	}
	
	
	
	/**
	 * Requests one page for the stored customer. Every outcome, including being offline, ends the
	 * pull animation.
	 */
	public void getvehicleinfringe(int page, String pagesize) {
        /*
                 * 判断是否有网接连接
                 */
		if (!NetUtil.isConnected(getApplication())) {
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
			mPullToRefreshListView.onRefreshComplete();
			return;
		}

		LoginApi loginApi = new LoginApi();
		loginApi.getVehicleinfringe(customerid,page+"", pagesize,new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String json = responseInfo.result;
				String errorcode = JsonUtil.getHeaderErrorCode(json);

				// "1000" is success. The body is parsed into this page's items and the current
				// total page count.
				if ("1000".equals(errorcode)) {//请求成功
					Vehicleinfringe vehicleinfringe = JsonUtil.fromString(Vehicleinfringe.class, JsonUtil.getBody(json));
					totalpage = vehicleinfringe.getTotalpage();
					List<Vehicleinfringe.Infringes> tempList = vehicleinfringe.getInfringes();
					// page here is this method's parameter, meaning the page that was requested,
					// not the field. A page-1 reply replaces the list; later pages append to it.
					if (page == 1) {
						infringes.clear();
					}
					infringes.addAll(tempList);

					adapter.notifyDataSetChanged();

					mPullToRefreshListView.onRefreshComplete();
				} else {// 请求失败
					mPullToRefreshListView.onRefreshComplete();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.toast("服务器请求失败,请稍后在试!");
				mPullToRefreshListView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		mPullToRefreshListView.setRefreshing();
		/*
		 * 去请求服务器数据
		 */
		infringes.clear();
		page = 1;
		getvehicleinfringe(1,pagesize);
		adapter.notifyDataSetChanged();

	}
	
}
