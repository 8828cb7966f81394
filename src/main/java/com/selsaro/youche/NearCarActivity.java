/*
 * Lists cars near the coordinates passed in the launching intent, one page at a time, and gives
 * each car a two-day reservation timeline plus buttons to reserve it or to navigate to its
 * station. getNearCarFromNet sends the current page to LoginApi.getNearCar and hands the parsed
 * vehicles to the handler. The handler either replaces the shared cars list (page 1) or appends to
 * it. Scrolling to the footer bumps page and fetches again. For each row, getView turns every
 * reserve period into minute offsets through reserveTimeArithmetic, which writes into the shared
 * reserveTimeBeans, and getMyView turns those into one pager page appended to the shared views
 * list, so these lists must be reset in that order for every row and page.
 */
package com.selsaro.youche;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.activity.LoginActivity;
import com.selsaro.youche.activity.MapGuidInitActivity;
import com.selsaro.youche.activity.ReserveCarActivity;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.LimitTimeBean;
import com.selsaro.youche.bean.ReserveTimeBean;
import com.selsaro.youche.bean.VehiclesbyStation;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.net.StationApi;
import com.selsaro.youche.util.ImageLoaderUtil;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.ToastUtil;
import com.selsaro.youche.view.NoScrollViewPager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NearCarActivity extends BaseActivity implements View.OnClickListener,AbsListView.OnScrollListener {


private static final int PAGE_SIZE = 10;
private static final int WHAT_SHOW_LIST = 1;
List<View> views = new ArrayList<View>();
private ListView lv_near_car;
/**
 * Blocks a second page request while one is in flight; getNearCarFromNet sets it, and the handler
 * or the failure paths clear it.
 */
private boolean loading = false;
private TextView tv_title_conter;
private ProgressBar pb_loading_foot;
private TextView tv_loading_foot;
/**
 * 1-based page currently requested; it is raised before a fetch and lowered again when that fetch
 * fails, so the same page is retried.
 */
private int page = 1;
/**
 * Stays -1 until the first successful response sets it from totalpage; later responses never
 * change it.
 */
private int totalPage = -1;
private NearCarAdapter mAdapter;
private String latitude;
private String longtitude;
private LoadingDialog dialog;
private VehiclesbyStation vehiclesbyStation;
private String vehicleid;
private String hour;
private String day;
private Date currentDate;
private String currentDateString;
private long currentTime;
private String license;
private MyTimeAdapter myTimeAdapter;
private ImageView iv_arrow_left;
private TextView tv_title_gack;
/**
 * Pixels per minute on a 48-hour timeline: (screen width minus 80dp) divided by 2880, and 2880 =
 * 48 × 60 is the largest offset reserveTimeArithmetic produces.
 */
private float awidth;
private ImageView iv_title_home;
/**
 * Scratch list that reserveTimeArithmetic fills and getMyView reads; getView clears it before and
 * after each timeline page so periods don't leak between pages or rows.
 */
List<ReserveTimeBean> reserveTimeBeans = new ArrayList<ReserveTimeBean>();
List<LimitTimeBean> limitTimeBeans = new ArrayList<LimitTimeBean>();
private String mSDCardPath = null;
private static final String APP_FOLDER_NAME = "BNSDKDemo";

public static final String ROUTE_PLAN_NODE = "routePlanNode";
private BNRoutePlanNode sNode = null;
private BNRoutePlanNode eNode = null;
public boolean flag;

/**
 * The no-argument Handler binds to the looper of the thread that constructs the activity, so list
 * and adapter updates run there rather than in the network callback.
 */
private Handler handler = new Handler() {
	public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		case WHAT_SHOW_LIST :
			loading = false;
			List<VehiclesbyStation.Vehicles> vehicles = (List<VehiclesbyStation.Vehicles>) msg.obj;
			// Once the page just loaded is past the last page, the footer's progress bar is
			// hidden; onScrollStateChanged only loads more while that bar is shown, so this ends
			// paging.
			if(page > totalPage){
				pb_loading_foot.setVisibility(View.GONE);
				tv_loading_foot.setText("没有车了");
			}
			
			// Page 1 builds a fresh adapter over the received list and closes the loading dialog
			// opened in initView; later pages append to the same list and only refresh the
			// adapter.
			if(page == 1){
				mAdapter = new NearCarAdapter();
				cars = vehicles;
				lv_near_car.setAdapter(mAdapter);
				dialog.dismiss();
				
				// A first page of two or fewer cars also ends paging, whatever totalPage says.
				if(cars.size()<=2){
					pb_loading_foot.setVisibility(View.GONE);
					tv_loading_foot.setText("没有车了");
				}
			}else {
				cars.addAll(vehicles);
				mAdapter.notifyDataSetChanged();
			}
			
			
			break;
		}

	}
};
private String stationid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_near_car);
		initView();
	}
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat format = new SimpleDateFormat("MM-dd");
	@Override
	public void initView() {
		currentDate = new Date();   
		currentTime = currentDate.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");    
		currentDateString = sdf.format(currentDate);
		// Start time plus 48 hours, kept as a string; getView uses it to work out how many
		// timeline pages to build.
		parseTo48after = parseTo48after(currentDateString);
	    
	    //获取屏幕宽度
		WindowManager wm = (WindowManager) getApplication()
				.getSystemService(Context.WINDOW_SERVICE);
		 // Example: a 1080px-wide screen at density 3 gives (1080 − 240) / 2880 ≈ 0.29 px per
		 // minute.
		 awidth = (wm.getDefaultDisplay().getWidth()-dip2px(getApplication(), 80))/2880f;
		 
		 
		tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
		tv_title_conter.setText("附近的车");
		tv_title_conter.setTextSize(20.f);
		tv_title_conter.setTextColor(Color.WHITE);
		
		Intent intent = getIntent(); 
		latitude = intent.getStringExtra("latitude");
		longtitude = intent.getStringExtra("longtitude");
		 iv_arrow_left = (ImageView) findViewById(R.id.iv_arrow_left);
		 tv_title_gack = (TextView) findViewById(R.id.tv_title_gack);
		 iv_title_home = (ImageView) findViewById(R.id.iv_title_home);
		lv_near_car = (ListView) findViewById(R.id.lv_near_car);
		lv_near_car.setCacheColorHint(android.R.color.transparent);
		dialog = new LoadingDialog(this);
		dialog.show();
		
		iv_title_home.setVisibility(View.GONE);
		
		iv_arrow_left.setOnClickListener(this);
		tv_title_gack.setOnClickListener(this);
		// The footer is added here, before the handler first calls setAdapter, so it is in place
		// for the first page.
		addFoot();
		lv_near_car.setOnScrollListener(this);
		getNearCarFromNet();
		lv_near_car.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private String customerid;

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				   // Without a stored customer id the tap opens the login screen instead of the
				   // reservation screen.
				   customerid = SPUtils.getString("customerid", "");
				if(TextUtils.isEmpty(customerid)){
					startActivity(new Intent(getApplicationContext(),LoginActivity.class));
				}else {
							// The position indexes cars directly because the footer comes after
							// every car and was added as not selectable.
							VehiclesbyStation.Vehicles vehicles = cars.get(position);
					Intent intent = new Intent(getApplicationContext(), ReserveCarActivity.class);
					String stationid = vehicles.getStationid();
					String address = vehicles.getStationaddress();
					String vehicleTypeId = vehicles.getVehicletypeid();
					String imageUrl = vehicles.getVehicletypeurl();
					intent.putExtra("stationaddress", address);
					intent.putExtra("stationid", stationid);
					intent.putExtra("imageUrl", imageUrl);
					intent.putExtra("vehicleTypeId", vehicleTypeId);
					
					
					Bundle bundle = new Bundle();
					bundle.putSerializable("vehicles", vehicles);
					intent.putExtra("bundle", bundle);
					
					startActivity(intent);
					
					
					
				}

											
			}
		});
	
	}
	private void addFoot() {
		View foot = View.inflate(this, R.layout.loading_foot, null);
		pb_loading_foot = (ProgressBar) foot.findViewById(R.id.pb_loading_foot);
		tv_loading_foot = (TextView) foot.findViewById(R.id.tv_loading_foot);
		// The footer is added with isSelectable false, so tapping it never reaches the item click
		// listener.
		lv_near_car.addFooterView(foot, null, false);
	}
	
	
			
	private void getNearCarFromNet() {
		loading = true;
		LoginApi api = new LoginApi();
		// Page number and page size are sent as strings.
		api.getNearCar(latitude, longtitude, page+"", PAGE_SIZE+"", new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String headerErrorCode = JsonUtil.getHeaderErrorCode(responseInfo.result);
				// Only the header code "1000" leads to parsing; any other code undoes the page
				// increment and closes the dialog without touching the list.
				if("1000".equals(headerErrorCode)){
					String bodyJson = JsonUtil.getBody(responseInfo.result);
					vehiclesbyStation = JsonUtil.fromString(VehiclesbyStation.class, bodyJson);
					if(-1 == totalPage){
						totalPage = Integer.parseInt(vehiclesbyStation.totalpage);
					}
					// The vehicles are copied into a new list, which the message carries to the
					// handler; on page 1 that list becomes cars itself.
					List<VehiclesbyStation.Vehicles> cars = new ArrayList<VehiclesbyStation.Vehicles>();
					Message msg = new Message();
					msg.what = WHAT_SHOW_LIST;
					cars.addAll(vehiclesbyStation.vehicles);
					msg.obj = cars;
					handler.sendMessage(msg);
				}else{
					loading = false;
					// Undoing the increment means the next scroll to the footer asks for the same
					// page again.
					page--;
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.toast("网络连接异常");
				loading = false;
				page--;
				dialog.dismiss();
			}
		});
	}
	/**
	 * Backing list for NearCarAdapter, for the item click listener and for the footer-position
	 * check in onScrollStateChanged.
	 */
	List<VehiclesbyStation.Vehicles> cars = new ArrayList<VehiclesbyStation.Vehicles>();
	/**
	 * Row adapter. Each getView call rebuilds the whole timeline pager for its car, and it also
	 * writes the activity fields vehicleid, license and stationid as side effects.
	 */
	class NearCarAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cars.size();
		}

		@Override
		public Object getItem(int position) {
			return cars.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint("SimpleDateFormat")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// These activity fields are overwritten with the values of whichever row was bound
			// last; license is read again further down in this same call.
			vehicleid = cars.get(position).getVehicleid();
			
			
		//获得车辆信息
		license = cars.get(position).getVehiclelicense();
		
			stationid = cars.get(position).getStationid();
			
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(getApplicationContext(),
						R.layout.near_car_item, null);
				holder = new ViewHolder();
				holder.viewPagerNVP = (NoScrollViewPager) convertView.findViewById(R.id.viewpager);
				holder.carIV = (ImageView) convertView
						.findViewById(R.id.iv_reservecar_car);
				holder.carplatenumberTV = (TextView) convertView
						.findViewById(R.id.tv_reservecar_carplatenumber);
				holder.carnameTV = (TextView) convertView.findViewById(R.id.tv_reservecar_carname);
				holder.typeTV = (TextView) convertView.findViewById(R.id.tv_near_car_type);
				holder.priceTV = (TextView) convertView.findViewById(R.id.tv_reservecar_price);
				holder.netpointTV = (TextView) convertView.findViewById(R.id.tv_near_netpoint);
				holder.daohangIV = (ImageView) convertView.findViewById(R.id.iv_near_car_daohang);
				holder.iconIV = (ImageView) convertView.findViewById(R.id.iv_support_car_icon);
				holder.tv1TV = (TextView) convertView.findViewById(R.id.tv_time1);
				holder.tv2TV = (TextView) convertView.findViewById(R.id.tv_time2);
			
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			//设置时间轴
		
			//判断两个日期相差天数

			
			String todayZeroTime = getZero_Time(getZero_Time(currentDateString));
			// Both strings are midnight of their day. Example: at "2024-03-10 15:20" they become
			// "…-10 00:00" and "…-12 00:00".
			String after48ZeroTime = getZero_Time(getZero_Time(parseTo48after));
			Date todayZeroDate = parsedate(todayZeroTime);
			Date after48ZeroDate = parsedate(after48ZeroTime);
			
			//每页时间轴显示两天，计算页数
			int daysBetween = daysBetween(todayZeroDate,after48ZeroDate)+1;
			int reserveShowPagers;
			// Each page shows two days, so the day count is rounded up to a whole number of pages:
			// 3 days gives (3 + 1) / 2 = 2 pages, and 4 days gives 2.
			if(daysBetween%2 == 0){
				reserveShowPagers = daysBetween/2;
			}else {
				reserveShowPagers = (daysBetween+1)/2;;
			}
			
		
			
			
			
			// Each row gets its own views list, built here before the row's pager adapter is set.
			views = new ArrayList<View>();
			// Clears the pager's child views left over from a recycled row before the new adapter
			// is set at the end.
			holder.viewPagerNVP.removeAllViews();
			List<VehiclesbyStation.ReservePeriods> reserveperiods = cars.get(position).getReserveperiods();

			for (int c = 0; c < reserveShowPagers; c++) {
				// limitTimeBeans is cleared here and not filled anywhere in this method, so
				// getMyView receives it as it stands after this call.
				limitTimeBeans.clear();
				reserveTimeBeans.clear();
				LogUtils.i("c--------------"+c);
				/*
				 * 得到时间轴
				 */
				int millisecondTime = c*24*2*60*60*1000;
				for (int i = 0; i < reserveperiods.size(); i++) {
					String stime = reserveperiods.get(i).getStarttime();
					String etime = reserveperiods.get(i).getEndtime();
					
					long gettimeMillisecond = parseStringToMillisecond(getZero_Time(currentDateString));//获得当天的毫秒单位
					String todayString = parseMillisecondToString(millisecondTime+gettimeMillisecond);//当前时间点往后推天数的天数
					// Each period is clipped to a 48-hour window starting at midnight of this
					// page's first day; periods that fall inside it are added to reserveTimeBeans
					// as minute offsets.
					reserveTimeArithmetic(stime,etime,todayString);//预定的时间轴算法，结果存入reserveTimeBeans
					
				}
				// Turns the offsets gathered for this page into one timeline view and appends it
				// to views.
				getMyView(limitTimeBeans,reserveTimeBeans);
				reserveTimeBeans.clear();
			}
			
			
			// The icon shows only when supportauto is exactly the string "true".
			if("true".equals(cars.get(position).getSupportauto())){
				holder.iconIV.setVisibility(View.VISIBLE);
			}else{
				holder.iconIV.setVisibility(View.GONE);
			}
			
			holder.daohangIV.setVisibility(View.VISIBLE);
			holder.daohangIV.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				String stationid2 = cars.get(position).getStationid();
				// Fetches the station's own record to get its coordinates for the route's
				// destination; a failed request does nothing.
				new StationApi().getStationById(stationid2, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String headerErrorCode = JsonUtil.getHeaderErrorCode(responseInfo.result);
						if("1000".equals(headerErrorCode)){
							String bodyJson = JsonUtil.getBody(responseInfo.result);
							// These stay empty if the body cannot be parsed, and the map screen is
							// still started with them.
							String lont="";
							String lat = "";
							try {
								JSONObject jo = new JSONObject(bodyJson);
								JSONObject station = (JSONObject) jo.get("station");
								lont = station.optString("longtitude");
								lat = station.optString("latitude");
								
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Intent intent = new Intent();
							intent.setClass(NearCarActivity.this, MapGuidInitActivity.class);
			                // The route starts at the coordinates this activity was launched with.
			                intent.putExtra("startLatitud", latitude);  
			                intent.putExtra("startLongtitude", longtitude);  
			                intent.putExtra("endLatitud", lat);  
			                intent.putExtra("endLongtitude", lont);  
			                startActivity(intent);  
						
						}
						
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						
					}
				});

				}
			});
			
			//设置时间轴
			String today = format.format(new Date(currentTime));
			// The first label is today's month and day; the second is the next day, from
			// parseMouthAndDayAfter24.
			holder.tv1TV.setText(today);
			holder.tv2TV.setText(parseMouthAndDayAfter24(today));
			
			
			// The placeholder is set first so a recycled row never shows the previous car's image
			// while the new one loads.
			holder.carIV.setImageResource(R.drawable.car_icon_bg);
			
			ImageLoaderUtil.getInstance(NearCarActivity.this).loadImage(cars.get(position).getVehicletypeurl(),holder.carIV);
			holder.carplatenumberTV.setText(license);
			holder.carnameTV.setText(cars.get(position).getVehicletypename());
			//加载车辆类型
			holder.typeTV.setText(cars.get(position).getGearshifname());
			//加载网点名称
			holder.netpointTV.setText(cars.get(position).getStationaddress());
			//加载车辆价格
			List<VehiclesbyStation.Rentprices> rentprices = cars.get(position).getRentprices();
			// Reset for each row. Example: prices with codes "1000" = 15 and "1001" = 120 give
			// "15元/时,120元/天"; a missing code leaves its part empty.
			hour = "";
			day = "";
			for (VehiclesbyStation.Rentprices rentprice : rentprices) {
				if("1000".equals(rentprice.rentaltypecode)){
					hour = rentprice.rentalprice+"元/时,";
				}
				if("1001".equals(rentprice.rentaltypecode)){
					day = rentprice.rentalprice+"元/天";
				}
			}
			holder.priceTV.setText(hour+day);
			// The adapter gets the views list built in this call; the next row replaces the field
			// with a new list, so this adapter keeps its own.
			myTimeAdapter = new MyTimeAdapter(NearCarActivity.this,views);
			holder.viewPagerNVP.setAdapter(myTimeAdapter);
			

			return convertView;
		}
	}

	/**
	 * Pager adapter over prebuilt page views. The page object is the view itself, which is why
	 * isViewFromObject compares references.
	 */
	public class MyTimeAdapter extends PagerAdapter{
		private List<View> viewLists;
		private Context context;

		public MyTimeAdapter(Context context, List<View> views){
			this.context = context;
			this.viewLists = views;
		}
		
		
		
		@Override
		public int getCount() {
			// A null list is treated as zero pages.
			return viewLists==null ? 0 : viewLists.size();
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Positions past the end of the list are skipped.
			if (position < viewLists.size()) {
				container.removeView(viewLists.get(position));
				}
			}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page view is inserted at index 0 of the container and returned as the page's key
			// object.
			container.addView(viewLists.get(position),0);
			return viewLists.get(position);
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE 标志table需要刷新
			return POSITION_NONE;
		}		
		
	}
	
	/**
	 * Inflates one timeline page. Each limit bean becomes a bar in the first frame and each
	 * reserve bean a bar in the second, and the page is appended to the activity's views list, not
	 * returned.
	 */
	private void getMyView(List<LimitTimeBean> limitTimeBeans,List<ReserveTimeBean> reserveTimeBeans) {

		//判断当天的时间轴
		
		View meView = LayoutInflater.from(this).inflate(R.layout.time, null);
		FrameLayout fl_Limit = (FrameLayout) meView.findViewById(R.id.ll_time_c);
		FrameLayout fl_Reserve = (FrameLayout) meView.findViewById(R.id.ll_time_c2);
	
		for (int c = 0; c < limitTimeBeans.size(); c++) {
			fl_Limit.addView(initLimitView(
					limitTimeBeans.get(c).getLimitStartTime(),
					limitTimeBeans.get(c).getLimitEndTime()));
		}
		for (int i = 0; i < reserveTimeBeans.size(); i++) {
			fl_Reserve
					.addView(initReserveView(
							reserveTimeBeans.get(i).getReserveStartTime(),
							reserveTimeBeans.get(i).getReserveEndTime()));
			
		}
		views.add(meView);
		
	}
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_arrow_left:
			// The back arrow and the back text both just finish the activity.
			finish();
			break;
		case R.id.tv_title_gack:
			finish();
			break;
		}
		

	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			int lastVisiblePosition = lv_near_car.getLastVisiblePosition();//所展示的item下标
			
			// Because the footer sits right after the last car, its position equals cars.size(),
			// so this fires only when the footer is visible and no fetch is running.
			if(lastVisiblePosition == (cars.size()) && !loading){
				// The progress bar is hidden once no pages remain, and after that scrolling no
				// longer requests anything.
				if (pb_loading_foot.isShown()) {
					page++;
					getNearCarFromNet();
				}
				
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	static class ViewHolder{
		ImageView carIV;
		TextView carplatenumberTV;
		TextView carnameTV;
		TextView typeTV;
		TextView priceTV;
		TextView netpointTV;
		ImageView daohangIV;
		ImageView iconIV;
		TextView tv1TV;
		TextView tv2TV;
		NoScrollViewPager viewPagerNVP;
	}
	
	/**
	 * 将dip或dp值转换为px值，保证尺寸大小不变
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 80dp at density 2.0 gives 160.5, which becomes
		// 160.
		return (int) (dpValue * scale + 0.5f);
	}
	
	
	public String parseTo48after(String dateTime){
		SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String after_48=null;
		try {
			// The input must match "yyyy-MM-dd HH:mm"; otherwise the exception is printed and null
			// is returned.
			Date date = format1.parse(dateTime);
			long after_48Time = date.getTime()+(24*2*60*60*1000);
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			after_48 = format2.format(after_48Time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return after_48;
	}
	
	//得到零点时间
	public String getZero_Time(String time){
		String sTime =null;
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			Date d = format.parse(time);
			// "00:00" contains no pattern letters, so it is copied literally, giving midnight of
			// the parsed day in the same string form.
			SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd 00:00");
			sTime = format2.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return sTime;
	}
	
	public String parseMouthAndDayAfter24(String mouthAndDay){
		SimpleDateFormat format = new SimpleDateFormat("MM-dd");
		String mouthAndDayafter24=null;
		try {
			// With no year in the pattern, the date parses in 1970, so "02-28" plus one day gives
			// "03-01"; an unparsable label returns null.
			Date mouthAndDayDate = format.parse(mouthAndDay);
			long mouthAndDaymill = mouthAndDayDate.getTime()+(24*1*60*60*1000);
			Date date = new Date(mouthAndDaymill);
			mouthAndDayafter24 = format.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return mouthAndDayafter24;
	}
	
	//预定时间轴，可预约
		public View initReserveView(int sHour,int eHour) {
			// Builds a red bar for a reserved span given in minutes from the timeline start. The
			// left padding is start × awidth and the width is (end − start) × awidth; at about
			// 0.29 px per minute, 600 to 720 gives about 175px of padding and 35px of width.
			TextView tvReserveView = new TextView(this);
			int color = getResources().getColor(R.color.red);
			int color_transparent = getResources().getColor(R.color.transparent);
			tvReserveView.setBackgroundColor(color);

			LinearLayout llReserveView = new LinearLayout(this);
			// 设置线性布局的面板尺寸
			LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			llReserveView.setLayoutParams(llParams);

			// 设置TextView的布局参数，宽度为预定时长所占像素
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					(int) (eHour*awidth - sHour * awidth),
					LinearLayout.LayoutParams.FILL_PARENT);
			int l = (int) (sHour * awidth);
			tvReserveView.setLayoutParams(lp);
			llReserveView.setPadding(l, 0, 0, 0);

			llReserveView.addView(tvReserveView);
			return llReserveView;
		}
		
		/**
		 * Returns null when the text doesn't match "yyyy-MM-dd HH:mm".
		 */
		public Date parsedate(String time){
			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			 Date date = null;
			try {
				date = sd.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
				return date;
		}
		
		
		   public static int daysBetween(Date date1,Date date2)
		    {  
		        Calendar cal = Calendar.getInstance();  
		        cal.setTime(date1);  
		        long time1 = cal.getTimeInMillis();               
		        cal.setTime(date2);  
		        long time2 = cal.getTimeInMillis();       
		        // Integer division truncates partial days, and the result is made positive, so the
		        // order of the arguments doesn't matter.
		        long between_days=(time2-time1)/(1000*3600*24);  
		        
		       return Math.abs(Integer.parseInt(String.valueOf(between_days)));           
		    } 
		   
		   /**
		    * Same as parseTo48after but adds one day (86,400,000 ms); the result is null if
		    * parsing fails.
		    */
		   public String parseTo24after(String dateTime){
				SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				String after_48=null;
				try {
					Date date = format1.parse(dateTime);
					long after_48Time = date.getTime()+(86400000);
					SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					after_48 = format2.format(after_48Time);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return after_48;
			}
		   private String parseTo48after;
		   /**
		    * A string that doesn't match the pattern leaves da null, so getTime throws
		    * NullPointerException.
		    */
		   public long parseStringToMillisecond(String time){
			   SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			   Date da = null;
			   try {
				   da = format.parse(time);
			   } catch (ParseException e) {
				   e.printStackTrace();
			   }
			   return da.getTime();
		   }
		   public String parseMillisecondToString(long millisecond){
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				Date date = new Date(millisecond);
				// The output uses the same pattern that parseStringToMillisecond reads, so seconds
				// and milliseconds are dropped.
				return format.format(date);
		   }
		   
		   

		 /**
		  * Maps one reserve period onto a 48-hour window from midnight of todayTime, as start and
		  * end minute offsets from 0 to 2880, and appends a bean to reserveTimeBeans unless both
		  * offsets are 0. The hours and minutes of the shifted instants give the offset within a
		  * day, and 1440 is added when the instant falls on the second day.
		  */
		 public void reserveTimeArithmetic(String startTime,String endTime,String todayTime){  
			 //起始时间
			int sReserveHour=0;
			//终止时间
			int eReserveHour=0;
			
			ReserveTimeBean reserveTimeBean = new ReserveTimeBean();
			LimitTimeBean limitTimeBean = new LimitTimeBean();
			//零点时间
			String zero_Time = getZero_Time(todayTime);
			//预约开始时间
			long startMillisecond =  parseStringToMillisecond(startTime)-1000;
			//预约结束时间
			long endMillisecond =  parseStringToMillisecond(endTime)-1000;
			long todayMillisecond = parseStringToMillisecond(zero_Time);
			long after24Millisecond = parseStringToMillisecond(parseTo24after(zero_Time));
			long after48Millisecond = parseStringToMillisecond(parseTo48after(zero_Time));
			
			// Both instants were moved back one second before being formatted, so an end at
			// midnight lands on the earlier day. Example: an end of "…-11 00:00" becomes "…-10
			// 23:59", which is offset 1439, not 0 on the next day.
			String s = parseMillisecondToString(startMillisecond);
			String e = parseMillisecondToString(endMillisecond);
			Date parsestartdate = parsedate(s);
			Date parseenddate = parsedate(e);
			
			
			// A period starting at or before the window's start is drawn from offset 0; if it also
			// ends by then, both offsets stay 0 and nothing is added.
			if(startMillisecond<=todayMillisecond){
				
				sReserveHour=0;
			if(endMillisecond<=todayMillisecond){
				System.out.println("");

			}else if(todayMillisecond<endMillisecond && endMillisecond<=after24Millisecond){
					// End on the first day: 18:30 gives 18 × 60 + 30 = 1110.
					int hours = parseenddate.getHours()*60;
					int minutes = parseenddate.getMinutes();
					
					eReserveHour = hours+minutes;
					
				}else if(after24Millisecond<endMillisecond && endMillisecond<=after48Millisecond){
					int hours = parseenddate.getHours()*60;
					int minutes = parseenddate.getMinutes();
					eReserveHour = hours+minutes+24*60;
					
				}else if(endMillisecond>after48Millisecond){
					// An end past the window is clipped to 2880, the right edge of the timeline.
					eReserveHour = 24*2*60;
				}
				
			}
			else if(todayMillisecond<=startMillisecond && startMillisecond<after24Millisecond){
				// Start on the first day: 10:30 gives 630.
				int hours = parsestartdate.getHours()*60;
				int minutes = parsestartdate.getMinutes();
				sReserveHour = hours+minutes;
				
				if(todayMillisecond<endMillisecond && endMillisecond<=after24Millisecond){
					long currentTimeMillis = System.currentTimeMillis();
					int hours2 = parseenddate.getHours()*60;
					int minutes2 = parseenddate.getMinutes();
					
					eReserveHour = hours2+minutes2;
					
				}else if(after24Millisecond<endMillisecond && endMillisecond<=after48Millisecond){
					int hours2 = parseenddate.getHours()*60;
					int minutes2 = parseenddate.getMinutes();
					
					eReserveHour = hours2+minutes2+24*60;
					
				}else if(endMillisecond>=after48Millisecond){
					eReserveHour = 24*2*60;
				}
				
			}else if(after24Millisecond<startMillisecond && startMillisecond<=after48Millisecond){
				int hours = parsestartdate.getHours()*60;
				int minutes = parsestartdate.getMinutes();
				// Start on the second day: 10:30 gives 630 + 1440 = 2070.
				sReserveHour = hours+minutes+24*60;
				
				if(after24Millisecond<endMillisecond && endMillisecond<=after48Millisecond){
					int hours2 = parseenddate.getHours()*60;
					int minutes2 = parseenddate.getMinutes();
					
					eReserveHour = hours2+minutes2+24*60;
					
				}else if(endMillisecond>after48Millisecond){
					eReserveHour = 2*24*60;
				}
			}else if(startMillisecond>after48Millisecond){
				// A period starting after the window leaves both offsets 0, so it is not added.
				sReserveHour=0;
				eReserveHour=0;

			}
			
			
			// A period whose offsets are both 0 is skipped; this also drops a span that starts at
			// the window start and whose end matched none of the branches above.
			if(sReserveHour != 0 || eReserveHour != 0){
				reserveTimeBean.setReserveStartTime(sReserveHour);
				reserveTimeBean.setReserveEndTime(eReserveHour);
				reserveTimeBeans.add(reserveTimeBean);
			}
					
				}

		 /**
		   * 获取限制时间的View
		   * @param sHour
		   * @param eHour
		   */
		  public View initLimitView(int sHour,int eHour){
		     // Builds a bar in the limit-period colour, with the same layout as initReserveView:
		     // the left padding is start × awidth and the width is (end − start) × awidth, with
		     // both values in minutes from the timeline start.
		     TextView tvLimitView = new TextView(this);
		     int color = getResources().getColor( R.color.limitperiods_color );
		     int color2 = getResources().getColor(R.color.transparent);
		     
		      Date startDate = new Date();
		     
		     tvLimitView.setBackgroundColor(color);  
		       
		       LinearLayout llReserveView = new LinearLayout(this);
		       // 设置线性布局的面板尺寸
		       LinearLayout.LayoutParams llParams =new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);  
		       llReserveView.setLayoutParams(llParams);  
		       
		       // 设置TextView的布局参数，宽度为限制时长所占像素
		       LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (eHour * awidth - sHour *awidth), LinearLayout.LayoutParams.FILL_PARENT);
		       
		       //计算sHour所占尺寸

		       int l = (int) (sHour*awidth);

		       tvLimitView.setLayoutParams(lp);
		       llReserveView.setPadding(l, 0, 0, 0);  
		       
		                 
		       llReserveView.addView(tvLimitView);
		       return llReserveView;
		  }
	

}
