/*
 * Shows a Baidu map of stations, charging piles and preset points loaded from the server, follows
 * the device position, and offers a dropdown that filters marker categories plus a bottom grid
 * that sends car commands. onCreateView inflates once, and initView builds the popups, dialogs,
 * map, location client and listeners. initMapView must come before initMap, whose getMapMarkData
 * shows the loading dialog, and initMap must come before initLocation, which uses mBaiduMap.
 * getMapMarkData fills the lists that the filter handler redraws, and marker clicks are routed by
 * marker title. The vehicle pager, its arrows and the confirm button share vehicles,
 * markDialogDataIndex, totalpageTemp, station and imageUrls.
 */
package com.selsaro.youche.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.selsaro.youche.views.LoadingDialog;
import com.taldabex.widget.messagedialog.MessageDialog;
import com.selsaro.youche.NearCarActivity;
import com.selsaro.youche.R;
import com.selsaro.youche.SelectRetActivity;
import com.selsaro.youche.StationCarActivity;
import com.selsaro.youche.activity.LoginActivity;
import com.selsaro.youche.activity.MapGuidInitActivity;
import com.selsaro.youche.activity.ReserveCarActivity;
import com.selsaro.youche.base.BaseFragment;
import com.selsaro.youche.bean.AllStationsStation;
import com.selsaro.youche.bean.CityBean;
import com.selsaro.youche.bean.FindCarBodyBean;
import com.selsaro.youche.bean.RetCarBean;
import com.selsaro.youche.bean.VehicleTypeImgBean;
import com.selsaro.youche.bean.VehiclesbyStation;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.ImageLoaderUtil;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.NetUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The fragment registers itself as the click handler both for the top bar views and for the
 * buttons inside map info windows, so onClick tells all of them apart by view id.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * stationPoint and stationName are parallel arrays indexed by dropdown row. Row 0 shows every
     * category and rows 1 to 4 show one category each, matching the switch in selectStation.
     * StationAdapter takes its row count from stationPoint, so both arrays need the same length.
     */
    private int[] stationPoint = { R.drawable.all_point, R.drawable.map_mark, R.drawable.home_presetstation,
            R.drawable.home_existing_chargingpile, R.drawable.home_presetchargingpile };
    private String[] stationName = { "全部显示", "现有网点", "预设网点", "现有充电桩", "预设充电桩" };
    /**
     * names and icons are parallel arrays for the command grid. pwAdapter reads both by position,
     * and controlCar maps positions 0, 1, 3 and 4 to commands and position 2 to returning the car,
     * so reordering entries means changing that switch too.
     */
    private String[] names = new String[] { "开门", "锁门", "还车", "鸣笛", "双闪" };
    private int[] icons = new int[] { R.drawable.selector_opendoor, R.drawable.selector_closedoor, R.drawable.selector_huanche,
            R.drawable.selector_honking, R.drawable.selector_doubleflash };
    /**
     * Current position as strings. They are written by the location listener and by onResume,
     * passed as extras to NearCarActivity, StationCarActivity and MapGuidInitActivity, and stay
     * null until one of those writers runs.
     */
    private String latitude;
    private String longtitude;
    /**
     * Command codes sent to the server. controlCar assigns them to command, and
     * controlCarFromNet compares against these constants to pick the success message.
     */
    private static final int lOCKDOOR = 1000;
    private static final int OPENDOOR = 1001;
    private static final int HONKING = 1002;
    private static final int DOUBLEFLASH = 1003;
    /**
     * Root view kept across onCreateView calls, so the map and its markers survive when the
     * fragment's view is recreated.
     */
    private View homeview;
    private MapView mMapView;
    // 定位相关
    LocationClient mLocClient;
    // 定位图层显示方式
    private MyLocationConfiguration.LocationMode mCurrentMode;
    BitmapDescriptor mCurrentMarker;
    private BaiduMap mBaiduMap;
    private ImageView iv_home_point_icon;
    private ListView stationListView;
    private GridView gridview;
    private ListView cityList;
    private PopupWindow pw;
    private PopupWindow stationPW;
    /**
     * Created with the fragment and registered with mLocClient in initLocation; its callbacks
     * update the position fields and the map.
     */
    private MyLocationListenner myListener = new MyLocationListenner();
    private pwAdapter adapter;
    private StationAdapter stationAdapter;
    private CityBean cityBean;
    private TextView tv_home_point_name;
    private TextView tv_near_car;
    private ImageView iv_near_car;
    private ImageView iv_station_bg;
    private ImageView iv_city_arr;
    private ImageView iv_home_car_icon;
    private TextView tv_home_city;
    // 地图标注标志(标注点)
    private Marker stationMarker,chargingpileMarker,presetchargingpileMarker,presetstationMarker;
    private View markview;
    private View markmap2view;
    private ImageView arrow_left;
    private ImageView arrow_right;
    private ImageView closewindow;
    private TextView confirm;
    private AllStationsStation mStation;
    //展示弹出窗口
    private InfoWindow mInfoWindow;
    private View inflate;
    private RelativeLayout ll_home_station;
    private LinearLayout ll_home_bg;
    /**
     * Screen height in pixels. It is captured when the command popup is first created and reused
     * on later shows to place the popup at two thirds of the screen.
     */
    private int height;
    private String customerid;
    private String stationId;
    /**
     * Vehicle type ids collected in getMarkDialog, one string per loaded vehicle.
     */
    List<String> images;
    List<String> imagesTemp;
    private myPagerAdapter2 markadapter;
    private VehiclesbyStation vehiclesbyStation;
    /**
     * totalpage holds the server's page count as a string and is parsed in the right-arrow
     * handler.
     */
    String totalpage;
    /**
     * Number of the last vehicle page requested, starting at 1; both the right arrow and
     * onPageSelected raise it.
     */
    private int totalpageTemp =1;
    private int tempPosition;
    /**
     * Index of the vehicle shown in the pager. It is reset to 0 on every marker click, moved by
     * the arrows and by onPageSelected, and read by the confirm button to pick the vehicle and its
     * image URL.
     */
    private int markDialogDataIndex = 0;
    private ViewPager viewPager;
    private int realPosition;
    /**
     * The three point lists come from FindCarBodyBean after a successful station request and are
     * drawn only by the dropdown handler; they are null until then.
     */
    private List<FindCarBodyBean.Chargingpile> chargingpile;
    private List<FindCarBodyBean.Presetchargingpile>presetchargingpile;
    private List<FindCarBodyBean.Presetstation>presetstation;
    private FindCarBodyBean bodyBean;
    private RetCarBean retCarBean;
    private double doubleLongitude;
    private double doubleLatitude;
    private String mylongtitude;
    private String mylatitude;
    private double mlongtitude;
    private double mlatitude;
    /**
     * Reassigned by myPagerAdapter2.getView for each page it builds, so after a rebuild it refers
     * to the last page's views.
     */
    MapViewHolder viewHolder ;
    private int command;
    private PopupWindow popupWindow;
    /**
     * Stations from the last successful getMapMarkData; drawn at once and again when dropdown row
     * 0 or 1 is chosen.
     */
    private List<AllStationsStation> allStation;
    private LoadingDialog dialog;
    /**
     * Vehicles of the selected station. getMarkDialog appends each fetched page with addAll, and
     * the pager adapter reads this same list.
     */
    private List<VehiclesbyStation.Vehicles> vehicles = new ArrayList<>();
    /**
     * Station whose marker was clicked last. It supplies the address on vehicle pages and for
     * reservation, and the point onResume recentres on when StationCarActivity.isFinish is set.
     */
    private AllStationsStation station = null;
    private MessageDialog messageDialog;
    private MessageDialog messageDialog2;
    private boolean isDissmis = false;
    int isFirst = 1 ;
    private List<VehiclesbyStation.Vehicles> vehiclesTemp = new ArrayList<>();
    /**
     * Dropdown row to highlight, or -1 for none. Tapping the highlighted row again sets it back to
     * -1, so the highlight toggles.
     */
    private int clickPosition = -1;
     @Override
    public void onCreate(Bundle savedInstanceState) {
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        SDKInitializer.initialize(getActivity().getApplicationContext());
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates and initializes only on the first call. Later calls return the cached view after
     * detaching it from its old parent, because a view that still has a parent cannot be added to
     * a new container; addView would throw IllegalStateException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (homeview == null) {
            homeview = inflater.inflate(R.layout.fragment_home, container, false);
            initView();
        }
        ViewGroup parent = (ViewGroup) homeview.getParent();
        if (parent != null) {
            parent.removeView(homeview);
        }
        return homeview;

    }

    /**
     * 选择网点信息的弹出窗口设置 负责弹出和隐藏选择网点的popupWindow
     */
    private void showSelectStationPopWindow() {
        if (stationPW == null) {
            stationPW = new PopupWindow(getActivity(), null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            stationPW.setWidth(iv_station_bg.getWidth());
            WindowManager manager = getActivity().getWindowManager();
            int winHeight = manager.getDefaultDisplay().getHeight();
            stationPW.setHeight(winHeight * 1 / 3);
            stationListView.setDividerHeight(0);
            stationPW.setContentView(stationListView);
            stationPW.setOutsideTouchable(true);
            stationPW.setFocusable(true);
        }

        // A background drawable is set on each show because PopupWindow on older Android versions
        // needs one before outside touches can dismiss it.
        stationPW.setBackgroundDrawable(new BitmapDrawable());
        stationPW.showAsDropDown(ll_home_station, 0, 0);

        stationListView.requestFocus();
        // The key listener returns true for every key, so the list consumes all key events while
        // it has focus; Back also dismisses the popup.
        stationListView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && stationPW != null & stationPW.isShowing()) {
                    stationPW.dismiss();
                }
                return true;
            }
        });
    }


    private String imageUrl;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_mark_closewindow:
                mBaiduMap.hideInfoWindow();
                mapUIIsAction(true);
                break;

            case R.id.iv_mark_arrow_left:
                // The left arrow checks the current item minus one. From item 1, 1 - 1 = 0 passes
                // the <= 0 test, so the no-data dialog is shown instead of moving.
                if(viewPager.getCurrentItem() - 1 <= 0){
                    messageDialog.show();
                    break;
                }
                markDialogDataIndex--;
                viewPager.setCurrentItem(markDialogDataIndex,true);
                break;
            case R.id.iv_mark_arrow_right:
                // At the last loaded vehicle, the right arrow requests the next page of 10 while
                // totalpage is at least totalpageTemp. For example, totalpage "3" with
                // totalpageTemp 1 requests page 2, whose vehicles are appended. Elsewhere it moves
                // one vehicle forward. A non-numeric totalpage makes Integer.parseInt throw
                // NumberFormatException.
                if(viewPager.getCurrentItem() == vehicles.size() -1){
                    if (Integer.parseInt(totalpage)>=totalpageTemp) {
                        totalpageTemp++;
                        getMarkDialog(markview,stationId, String.valueOf(totalpageTemp), "10");
                    }else{
                        messageDialog.show();
                    }
                }else{
                    markDialogDataIndex++;
                    viewPager.setCurrentItem(markDialogDataIndex,true);
                }
                break;

            case R.id.tv_mark_confirm://跳转页面

                // The same index is used into vehicles and imageUrls, so the reservation gets the
                // vehicle, the clicked station's address and the image URL stored at that
                // position.
                startActivity(ReserveCarActivity.getIntent(getActivity(),vehicles.get(markDialogDataIndex),
                        station.getStationaddress(),stationId,imageUrls.get(markDialogDataIndex)));
                break;

            case R.id.iv_mark_cancle:

                mapUIIsAction(true);// 恢复地图手势

                mBaiduMap.hideInfoWindow();
                break;

            case R.id.tv_near_car:
                // Hands the current position strings to the nearby-car screen; before the first
                // location update they are null.
                Intent intent = new Intent(getActivity(), NearCarActivity.class);
                intent.putExtra("latitude",latitude);
                intent.putExtra("longtitude",longtitude);
                startActivity(intent);
                break;

            case R.id.ll_home_station://展示选择网点的popwindow
                showSelectStationPopWindow();

                break;

            case R.id.iv_home_car_icon://展示选择车按钮对应的popwindow
                showSelectCarPopwindow();
                break;

            default:
                break;
        }
    }
    @SuppressLint("NewApi")
    public void initView() {
        iv_home_point_icon = (ImageView) homeview.findViewById(R.id.iv_home_point_icon);
        tv_home_point_name = (TextView) homeview.findViewById(R.id.tv_home_point_name);
        tv_near_car = (TextView) homeview.findViewById(R.id.tv_near_car);
        ll_home_station = (RelativeLayout)homeview.findViewById(R.id.ll_home_station);
        ll_home_station.setOnClickListener(this);
        tv_near_car.setOnClickListener(this);
        iv_near_car = (ImageView) homeview.findViewById(R.id.iv_near_car);
        iv_station_bg = (ImageView) homeview.findViewById(R.id.iv_station_bg);
        iv_near_car.setOnClickListener(this);
        iv_home_car_icon = (ImageView) homeview.findViewById(R.id.iv_home_car_icon);
        iv_city_arr = (ImageView) homeview.findViewById(R.id.iv_city_arr);
        ll_home_bg = (LinearLayout)homeview.findViewById(R.id.ll_home_bg);
        iv_city_arr.setOnClickListener(this);
        iv_home_car_icon.setOnClickListener(this);
        tv_home_city = (TextView) homeview.findViewById(R.id.tv_home_city);
        tv_home_city.setOnClickListener(this);
        // The grid and both lists are created in code because they become popup content views.
        // White backgrounds and a transparent selector keep pressed rows from showing the default
        // highlight.
        gridview = new GridView(getActivity());
        cityList = new ListView(getActivity());
        stationListView=new ListView(getActivity());
        gridview.setBackgroundColor(Color.WHITE);
        cityList.setBackgroundColor(Color.WHITE);
        stationListView.setBackgroundColor(Color.WHITE);
        gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
        cityList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        stationListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        // Three columns, so the five command cells lay out as a row of three and a row of two.
        gridview.setNumColumns(3);
        adapter = new pwAdapter();
        stationAdapter = new StationAdapter();//站点选择的adapter
        stationListView.setAdapter(stationAdapter);
        selectStation();
        gridview.setAdapter(adapter);

        // Emptied so that image URLs collected from vehicle pages start from zero for this view.
        imageUrls.clear();
        initMapView();
        initListener();
        initMap();
        initLocation();
        controlCar();
        getCityToServert();
    }

    /**
     * 把当前城市发送到服务器
     */
    private void getCityToServert() {
            // Reads the city that the location listener saved under "currentdCity", defaulting to
            // an empty string when no location update has stored one yet. Both callbacks leave the
            // result unused.
            String currentCity = SPUtils.getString("currentdCity", "");
        new LoginApi().currentVCityToServert(currentCity, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String headerErrorCode = JsonUtil.getHeaderErrorCode(responseInfo.result);
                if("1000".equals(headerErrorCode)){
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
            }
    });
    }
    /**
     * 选择网点显示的监听器
     */
    private void selectStation(){
        // Wires dropdown taps. Each tap sets the header label and icon from the parallel arrays,
        // toggles the highlight, redraws markers and closes the popup.
        stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When offline, only a toast appears; the popup stays open and the map keeps its
                // markers.
                if (!NetUtil.isConnected(getActivity())) {
                    ToastUtil.toast("请链接网络");
                }else{
                tv_home_point_name.setText(stationName[position]);
                iv_home_point_icon.setBackgroundResource(stationPoint[position]);
                if(position != clickPosition){
                    clickPosition = position;
                }
                else{
                    clickPosition = -1;
                }
                switch (position) {
                // Row 0 adds all four categories without clearing the map first, so markers
                // already present stay and copies are added on top. The other rows clear the map
                // and draw one category. The draw methods skip any list that is still null because
                // getMapMarkData has not succeeded.
                case 0://全部显示
                    //显示现有网点，预设网点，现有充电桩，预设充电桩
                    setMapMarkData(mBaiduMap, allStation);
                    setMapPresetstationMark(mBaiduMap,presetstation);
                    setMapchargingpileMark(mBaiduMap,chargingpile);
                    setMapPresetchargingpileMark(mBaiduMap,presetchargingpile);
                    break;
                case 1:// 现有网点
                        mBaiduMap.clear();
                        //只显示网点/车的点
                        setMapMarkData(mBaiduMap, allStation);
                    break;

                case 2:// 预设网点
                        mBaiduMap.clear();
                        //只显示预设网点
                        setMapPresetstationMark(mBaiduMap, presetstation);
                    break;

                case 3:// 现有充电桩
                        mBaiduMap.clear();
                        //只显示现有充电桩
                        setMapchargingpileMark(mBaiduMap, chargingpile);
                    break;

                case 4:// 预设充电桩
                        mBaiduMap.clear();
                        //只显示预设充电桩
                        setMapPresetchargingpileMark(mBaiduMap, presetchargingpile);
                    break;
                default:
                    break;
                    }
                stationPW.dismiss();
                }
            }
        });
    }

    /**
     * 监听控制车辆的GRIDVIEW
     *
     */
    private void controlCar() {
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Read on every tap, so a login finished since the fragment was created takes
                // effect. An empty id opens LoginActivity instead of issuing a command. The value
                // stays in the field for retFromNet.
                customerid = SPUtils.getString("customerid", "");
                if (TextUtils.isEmpty(customerid)) {
                    getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
                } else {
                    switch (position) {
                    case 0:
                    case 1:
                    case 3:
                    case 4:
                        // Maps grid positions to command codes before the request is sent; e.g.
                        // position 3 becomes HONKING, 1002.
                        if (position == 0){
                            command = OPENDOOR;
                        }else if(position == 1){
                            command = lOCKDOOR;
                        }else if(position == 3){
                            command = HONKING;
                        }else if(position == 4){
                            command = DOUBLEFLASH;
                        }
                        controlCarFromNet(customerid,command);
                        break;

                    // Returning the car goes through a confirmation dialog first rather than a
                    // direct request.
                    case 2:
                        showrRetCarDialog();
                        break;
                    default:
                        break;
                }
                }
            }

        });
    }

    
    /**
     * 初始化位置信息
     */
    public void initLocation() {
        // Configures the my-location layer with NORMAL mode and the icon_geo marker, then starts a
        // LocationClient whose updates reach myListener. mBaiduMap must already be set by initMap,
        // since setMyLocationEnabled is called on it without a null check.
        mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
        // 初始化图标
        mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
        // mBaiduMap初始化
        if (mBaiduMap != null) {
            mBaiduMap.setMyLocationConfigeration(
                    new MyLocationConfiguration(mCurrentMode, true, mCurrentMarker));
        }
        // 开启定位图层
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(getActivity());
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        // bd09ll requests coordinates in the system the Baidu map uses, so they go into LatLng and
        // MyLocationData without conversion.
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(1000); // 设置每秒定位一次
        // Address lookup is turned on because the listener reads location.getCity().
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }
    public void initMap() {
        // The offline check only warns; setup continues, so the map view is still prepared.
        if (!NetUtil.isConnected(getActivity())) {
            ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
        }
        mMapView = (MapView) homeview.findViewById(R.id.home_map_bmapView);
        // 设置隐藏缩放按钮
        mMapView.showZoomControls(false);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        // Starts the asynchronous station request. Markers appear when its callback runs, not when
        // this call returns.
        getMapMarkData();

        // 点击标注点的监听器
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                markDialogDataIndex = 0;//每次点进来的时候，初始化
                //得到自定义的markerView
                LayoutInflater inflater = getActivity().getLayoutInflater();
                // Both info window layouts are inflated fresh on every click, so their tags are
                // null and each setMarkmap2Dialog method builds a new holder.
                markview = inflater.inflate(R.layout.activity_markman1, null);
                List<View> list = new ArrayList<>();
                list.add(inflate);
                viewPager = (ViewPager) markview.findViewById(R.id.viewpager);
                
                LayoutInflater inflater2 = getActivity().getLayoutInflater();
                 markmap2view = inflater2.inflate(R.layout.activity_markmap2, null);
                initMarkDialog(markview);
                LatLng ll = marker.getPosition();
                // Moves the anchor 60 pixels up on screen and converts it back to a map
                // coordinate, so the info window opens above the marker icon. For example, a
                // marker at screen y 800 anchors the window at y 740.
                Point p = mBaiduMap.getProjection().toScreenLocation(ll);
                p.y -= 60;
                LatLng llInfo = mBaiduMap.getProjection().fromScreenLocation(p);
                String title = marker.getTitle();
              //使其他UI不可拖动，然后再打开
                mapUIIsAction(false);
                // Titles and bundle keys are set by the setMap methods, one string per category.
                // Each branch builds mInfoWindow before calling its fill method, because that
                // method shows mInfoWindow.
                if("presetstationMarker".equals(title)){
                    mInfoWindow = new InfoWindow(markmap2view, llInfo, 0);
                    FindCarBodyBean.Presetstation presetstation = (FindCarBodyBean.Presetstation) marker.getExtraInfo().get("presetstationMarker");
                    setMarkmap2Dialog1(markmap2view,presetstation);
                    // Recentres on the point parsed from the bean's string coordinates; a
                    // non-numeric value throws NumberFormatException.
                    LatLng point = new LatLng(Double.parseDouble(presetstation.getLatitude()),Double.parseDouble(presetstation.getLongtitude()));
                    //站点对应的点显示在正中间
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
                    mBaiduMap.setMapStatus(u);
                }else if("chargingpileMarker".equals(title)){
                    mInfoWindow = new InfoWindow(markmap2view, llInfo, 0);
                    FindCarBodyBean.Chargingpile chargingpile = (FindCarBodyBean.Chargingpile) marker.getExtraInfo().get("chargingpileMarker");
                    setMarkmap2Dialog2(markmap2view,chargingpile);
                    LatLng point = new LatLng(Double.parseDouble(chargingpile.getLatitude()),Double.parseDouble(chargingpile.getLongtitude()));
                    //对应的点显示在正中间
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
                    mBaiduMap.setMapStatus(u);
                }else if("presetchargingpileMarker".equals(title)){
                    mInfoWindow = new InfoWindow(markmap2view, llInfo, 0);
                    FindCarBodyBean.Presetchargingpile presetchargingpile = (FindCarBodyBean.Presetchargingpile) marker.getExtraInfo().get("presetchargingpileMarker");
                    setMarkmap2Dialog3(markmap2view,presetchargingpile);
                    LatLng point = new LatLng(Double.parseDouble(presetchargingpile.getLatitude()),Double.parseDouble(presetchargingpile.getLongtitude()));
                    MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
                    mBaiduMap.setMapStatus(u);
                }else if("stationMarker".equals(title)){
                    mStation = (AllStationsStation) marker.getExtraInfo().get("stationMarker");
                    stationId = mStation.getId();
                    station = mStation;
                    Intent intent = new Intent(getActivity(), StationCarActivity.class);
                    intent.putExtra("stationid",stationId);  
                    intent.putExtra("latitude",latitude);
                    intent.putExtra("longtitude",longtitude);
                    startActivity(intent);
                }
                // Returning true marks the click as consumed.
                return true;
            }
        });


    }
    /**
     * Shows the loading dialog and requests every station; both callbacks dismiss it. On code 1000
     * the stations are parsed and drawn at once. The same response body is parsed into
     * FindCarBodyBean for charging piles, preset piles and preset stations, which are kept in
     * fields and drawn only when chosen in the dropdown.
     */
    public void getMapMarkData() {
        if (!NetUtil.isConnected(getActivity())) {
            ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
        }
        dialog.show();
        new LoginApi().getAllStations("1", "1", "1", "1", "0", new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                 // getErrorCode returns null when the header cannot be parsed. "1000".equals(null) is
                 // false, so nothing is drawn then.
                 String errorcode = getErrorCode(responseInfo.result);
                if ("1000".equals(errorcode)) {
                    allStation = AllStationsStation.parseStationsStation(responseInfo.result);
                    setMapMarkData(mBaiduMap, allStation);
                    LogUtils.i("allStation"+allStation.toString());

                    bodyBean = JsonUtil.fromString(FindCarBodyBean.class, JsonUtil.getBody(responseInfo.result));
                    chargingpile = bodyBean.getChargingpile();
                    presetchargingpile = bodyBean.getPresetchargingpile();
                    presetstation = bodyBean.getPresetstation();

                }
                dialog.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastUtil.toast("服务器请求失败,请稍后再试!");
            }
        });
    }
    /**
     * Parses in two steps through JsonUtil, the header object and then its code. A JSONException
     * has its trace printed and leaves the result null.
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
    private void initListener() {

    }

    private void initMapView() {
        // Builds the shared loading dialog and two no-data dialogs with the same text and no
        // cancel button. They differ in what OK does: messageDialog leaves map gestures disabled,
        // since it appears while a vehicle window is open. messageDialog2 re-enables them, since
        // it appears after an empty station's window is hidden.
        dialog = new LoadingDialog(getActivity());
        messageDialog = new MessageDialog(getActivity());
        messageDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mapUIIsAction(false);
                messageDialog.dismiss();
            }
        });
        messageDialog.setCancelButtonGone(true);
        messageDialog.setMessage("没有数据！");
        
        messageDialog2 = new MessageDialog(getActivity());
        messageDialog2.getOkButton().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mapUIIsAction(true);
                messageDialog2.dismiss();
            }
        });
        messageDialog2.setCancelButtonGone(true);
        messageDialog2.setMessage("没有数据！");
    }

    /**
     * show还车弹出框
     */
    private void showrRetCarDialog() {
        // Asks before returning because the return locks the doors first. Continue calls
        // retFromNet with the customerid read by the grid tap; Cancel does nothing.
        new AlertDialog.Builder(getActivity()).setTitle("提示：").setMessage("还车将会先锁门，是否继续？").setPositiveButton("继续", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                retFromNet(customerid);
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();

    }

    /**
     * 控制车辆
     * 
     * @param customerid
     */
    private void controlCarFromNet(String customerid, final int command) {
        // Sends a command and maps header codes to toasts. Codes 1001 to 1005 report why it was
        // refused, and 1000 reports the command carried out. command arrives as a final parameter,
        // so the callback reports the command that was sent even if a later tap changes the field.
        // Every branch dismisses the loading dialog.
        dialog.show();
        new LoginApi().controlCar(customerid, command, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String headerErrorCode = JsonUtil.getHeaderErrorCode(responseInfo.result);
                if ("1001".equals(headerErrorCode)) {
                    ToastUtil.toast("无有效订单");
                    dialog.dismiss();
                } else if ("1002".equals(headerErrorCode)) {
                    ToastUtil.toast("亲，操作失败，请稍后再试");
                    dialog.dismiss();
                } else if ("1003".equals(headerErrorCode)) {
                    ToastUtil.toast("订单未完成支付");
                    dialog.dismiss();
                } else if ("1004".equals(headerErrorCode)) {
                    ToastUtil.toast("车辆不支持自动租车");
                    dialog.dismiss();
                } else if ("1005".equals(headerErrorCode)) {
                    ToastUtil.toast("车辆不处于空闲");
                    dialog.dismiss();
                } else {
                    // Codes outside 1000 to 1005 also reach this branch and only close the dialog,
                    // without a toast.
                    if ("1000".equals(headerErrorCode)) {
                        if (command == OPENDOOR) {
                            ToastUtil.toast("已开门");
                        } 
                        if (command == lOCKDOOR){
                            ToastUtil.toast("已锁门");
                        }
                        if (command == HONKING) {
                            ToastUtil.toast("鸣笛...");
                        }
                        if (command == DOUBLEFLASH) {
                            ToastUtil.toast("闪灯...");
                        }
                    }
                    dialog.dismiss();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.toast("网络连接异常");
                dialog.dismiss();
            }
        });

    }

    /**
     * 还车
     * 
     * @param customerid
     */
    private void retFromNet(String customerid) {
        // On code 1000 the response body becomes a RetCarBean. It is put in a Bundle under
        // "retCarBean" and passed as the "bundle" extra to SelectRetActivity. Codes 1001 to 1004
        // show a reason.
        dialog.show();
        new LoginApi().retCar(customerid, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String headerErrorCode = JsonUtil.getHeaderErrorCode(responseInfo.result);
                if ("1001".equals(headerErrorCode)) {
                    ToastUtil.toast("无有效订单");
                    dialog.dismiss();
                }else if ("1002".equals(headerErrorCode)) {
                    ToastUtil.toast("车辆状态不在租赁中");
                    dialog.dismiss();
                }else if ("1003".equals(headerErrorCode)) {
                    ToastUtil.toast("锁车门失败");
                    dialog.dismiss();
                }else if ("1004".equals(headerErrorCode)) {
                    ToastUtil.toast("车辆不支持自动租车");
                    dialog.dismiss();
                } else if ("1000".equals(headerErrorCode)) {

                    String bodyJson = JsonUtil.getBody(responseInfo.result);
                    retCarBean = JsonUtil.fromString(RetCarBean.class, bodyJson);
                    dialog.dismiss();
                    Intent intent = new Intent(getActivity(),SelectRetActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("retCarBean",retCarBean);
                    intent.putExtra("bundle", bundle);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(getActivity(), "网络连接异常", Toast.LENGTH_SHORT).show();
                dialog.dismiss();
            }
        });
    }

    /**
     * 车辆选择显示的Popwindow
     */
    public void showSelectCarPopwindow() {
        // Lazily builds a full-width popup a third of the screen high around the command grid and
        // shows it at y = height * 2 / 3, the bottom third. On a 1080 x 1920 display it is 1080 x
        // 640 at y 1280. height is set only when the popup is first built.
        if (pw == null) {
            pw = new PopupWindow(getActivity(), null, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            WindowManager manager = getActivity().getWindowManager();
            int width = manager.getDefaultDisplay().getWidth();
            pw.setWidth(width);
            height = manager.getDefaultDisplay().getHeight();
            int realHeight = height * 1 / 3;
            pw.setHeight(realHeight);
            pw.setContentView(gridview);
            pw.setOutsideTouchable(true);
            pw.setFocusable(true);
        }
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.showAtLocation(homeview, Gravity.NO_GRAVITY, 0, height * 2 / 3);
        
        gridview.requestFocus();
        // As in the station popup, every key is consumed and Back dismisses the popup.
        gridview.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && pw != null && pw.isShowing()) {
                    pw.dismiss();
                }
                return true;
            }
        });
    }

    /*
     * 地图的控制
     */
    public void mapUIIsAction(boolean is) {
        // Turns all four map gestures on or off together. Callers turn them off when an info
        // window opens and back on when it closes or the fragment resumes.
        UiSettings mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setScrollGesturesEnabled(is);// 拖动
        mUiSettings.setZoomGesturesEnabled(is);// 多点缩放
        mUiSettings.setRotateGesturesEnabled(is);// 旋转
        mUiSettings.setOverlookingGesturesEnabled(is);// 俯视
    }
    public void initMarkDialog(View view) {
            // Binds the arrows, close button and confirm text of the vehicle window to this
            // fragment's onClick, which tells them apart by id.
            arrow_left = (ImageView) view.findViewById(R.id.iv_mark_arrow_left);
            arrow_left.setOnClickListener(this);
            arrow_right = (ImageView) view.findViewById(R.id.iv_mark_arrow_right);
            arrow_right.setOnClickListener(this);
            closewindow = (ImageView) view.findViewById(R.id.iv_mark_closewindow);
            closewindow.setOnClickListener(this);
            confirm = (TextView) view.findViewById(R.id.tv_mark_confirm);
            confirm.setOnClickListener(this);
    }
    /*
     * 预设网点
     */
    public void setMarkmap2Dialog1(View markmap2view, FindCarBodyBean.Presetstation presetstation) {
            // Fills the preset-station window: the title gets the station address and the message
            // gets the station name. The cancel icon goes to onClick, and mInfoWindow, already
            // built around this view, is shown. The holder is cached in the view's tag.
            ViewMarkmap2Holder viewMarkmap2Holder ;
            if(markmap2view.getTag() == null){
                viewMarkmap2Holder = new ViewMarkmap2Holder();
                viewMarkmap2Holder.tv_markmap2_title = (TextView) markmap2view.findViewById(R.id.tv_markmap2_title);
                viewMarkmap2Holder.tv_markmap2_message = (TextView) markmap2view.findViewById(R.id.tv_markmap2_message);
                viewMarkmap2Holder.iv_mark_cancle = (ImageView) markmap2view.findViewById(R.id.iv_mark_cancle);
                markmap2view.setTag(viewMarkmap2Holder);
            }else{
                viewMarkmap2Holder = (ViewMarkmap2Holder) markview.getTag();
            }
            if (presetstation == null && "".equals(presetstation)) {
                ToastUtil.toast("没有数据");
            } else {
                viewMarkmap2Holder.tv_markmap2_title.setText(presetstation.getStationaddress());//名字
                viewMarkmap2Holder.tv_markmap2_message.setText(presetstation.getStationname());
                viewMarkmap2Holder.iv_mark_cancle.setOnClickListener(this);
                mBaiduMap.showInfoWindow(mInfoWindow);
                }
    }
    /*
     * 现有充电桩
     */
    public void setMarkmap2Dialog2(View view, FindCarBodyBean.Chargingpile chargingpile) {
        // Fills the charging-pile window with name and description and shows mInfoWindow. The
        // navigation icon opens MapGuidInitActivity with the current position as start and the
        // pile's coordinates as end, all passed as strings.
        ViewMarkmap2Holder viewMarkmap2Holder ;
        if(view.getTag() == null){
            viewMarkmap2Holder = new ViewMarkmap2Holder();
            viewMarkmap2Holder.tv_markmap2_title = (TextView) view.findViewById(R.id.tv_markmap2_title);
            viewMarkmap2Holder.tv_markmap2_message = (TextView) view.findViewById(R.id.tv_markmap2_message);
            viewMarkmap2Holder.iv_mark_cancle = (ImageView) view.findViewById(R.id.iv_mark_cancle);
            viewMarkmap2Holder.iv_home_charge_daohang = (ImageView) view.findViewById(R.id.iv_home_charge_daohang);
            view.setTag(viewMarkmap2Holder);
        }else{
            viewMarkmap2Holder = (ViewMarkmap2Holder) view.getTag();
        }
        if (chargingpile != null && !"".equals(chargingpile)) {
            viewMarkmap2Holder.tv_markmap2_title.setText(chargingpile.getName());//名字
            viewMarkmap2Holder.tv_markmap2_message.setText(chargingpile.getDescribe());//描述
            viewMarkmap2Holder.iv_mark_cancle.setOnClickListener(this);
            viewMarkmap2Holder.iv_home_charge_daohang.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    
                    Intent intent = new Intent(getActivity(),MapGuidInitActivity.class);
                    String endLatitud = chargingpile.getLatitude();
                    String endLongtitude = chargingpile.getLongtitude();
                    intent.putExtra("startLatitud",latitude);
                    intent.putExtra("startLongtitude",longtitude);
                    intent.putExtra("endLatitud",endLatitud);
                    intent.putExtra("endLongtitude",endLongtitude);
                    startActivity(intent);
                }
            });
            mBaiduMap.showInfoWindow(mInfoWindow);
        } else {
            ToastUtil.toast("没有数据");
        }
    }

    /*
     * 预设充电桩
     */
    public void setMarkmap2Dialog3(View view, FindCarBodyBean.Presetchargingpile presetchargingpile) {
        // Works like the charging-pile window but for a preset pile, with the navigation icon
        // hidden.
        ViewMarkmap2Holder viewMarkmap2Holder ;
        if(view.getTag() == null){
            viewMarkmap2Holder = new ViewMarkmap2Holder();
            viewMarkmap2Holder.tv_markmap2_title = (TextView) view.findViewById(R.id.tv_markmap2_title);
            viewMarkmap2Holder.tv_markmap2_message = (TextView) view.findViewById(R.id.tv_markmap2_message);
            viewMarkmap2Holder.iv_mark_cancle = (ImageView) view.findViewById(R.id.iv_mark_cancle);
            viewMarkmap2Holder.iv_home_charge_daohang = (ImageView) view.findViewById(R.id.iv_home_charge_daohang);
            view.setTag(viewMarkmap2Holder);
        }else{
            viewMarkmap2Holder = (ViewMarkmap2Holder) view.getTag();
        }
        if (presetchargingpile != null && !"".equals(presetchargingpile)) {
            viewMarkmap2Holder.tv_markmap2_title.setText(presetchargingpile.getName());//名字
            viewMarkmap2Holder.tv_markmap2_message.setText(presetchargingpile.getDescribe());
            viewMarkmap2Holder.iv_mark_cancle.setOnClickListener(this);
            viewMarkmap2Holder.iv_home_charge_daohang.setVisibility(View.GONE);
            mBaiduMap.showInfoWindow(mInfoWindow);
        } else {
            ToastUtil.toast("没有数据");
        }
    }
    public void getMarkDialog(View view,String stationId,String page,String pagesize) {
        // Requests one page of vehicles for a station and appends it to vehicles. On code 1000
        // with vehicles it shows the info window, collects type ids, creates the pager adapter and
        // page listener if needed, and rebuilds all pages. With no vehicles it shows
        // messageDialog2 and hides the window. Callers pass page size "10".
        if (!NetUtil.isConnected(getActivity())) {
            ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
        }
        dialog.show();
        new LoginApi().getVehiclesbyStationId(stationId,page,pagesize, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
            try {
                String header = JsonUtil.getHeader(responseInfo.result);
                String headerCode = JsonUtil.getHeaderCode(header);
                if("1000".equals(headerCode)){
                   String JsonBody = JsonUtil.getBody(responseInfo.result);
                   vehiclesbyStation = JsonUtil.fromString(VehiclesbyStation.class, JsonBody);
                   totalpage =vehiclesbyStation.getTotalpage();
                   vehiclesTemp = vehiclesbyStation.getVehicles();
                   vehicles.addAll(vehiclesTemp);
                   
                   // Shows the window as soon as any vehicle is loaded, before the pages are built
                   // below.
                   if (vehicles.size() != 0) {
                        mBaiduMap.showInfoWindow(mInfoWindow);
                    }
                   LogUtils.i(""+String.valueOf(vehicles));
                   if (vehicles.size() == 0) {
                    messageDialog2.show();
                    dialog.dismiss();
                    mBaiduMap.hideInfoWindow();
                    // An empty result returns here after dismissing the loading dialog and hiding
                    // the window, so no adapter work happens.
                    return;
                }else{
                    
                        images = new ArrayList<>();
                        imagesTemp = new ArrayList<>();
                        for (int j = 0; j < vehicles.size(); j++) {
                            imagesTemp.add(String.valueOf(vehicles.get(j).getVehicletypeid()));//遍历获取车型id
                        }
                        images.addAll(imagesTemp);
                        // Adapter and listener are created only while markadapter is null; later
                        // pages go through notifyDataSetChanged, which rebuilds every page view.
                        if(markadapter == null){
                            markadapter = new myPagerAdapter2(vehicles);
                            viewPager.setAdapter(markadapter);
                            viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                               boolean isLast = true;
                                @Override
                                public void onPageSelected(int arg0) {
                                    LogUtils.i("onPageSelected--->arg0===="+arg0);
                                    markDialogDataIndex = arg0;
                                    isFirst = 2;
                                    // Loads the next page when the last item of the current page
                                    // of 10 is selected. With totalpageTemp 1 the trigger is index
                                    // (1-1)*10+9 = 9 and page 2 is requested; totalpageTemp then
                                    // becomes 2, so the next trigger is index 19.
                                    if (arg0 ==(totalpageTemp-1)*10+9) {
                                        getMarkDialog(view, stationId, String.valueOf(totalpageTemp+1), "10");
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
                                public void onPageScrollStateChanged(int state) {
                                    LogUtils.i("onPageScrollStateChanged--->arg0===="+state);
                                    // isLast tracks whether a scroll passed through settling.
                                    // Settling sets it false and other non-idle states set it
                                    // true. Reaching idle while it is true shows the no-data
                                    // dialog, and reaching idle after settling sets it back to
                                    // true without a dialog.
                                    if(state ==ViewPager.SCROLL_STATE_SETTLING){
                                        isLast = false;
                                    }else if(state==ViewPager.SCROLL_STATE_IDLE && isLast){
                                        messageDialog.show();
                                    }else{
                                        isLast = true;
                                    }
                                }
                            });
                     }
                        // Rebuilds page views from the full vehicles list, including pages already
                        // shown.
                        markadapter.notifyDataSetChanged();
                        
                    } 
                    }
                dialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
               
            }
            @Override
            public void onFailure(HttpException error, String msg) {
                dialog.dismiss();
                ToastUtil.toast("服务器请求失败,请稍后再试!");
            }
        });
    }

    // 站点显示
    private void setMapMarkData(BaiduMap mBaiduMap, List<AllStationsStation> allStationsStationList) {
        // Draws one marker per station. A station whose canrentalnum is null or 0 gets no_car_mark
        // and others get map_mark; e.g. canrentalnum 3 shows map_mark. zIndex Integer.MAX_VALUE
        // places stations above preset piles, which use 3.
        int zIndex = Integer.MAX_VALUE;
        //位图描述
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.map_mark);
        BitmapDescriptor bitmap2 = BitmapDescriptorFactory.fromResource(R.drawable.no_car_mark);
        if (allStationsStationList != null) {
            for (int i = 0; i < allStationsStationList.size(); i++) {
                Integer canrentalnum = allStationsStationList.get(i).getCanrentalnum();
                // Coordinates arrive as strings; a non-numeric value throws NumberFormatException
                // and stops the loop.
                LatLng point = new LatLng(Double.parseDouble(allStationsStationList.get(i).getLatitude()),
                        Double.parseDouble(allStationsStationList.get(i).getLongtitude()));
                OverlayOptions option ;
                if(canrentalnum == null || canrentalnum == 0){
                  option = new MarkerOptions().position(point).icon(bitmap2).draggable(false).zIndex(zIndex);
                }else{
                    option = new MarkerOptions().position(point).icon(bitmap).draggable(false).zIndex(zIndex);
                }
                stationMarker = (Marker) mBaiduMap.addOverlay(option);
                // The station goes into the marker's bundle under the same key as its title, and
                // the click handler reads it back from there.
                Bundle bundle = new Bundle();
                // 把allStationsStationList中的第i个站点对象包装成一个Bundle，然后交给marker
                bundle.putSerializable("stationMarker",allStationsStationList.get(i));
                stationMarker.setTitle("stationMarker");
                stationMarker.setExtraInfo(bundle);
            }
        }
    }
    private void setMapchargingpileMark(BaiduMap mBaiduMap,List<FindCarBodyBean.Chargingpile> chargingpile) {
        // Draws charging piles with no z-index. Each pile is stored in its marker bundle under
        // "chargingpileMarker", which is also the title the click handler matches.
        if (chargingpile != null) {
            for(FindCarBodyBean.Chargingpile cgp : chargingpile )
            {
                //位图描述
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.home_existing_chargingpile);
                LatLng point = new LatLng(Double.parseDouble(cgp.getLatitude()), Double.parseDouble(cgp.getLongtitude()));
                OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).draggable(false);
                Bundle bundle = new Bundle();
                // 把充电桩对象包装成一个Bundle，然后交给marker
                bundle.putSerializable("chargingpileMarker",cgp);
                chargingpileMarker = (Marker) mBaiduMap.addOverlay(option);
                chargingpileMarker.setExtraInfo(bundle);
                chargingpileMarker.setTitle("chargingpileMarker");
            }
        } 
    }
    private void setMapPresetchargingpileMark(BaiduMap mBaiduMap,List<FindCarBodyBean.Presetchargingpile>presetchargingpile) {
        if (presetchargingpile != null) {
            // Preset charging piles use z-index 3, below stations.
            int zIndex = 3;
            for(FindCarBodyBean.Presetchargingpile psp : presetchargingpile )
            {
                //位图描述
                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.home_presetchargingpile);
                LatLng point = new LatLng(Double.parseDouble(psp.getLatitude()), Double.parseDouble(psp.getLongtitude()));
                OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).draggable(false).zIndex(zIndex);
                presetchargingpileMarker = (Marker) mBaiduMap.addOverlay(option);
                Bundle bundle = new Bundle();
                // 把预设充电桩对象包装成一个Bundle，然后交给marker
                bundle.putSerializable("presetchargingpileMarker",psp);
                presetchargingpileMarker.setExtraInfo(bundle);
                presetchargingpileMarker.setTitle("presetchargingpileMarker");
            }
        }
    }
    private void setMapPresetstationMark(BaiduMap mBaiduMap,List<FindCarBodyBean.Presetstation> presetstation) {
        //位图描述
        BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.home_presetstation);
        if (presetstation != null) {
            for(FindCarBodyBean.Presetstation prs : presetstation)
            {
                LatLng point = new LatLng(Double.parseDouble(prs.getLatitude()), Double.parseDouble(prs.getLongtitude()));
                OverlayOptions option = new MarkerOptions().position(point).icon(bitmap).draggable(false);
                presetstationMarker = (Marker) mBaiduMap.addOverlay(option);
                Bundle bundle = new Bundle();
                // 把预设网点对象包装成一个Bundle，然后交给marker
                bundle.putSerializable("presetstationMarker",prs);
                presetstationMarker.setExtraInfo(bundle);
                presetstationMarker.setTitle("presetstationMarker");
            }
        }
    }
    /**
     * 获取车型图片并加载到ImageView
     * 
     * @param vehicletypeid
     */
    public void updateVehicleTypeimg(String vehicletypeid,final ImageView iv) {
        // Fetches the image URL for a vehicle type asynchronously; on code 1000 it appends the URL
        // to imageUrls and loads it into iv. URLs are appended in response order, so a position in
        // imageUrls matches the same position in vehicles only when responses arrive in request
        // order.
        if (!NetUtil.isConnected(getActivity())) {
            ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
        }
        // 调用接口
        new LoginApi().updateVehicleTypeimg(vehicletypeid, new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String headerErrorCode = JsonUtil.getHeaderErrorCode(responseInfo.result);
                if ("1000".equals(headerErrorCode)) {
                    VehicleTypeImgBean vehicleTypeImgBean = JsonUtil.fromString(VehicleTypeImgBean.class,
                            JsonUtil.getBody(responseInfo.result));
                    imageUrl = vehicleTypeImgBean.getUrl();
                    imageUrls.add(imageUrl);
                    ImageLoaderUtil.getInstance(getActivity()).loadImage(imageUrl, iv);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.toast("服务器请求失败,请稍后再试!");
            }
        });
    }
    /**
     * Image URLs in arrival order, read by index in the confirm handler.
     */
    List<String> imageUrls =new ArrayList<>();

    /**
     * 定位SDK监听函数
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            String currentCity = location.getCity();
            SPUtils.remove("currentdCity");
            SPUtils.putString("currentdCity", currentCity);
            //获取当前位置的经纬度
                doubleLongitude = location.getLongitude();
                doubleLatitude = location.getLatitude();
                //获取我的位置的经纬度
                mylongtitude = SPUtils.getString("mylongtitude",null);
                mylatitude = SPUtils.getString("mylatitude",null);
                if (mylongtitude != null && mylatitude != null) {
                    mlongtitude = Double.parseDouble(mylongtitude);
                    mlatitude = Double.parseDouble(mylatitude);
                    doubleLongitude = mlongtitude;
                    doubleLatitude = mlatitude;
            }
            // The string forms are updated before the map check, so they change even when the map
            // view is gone.
            latitude = Double.toString(doubleLatitude);
            longtitude = Double.toString(doubleLongitude);
            // onDestroy sets mMapView to null, so updates arriving after the map is destroyed stop
            // here before touching the map.
            if (location == null || mMapView == null) {
                return;
            }
            MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())
                    .direction(100).latitude(doubleLatitude).longitude(doubleLongitude).build();
            mBaiduMap.setMyLocationData(locData);
            // 首次定位时把地图移到当前位置
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(doubleLatitude, doubleLongitude);
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }
    }
    /**
     * Stays true until the first location update recentres the map; later updates only move the
     * location icon and leave the map centre as it is.
     */
    boolean isFirstLoc = true;
    
    /**
     * 站点的Adapter
     */
    class StationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stationPoint.length;
        }

        @Override
        public Object getItem(int position) {
            return stationPoint[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.station_item, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.iv_home_point_icon_item);
            TextView name = (TextView) convertView.findViewById(R.id.tv_home_point_name_item);
            icon.setBackgroundResource(stationPoint[position]);
            name.setText(stationName[position]);
            // Reset to white first because a recycled row may still carry the selected background
            // from another position; only the row equal to clickPosition gets the highlight.
            convertView.setBackgroundColor(Color.WHITE);
            if(position == clickPosition){
                convertView.setBackgroundResource(R.drawable.station_selected_item);
            }
            return convertView;
        }
    }

    /**
     * 选择车辆显示adapter
     * 
     */
    class pwAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return icons.length;
        }

        @Override
        public Object getItem(int position) {
            return icons[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.popwindow_home_item, null);
                holder = new ViewHolder();
                holder.iconTV = (ImageView) convertView.findViewById(R.id.iv_pop_item_icon);
                holder.nameTV = (TextView) convertView.findViewById(R.id.tv_pop_item_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.iconTV.setImageResource(icons[position]);
            holder.nameTV.setText(names[position]);
            return convertView;
        }

    }

    /**
     * Cell views for pwAdapter; static, so it holds no reference to the fragment.
     */
    static class ViewHolder {
        ImageView iconTV;
        TextView nameTV;
    }
    /**
     * Holds the text and image views of one vehicle page.
     */
    class MapViewHolder{
        private TextView tv_mark_carname;
        private TextView tv_mark_carcolor;
        private TextView tv_mark_gears;
        private TextView tv_mark_price;
        private TextView tv_mark_license;
        private TextView tv_mark_caraddress;
        private TextView tv_mark_dayprice;
        private ImageView iv_mark_car;
    }
    /**
     * Views of the single-point info window; iv_home_charge_daohang stays null for preset stations
     * because setMarkmap2Dialog1 does not look it up.
     */
    class ViewMarkmap2Holder{
        private TextView tv_markmap2_title;
        private TextView tv_markmap2_message;
        private ImageView iv_home_charge_daohang;
        private ImageView iv_mark_cancle;
    }
    /**
     * MarkerDialog的PagerAdapter
     * 
     *
     */
    class myPagerAdapter2 extends PagerAdapter{
        private List<VehiclesbyStation.Vehicles> mVehicles;
        private List<View> viewLists ;
        private myPagerAdapter2(List<VehiclesbyStation.Vehicles> vehicles){
            this.mVehicles = vehicles;
            initViewList();
        }
        public void initViewList(){
            // Rebuilds viewLists from scratch, one new view per vehicle, and dismisses the loading
            // dialog once all are built. Each built page also starts an image request through
            // updateVehicleTypeimg.
            View inflate = null;
            viewLists = new ArrayList<>();
            for (int i = 0; vehicles != null && i < vehicles.size(); i++) {
                 getView(inflate,i);
            }
            dialog.dismiss();
            
        }
        @Override
        public void notifyDataSetChanged() {
            // Views are rebuilt before super.notifyDataSetChanged, so the pager sees a count and
            // views that agree.
            initViewList();
            super.notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return vehicles == null ? 0 : vehicles.size();
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself, so object identity is enough here.
            return arg0 == arg1;
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the prebuilt view for that position; the view stays in viewLists and is
            // added again if the page comes back.
            container.removeView(viewLists.get(position));
        }
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            view.addView(viewLists.get(position), 0);
            return viewLists.get(position);
        }
        public void getView(View inflate ,int position) {
            // inflate is null on every call from initViewList, so a new page view and holder are
            // made each time.
            if (inflate == null) {
                inflate = LayoutInflater.from(getActivity()).inflate(R.layout.f_mark, null);
                viewLists.add(inflate);
                viewHolder = new MapViewHolder();
                viewHolder.tv_mark_carname = (TextView) inflate.findViewById(R.id.tv_mark_carname);
                viewHolder.tv_mark_carcolor = (TextView) inflate.findViewById(R.id.tv_mark_carcolor);
                viewHolder.tv_mark_gears = (TextView) inflate.findViewById(R.id.tv_mark_gears);
                viewHolder.tv_mark_price = (TextView) inflate.findViewById(R.id.tv_mark_price);
                viewHolder.tv_mark_license = (TextView) inflate.findViewById(R.id.tv_mark_license);
                viewHolder.tv_mark_caraddress = (TextView) inflate.findViewById(R.id.tv_mark_caraddress);
                viewHolder.iv_mark_car = (ImageView) inflate.findViewById(R.id.iv_mark_car);
                viewHolder.tv_mark_dayprice = (TextView) inflate.findViewById(R.id.tv_mark_dayprice123);
                inflate.setTag(viewHolder);
            } else {
                viewHolder = (MapViewHolder) inflate.getTag();
            }

            if (vehicles != null && vehicles.size() != 0) {
                ImageView tv = (ImageView) inflate.findViewById(R.id.iv_mark_car);
                updateVehicleTypeimg(String.valueOf(vehicles.get(position).getVehicletypeid()), tv);
                LogUtils.i("imageUrl"+imageUrl);
                viewHolder.tv_mark_carname.setText(vehicles.get(position).getVehicletypename());
                viewHolder.tv_mark_carcolor.setText(vehicles.get(position).getVehiclecolorname());
                viewHolder.tv_mark_gears.setText(vehicles.get(position).getGearshifname());
                // 租车方式，1000代表按小时，1001代表按天
                List<VehiclesbyStation.Rentprices> rentprices = vehicles.get(position).getRentprices();
                for (int i = 0; i < rentprices.size(); i++) {
                    String rentaltypecode = rentprices.get(i).getRentaltypecode();

                    // Hourly and daily prices go to separate fields by code, and other codes are
                    // skipped. For example, entries 1000 at 20 and 1001 at 150 show "20元/小时" and
                    // "150元/天".
                    if ("1000".equals(rentaltypecode)) {
                        viewHolder.tv_mark_price.setText(
                                vehicles.get(position).getRentprices().get(i).getRentalprice() + "元/小时");
                    } else if ("1001".equals(rentaltypecode)) {
                        viewHolder.tv_mark_dayprice.setText(
                                vehicles.get(position).getRentprices().get(i).getRentalprice() + "元/天");
                    }
                }
                viewHolder.tv_mark_license.setText(vehicles.get(position).getVehiclelicense());
                // The address line comes from station, the last clicked station, because vehicles
                // do not carry it here.
                viewHolder.tv_mark_caraddress.setText(station.getStationaddress());
            } else {
                ToastUtil.toast("没有数据");
            }
        }
    }
    
    @Override
    public void onStart() {
        // 开启图层定位
        if (NetUtil.isConnected(getActivity())) {
            mBaiduMap.setMyLocationEnabled(true);
            if (!mLocClient.isStarted()) {
                mLocClient.start();
            }
        }
        super.onStart();
    }
    @Override
    public void onDestroy() {
        // 退出时销毁定位
        if (mLocClient != null) {
            mLocClient.stop();
        }
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        StationCarActivity.isFinish = false;
        SPUtils.remove("mylongtitude");
        SPUtils.remove("mylatitude");
        SPUtils.remove("selectedCity");
        super.onDestroy();
    }
    @Override
    public void onResume() {
        // Forwards resume to the MapView and re-enables gestures turned off by an info window or a
        // station click. It recentres on the last clicked station if StationCarActivity.isFinish
        // is set, then applies any stored position and animates towards the current coordinates.
        // Before any location update both doubles are 0.0, giving latitude "0.0".
        super.onResume();
        mMapView.onResume();
        mapUIIsAction(true);
        
        if (!NetUtil.isConnected(getActivity())) {
            ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
        }
        if(StationCarActivity.isFinish){
            // station is set by the station marker click that opens StationCarActivity.
            LatLng point = new LatLng(Double.parseDouble(station.getLatitude()), Double.parseDouble(station.getLongtitude()));
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(point);
            mBaiduMap.setMapStatus(u);
        }
        mylongtitude = SPUtils.getString("mylongtitude",null);
        mylatitude = SPUtils.getString("mylatitude",null);
        if(mylongtitude != null && mylatitude !=null){
            mlongtitude = Double.parseDouble(mylongtitude);
            mlatitude = Double.parseDouble(mylatitude);
            // A stored position also removes the "selectedCity" entry.
            SPUtils.remove("selectedCity");
            doubleLongitude = mlongtitude;
            doubleLatitude = mlatitude;
        }
        latitude = Double.toString(doubleLatitude);
        longtitude = Double.toString(doubleLongitude);
        LatLng ll = new LatLng(doubleLatitude, doubleLongitude);
        MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
        mBaiduMap.animateMapStatus(u);
        
        
    }
}
