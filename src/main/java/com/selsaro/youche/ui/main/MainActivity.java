/*
 * Runs the map screen. The first location fix centres the map and starts a user-info request. Each
 * map load or pan/zoom fetches the stations inside the visible area and draws them as markers.
 * Tapping a marker selects it: the station's area is drawn, the info and car panels are filled,
 * and its cars are requested. Tapping empty map clears the selection. The user-info reply sets
 * tipCode, which together with the login flag decides whether renting is offered. The
 * standard/plus mode in isPlus is shared by marker drawing, the station-detail request and the
 * user-info request.
 */
package com.selsaro.youche.ui.main;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.bumptech.glide.Glide;
import com.selsaro.youche.R;
import com.selsaro.youche.UrcarApp;
import com.selsaro.youche.data.beans.AppInitEntity;
import com.selsaro.youche.data.beans.StationDetailEntity;
import com.selsaro.youche.data.beans.StationEntity;
import com.selsaro.youche.data.beans.UserInfoEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.data.preference.SPUtil;
import com.selsaro.youche.ui.account.LoginActivity;
import com.selsaro.youche.ui.account.UserCenterActivity;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.MapUtil;
import com.selsaro.youche.util.StatusBarUtil;
import com.selsaro.youche.util.UrcarLocationManager;
import com.selsaro.youche.util.UrcarUtil;
import com.selsaro.youche.views.AdDialog;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.views.StationCarsView;
import com.selsaro.youche.views.StationInfoView;
import com.selsaro.youche.views.StationTypeSwitchView;
import com.selsaro.youche.views.TipView;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.Permission;

import java.util.ArrayList;

/**
 * Acts as the listener for map load, tap, marker and camera events and for the switch view's
 * toggle and relocate buttons; initView registers all of them.
 */
public class MainActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback,
		BaiduMap.OnMapClickListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapStatusChangeListener,
		StationTypeSwitchView.OnSwitchButtonClickListener,
		StationTypeSwitchView.OnReLocationClickeListener{

	@BindView(R.id.map_main)
	MapView mapView;
	@BindView(R.id.iv_back)
	ImageView backImage;
	@BindView(R.id.tv_main_tip)
	TipView tipView;
	@BindView(R.id.view_main_stationinfo)
	StationInfoView stationInfoView;
	@BindView(R.id.view_main_stationcars)
	StationCarsView stationCarsView;
	@BindView(R.id.view_main_switch)
	StationTypeSwitchView switchView;
	
	Unbinder unbinder;
	
	BaiduMap baiduMap;
	Intent intent;
	
	/**
	 * Holds the last non-empty station list from getStations, so markers can be redrawn when the
	 * standard/plus mode changes without a new request.
	 */
	ArrayList<StationEntity> stations;
	
	LoadingDialog loadingDialog;
	
	/**
	 * Screen width and height from UrcarUtil.getDisplayMax; getStations uses them as the
	 * bottom-right pixel when turning the visible map into a coordinate box.
	 */
	int screenX;
	int screenY;
	
	/**
	 * Holds the code from the latest user-info reply and stays 0 until one arrives; it is passed
	 * with the login flag to UrcarUtil.canRentCar.
	 */
	int tipCode;
	
	//是否是加强版
	boolean isPlus;
	
	//用户位置
	LatLng myLocation;
	//第一次聚焦到用户当前位置
	boolean isFirstLoaction;
	
	//手指点击的覆盖物
	Marker clickMarker;
	
	/**
	 * Created in initView; onStart registers the same location listener again on each start.
	 */
	UrcarLocationManager locationManager;
	
	/**
	 * Defaults to the station just selected; a result from the return-station picker can replace
	 * it in the panels.
	 */
	String returnCarStationId;
	StationEntity returnBackStation;
	
	//服务区域覆盖物
	Overlay stationAreaOverlay;
	
	/**
	 * Built once from the pop-up banners in the cached init data; it is reopened by the right
	 * toolbar icon and dismissed on pause.
	 */
	AdDialog adDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_main);
		
		StatusBarUtil.setStatusBar(this);
		
		// Binding must come before initView, which uses the bound map and switch views.
		unbinder = ButterKnife.bind(this);
		
		initView();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null){
			// An intent with jumpToLogin set to true, delivered to this existing instance, opens
			// the login screen on top of the map.
			boolean jumpLogin = intent.getBooleanExtra("jumpToLogin",false);
			if (jumpLogin){
				startActivity(new Intent(this,LoginActivity.class));
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		//刷新用户提示信息
		if (myLocation != null) getUserInfo();
		
		// Loads the stored avatar when the user is logged in and cached user info exists,
		// otherwise the default drawable; a null image URL is loaded as an empty string rather
		// than null.
		UserInfoEntity infoEntity = UrcarUtil.getUserInfoFromSp();
		if (SPUtil.getBoolean("islogin") && infoEntity != null){
			Glide.with(this).load(infoEntity.imageUrl == null ? "" : infoEntity.imageUrl)
					.apply(UrcarUtil.getCircleOption(80))
					.into(backImage);
		}else {
			backImage.setImageResource(R.drawable.ic_avatar_default);
		}
		
		if (locationManager != null) locationManager.setOnReceiveLoactionListener(OnReceiveLoactionListener);
		
		// Asks for the location permission through UrcarUtil on every start.
		UrcarUtil.getOnePermisson(this, Permission.LOCATION);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must be forwarded the activity's resume, pause and destroy events.
		mapView.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		
		if (adDialog != null) adDialog.dismiss();
		
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Stops the location client started in initView; the screens opened from the map, which
		// share it, are gone by now.
		locationManager.destory();
		unbinder.unbind();
	}
	
	private void initView() {
		setToolbar(R.drawable.ic_divider_toolbar,R.string.app_name,
				R.drawable.ic_avatar_default,R.drawable.ic_activity,0);
		
		//移除地图自带的子控件
		mapView.removeViewAt(1);
		mapView.removeViewAt(2);
		
		mapView.showScaleControl(false);
		mapView.showZoomControls(false);
		
		baiduMap = mapView.getMap();
		
		//设置地图不能转动
		UiSettings uiSettings = baiduMap.getUiSettings();
		uiSettings.setOverlookingGesturesEnabled(false);
		uiSettings.setRotateGesturesEnabled(false);
		
		// Needed so the fixes passed to setMyLocationData in the location listener are drawn on
		// the map.
		baiduMap.setMyLocationEnabled(true);
		
		// Station loading waits for onMapLoaded, when the projection can convert screen points to
		// coordinates.
		baiduMap.setOnMapLoadedCallback(this);
		
		baiduMap.setOnMarkerClickListener(this);
		
		baiduMap.setOnMapClickListener(this);
		
		baiduMap.setOnMapStatusChangeListener(this);
		
		switchView.setOnSwitchClickListener(this);
		switchView.setOnReLocationClickeListener(this);
		
		// Fixes arrive in OnReceiveLoactionListener; the first one centres the map and requests
		// user info.
		locationManager = UrcarLocationManager.newInstance();
		locationManager.startLocation(getApplicationContext(),OnReceiveLoactionListener);
		
		int[] max = UrcarUtil.getDisplayMax(this);
		screenX = max[0];
		screenY = max[1];
		
		loadingDialog = new LoadingDialog(this);
		
		AppInitEntity appInitEntity = UrcarUtil.getInitDataFromSp();
		// The pop-up appears only when the splash screen cached init data that has banners.
		if (appInitEntity != null && !appInitEntity.popWindowBanners.isEmpty()){
			if (adDialog == null) adDialog = new AdDialog(this,appInitEntity.popWindowBanners);
			adDialog.show();
		}
		
		//更新检查
		UrcarUtil.checkUpdate(this);
	}
	
	@OnClick({R.id.iv_back,R.id.tv_title,R.id.iv_right})
	public void onClick(View v){
		switch (v.getId()){
			case R.id.iv_back://去个人中心
				intent = new Intent(this,UserCenterActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_title://切换城市
				intent = new Intent(this,ChangeCityAcitivty.class);
				// The chosen city comes back in onActivityResult under CHANGE_CITY.
				startActivityForResult(intent,CHANGE_CITY);
				break;
			case R.id.iv_right:
				if (adDialog != null) adDialog.show();
				break;
		}
	}
	
	@Override
	public void onMapLoaded() {
		getStations();
	}
	
	@Override
	public void onMapClick(LatLng latLng) {
		hideEverything();
	}
	
	//点击mapview的poi地图底座,不做处理
	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		
		return false;
	}
	
	//Marker是站点标
	@Override
	public boolean onMarkerClick(Marker marker) {
		// A marker tap is handled only while no station is selected; with a selection active, a
		// map tap must clear it first.
		if (clickMarker == null) upChangeCarTypeLayout(marker);
		return false;
	}
	
	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {
	
	}
	
	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
	
	}
	
	@Override
	public void onMapStatusChange(MapStatus mapStatus) {
	
	}
	
	//地图缩放或拖动后,重新获取网点信息
	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		// Reloads stations for the new view only when nothing is selected, so the zoom animation
		// started by a selection does not trigger a reload.
		if (clickMarker == null) getStations();
	}
	
	// 百度地图定位成功后调用的方法
	public UrcarLocationManager.OnReceiveLoactionListener OnReceiveLoactionListener = new UrcarLocationManager
			.OnReceiveLoactionListener() {
		
		@Override
		public void onLoaction(BDLocation bdLocation) {
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.direction(bdLocation.getDirection())
					.latitude(bdLocation.getLatitude())
					.longitude(bdLocation.getLongitude())
					.build();
			// 设置定位数据
			baiduMap.setMyLocationData(locData);
			
			// Every fix updates myLocation, which is used for station distances and the user-info
			// request.
			myLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
			
			// Only the first fix zooms to level 18 at the user, requests user info, stores the
			// location in UrcarApp.location and sets the title to the city, with a fixed title
			// when the city is null.
			if (!isFirstLoaction){
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(myLocation, 18));
				isFirstLoaction = true;
				getUserInfo();
				UrcarApp.location = myLocation;
				setMainTitleText(bdLocation.getCity() == null ? "有车出行" : bdLocation.getCity());
			}
		}
	};
	
	//点击重新定位
	@Override
	public void moveToMyLocation() {
		baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(myLocation, 18));
	}
	
	//标准 加强 切换
	@Override
	public void onSwitchButtonClickLister(boolean isPlus) {
		this.isPlus = isPlus;
		// Redraws the cached markers for the new mode and, if a station is selected, runs the
		// selection again so its panel and car list match the mode.
		if (stations != null && stations.size() > 0) {
			//切换标准加强
			MapUtil.addStationMarkers(baiduMap, this, stations, this.isPlus);
			if (clickMarker != null) upChangeCarTypeLayout(clickMarker);
		}
	}
	
	/**
	 * 选中站点后,更新stationInfoView和站点车辆列表的显示
	 * @param marker 覆盖物
	 */
	private void upChangeCarTypeLayout(Marker marker) {
		if (marker != null){
			// Each marker carries its StationEntity under "station" and its id under "stationId"
			// in its extra bundle.
			StationEntity stationEntity = (StationEntity) marker.getExtraInfo().getSerializable("station");
			
			if (stationEntity != null) {
				// Distance from the user to the station; intValue below cuts off the fraction, so
				// 1234.7 becomes 1234.
				double distance =
						DistanceUtil.getDistance(new LatLng(stationEntity.latitude,
								stationEntity.longtitude), myLocation);
				
				// Set before the camera animation below, so onMapStatusChangeFinish skips the
				// reload for this move.
				clickMarker = marker;
				
				//画站点覆盖区域
				if (stationAreaOverlay != null) stationAreaOverlay.remove();
				stationAreaOverlay = MapUtil.drawStationArea(baiduMap, stationEntity.electricFenceList);
				
				//无违章和自己是否能租车
				if (!UrcarUtil.canRentCar(SPUtil.getBoolean("islogin"), tipCode)
						|| (isPlus ? stationEntity.plusRentalNum <= 0 : stationEntity.canRentalNum <= 0)){
					// The info panel stays hidden when the user may not rent, or when the station
					// has no cars for the current mode (plusRentalNum in plus mode, canRentalNum
					// in standard); for example, canRentalNum 0 in standard mode hides it.
					stationInfoView.setVisibility(View.INVISIBLE);
				}else {
					stationInfoView.setPickReturnText(
							stationEntity.id,
							stationEntity.stationName,
							 Double.valueOf(distance).intValue(),
							stationEntity.retCarType == 1001,
							isPlus);
					stationInfoView.show();
				}
				
				// Selecting a station resets the return station to that same station in both
				// panels.
				returnCarStationId = stationEntity.id;
				returnBackStation = stationEntity;
				
				//切换点之后重置站点列表的 取车站点 还车站点
				stationCarsView.setPickCarStation(stationEntity.id, stationEntity.stationName,
						new LatLng(stationEntity.latitude, stationEntity.longtitude));
				stationCarsView.setReturnCarStation(returnCarStationId,
						returnBackStation.stationName,
						new LatLng(returnBackStation.latitude,
								returnBackStation.longtitude),returnBackStation.diffFee);
				
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(
						new LatLng(stationEntity.latitude, stationEntity.longtitude),
						18));
				
				// Cars are requested with the id stored in the marker's bundle, using the current
				// mode.
				getStationCars(marker.getExtraInfo().getString("stationId"), isPlus);
			}
		}
	}
	
	//隐藏站点信息 和站点列表信息
	public void hideEverything(){
		// The switch view moves back down only if the car list was showing, undoing moveUpLayout
		// from getStationCars.
		if (stationCarsView.isVisable()){
			stationCarsView.hide();
			switchView.moveDownLayout();
		}
		
		if (stationInfoView.isVisable()) stationInfoView.hide();
		
		if (stationAreaOverlay != null) stationAreaOverlay.remove();
		
		// Clearing the selection re-enables marker taps and reloads on camera changes.
		clickMarker = null;
	}
	
	/**
	 * Request codes that separate the city picker result from the return-station picker result.
	 */
	private final static int CHANGE_CITY = 10100;
	private final static int CHANGE_RETURN_STATION = 10101;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if (resultCode == RESULT_OK){
			switch (requestCode){
				case CHANGE_CITY://点击切换城市
					AppInitEntity.City city = (AppInitEntity.City)
							data.getSerializableExtra("city");
					
					setMainTitleText(city.cityName);
					
					// Moves the camera to the chosen city at zoom 18 after 500 ms; when that move
					// finishes with nothing selected, onMapStatusChangeFinish reloads stations for
					// the new area.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							baiduMap.animateMapStatus(MapStatusUpdateFactory
									.newLatLngZoom(new LatLng(city.latitude,
											city.longtitude), 18));
						}
					}, 500);
					
					break;
				case CHANGE_RETURN_STATION://切换还车网点后,刷新还车网点信息
					String returnStaionId = data.getStringExtra("stationId");
					String returnStationName = data.getStringExtra("stationName");
					LatLng returnStationLocation = data.getParcelableExtra("location");
					long diffFee = data.getLongExtra("diffFee",0L);
					// Both the id and the name must be non-empty before either panel is updated; a
					// missing diffFee counts as 0.
					if (!TextUtils.isEmpty(returnStaionId) && !TextUtils.isEmpty(returnStationName)){
						stationCarsView.setReturnCarStation(returnStaionId, returnStationName,
								returnStationLocation,diffFee);
						stationInfoView.setReturnCarStation(returnStaionId, returnStationName);
					}
					break;
			}
		}
	}
	
	/**
	 * 获取附近站点
	 */
	private void getStations(){
		// Each station reload also refreshes the user tip once a location is known.
		if (myLocation != null) getUserInfo();
		
		// Converts the screen corners (0,0) and (screenX, screenY) to coordinates, giving the
		// top-left and bottom-right of the box sent to the server.
		Projection projection = baiduMap.getProjection();
		LatLng leftTop = projection.fromScreenLocation(new Point(0, 0));
		LatLng rightBottom = projection.fromScreenLocation(new Point(screenX, screenY));
		
		disposable.add(ApiService.getInstance().getStationList(ApiParamsUtil.getStationListParams(
				String.valueOf(leftTop.latitude),
				String.valueOf(leftTop.longitude),
				String.valueOf(rightBottom.latitude),
				String.valueOf(rightBottom.longitude)))
				.compose(RxSchedulers.<ArrayList<StationEntity>>compose(this))
				.subscribeWith(new BaseSubscriber<ArrayList<StationEntity>>(this,null) {
					@Override
					public void onRequestSuccess(HttpResponse<ArrayList<StationEntity>> t) {
						// An empty reply leaves the previous stations and markers in place.
						if (t.content.size() > 0){
							stations = t.content;
							MapUtil.addStationMarkers(baiduMap, MainActivity.this, stations,
									isPlus);
						}
					}
					
					// A server error leaves the markers as they were.
					@Override
					public void onResponseError(HttpResponse<ArrayList<StationEntity>> t) {
					
					}
				}));
	}
	
	/**
	 * 获取站点列表 点击网点
	 * @param stationId 网点id
	 * @param isPlus 是否是加强版
	 */
	private void getStationCars(final String stationId, final boolean isPlus){
		// This is the only request here that gets loadingDialog instead of null.
		disposable.add(ApiService.getInstance().getStationDetail(
				ApiParamsUtil.getStationDetailParams(stationId,"1",isPlus))
				.compose(RxSchedulers.<StationDetailEntity>compose(this))
				.subscribeWith(new BaseSubscriber<StationDetailEntity>(this,loadingDialog) {
					@Override
					public void onRequestSuccess(HttpResponse<StationDetailEntity> t) {
						// On success the switch view moves up and the car list opens; the rent
						// flag uses the tipCode from the latest user-info reply.
						switchView.moveUpLayout();
						stationCarsView.setData(t.content.vehicles, stationId,
								t.content.isHaveCarTip == 1,
								UrcarUtil.canRentCar(SPUtil.getBoolean("islogin"),
										tipCode), isPlus);
						stationCarsView.show();
					}
					
					@Override
					public void onResponseError(HttpResponse<StationDetailEntity> t) {
						// A server error shows the server's message as a toast.
						NetworkToast.otherError(MainActivity.this, t.msg).show();
					}
				}));
	}
	
	/**
	 * 获取用户信息
	 */
	private void getUserInfo(){
		// Sends the mode as "1" for plus and "0" for standard. myLocation must be non-null:
		// onStart and getStations check it, and the first-fix path sets it beforehand.
		String isJiaqiang = isPlus ? "1" : "0";
		disposable.add(ApiService.getInstance().getUserInfo(
				ApiParamsUtil.getUserInfoParams("0",String.valueOf(myLocation.latitude),
						String.valueOf(myLocation.longitude),isJiaqiang))
				.compose(RxSchedulers.<UserInfoEntity>compose(this))
				.subscribeWith(new BaseSubscriber<UserInfoEntity>(this,null) {
					@Override
					public void onRequestSuccess(HttpResponse<UserInfoEntity> t) {
						//处理用户Tip相关显示
						tipCode = t.content.tipCode;
						// Code 0 hides the tip; any other code shows the tip, styled by the code,
						// with the server's text.
						if (t.content.tipCode == 0){
							if (tipView.getVisibility() == View.VISIBLE){
								tipView.setVisibility(View.GONE);
							}
						} else {
							tipView.setTypeStyle(t.content.tipCode, t.content.tip);
							tipView.setVisibility(View.VISIBLE);
						}
					}
					
					@Override
					public void onResponseError(HttpResponse<UserInfoEntity> t) {
					
					}
				}));
	}
	
	/**
	 * 点击返回键直接结束页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
