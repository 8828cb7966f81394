/*
 * Shows one finished trip on a fixed Baidu map, along with its start and end times, its duration
 * and its pick-up and return stations. All of this comes from the Intent that launches the screen.
 * onCreate sets up the layout and toolbar, binds the views through ButterKnife and then calls
 * initView. initView reads the extras, draws the route, frames it and fills the five text views.
 * The back icon closes the screen.
 */
package com.selsaro.youche.ui.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.LocationEntity;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.MapUtil;
import com.selsaro.youche.util.StatusBarUtil;

import java.util.ArrayList;

public class DrivePathActivity extends BaseActivity {

    @BindView(R.id.map_drivepath)
    MapView mapView;
    @BindView(R.id.tv_drivepath_starttime)
    TextView startTimeText;
    @BindView(R.id.tv_drivepath_usetime)
    TextView useTimeText;
    @BindView(R.id.tv_drivepath_endtime)
    TextView endTimeText;
    @BindView(R.id.tv_drivepath_pickcarstation)
    TextView pickCarText;
    @BindView(R.id.tv_drivepath_returncarstation)
    TextView returnCarText;

    BaiduMap baiduMap;
    ArrayList<LocationEntity> locationList;
    String startTime;
    String endTime;
    String useTime;
    String pickCarStation;
    String returnCarStation;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_drivepath);
        StatusBarUtil.setStatusBar(this);
        setToolbar(R.drawable.ic_divider_toolbar,R.string.title_drivepath, R.drawable.ic_arrow_back_black_24dp, 0,0);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // removeViewAt shifts the later children down by one, so the second call removes the child
        // that was at index 3 before the first call ran.
        mapView.removeViewAt(1);
        mapView.removeViewAt(2);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        // With all gestures off, the user cannot move the map away from the route framed below.
        baiduMap.getUiSettings().setAllGesturesEnabled(false);
        // This is an unchecked cast of the serialized extra, and it gives null when the extra is
        // absent.
        locationList = (ArrayList<LocationEntity>) getIntent().getSerializableExtra("location");
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        useTime = getIntent().getStringExtra("useTime");
        pickCarStation = getIntent().getStringExtra("pickCar");
        returnCarStation = getIntent().getStringExtra("returnCar");
        
        // At least two points are needed to draw a polyline with separate start and end markers,
        // so an empty or one-point route leaves the map blank.
        if (locationList != null && locationList.size() > 1) {
            ArrayList<LatLng> list = new ArrayList<>();
            for (LocationEntity entity : locationList
                    ) {
                list.add(new LatLng(entity.latitude, entity.longitude));
            }
            // The line is 10 pixels wide, in red with alpha 0xAA so the map shows through.
            OverlayOptions ooPolyline = new PolylineOptions().width(10).color(0xAAFF0000).points(list);
            baiduMap.addOverlay(ooPolyline);
            // The center is the midpoint of the first and last points only, not of the whole path.
            // For example, a start of (30.0, 120.0) and an end of (30.2, 120.4) give a center of
            // (30.1, 120.2).
            LatLng centerLatLng = new LatLng((list.get(0).latitude + list.get(list.size() - 1).latitude) / 2, (list.get(0).longitude + list.get(list.size() - 1).longitude) / 2);
            MapUtil.setMapCenter(baiduMap, centerLatLng);
            MapUtil.setMyMapLevel(baiduMap, list.get(0), list.get(list.size() - 1));
            MapUtil.addStartEndMarker(baiduMap, this, list.get(0), list.get(list.size() - 1));
        }

        try {
            // The value is split at a space, so "A B" becomes "A\nB". If there is no space, index
            // [1] throws and the catch leaves that time as it was, while a start time already
            // split stays split.
            if (startTime != null) {//日期和时间分两行显示
                String[] startTimeArr = startTime.split(" ");
                startTime = startTimeArr[0] + "\n" + startTimeArr[1];
            }

            if (endTime != null) {
                String endTimeArr[] = endTime.split(" ");
                endTime = endTimeArr[0] + "\n" + endTimeArr[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Each missing extra is shown as an empty string.
        startTimeText.setText(startTime != null ? startTime : "");
        endTimeText.setText(endTime != null ? endTime : "");
        useTimeText.setText(useTime != null ? useTime : "");
        pickCarText.setText(pickCarStation!=null?pickCarStation:"");
        returnCarText.setText(returnCarStation!=null?returnCarStation:"");
    }

    @OnClick(R.id.iv_back)
    public void onClick() {
        finish();
    }
}
