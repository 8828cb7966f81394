/*
 * Lets the user choose a return station on a Baidu map, starting from the station id passed in the
 * intent. initView loads that station's detail, which fills the labels, seeds the selection,
 * centres the map on it and draws its fence. Once the map has loaded, and after finished map moves
 * that the clickMarker and isFistDisplayArea gates allow, it asks the server for return stations
 * inside the visible screen rectangle and adds them as markers. Tapping a marker replaces the
 * selection. Typing in the search box fills a suggestion list, and picking a suggestion moves the
 * map there. The back-here button hands the selection back as the activity result.
 */
package com.selsaro.youche.ui.order;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.baidu.mapapi.utils.DistanceUtil;
import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.StationDetailEntity;
import com.selsaro.youche.data.beans.StationEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.MapUtil;
import com.selsaro.youche.util.StatusBarUtil;
import com.selsaro.youche.util.UrcarLocationManager;
import com.selsaro.youche.util.UrcarUtil;
import com.selsaro.youche.util.recycleradapter.BaseQuickAdapter;
import com.selsaro.youche.util.recycleradapter.BaseViewHolder;
import com.selsaro.youche.views.LoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 更换还车点页面
 */
public class ChangeReturnStationActivity extends BaseActivity implements BaiduMap.OnMapLoadedCallback,
        BaiduMap.OnMapClickListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMapStatusChangeListener, OnGetSuggestionResultListener {

    @BindView(R.id.edit_changereturnstation)
    EditText searchEdit;//搜索框
    @BindView(R.id.tv_changereturnstation_cancel)
    TextView cancelText;
    @BindView(R.id.tv_changereturnstation_name)
    TextView stationNameText;//站点名称
    @BindView(R.id.tv_changereturnstation_address)
    TextView stationAddressText;//站点地址
    @BindView(R.id.tv_changereturnstation_fee)
    TextView returnFeeText;//异地还车费
    @BindView(R.id.tv_changereturnstation_backhere)
    TextView backHereText;//还在这还
    @BindView(R.id.map_changereturnstation)
    MapView mapView;
    @BindView(R.id.rv_changreturnbackstation)
    RecyclerView recyclerView;

    UrcarLocationManager locationManager;//定位管理器
    BaiduMap baiduMap;
    LatLng myLocation;//我的位置
    LatLng selectLocation;//选中的位置
    /**
     * Id passed in the intent. It is sent with every station query and compared with the selection
     * when the user confirms.
     */
    String stationId;//当前选中的还车点的ID
    /**
     * Id of the station that will be returned. It is set first from the detail response, then by
     * each marker tap.
     */
    String selectStationId;
    String selectStationName;//选中还车点的名称
    /**
     * Stored as received from the server. The fee label shows it divided by 100, so 1250 reads as
     * 12.50.
     */
    long diffFee;//异地还车费
    /**
     * While non-null, finished map moves do not reload stations. A marker tap sets it and only a
     * map tap clears it.
     */
    Marker clickMarker;//点击的marker
    Overlay stationAreaOverlay;//站点的电子围栏

    String keyWord;//关键字
    String city;//城市
    boolean isPlus;//是否是共享Plus车型
    /**
     * Used as the bottom-right screen point when the visible area is turned into coordinates for
     * the station query.
     */
    int screenX, screenY;//展示屏幕的实际的宽和高
    /**
     * True after the passed station is shown. While true, finished map moves do not reload
     * stations. It is cleared when a station query returns at least one station, or by the first
     * finished map move it skips (the move to the passed station).
     */
    boolean isFistDisplayArea;//是否首次展示区域内的电子围栏
    LoadingDialog loadingDialog;//进度显示对话框

    SuggestionSearch suggestionSearch;//建议搜索
    SuggestRecylerAdapter adapter;
    /**
     * The adapter wraps this same list, so it is changed in place and followed by
     * notifyDataSetChanged. Positions from item clicks index into it.
     */
    List<SuggestionResult.SuggestionInfo> suggestionInfoList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_changereturnstation);
        StatusBarUtil.setStatusBar(this);
        ButterKnife.bind(this);
        initView();
    }


    private void initView() {
        stationId = getIntent().getStringExtra("stationId");
        isPlus = getIntent().getBooleanExtra("isPlus", false);
        // The second removal sees indices already shifted by the first, so it drops the child that
        // was originally at index 3.
        mapView.removeViewAt(1);
        mapView.removeViewAt(2);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        baiduMap.setMyLocationEnabled(true);
        baiduMap.setOnMapLoadedCallback(this);
        baiduMap.setOnMapClickListener(this);
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapStatusChangeListener(this);
        backHereText.setSelected(true);
        suggestionSearch = SuggestionSearch.newInstance();
        suggestionSearch.setOnGetSuggestionResultListener(this);
        locationManager = UrcarLocationManager.newInstance();
        // Each fix updates the location dot, the city used for suggestions and the point that list
        // distances are measured from.
        locationManager.startLocation(getApplicationContext(), OnReceiveLoactionListener);
        int[] max = UrcarUtil.getDisplayMax(this);
        screenX = max[0];
        screenY = max[1];
        loadingDialog = new LoadingDialog(this);
        suggestionInfoList = new ArrayList<>();

        adapter = new SuggestRecylerAdapter(R.layout.item_searchsuggestion, suggestionInfoList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Clearing the text also fires the watcher's empty branch, which hides the list
                // again and sends no request.
                recyclerView.setVisibility(View.INVISIBLE);
                searchEdit.setText("");
                final LatLng latLng = suggestionInfoList.get(position).pt;
                // After 300 ms the map animates to the suggestion at zoom 16 and a search-result
                // marker is added there. That move reloads stations unless a marker is selected.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 16f));
                        MapUtil.addSearchResultMarker(baiduMap, ChangeReturnStationActivity.this, latLng, false, null);
                    }
                }, 300);
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every non-empty edit sends a suggestion request. keyWord keeps the text so the
                // rows can highlight it. Until a location fix supplies a city, 北京 is used.
                if (s.length() > 0) {
                    keyWord = s.toString();
                    suggestionSearch.requestSuggestion(new SuggestionSearchOption().keyword(keyWord).city(city == null ? "北京" : city));
                } else {
                    recyclerView.setVisibility(View.INVISIBLE);
                }
            }
        });
        getStationDetail(stationId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView is told of each lifecycle step the activity goes through: resume, pause and
        // destroy.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // Releases the suggestion search created in initView.
        suggestionSearch.destroy();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping empty map hides the fence and drops the marker selection, so the next finished
        // move loads stations again. The select fields keep the last choice.
        if (stationAreaOverlay != null) {
            stationAreaOverlay.remove();
        }
        clickMarker = null;
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    @Override
    public void onMapLoaded() {
        //加载完成之后，获取可还车的网点
        getCanReturnBackStation();
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
    }

    /**
     * 地图状态改变
     */
    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
    }

    /**
     * 地图状态改变完成
     */
    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
        // No reload while a marker is selected or while the first loaded station's area is being
        // shown. Only the move to that station is skipped: the station query may have answered
        // before the station did.
        if (clickMarker == null && !isFistDisplayArea) {
            getCanReturnBackStation();
        }
        isFistDisplayArea = false;
    }

    @Override
    public void onGetSuggestionResult(SuggestionResult suggestionResult) {
        // The list is shown on any reply, even one with no suggestions.
        if (recyclerView.getVisibility() == View.INVISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
        }
        if (suggestionResult != null && suggestionResult.getAllSuggestions() != null) {
            suggestionInfoList.clear();
            suggestionInfoList.addAll(suggestionResult.getAllSuggestions());
            adapter.notifyDataSetChanged();
        } else {
            // A null reply or a null suggestion list empties the rows instead of leaving the old
            // ones visible.
            if (suggestionInfoList.size() > 0) {
                suggestionInfoList.clear();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 点击marker
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        // Only markers that carry a StationEntity under the key "station" change the selection.
        // Other markers are ignored.
        if (marker != null && marker.getExtraInfo() != null) {
            StationEntity station = (StationEntity) marker.getExtraInfo().getSerializable("station");
            if (station != null) {
                selectStationId = station.id;
                selectStationName = station.stationName;
                selectLocation = new LatLng(station.latitude, station.longtitude);
                diffFee = station.diffFee;
                stationNameText.setText(station.stationName);
                stationAddressText.setText(station.stationAddress);
                if (!isPlus) {
                    // Example: a diffFee of 1250 gives "12.50元异地还车费". Plus models leave the label
                    // unchanged.
                    returnFeeText.setText(String.format(Locale.CHINA, "%.2f元异地还车费", station.diffFee / 100.00));
                }
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(station.latitude, station.longtitude), 17f));
                // Once set, finished map moves skip the reload until a map tap clears it.
                clickMarker = marker;
                // Only one fence is kept: the previous one is removed before the tapped station's
                // fence is drawn.
                if (stationAreaOverlay != null) {
                    stationAreaOverlay.remove();
                }
                stationAreaOverlay = MapUtil.drawStationArea(baiduMap, station.electricFenceList);
            }
        }

        return false;
    }

    /**
     * 我的位置
     */
    public UrcarLocationManager.OnReceiveLoactionListener OnReceiveLoactionListener = new UrcarLocationManager.OnReceiveLoactionListener() {
        @Override
        public void onLoaction(BDLocation bdLocation) {
            MyLocationData locData = new MyLocationData.Builder()
                    .direction(bdLocation.getDirection())
                    .latitude(bdLocation.getLatitude())
                    .longitude(bdLocation.getLongitude()).build();

            baiduMap.setMyLocationData(locData);
            // city feeds the suggestion request and myLocation feeds the list distances. Both stay
            // null until the first fix.
            city = bdLocation.getCity();
            myLocation = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());

        }
    };

    /**
     * 获得当前地图区域内可以还车的网点
     */
    private void getCanReturnBackStation() {
        // The query area is the screen rectangle mapped to coordinates. (0,0) gives the top-left
        // corner and (screenX, screenY) the bottom-right.
        Projection projection = baiduMap.getProjection();
        LatLng leftTops = projection.fromScreenLocation(new Point(0, 0));
        LatLng rightBottoms = projection.fromScreenLocation(new Point(screenX, screenY));//获得屏幕的左上角和右下角的坐标
        // Sends the passed stationId, not the selected one. No loading dialog is given for this
        // request.
        disposable.add(ApiService.getInstance().getRetStations(ApiParamsUtil.getRetStationParams(String.valueOf(leftTops.latitude), String.valueOf(leftTops.longitude), String.valueOf(rightBottoms.latitude), String.valueOf(rightBottoms.longitude),
                stationId)).compose(RxSchedulers.compose(this)).subscribeWith(new BaseSubscriber<ArrayList<StationEntity>>(this, null) {
            @Override
            public void onRequestSuccess(HttpResponse<ArrayList<StationEntity>> t) {
                // A missing or empty result adds no markers and leaves isFistDisplayArea
                // unchanged.
                if (t.content != null && t.content.size() > 0) {
                    MapUtil.addReturnStationMarkers(baiduMap, ChangeReturnStationActivity.this, t.content, isPlus);
                    isFistDisplayArea = false;
                }
            }

            // Failures are ignored.
            @Override
            public void onResponseError(HttpResponse<ArrayList<StationEntity>> t) {

            }
        }));

    }

    @OnClick({R.id.tv_changereturnstation_backhere, R.id.tv_changereturnstation_cancel})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_changereturnstation_backhere://在这里还车
                // Confirming the station that was passed in counts as no change, so the result is
                // RESULT_CANCELED with no data.
                if (selectStationId != null && selectStationId.equals(stationId)) {
                    setResult(RESULT_CANCELED);
                    finish();
                } else {
                    // Otherwise the selected id, name, LatLng and fee are returned to the caller.
                    Intent intent = new Intent();
                    intent.putExtra("stationId", selectStationId);
                    intent.putExtra("stationName", selectStationName);
                    intent.putExtra("location", selectLocation);
                    intent.putExtra("diffFee", diffFee);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            case R.id.tv_changereturnstation_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 获得站点的详情
     */
    public void getStationDetail(String stationid) {
        // Unlike the station query, this request hands loadingDialog to its subscriber.
        disposable.add(ApiService.getInstance().getStationDetail(ApiParamsUtil.getStationDetailParams(stationid, "0", false))
                .compose(RxSchedulers.compose(this))
                .subscribeWith(new BaseSubscriber<StationDetailEntity>(this, loadingDialog) {
                    @Override
                    public void onRequestSuccess(final HttpResponse<StationDetailEntity> t) {
                        // A null content leaves the labels, the map and the selection unchanged.
                        if (t.content != null) {
                            stationNameText.setText(t.content.stationName);
                            stationAddressText.setText(t.content.address);
                            final LatLng latLng = new LatLng(t.content.latitude, t.content.longtitude);
                            // Seeds the selection, so confirming without tapping a marker returns
                            // this station.
                            selectStationId = t.content.stationId;
                            selectStationName = t.content.stationName;
                            selectLocation = latLng;
                            diffFee = t.content.diffFee;
                            baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latLng, 17f));
                            // Suppresses the reload of the move to this station, the next
                            // finished map move.
                            isFistDisplayArea = true;
                            // The fence is drawn 300 ms later and stored, so a later map or marker
                            // tap can remove it.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    stationAreaOverlay = MapUtil.drawStationArea(baiduMap, t.content.electricFenceList);
                                }
                            }, 300);
                        }
                    }

                    @Override
                    public void onResponseError(HttpResponse<StationDetailEntity> t) {

                    }
                }));
    }

    /**
     * Each row shows the suggestion key with the typed keyword coloured, its city followed by its
     * district, and its distance from myLocation.
     */
    private class SuggestRecylerAdapter extends BaseQuickAdapter<SuggestionResult.SuggestionInfo, BaseViewHolder> {

        public SuggestRecylerAdapter(int layoutResId, @Nullable List<SuggestionResult.SuggestionInfo> items) {
            super(layoutResId, items);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, SuggestionResult.SuggestionInfo suggestionInfo) {
            baseViewHolder.setText(R.id.tv_searchsuggestionitem_keyword, getKeyWordDiffColorText(suggestionInfo.key, keyWord));
            baseViewHolder.setText(R.id.tv_searchsuggestionitem_address, suggestionInfo.city.concat(suggestionInfo.district));
            double dis = DistanceUtil.getDistance(suggestionInfo.pt, myLocation);
            // Distances over 1000 m are shown in kilometres, so 1534.2 gives "1.53公里". Exactly
            // 1000 gives "1000.00米".
            baseViewHolder.setText(R.id.tv_searchsuggestionitem_dist, dis > 1000 ? String.format(Locale.CHINA, "%.2f公里", dis / 1000) : String.format(Locale.CHINA, "%.2f米", dis));
        }

        /**
         * Colours only the first occurrence of the keyword. For example, text 北京南站 with keyword 南
         * colours index 2 up to 3. With no match, the text comes back unstyled.
         */
        private SpannableStringBuilder getKeyWordDiffColorText(String mText, String mKeyWord) {
            SpannableStringBuilder builder = new SpannableStringBuilder(mText);
            int start = mText.indexOf(mKeyWord);
            if (start != -1) {
                int end = start + mKeyWord.length();
                ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.colorAccent));
                builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            return builder;
        }
    }
}
