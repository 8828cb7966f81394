/*
 * Shows one rental station on a Baidu map with its name, address and photos, and a walking
 * distance and time from the user's current position. initView reads the intent extras, sets up
 * the map, starts location updates and fetches the station detail; the location listener and the
 * detail request run on their own, and they meet in the station and myLocation fields. The first
 * location fix that comes after the detail has loaded starts one walking route search and fits the
 * camera around both points. onGetWalkingRouteResult then fills the distance line. From a
 * pick-up/return entry, a change-return-station screen can be opened, and its OK result is passed
 * back to this activity's caller.
 */
package com.selsaro.youche.ui.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.StationDetailEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.MapUtil;
import com.selsaro.youche.util.StatusBarUtil;
import com.selsaro.youche.util.UrcarLocationManager;
import com.selsaro.youche.util.recycleradapter.BaseQuickAdapter;
import com.selsaro.youche.util.recycleradapter.BaseViewHolder;
import com.selsaro.youche.views.ImageBrowseDialog;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.views.MapNavDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StationNavActivity extends BaseActivity implements OnGetRoutePlanResultListener {

    @BindView(R.id.map_stationnav)
    MapView mapView;
    @BindView(R.id.iv_stationnav_location)
    ImageView locationImage;
    @BindView(R.id.rv_stationnav)
    RecyclerView recyclerView;
    @BindView(R.id.tv_stationnav_name)
    TextView stationNameText;
    @BindView(R.id.tv_stationnav_address)
    TextView stationAddressText;
    @BindView(R.id.tv_right)
    TextView rightText;
    @BindView(R.id.tv_stationnav_distinfo)
    TextView distInfoText;


    /**
     * Map controller taken from mapView in initView; markers, the location dot and camera moves
     * all go through it.
     */
    BaiduMap baiduMap;
    UrcarLocationManager locationManager;
    RoutePlanSearch routePlanSearch;

    /**
     * Passed to BaseSubscriber for the station-detail request.
     */
    LoadingDialog loadingDialog;
    ImageBrowseDialog imageBrowseDialog;
    MapNavDialog mapNavDialog;

    /**
     * Stays false until a location fix arrives while station is set; after that, later fixes only
     * move the location dot.
     */
    boolean isFirstLocation;
    /**
     * Read from the "isPlus" extra. It is sent with the detail request and to the marker, and when
     * from is 1 it switches the distance line to the tip with a link to the return area.
     */
    boolean isPlus;

    //目的地
    StationDetailEntity station;
    /**
     * Null until the first fix; each fix stores a new LatLng here.
     */
    LatLng myLocation;

    /**
     * Reused for every activity launched from onClick.
     */
    Intent intent;

    String stationId;
    /**
     * 0：表示附近站 1：表示取还站
     */
    int from;


    /**
     * ButterKnife has to bind before initView, because initView uses the bound views right away.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_stationnav);
        StatusBarUtil.setStatusBar(this);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        // The return-station screen opened from here took the shared location client's listener;
        // it is taken back, as MainActivity does in onStart.
        locationManager.setOnReceiveLoactionListener(OnReceiveLoactionListener);
    }

    /**
     * The MapView is paused and resumed along with the activity, as the Baidu map view needs.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * Releases the route search that initView created; a walking result can no longer arrive after
     * this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        routePlanSearch.destroy();
    }

    /**
     * Order matters: extras are read first, because the toolbar, the distance line and the detail
     * request all depend on from and isPlus. Location starts before the detail request, so either
     * one may finish first.
     */
    private void initView() {
        from = getIntent().getIntExtra("from", 0);
        stationId = getIntent().getStringExtra("stationId");
        isPlus = getIntent().getBooleanExtra("isPlus", false);
        // The right toolbar action gets a title only when from is not 0, and onClick acts on it
        // only when from is 1.
        setToolbar(R.drawable.ic_divider_toolbar, R.string.title_stationnav, R.drawable.ic_arrow_back_black_24dp, 0, from == 0 ? 0 : R.string.title_changereturnstation);

        // With from 1 and no isPlus, the distance line is hidden for good. In every other case it
        // shows a "planning" text until the walking result replaces it.
        if (from == 1) {
            if (!isPlus) {
                distInfoText.setVisibility(View.INVISIBLE);
            } else {
                distInfoText.setText("路径规划中，请稍候。");
            }
        } else {
            distInfoText.setText("路径规划中，请稍候。");
        }

        //初始化地图
        mapView.removeViewAt(1);
        // removeViewAt shifts the later children down, so this call removes the child that was at
        // index 3 before the previous removal.
        mapView.removeViewAt(2);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        // With gestures off, the camera moves only through the bounds animation on the first fix
        // and the locate button.
        baiduMap.getUiSettings().setAllGesturesEnabled(false);
        baiduMap.setMyLocationEnabled(true);

        locationManager = UrcarLocationManager.newInstance();
        locationManager.startLocation(getApplicationContext(), OnReceiveLoactionListener);


        // This activity is the route listener, so the walking result comes back in
        // onGetWalkingRouteResult.
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(this);

        loadingDialog = new LoadingDialog(this);

        getStationDetail(stationId);
    }

    /**
     * The request adds to disposable, and sends the id, a fixed "0" and isPlus, in the form built
     * by ApiParamsUtil. On success it fills the header, the marker and the photo strip.
     */
    public void getStationDetail(String stationId) {
        disposable.add(ApiService.getInstance().getStationDetail(ApiParamsUtil.getStationDetailParams(stationId, "0", isPlus))
                .compose(RxSchedulers.compose(this)).subscribeWith(new BaseSubscriber<StationDetailEntity>(this, loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<StationDetailEntity> t) {
                        // If the content is null, station stays null: the "to here" tap does
                        // nothing and no walking route is ever searched. A station without an
                        // image list is shown with no photos.
                        if (t.content == null) {
                            return;
                        }
                        // An empty list is put in place of null, so the adapter and the URL loop
                        // below both work with no photos.
                        if (t.content.stationImgUrl == null) {
                            t.content.stationImgUrl = new ArrayList<>();
                        }
                        station = t.content;
                        stationNameText.setText(station.stationName);
                        stationAddressText.setText(station.address);
                        // A retCarType of 10001 blanks and disables the right toolbar action, so
                        // the return station cannot be changed for this station.
                        if (t.content.retCarType == 10001) {
                            rightText.setText("");
                            rightText.setEnabled(false);
                        }

                        LatLng stationLatLng = new LatLng(station.latitude, station.longtitude);
                        // The last two flags come from retCarType and isPlus; how they change the
                        // marker is up to MapUtil.
                        MapUtil.addStationMarker(baiduMap, StationNavActivity.this, stationLatLng, true, station.retCarType == 1001, isPlus);
                        StationImageRecylerAdapter adapter = new StationImageRecylerAdapter(R.layout.item_stationimage, t.content.stationImgUrl);
                        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(StationNavActivity.this);
                        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                        recyclerView.setLayoutManager(linearLayoutManager);
                        recyclerView.setAdapter(adapter);
                        // The URLs are copied in the same order as the adapter items, so the
                        // browse dialog holds the same photos as the strip.
                        ArrayList<String> arrayList = new ArrayList<>(t.content.stationImgUrl.size());
                        for (StationDetailEntity.StationImgUrl imgUrl : t.content.stationImgUrl) {
                            arrayList.add(imgUrl.imageUrl);
                        }
                        imageBrowseDialog = new ImageBrowseDialog(StationNavActivity.this, arrayList);
                        // The tapped position is not passed on; every tap opens the same dialog
                        // built from the full list.
                        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                imageBrowseDialog.show();
                            }
                        });
                    }

                    @Override
                    public void onResponseError(HttpResponse<StationDetailEntity> t) {

                    }
                }));
    }

    /**
     * Any request that returns RESULT_OK closes this screen and hands the same data to the caller.
     * The only request started here is 10101, the change-return-station screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_stationnav_tohere, R.id.iv_stationnav_location, R.id.tv_right, R.id.tv_stationnav_distinfo})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                setResult(RESULT_CANCELED);
                finish();
                break;
            // The dialog is built once, on the first tap after the station loads, with the
            // myLocation of that moment, which is null if no fix has come yet. Later fixes assign
            // new LatLng objects to the field and are not passed to the dialog that already
            // exists.
            case R.id.tv_stationnav_tohere:
                if (station != null) {
                    if (mapNavDialog == null) {
                        mapNavDialog = new MapNavDialog(this, myLocation, new LatLng(station.latitude, station.longtitude));
                    }
                    mapNavDialog.show();
                }
                break;
            // myLocation is null until the first fix arrives.
            case R.id.iv_stationnav_location:
                MapUtil.setMapCenter(baiduMap, myLocation);
                break;
            case R.id.tv_right:
                if (from == 1) {
                    intent = new Intent(this, ChangeReturnStationActivity.class);
                    intent.putExtra("stationId", stationId);
                    intent.putExtra("isPlus", isPlus);
                    startActivityForResult(intent, 10101);
                }
                break;
            // This tap acts only with isPlus, when the line shows the return-area link from
            // getPlusTip.
            case R.id.tv_stationnav_distinfo:
                if (isPlus) {
                    intent = new Intent(this, ReturnCarAreaActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Public field so that onResume can attach the same listener again after another screen has
     * taken the shared location client.
     */
    public UrcarLocationManager.OnReceiveLoactionListener OnReceiveLoactionListener = new UrcarLocationManager.OnReceiveLoactionListener() {
        @Override
        public void onLoaction(BDLocation bdLocation) {
            MyLocationData locData = new MyLocationData.Builder()
                    .direction(bdLocation.getDirection())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude())
                    .build();
            baiduMap.setMyLocationData(locData);
            myLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
            // The route search and camera fit wait for a fix that comes while station is set.
            // Fixes that come before the detail response only update the dot and return, and the
            // next fix after loading does the work.
            if (!isFirstLocation) {
                if (station == null) {
                    return;
                }
                LatLng stationLatLng = new LatLng(station.latitude, station.longtitude);
                routePlanSearch.walkingSearch(new WalkingRoutePlanOption()
                        .from(PlanNode.withLocation(myLocation))
                        .to(PlanNode.withLocation(stationLatLng)));


                // Bounds that hold both points, fitted to the map view's current pixel size, keep
                // the user and the station on screen together.
                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                LatLngBounds latlngBounds = builder.include(myLocation).include(stationLatLng).build();
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLngBounds(latlngBounds, mapView.getWidth(), mapView.getHeight());
                baiduMap.animateMapStatus(u);
                // The 200 px bottom padding keeps map content clear of the bottom of the view.
                baiduMap.setViewPadding(0, 0, 0, 200);

                isFirstLocation = true;
            }
        }
    };


    /**
     * @param dist 单位：m
     * @param time 单位：s
     */
    private String getRightDistString(int dist, int time) {
        // Example: 1500 m and 1250 s gives "1.50" km and 20 minutes (1250/60, with hour 0). 5000 m
        // and 4500 s gives 75 minutes, so 1 hour 15 minutes. 12000 m gives "12.00" km plus the
        // advice not to walk. Exactly 1000 m goes to the metre branch.
        String text;
        if (dist > 1000) {
            text = String.format(Locale.CHINA, "距离租赁点%.2f公里", dist / 1000.0);
            if (dist > 10000) {
                text = text.concat("，不建议步行前往。");
            } else {
                int minute = time / 60;
                int hour = minute / 60;
                if (hour >= 1) {
                    minute = minute % 60;
                    text = text.concat("，步行约" + hour + "小时" + minute + "分钟。");
                } else {
                    text = text.concat("，步行约" + minute + "分钟。");
                }
            }
        } else {
            // %1s formats the int through its string form, so 800 becomes "800". The minutes are
            // cut down by integer division, so anything under 60 s shows 0 minutes.
            text = String.format(Locale.CHINA, "距离租赁点%1s米", dist);
            text = text.concat(String.format(Locale.CHINA, "，步行约%d分钟。", time / 60));

        }
        return text;
    }

    /**
     * start is the length before the second line is added, so the accent colour covers the newline
     * and the "view area" link text only.
     */
    private SpannableStringBuilder getPlusTip() {
        String s = "使用随意还服务，合法区域均可还车";
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        int start = builder.length();
        builder.append("\n").append("查看随意还区域");
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.colorAccent));
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    private class StationImageRecylerAdapter extends BaseQuickAdapter<StationDetailEntity.StationImgUrl, BaseViewHolder> {

        public StationImageRecylerAdapter(int layoutResId, @Nullable List<StationDetailEntity.StationImgUrl> data) {
            super(layoutResId, data);
        }

        /**
         * The same drawable is used while loading and on a failed load, so a broken URL still
         * fills the slot.
         */
        @Override
        protected void convert(BaseViewHolder helper, StationDetailEntity.StationImgUrl item) {
            ImageView imageView = helper.getView(R.id.iv_stationimageitem);
            RequestOptions options = new RequestOptions()
                    .error(R.drawable.pic_stationimage_bg)
                    .placeholder(R.drawable.pic_stationimage_bg);
            Glide.with(StationNavActivity.this).setDefaultRequestOptions(options).load(item.imageUrl).into(imageView);
        }
    }

    /**
     * 步行路线规划回调
     */
    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
        // Only the first route line is used. With no result or no lines, the distance line keeps
        // the "planning" text.
        if (walkingRouteResult == null || walkingRouteResult.getRouteLines() == null || walkingRouteResult.getRouteLines().isEmpty()) {
            return;
        }
        int dist = walkingRouteResult.getRouteLines().get(0).getDistance();//单位：m
        int time = walkingRouteResult.getRouteLines().get(0).getDuration();//单位：s
        // With from 1 and isPlus, the distance is ignored and the return-area tip is shown
        // instead. With from 1 and no isPlus, the text is set but stays hidden.
        if (from == 1 && isPlus) {
            distInfoText.setText(getPlusTip());
        } else {
            distInfoText.setText(getRightDistString(dist, time));
        }
    }

    /**
     * Only walkingSearch is issued here, so the other route types of the listener interface get no
     * handling.
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }
}
