/*
 * Shows a Baidu map with the user's location and markers for stations, charging piles and their
 * preset counterparts, all loaded from one getAllStations request. Tapping a marker locks map
 * gestures, recenters on the marker and opens an info window. Non-station markers show a title and
 * text taken from the bean stored in the marker's bundle. A station marker pages through its
 * vehicles, ten per request, in a ViewPager whose adapter reads the shared vehicles list; arrows
 * and swipes move markDialogDataIndex, reaching the end fetches the next page, and confirm starts
 * ReserveCarActivity for the current vehicle. The location client is created in onCreate, stopped
 * in onStop and restarted in onStart.
 */
package com.selsaro.youche.activity;

import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.selsaro.youche.views.LoadingDialog;
import com.taldabex.widget.messagedialog.MessageDialog;
import com.selsaro.youche.R;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.AllStationsStation;
import com.selsaro.youche.bean.FindCarBodyBean;
import com.selsaro.youche.bean.VehicleTypeImgBean;
import com.selsaro.youche.bean.VehiclesbyStation;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.ImageLoaderUtil;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.NetUtil;
import com.selsaro.youche.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class MapActivity extends BaseActivity {

	/**
	 * Stations from the last successful getAllStations response; each one also became a station
	 * marker.
	 */
	private List<AllStationsStation> allStation;

	private ImageView iv_title_home;
	private TextView tv_title_gack;
	private TextView tv_title_conter;
	private ViewPager viewPager;
	/**
	 * Adapter over vehicles. It is null until the first vehicle response for a station, and reset
	 * to null when another station is tapped, so the newly inflated ViewPager gets a fresh
	 * adapter.
	 */
	private myPagerAdapter2 markadapter;
	/**
	 * Holder of the page built most recently; getView and setMarkDialog overwrite it on each call.
	 */
	ViewHolder viewHolder;
	private ImageView arrow_left;
	private ImageView arrow_right;
	private ImageView closewindow;
	private TextView confirm;

	private LoadingDialog dialog;
	/**
	 * Each of these marker fields ends up holding the last marker its set method added; clicks are
	 * handled through the marker passed to the listener, not through these fields.
	 */
	private Marker stationMarker;
	private Marker presetstationMarker;
	private Marker chargingpileMarker;
	private Marker presetchargingpileMarker;
	private PopupWindow popupWindow;
	private VehiclesbyStation vehiclesbyStation;
	private MessageDialog messageDialog;
	private MessageDialog messageDialog2;
	/**
	 * Highest page of vehicles requested for the current station. It starts at 1 and drives both
	 * the right-arrow fetch and the index threshold in onPageSelected.
	 */
	private int totalpageTemp = 1;
	/**
	 * Index into vehicles of the page shown. onPageSelected keeps it equal to the ViewPager's
	 * current item, and confirm uses it to pick the vehicle.
	 */
	private int markDialogDataIndex = 0;
	/**
	 * Vehicles of the selected station, accumulated over every page fetched. The adapter reads
	 * this field directly, so clearing it empties the pager.
	 */
	private List<VehiclesbyStation.Vehicles> vehicles = new ArrayList<VehiclesbyStation.Vehicles>();
	private String stationId;
	/**
	 * Last tapped station; confirm passes its address, and every vehicle page shows that address.
	 */
	private AllStationsStation station = null;
	/**
	 * Window of the last tapped marker, built before any request so that the response callbacks
	 * can show it.
	 */
	private InfoWindow mInfoWindow;
	private String imageUrl;
	private boolean isDissmis = false;
	private View view;
	private View inflate;
	private View markmap2view;
	private LatLng point;
	/**
	 * Total page count, as text, from the last vehicle response; it is parsed with
	 * Integer.parseInt when the right arrow reaches the end.
	 */
	String totalpage;
	int isFirst = 1;
	private List<VehiclesbyStation.Vehicles> vehiclesTemp = new ArrayList<VehiclesbyStation.Vehicles>();
	List<String> images;
	List<String> imagesTemp;
	/**
	 * Vehicle type id, as text, mapped to its image URL. updateVehicleTypeimg fills it and confirm
	 * reads it.
	 */
	Map<String, String> imageUrls = new HashMap<String, String>();
	// 定位相关
	BitmapDescriptor mCurrentMarker;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	boolean isFirstLoc = true;// 是否首次定位
	private MyLocationConfiguration.LocationMode mCurrentMode;

	LocationClient mLocClient;
	/**
	 * Registered with the location client in initLocation.
	 */
	public MyLocationListenner myListener = new MyLocationListenner();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK is initialized with the application context before setContentView inflates
		// the layout that holds the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_map);
		imageUrls.clear();
		// initView must run first because it creates the loading dialog that getMapMarkData in
		// initMap shows, and initLocation needs the mBaiduMap that initMap sets.
		initView();//初始化控件
		initListener();//初始化监听器
		initMap();//添加标签
		initLocation();
	}

	@Override
	protected void onStart() {
		// The location layer is turned back on only when a network is available.
		if(NetUtil.isConnected(getApplication())){
			mBaiduMap.setMyLocationEnabled(true);
		}
		// initLocation already starts the client on creation, so it is started here only after
		// onStop stopped it.
		if (!mLocClient.isStarted()) {
			mLocClient.start();
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		// No fixes while the screen is not shown; onStart starts the client again.
		mLocClient.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		// The view is released and the field nulled, so the location listener ignores fixes that
		// still arrive after this.
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// The warning repeats on every resume while offline.
		if(!NetUtil.isConnected(getApplication())){
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void initView() {
		tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
		tv_title_conter.setText("地图找车");
		iv_title_home = (ImageView) findViewById(R.id.iv_title_home);
		tv_title_gack = (TextView) findViewById(R.id.tv_title_gack);
		dialog = new LoadingDialog(this);
		messageDialog = new MessageDialog(this);
		// messageDialog is shown while an info window stays open, so its OK keeps map gestures
		// off.
		messageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapUIIsAction(false);
				messageDialog.dismiss();
			}});
		messageDialog.setCancelButtonGone(true);
		messageDialog.setMessage("没有数据！");
		messageDialog2 = new MessageDialog(this);
		// messageDialog2 is shown only after an empty vehicle response has hidden the window, so
		// its OK turns map gestures back on.
		messageDialog2.getOkButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mapUIIsAction(true);
				messageDialog2.dismiss();
			}});
		messageDialog2.setCancelButtonGone(true);
		messageDialog2.setMessage("没有数据！");
	}

	@Override
	public void initListener() {
		iv_title_home.setOnClickListener(this);
		tv_title_gack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One handler serves the title bar and the controls of the inflated marker windows, which
		// initMarkDialog and the setMarkmap2Dialog methods register.
		switch (v.getId()) {
		case R.id.tv_title_gack:
			finish();
			break;
		case R.id.iv_mark_closewindow://关闭infowindow
			mBaiduMap.hideInfoWindow();
			mapUIIsAction(true);
			break;
		case R.id.iv_mark_arrow_left://向左
			// Pressing left on the first page shows the no-data dialog instead of moving.
			if((viewPager.getCurrentItem()-1)<0){
				messageDialog.show();
			}else{
				markDialogDataIndex --;
				viewPager.setCurrentItem(markDialogDataIndex,true);
			}
			break;
		case R.id.iv_mark_arrow_right://向右
			// At the last loaded vehicle, another page is requested while totalpage is at least
			// totalpageTemp. For example, totalpage "3" with totalpageTemp 2 raises the counter to
			// 3 and fetches page 3, whose vehicles the response appends.
			if(viewPager.getCurrentItem() == vehicles.size()-1){//如果到末尾.看是否刷新网络获取更多数据
				if(Integer.parseInt(totalpage)>=totalpageTemp){
					totalpageTemp++;
					getMarkDialog(view,stationId,totalpageTemp+"","10");
				}else{
					messageDialog.show();
				}
			}else{
				// markDialogDataIndex changes before setCurrentItem, and onPageSelected then sets
				// it to the same value.
				markDialogDataIndex++;
				viewPager.setCurrentItem(markDialogDataIndex,true);
			}
			break;
		case R.id.tv_mark_confirm:
			// markDialogDataIndex indexes vehicles, and imageUrls holds each vehicle type's image URL
			// once its response has come (null before, and ReserveCarActivity then takes the
			// vehicle's own vehicletypeurl).
			startActivity(ReserveCarActivity.getIntent(MapActivity.this,vehicles.get(markDialogDataIndex),station.getStationaddress(),stationId,imageUrls.get(vehicles.get(markDialogDataIndex).getVehicletypeid()+"")));
			break;
		// Cancel on a non-station window restores gestures before hiding the window.
		case R.id.iv_mark_cancle:
			mapUIIsAction(true);
			mBaiduMap.hideInfoWindow();
			break;
		case R.id.iv_title_home:
			finish();
			break;
		}
	}


	public void initMap(){
		// The map is taken even without a network, as initLocation and the lifecycle use it.
		mMapView = (MapView) findViewById(R.id.map_bmapView);
		mBaiduMap = mMapView.getMap();
		if(!NetUtil.isConnected(getApplication())){
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
		}else{
			mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);//普通地图
			getMapMarkData();//获取站点和充电桩的标注数据
			// The listener is set only when a network is available, so offline the markers are
			// neither added nor clickable.
			mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					// Each click starts from the first vehicle and inflates fresh station and
					// non-station window views, so holders cached in view tags never carry over
					// between markers.
					markDialogDataIndex = 0;
					LayoutInflater inflater = getLayoutInflater();
					view = inflater.inflate(R.layout.activity_markman1, null);
					List<View> list = new ArrayList<View>();
					list.add(inflate);
					//初始化信息视图内容
					viewPager = (ViewPager) view.findViewById(R.id.viewpager);
					markmap2view = inflater.inflate(R.layout.activity_markmap2, null);
					// The arrow, close and confirm controls of the new station view are bound to
					// this activity's onClick.
					initMarkDialog(view);//初始化弹窗
					//获取经纬度
					LatLng ll = marker.getPosition();
					//将地图上的经纬度转成屏幕上的x，y坐标
					Projection projection = mBaiduMap.getProjection();
					// The marker's screen point moves 60 pixels up and is turned back into a
					// LatLng, so the window opens above the marker icon rather than over it.
					Point p = projection.toScreenLocation(ll);
					//y坐标向上移动60像素
					p.y -= 60;
					LatLng llInfo = projection.fromScreenLocation(p);
					String title = marker.getTitle();
					// Gestures stay locked while a window is open; close, cancel and
					// messageDialog2's OK turn them back on.
					mapUIIsAction(false);
					// The title picks the marker type, and the bundle holds the bean under the
					// same string key set when the marker was added, so a title and its key must
					// change together.
					if("presetstationMarker".equals(title)){
						mInfoWindow = new InfoWindow(markmap2view, llInfo, 0);
						FindCarBodyBean.Presetstation presetstation = (FindCarBodyBean.Presetstation) marker.getExtraInfo().get("presetstationMarker");
						setMarkmap2Dialog1(markmap2view,presetstation);

						LatLng point = new LatLng(Double.parseDouble(presetstation.getLatitude()),Double.parseDouble(presetstation.getLongtitude()));
						// 将地图中心移到该点
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
						mBaiduMap.setMapStatus(u);
					}else if("chargingpileMarker".equals(title)){
						mInfoWindow = new InfoWindow(markmap2view, llInfo, 0);
						FindCarBodyBean.Chargingpile chargingpile = (FindCarBodyBean.Chargingpile) marker.getExtraInfo().get("chargingpileMarker");
						setMarkmap2Dialog2(markmap2view,chargingpile);

						LatLng point = new LatLng(Double.parseDouble(chargingpile.getLatitude()),Double.parseDouble(chargingpile.getLongtitude()));
						// 将地图中心移到该点
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
						mBaiduMap.setMapStatus(u);
					}else if("presetchargingpileMarker".equals(title)){
						mInfoWindow = new InfoWindow(markmap2view, llInfo, 0);
						FindCarBodyBean.Presetchargingpile presetchargingpile = (FindCarBodyBean.Presetchargingpile) marker.getExtraInfo().get("presetchargingpileMarker");
						setMarkmap2Dialog3(markmap2view,presetchargingpile);

						LatLng point = new LatLng(Double.parseDouble(presetchargingpile.getLatitude()),Double.parseDouble(presetchargingpile.getLongtitude()));
						// 将地图中心移到该点
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
						mBaiduMap.setMapStatus(u);
					}else if("stationMarker".equals(title)){
						// The station window uses the station view, and the vehicle response shows
						// it only when vehicles were returned.
						mInfoWindow = new InfoWindow(view, llInfo, 0);
						AllStationsStation station = (AllStationsStation) marker.getExtraInfo().get("stationMarker");
						stationId = station.getId();
						MapActivity.this.station = station;
						// A previous station's adapter is dropped together with its vehicles and
						// page counter, so getMarkDialog builds a new adapter for the new
						// ViewPager instead of appending to the old list.
						if(markadapter != null){
							vehicles.clear();
							markadapter = null;
							totalpageTemp = 1;
							isFirst = 1;
						}
						getMarkDialog(view,stationId,"1","10");
						LatLng point = new LatLng(Double.parseDouble(station.getLatitude()),Double.parseDouble(station.getLongtitude()));
						// 将地图中心移到该点
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
						mBaiduMap.setMapStatus(u);
					}
					// Returning true marks the click as consumed.
					return true;
				}
			});
		}
	}

	/**
	 * Must run on each freshly inflated station view, because its arrows and confirm have no
	 * listeners otherwise.
	 */
	public void initMarkDialog(View view) {
		arrow_left = (ImageView)view.findViewById(R.id.iv_mark_arrow_left);
		arrow_left.setOnClickListener(this);
		arrow_right = (ImageView)view.findViewById(R.id.iv_mark_arrow_right);
		arrow_right.setOnClickListener(this);
		closewindow = (ImageView)view.findViewById(R.id.iv_mark_closewindow);
		closewindow.setOnClickListener(this);
		confirm = (TextView)view.findViewById(R.id.tv_mark_confirm);
		confirm.setOnClickListener(this);
	}

	public void getMapMarkData() {
		if(!NetUtil.isConnected(getApplication())){
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
		}else{
			dialog.show();
			// On the "1000" header code, station markers come from the whole response and the
			// other three marker sets from the body parsed as FindCarBodyBean. Any other code only
			// closes the loading dialog.
			new LoginApi().getAllStations("1","1","1","1","0",new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					if ("1000".equals(getErrorCode(responseInfo.result))) {// 服务器请求成功
						//处理AllStations数据
						allStation = AllStationsStation.parseStationsStation(responseInfo.result);
						//为地图设置标注
						setMapMarkData(mBaiduMap,allStation);
						LogUtils.i("allStation" + allStation.toString());
						//处理Body中的其他数据
						FindCarBodyBean bodyBean = JsonUtil.fromString(FindCarBodyBean.class, JsonUtil.getBody(responseInfo.result));
						//处理chargingpile数据
						List<FindCarBodyBean.Chargingpile> chargingpile = bodyBean.getChargingpile();
						setMapchargingpileMark(mBaiduMap,chargingpile);
						//处理prechargingpile数据
						List<FindCarBodyBean.Presetchargingpile> presetchargingpile = bodyBean.getPresetchargingpile();
						setMapPresetchargingpileMark(mBaiduMap,presetchargingpile);
						//处理prestationpile数据
						List<FindCarBodyBean.Presetstation> presetstation = bodyBean.getPresetstation();
						setMapPresetstationMark(mBaiduMap,presetstation);
					}
					// The loading dialog closes whatever the code was.
					dialog.dismiss();
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					dialog.dismiss();
					ToastUtil.toast("服务器请求失败,请稍后在试!");
				}
			});
		}
	}

	/**
	 * Every station marker shares one icon and gets zIndex Integer.MAX_VALUE, the highest used
	 * here. The station bean is stored in the marker's bundle under its title string. A
	 * non-numeric coordinate makes Double.parseDouble throw NumberFormatException, which ends the
	 * loop.
	 */
	private void setMapMarkData(BaiduMap mBaiduMap, List<AllStationsStation> allStationsStationList) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.map_mark);
		for (AllStationsStation ass : allStationsStationList) {
			LatLng point = new LatLng(Double.parseDouble(ass.getLatitude()),Double.parseDouble(ass.getLongtitude()));
			// 设置覆盖物
			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).draggable(false).zIndex(Integer.MAX_VALUE);
			stationMarker = (Marker) mBaiduMap.addOverlay(option);
			Bundle bundle = new Bundle();
			bundle.putSerializable("stationMarker", ass);
			stationMarker.setTitle("stationMarker");
			stationMarker.setExtraInfo(bundle);
		}
	}

	/**
	 * Preset station markers use the default zIndex, and each carries its bean under
	 * "presetstationMarker".
	 */
	private void setMapPresetstationMark(BaiduMap mBaiduMap,
			List<FindCarBodyBean.Presetstation> presetstation) {
		BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.home_presetstation);
		for (FindCarBodyBean.Presetstation prs : presetstation) {
			point = new LatLng(Double.parseDouble(prs.getLatitude()),Double.parseDouble(prs.getLongtitude()));
			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).draggable(false);
			presetstationMarker  = (Marker) mBaiduMap.addOverlay(option);
			Bundle bundle = new Bundle();
			bundle.putSerializable("presetstationMarker", prs);
			presetstationMarker.setExtraInfo(bundle);
			presetstationMarker.setTitle("presetstationMarker");
		}
	}

	/**
	 * Charging pile markers use the default zIndex, and each carries its bean under
	 * "chargingpileMarker".
	 */
	private void setMapchargingpileMark(BaiduMap mBaiduMap,
			List<FindCarBodyBean.Chargingpile> chargingpile) {
		for (FindCarBodyBean.Chargingpile cgp : chargingpile) {
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.home_existing_chargingpile);
			LatLng point = new LatLng(Double.parseDouble(cgp.getLatitude()),Double.parseDouble(cgp.getLongtitude()));
			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).draggable(false);
			Bundle bundle = new Bundle();
			bundle.putSerializable("chargingpileMarker", cgp);
			chargingpileMarker = (Marker) mBaiduMap.addOverlay(option);
			chargingpileMarker.setExtraInfo(bundle);
			chargingpileMarker.setTitle("chargingpileMarker");
		}
	}

	private void setMapPresetchargingpileMark(BaiduMap mBaiduMap,
			List<FindCarBodyBean.Presetchargingpile> presetchargingpile) {
		for (FindCarBodyBean.Presetchargingpile psp : presetchargingpile) {
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.home_presetchargingpile);
			LatLng point = new LatLng(Double.parseDouble(psp.getLatitude()),Double.parseDouble(psp.getLongtitude()));
			// zIndex 3 puts preset charging piles above default-level markers and below stations.
			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).draggable(false).zIndex(3);
			presetchargingpileMarker  = (Marker) mBaiduMap.addOverlay(option);
			Bundle bundle = new Bundle();
			bundle.putSerializable("presetchargingpileMarker", psp);
			presetchargingpileMarker.setExtraInfo(bundle);
			presetchargingpileMarker.setTitle("presetchargingpileMarker");
		}
	}


	/**
	 * Holder tagged on each vehicle page; tv_mark_dayprice is filled only by getView.
	 */
	class ViewHolder{//缓存车辆信息页的控件
		private TextView tv_mark_carname;
		private TextView tv_mark_carcolor;
		private TextView tv_mark_gears;
		private TextView tv_mark_price ;
		private TextView tv_mark_dayprice;
		private TextView tv_mark_license;
		private TextView tv_mark_caraddress;
		private ImageView iv_mark_car;

	}
	class ViewMarkmap2Holder{//缓存标注弹窗的控件
		private TextView tv_markmap2_title;
		private TextView tv_markmap2_message;
		private ImageView iv_mark_cancle;
	}

	/**
	 * Pages for a station's vehicles. It builds every page view up front into viewLists and reads
	 * the outer vehicles field rather than mVehicles, so getCount and the views follow vehicles as
	 * pages are appended.
	 */
	class myPagerAdapter2 extends PagerAdapter{

		private List<VehiclesbyStation.Vehicles> mVehicles;
		private List<View> viewLists;

		private myPagerAdapter2(List<VehiclesbyStation.Vehicles> list) {
			this.mVehicles = list;
			initViewList();
		}

		/**
		 * Rebuilds one page per vehicle in order, so each index in viewLists equals its vehicle
		 * index. It also closes the loading dialog that getMarkDialog opened.
		 */
		public void initViewList(){
			viewLists = new ArrayList<View>();
			View inflate = null;
			for (int i = 0; vehicles!=null && i < vehicles.size(); i++) {
				getView(inflate,i);
			}
			dialog.dismiss();
		}

		@Override
		public void notifyDataSetChanged() {
			initViewList();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return vehicles==null ? 0 : vehicles.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// The page views themselves are the keys returned by instantiateItem.
			return arg0 == arg1;
		}


		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page shown may be a view of an earlier build of viewLists, so the view itself is removed.
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The prebuilt view at position is attached and returned as its own key.
			container.addView(viewLists.get(position),0);
			return viewLists.get(position);
		}

		/**
		 * Called with null, as initViewList does, it inflates a page, appends it to viewLists and
		 * tags it with a new holder, then fills the holder from the vehicle at position.
		 */
		public void getView(View inflate, final int position){
			if(inflate == null){
				inflate = LayoutInflater.from(MapActivity.this).inflate(R.layout.f_mark, null);
				viewLists.add(inflate);
				viewHolder = new ViewHolder();
				viewHolder.tv_mark_carname = (TextView)inflate.findViewById(R.id.tv_mark_carname);//车辆品牌
				viewHolder.tv_mark_carcolor = (TextView)inflate.findViewById(R.id.tv_mark_carcolor);//车的颜色
				viewHolder.tv_mark_gears = (TextView)inflate.findViewById(R.id.tv_mark_gears);//车排档方式
				viewHolder.tv_mark_price = (TextView)inflate.findViewById(R.id.tv_mark_price);//按时包月值
				viewHolder.tv_mark_license = (TextView)inflate.findViewById(R.id.tv_mark_license);//车牌
				viewHolder.tv_mark_caraddress = (TextView)inflate.findViewById(R.id.tv_mark_caraddress);//车的位置
				viewHolder.iv_mark_car = (ImageView)inflate.findViewById(R.id.iv_mark_car);//车的图片
				viewHolder.tv_mark_dayprice = (TextView)inflate.findViewById(R.id.tv_mark_dayprice123);//按天包月值
				inflate.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) inflate.getTag();
			}
			//为了处理事件穿透,多添加的onClickListener,不做任何事情
			inflate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			if(vehicles!=null && vehicles.size() != 0){
				ImageView tv = (ImageView) inflate.findViewById(R.id.iv_mark_car);
				// The type image is fetched asynchronously and loaded into this page's ImageView
				// later, so the imageUrl logged next comes from an earlier response, if there was
				// one.
				updateVehicleTypeimg(vehicles.get(position).getVehicletypeid()+"",tv);
				LogUtils.i("imageUrl"+imageUrl);
				viewHolder.tv_mark_carname.setText(vehicles.get(position).getVehicletypename());
				viewHolder.tv_mark_carcolor.setText(vehicles.get(position).getVehiclecolorname());
				viewHolder.tv_mark_gears.setText(vehicles.get(position).getGearshifname());
				//设置时间包月和天包月的数据
				List<VehiclesbyStation.Rentprices> rentprices = vehicles.get(position).getRentprices();
				// Price code "1000" fills the per-hour text and "1001" the per-day text. Other
				// codes are skipped, and a missing code leaves that TextView as the layout set it.
				for (int i = 0; i < rentprices.size(); i++) {
					String rentaltypecode = rentprices.get(i).getRentaltypecode();
					if("1000".equals(rentaltypecode)){
						viewHolder.tv_mark_price.setText(vehicles.get(position).getRentprices().get(i).getRentalprice()+"元/小时");
					}else if("1001".equals(rentaltypecode)){
						viewHolder.tv_mark_dayprice.setText(vehicles.get(position).getRentprices().get(i).getRentalprice()+"元/天");
					}
				}
				viewHolder.tv_mark_license.setText(vehicles.get(position).getVehiclelicense());
				viewHolder.tv_mark_caraddress.setText(station.getStationaddress());
			}else{
				ToastUtil.toast("没有数据");
			}
		}

	}

	/**
	 * 功能：给弹出窗口赋值
	 */
	public void setMarkDialog(){
		// Fills a holder cached in the tag of inflate from the vehicle at markDialogDataIndex and
		// shows mInfoWindow; an empty list shows messageDialog instead.
		if(inflate.getTag() == null){
			viewHolder = new ViewHolder();
			viewHolder.tv_mark_carname = (TextView)inflate.findViewById(R.id.tv_mark_carname);//车辆品牌
			viewHolder.tv_mark_carcolor = (TextView)inflate.findViewById(R.id.tv_mark_carcolor);//车的颜色
			viewHolder.tv_mark_gears = (TextView)inflate.findViewById(R.id.tv_mark_gears);//车排档方式
			viewHolder.tv_mark_price = (TextView)inflate.findViewById(R.id.tv_mark_price);//按时包月值
			viewHolder.tv_mark_license = (TextView)inflate.findViewById(R.id.tv_mark_license);//车牌
			viewHolder.tv_mark_caraddress = (TextView)inflate.findViewById(R.id.tv_mark_caraddress);//车的位置
			viewHolder.iv_mark_car = (ImageView)inflate.findViewById(R.id.iv_mark_car);//车的图片
			inflate.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) inflate.getTag();
		}
		if(vehicles==null || vehicles.size() == 0){
			messageDialog.show();
		}else{
			LogUtils.i("imageUrl"+imageUrl);
			viewHolder.tv_mark_carname.setText(vehicles.get(markDialogDataIndex).getVehicletypename());
			viewHolder.tv_mark_carcolor.setText(vehicles.get(markDialogDataIndex).getVehiclecolorname());
			viewHolder.tv_mark_gears.setText(vehicles.get(markDialogDataIndex).getGearshifname());
			viewHolder.tv_mark_license.setText(vehicles.get(markDialogDataIndex).getVehiclelicense());
			viewHolder.tv_mark_caraddress.setText(station.getStationaddress());
			mBaiduMap.showInfoWindow(mInfoWindow);
		}
	}

	/**
	 * Fetches one page of a station's vehicles and appends it to vehicles. The first non-empty
	 * response shows the window and creates the adapter with its page listener; later responses
	 * only rebuild the pages through notifyDataSetChanged. When no vehicles have come at all,
	 * messageDialog2 is shown and the window hidden.
	 */
	public void getMarkDialog(final View view, final String stationId, final String page, final String pagesize){
		if(!NetUtil.isConnected(getApplication())){
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
		}else{
			dialog.show();
			new LoginApi().getVehiclesbyStationId(stationId,page,pagesize, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.i(responseInfo.result);
					try {
						final String JsonHeader = JsonUtil.getHeader(responseInfo.result);
						String headerCode = JsonUtil.getHeaderCode(JsonHeader);
						if("1000".equals(headerCode)){
							String JsonBody = JsonUtil.getBody(responseInfo.result);
							vehiclesbyStation = JsonUtil.fromString(VehiclesbyStation.class, JsonBody);
							totalpage = vehiclesbyStation.getTotalpage();
							vehiclesTemp = vehiclesbyStation.getVehicles();
							vehicles.addAll(vehiclesTemp);
							if(vehicles.size() != 0) {
								mBaiduMap.showInfoWindow(mInfoWindow);
							}
							LogUtils.i(""+String.valueOf(vehicles));
							// The empty case returns before any adapter is made, so the pager
							// stays without pages.
							if(vehicles.size() == 0){
								messageDialog2.show();
								dialog.dismiss();
								mBaiduMap.hideInfoWindow();
								return;
							}
							images = new ArrayList<String>();
							imagesTemp = new ArrayList<String>();
							// Type ids of every accumulated vehicle, rebuilt on each response.
							for(int j = 0;j<vehicles.size();j++){
								imagesTemp.add(vehicles.get(j).getVehicletypeid()+"");
							}
							images.addAll(imagesTemp);
							// The adapter and the page listener are created only once per station,
							// because onMarkerClick nulls the adapter when switching stations.
							if(markadapter == null){
								markadapter = new myPagerAdapter2(vehicles);
								viewPager.setAdapter(markadapter);
								viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
									// true until a drag settles onto a page; it decides whether
									// the idle state shows the no-data dialog.
									boolean isLast = true;//true 最后一个
									@Override
									public void onPageSelected(int arg0) {
										LogUtils.i("onPageSelected--->arg0===="+arg0);
										markDialogDataIndex = arg0;
										isFirst = 2;
										// Reaching the last index of the highest page requested
										// fetches the next page. For example, with totalpageTemp
										// 1, index 9 requests page 2 and raises totalpageTemp to
										// 2, so the next trigger is index 19.
										if(arg0 == (9+(totalpageTemp-1)*10)){
											getMarkDialog(view,stationId,(totalpageTemp+1)+"","10");
											viewPager.setCurrentItem(markDialogDataIndex);
											totalpageTemp++;
										}
									}

									@Override
									public void onPageScrolled(int arg0, float arg1, int arg2) {
										LogUtils.i("onPageScrolled--->arg0===="+arg0);
										LogUtils.i("onPageScrolled--->arg1===="+arg1);
										LogUtils.i("onPageScrolled--->arg1===="+arg2);
									}

									@Override
									public void onPageScrollStateChanged(int i) {
										LogUtils.i("onPageScrollStateChanged--->arg0===="+i);
										// A drag that settles onto a page clears isLast. A drag
										// that ends idle without settling, as when swiping past
										// either end, shows the no-data dialog.
										if(i == ViewPager.SCROLL_STATE_SETTLING){
											isLast = false;
										}else if(i == ViewPager.SCROLL_STATE_IDLE && isLast){
											messageDialog.show();
										}else{
											isLast = true;
										}
									}
								});
							}
							markadapter.notifyDataSetChanged();
						}
						dialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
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

	/**
	 * Returns the response's header code, or null when the header can't be parsed; the "1000"
	 * comparison treats null as failure.
	 */
	public String getErrorCode(String json){
		String errorcode = null;
		try {
			String jsonHeader = JsonUtil.getHeader(json);
			errorcode = JsonUtil.getHeaderCode(jsonHeader);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errorcode;
	}

	/**
	 * Fills the non-station window with the preset station's address as the title and its name as
	 * the message, binds cancel to onClick and shows mInfoWindow.
	 */
	public void setMarkmap2Dialog1(View markmap2view, FindCarBodyBean.Presetstation presetstation) {
		ViewMarkmap2Holder viewMarkmap2Holder;
		if(markmap2view.getTag() == null){
			viewMarkmap2Holder = new ViewMarkmap2Holder();
			viewMarkmap2Holder.tv_markmap2_title = (TextView)markmap2view.findViewById(R.id.tv_markmap2_title);//title
			viewMarkmap2Holder.tv_markmap2_message = (TextView)markmap2view.findViewById(R.id.tv_markmap2_message);//message
			viewMarkmap2Holder.iv_mark_cancle = (ImageView)markmap2view.findViewById(R.id.iv_mark_cancle);//cancel
			markmap2view.setTag(viewMarkmap2Holder);
		}else{
			viewMarkmap2Holder = (ViewMarkmap2Holder) view.getTag();
		}
		if(presetstation == null && "".equals(presetstation)){
			ToastUtil.toast("没有数据");
		}else{
			viewMarkmap2Holder.tv_markmap2_title.setText(presetstation.getStationaddress());
			viewMarkmap2Holder.tv_markmap2_message.setText(presetstation.getStationname());
			viewMarkmap2Holder.iv_mark_cancle.setOnClickListener(this);
			mBaiduMap.showInfoWindow(mInfoWindow);
		}
	}

	/**
	 * Same as the preset station case, but with the charging pile's name and description.
	 */
	public void setMarkmap2Dialog2(View view, FindCarBodyBean.Chargingpile chargingpile) {
		ViewMarkmap2Holder viewMarkmap2Holder;
		if(view.getTag() == null){
			viewMarkmap2Holder = new ViewMarkmap2Holder();
			viewMarkmap2Holder.tv_markmap2_title = (TextView)view.findViewById(R.id.tv_markmap2_title);//title
			viewMarkmap2Holder.tv_markmap2_message = (TextView)view.findViewById(R.id.tv_markmap2_message);//message
			viewMarkmap2Holder.iv_mark_cancle = (ImageView)view.findViewById(R.id.iv_mark_cancle);//cancel
			view.setTag(viewMarkmap2Holder);
		}else{
			viewMarkmap2Holder = (ViewMarkmap2Holder) view.getTag();
		}
		// Only a null item takes the toast branch, because String.equals is false for any argument
		// that isn't a string.
		if(chargingpile == null || "".equals(chargingpile)){
			ToastUtil.toast("没有数据");
		}else{
			viewMarkmap2Holder.tv_markmap2_title.setText(chargingpile.getName());
			viewMarkmap2Holder.tv_markmap2_message.setText(chargingpile.getDescribe());
			viewMarkmap2Holder.iv_mark_cancle.setOnClickListener(this);
			mBaiduMap.showInfoWindow(mInfoWindow);
		}
	}

	/**
	 * Same flow for a preset charging pile, using its name and description.
	 */
	public void setMarkmap2Dialog3(View view, FindCarBodyBean.Presetchargingpile presetchargingpile) {
		ViewMarkmap2Holder viewMarkmap2Holder;
		if(view.getTag() == null){
			viewMarkmap2Holder = new ViewMarkmap2Holder();
			viewMarkmap2Holder.tv_markmap2_title = (TextView)view.findViewById(R.id.tv_markmap2_title);//title
			viewMarkmap2Holder.tv_markmap2_message = (TextView)view.findViewById(R.id.tv_markmap2_message);//message
			viewMarkmap2Holder.iv_mark_cancle = (ImageView)view.findViewById(R.id.iv_mark_cancle);//cancel
			view.setTag(viewMarkmap2Holder);
		}else{
			viewMarkmap2Holder = (ViewMarkmap2Holder) view.getTag();
		}
		if(presetchargingpile == null || "".equals(presetchargingpile)){
			ToastUtil.toast("没有数据");
		}else{
			viewMarkmap2Holder.tv_markmap2_title.setText(presetchargingpile.getName());
			viewMarkmap2Holder.tv_markmap2_message.setText(presetchargingpile.getDescribe());
			viewMarkmap2Holder.iv_mark_cancle.setOnClickListener(this);
			mBaiduMap.showInfoWindow(mInfoWindow);
		}
	}

	/**
	 * The request is asynchronous. Each successful response overwrites imageUrl and puts it in
	 * imageUrls under the vehicle type id.
	 */
	public void updateVehicleTypeimg(String vehicletypeid, final ImageView iv){
		// Offline, only a toast is shown: the page keeps its layout image and imageUrls gets no
		// entry.
		if(!NetUtil.isConnected(getApplication())){
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
		}else{
			new LoginApi().updateVehicleTypeimg(vehicletypeid, new RequestCallBack<String>(){
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String headerErrorCode = JsonUtil.getHeaderErrorCode(responseInfo.result);
					if("1000".equals(headerErrorCode)){
						//获取body数据
						VehicleTypeImgBean vehicleTypeImgBean = JsonUtil.fromString(VehicleTypeImgBean.class, JsonUtil.getBody(responseInfo.result));
						imageUrl = vehicleTypeImgBean.getUrl();
						// Keyed by the id passed in, so confirm finds the URL only after this
						// response has arrived.
						imageUrls.put(vehicletypeid, imageUrl);
						ImageLoaderUtil.getInstance(MapActivity.this).loadImage(imageUrl,iv);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ToastUtil.toast("服务器请求失败,请稍后再试!");
				}});
		}
	}


	/**
	 * Must run after initMap, because mBaiduMap is used unguarded on the next lines. The listener
	 * is registered before start, so the first fix reaches it. Scan span 1000 asks for a fix every
	 * 1000 ms, in bd09ll coordinates, which the map layer takes.
	 */
	public void initLocation() {
		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
		mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
		if(mBaiduMap != null){
			mBaiduMap.setMyLocationConfigeration(new MyLocationConfiguration(mCurrentMode, true,mCurrentMarker));
		}
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(getApplication());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setScanSpan(1000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * Feeds each fix into the map's location layer; only the first fix also moves the map.
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);
			// Only the first fix recenters the map, with animation, so the fixes that follow every
			// second don't pull the map away from where the user panned.
			if (isFirstLoc) {
				isFirstLoc = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}
	}

	/**
	 * 开启或禁止地图的交互功能
	 */
	public void mapUIIsAction(boolean is){
		// All four gestures switch together: off while a marker window is open, on again when it
		// closes.
		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setScrollGesturesEnabled(is);//地图拖拽
		mUiSettings.setZoomGesturesEnabled(is);//地图缩放
		mUiSettings.setRotateGesturesEnabled(is);//地图旋转
		mUiSettings.setOverlookingGesturesEnabled(is);//地图俯视
	}
}
