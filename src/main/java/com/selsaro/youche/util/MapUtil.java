/*
 * Static helpers that draw onto a Baidu map: station, return-station, search, start/end and
 * single-point markers built by inflating a marker layout and rendering it to a bitmap icon,
 * translucent service-area polygons, a custom style file copied from assets, and zoom or centre
 * changes. Station markers carry a Bundle holding the station id and the StationEntity itself,
 * which updateStationMarker reads back to redraw a marker. The two bulk marker methods clear the
 * map before adding, so anything drawn earlier has to be drawn again after them.
 */
package com.selsaro.youche.util;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.LocationEntity;
import com.selsaro.youche.data.beans.StationEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Desc 操作地图的一些功能
 */
public class MapUtil {

    /**
     * 添加站点overly
     */
    public static void addStationMarkers(BaiduMap baiduMap, Context context, ArrayList<StationEntity> urcarStations, boolean isPlus) {
        // Each station gets its own inflated view_marker, rendered to a bitmap by
        // BitmapDescriptorFactory. All options are collected first so the map receives them in one
        // addOverlays call.
        ArrayList<OverlayOptions> overlayOptionsArrayList = new ArrayList<>(urcarStations.size());
        for (StationEntity station: urcarStations) {
            // The "station" entry must hold the StationEntity itself, since updateStationMarker
            // casts it back from this key.
            Bundle bundle = new Bundle();
            bundle.putString("stationId", station.id);
            bundle.putSerializable("station", station);
            View dynamicView = LayoutInflater.from(context).inflate(R.layout.view_marker, null);
            ImageView iv_site = (ImageView) dynamicView.findViewById(R.id.iv_marker);
            // Availability is read from plusRentalNum in plus mode and from canRentalNum
            // otherwise, and only a count of zero counts as unavailable. The second flag is true
            // only when retCarType equals 1001.
            iv_site.setImageResource(UrcarUtil.getRightMarker(isPlus?station.plusRentalNum != 0:station.canRentalNum != 0, station.retCarType == 1001, isPlus));
            overlayOptionsArrayList.add((new MarkerOptions())
                    .extraInfo(bundle)
                    .position(new LatLng(station.latitude,station.longtitude))
                    .icon(BitmapDescriptorFactory.fromView(dynamicView)));
        }
        // Clearing waits until every icon is built, so the old markers stay visible until the new
        // set is ready. It also removes any polygon or pin drawn earlier.
        baiduMap.clear();
        baiduMap.addOverlays(overlayOptionsArrayList);
    }

    /**
     * 添加还车站点overly
     */
    public static void addReturnStationMarkers(BaiduMap baiduMap, Context context, ArrayList<StationEntity> returnStations, boolean isPlus) {
        ArrayList<OverlayOptions> overlayOptionsArrayList = new ArrayList<>(returnStations.size());
        for (StationEntity station: returnStations) {
            Bundle bundle = new Bundle();
            bundle.putString("stationId", station.id);
            bundle.putSerializable("station", station);
            View dynamicView = LayoutInflater.from(context).inflate(R.layout.view_marker, null);
            ImageView iv_site = (ImageView) dynamicView.findViewById(R.id.iv_marker);
            // Return-station icons ignore rental counts and depend only on plus mode.
            iv_site.setImageResource(isPlus?R.drawable.ic_marker_plus_diff:R.drawable.ic_marker_best_diff);
            overlayOptionsArrayList.add((new MarkerOptions())
                    .extraInfo(bundle)
                    .position(new LatLng(station.latitude,station.longtitude))
                    .icon(BitmapDescriptorFactory.fromView(dynamicView)));
        }
        // As in addStationMarkers, the whole map is cleared before the new set goes on.
        baiduMap.clear();
        baiduMap.addOverlays(overlayOptionsArrayList);
    }

    /**
     * 添加站点Marker
     */
    public static void addStationMarker(BaiduMap baiduMap, Context context, StationEntity station) {
        // Adds one marker without clearing the map. Unlike the bulk method it always uses the
        // non-plus count and mode, so a station with canRentalNum 0 shows as unavailable even if
        // plusRentalNum is positive.
        Bundle bundle = new Bundle();
        bundle.putString("stationId", station.id);
        bundle.putSerializable("station", station);
        View dynamicView = LayoutInflater.from(context).inflate(R.layout.view_marker, null);
        ImageView iv_site = (ImageView) dynamicView.findViewById(R.id.iv_marker);
        iv_site.setImageResource(UrcarUtil.getRightMarker(station.canRentalNum != 0, station.retCarType == 1001, false));
        baiduMap.addOverlay((new MarkerOptions())
                .extraInfo(bundle)
                .position(new LatLng(station.latitude,station.longtitude))
                .icon(BitmapDescriptorFactory.fromView(dynamicView)));
    }

    /**
     * 添加搜索点Marker
     */
    public static void addSearchResultMarker(BaiduMap baiduMap, Context context, LatLng searchResultGeo, boolean isCar, InfoWindow.OnInfoWindowClickListener listener) {
        // A null position draws nothing, neither the pin nor the label.
        if(searchResultGeo != null){
            View searchView = LayoutInflater.from(context).inflate(R.layout.view_marker_pin, null);
            ImageView markerImageView = (ImageView) searchView.findViewById(R.id.iv_marker);
            markerImageView.setImageResource(R.drawable.ic_marker_pin);
            baiduMap.addOverlay(new MarkerOptions().position(searchResultGeo).icon(BitmapDescriptorFactory.fromView(searchView)));
            TextView textView = new TextView(context);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(layoutParams);
            textView.setBackgroundResource(isCar?R.drawable.ic_markerpop_nav:R.drawable.ic_markerpop_white);
            textView.setText(isCar?"车在这里":"我在这里");
            textView.setTextSize(13f);
            textView.setTextColor(context.getResources().getColor(R.color.color_333333));
            // The car label gets left and top padding and start gravity to fit the nav-style
            // background, while the other label is centred with no padding.
            textView.setPadding(isCar?12:0,isCar?17:0,0,0);
            textView.setGravity(isCar?Gravity.START:Gravity.CENTER);
            InfoWindow mInfoWindow;
            // With a listener, the label is passed as a bitmap, the InfoWindow form that takes a
            // click listener; without one, the live TextView is shown. Both forms use the same y
            // offset of -95 from the point.
            if (listener != null) {
                mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(textView), searchResultGeo, -95, listener);
            } else {
                mInfoWindow = new InfoWindow(textView, searchResultGeo, -95);
            }
            baiduMap.showInfoWindow(mInfoWindow);
        }
    }

    /**
     * 添加起点终点Marker
     */
    public static void addStartEndMarker(BaiduMap baiduMap, Context context, LatLng start, LatLng end) {
        // One inflated view serves both markers. fromView captures the view's current image when
        // it is called, so switching to the end icon after the first addOverlay does not change
        // the start marker.
        View dynamicView = LayoutInflater.from(context).inflate(R.layout.view_marker_pin, null);
        ImageView iv_site = (ImageView) dynamicView.findViewById(R.id.iv_marker);
        iv_site.setImageResource(R.drawable.ic_marker_start);
        baiduMap.addOverlay(new MarkerOptions().position(start).icon(BitmapDescriptorFactory.fromView(dynamicView)));
        iv_site.setImageResource(R.drawable.ic_marker_end);
        baiduMap.addOverlay(new MarkerOptions().position(end).icon(BitmapDescriptorFactory.fromView(dynamicView)));
    }

    /**
     * Draws an icon chosen directly from the caller's flags, with no bundle, for points that are
     * not backed by a StationEntity.
     */
    public static void addStationMarker(BaiduMap baiduMap, Context context, LatLng latlng, boolean canRent, boolean diff, boolean isPlus) {
        View dynamicView = LayoutInflater.from(context).inflate(R.layout.view_marker, null);
        ImageView iv_site = (ImageView) dynamicView.findViewById(R.id.iv_marker);
        iv_site.setImageResource(UrcarUtil.getRightMarker(canRent, diff, isPlus));
        baiduMap.addOverlay(new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromView(dynamicView)));
    }

    /**
     * 绘制当前点的Maker
     */
    public static void addStationMarker(BaiduMap baiduMap, Context context, LatLng latlng) {
        // Fixed icon and no extra-info bundle, so updateStationMarker cannot redraw this marker.
        View dynamicView = LayoutInflater.from(context).inflate(R.layout.view_marker, null);
        ImageView iv_site = (ImageView) dynamicView.findViewById(R.id.iv_marker);
        iv_site.setImageResource(R.drawable.ic_marker_best_same);
        baiduMap.addOverlay((new MarkerOptions()).position(latlng).icon(BitmapDescriptorFactory.fromView(dynamicView)));
    }

    /**
     * @param baiduMap  定义的地图操作者对象
     * @param context   上下文
     * @param marker    需要更换图标的transMarker
     * @param isPlus    是否优车+
     * @Desc 更新模拟执行的marker的Marker, 使其马上更新
     */
    public static void updateStationMarker(BaiduMap baiduMap, Context context, Marker marker, boolean isPlus) {
        // Only markers created with a "station" entry are redrawn, and a missing entry leaves the
        // map unchanged. The marker must carry an extra-info bundle, because getExtraInfo is
        // dereferenced directly.
        StationEntity stationEntity = (StationEntity) marker.getExtraInfo().getSerializable("station");
        if (stationEntity != null) {
            View dynamicView = LayoutInflater.from(context).inflate(R.layout.view_marker, null);
            ImageView iv_site = (ImageView) dynamicView.findViewById(R.id.iv_marker);
            // Same icon rule as addStationMarkers, so the redrawn icon matches what the bulk
            // method would draw for the same mode and counts.
            iv_site.setImageResource(UrcarUtil.getRightMarker(isPlus?stationEntity.plusRentalNum != 0:stationEntity.canRentalNum != 0, stationEntity.retCarType == 1001, isPlus));
            // A new marker is added at the station's stored coordinates, reusing the passed
            // marker's bundle. The passed marker itself is not removed here.
            baiduMap.addOverlay(new MarkerOptions()
                    .extraInfo(marker.getExtraInfo())
                    .position(new LatLng(stationEntity.latitude,stationEntity.longtitude))
                    .icon(BitmapDescriptorFactory
                            .fromView(dynamicView)));
        }
    }

    /**
     * 绘制服务区域
     */
    public static Overlay drawStationArea(BaiduMap baiduMap, List<LocationEntity> boundaryList) {
        // Returns null when the list is null or empty, so callers must check before using the
        // result. Otherwise the returned Overlay is the handle for removing the polygon later.
        Overlay overlay = null;
        if(boundaryList != null && !boundaryList.isEmpty()) {
            //节点列表
            ArrayList<LatLng> pointList = new ArrayList<>();
            // Vertices keep list order, and that order defines the polygon's edges.
            for(LocationEntity locationEntity: boundaryList){  //转成LatLng对象
                LatLng point = new LatLng(locationEntity.latitude,locationEntity.longitude);
                pointList.add(point);
            }
            //构建用户绘制多边形的Options对象
            OverlayOptions polygonOption =new PolygonOptions()
                    .points(pointList)  //设置多边形的边界顶点
                    .stroke(new Stroke(2,Color.parseColor("#50FF4C00")))  //设置多边形边框属性
                    .fillColor(Color.parseColor("#20FF4C00"));  //设置多边形的填充色
            //在地图上添加多边形Option,用于显示
            overlay = baiduMap.addOverlay(polygonOption);
        }
        return overlay;
    }

    /**
     * 绘制服务区域
     */
    public static Overlay drawStationArea(BaiduMap baiduMap, ArrayList<LatLng> boundaryList) {
        // Same styling as the LocationEntity variant, but the points are used as given without
        // conversion. Keep the stroke and fill values of both variants in step.
        Overlay overlay = null;
        if(boundaryList != null && !boundaryList.isEmpty()) {
            //构建用户绘制多边形的Options对象
            OverlayOptions polygonOption =new PolygonOptions()
                    .points(boundaryList)  //设置多边形的边界顶点
                    .stroke(new Stroke(2,Color.parseColor("#50FF4C00")))  //设置多边形边框属性
                    .fillColor(Color.parseColor("#20FF4C00"));  //设置多边形的填充色
            //在地图上添加多边形Option,用于显示
            overlay = baiduMap.addOverlay(polygonOption);
        }
        return overlay;
    }


    /**
     * 自定义地图样式
     */
    public static void setMapStyle(Context context) {
        // The asset is copied into app-private storage only when the file is absent, so later
        // calls skip the copy.
        File f = new File(context.getFilesDir(), "custom_config.json");
        if (!f.exists()) {
            try {
                InputStream is = context.getAssets().open("custom_config");
                FileOutputStream fos = new FileOutputStream(f);
                byte[] buffer = new byte[1024];
                int len = 0;
                // Copies in 1024-byte chunks until read returns -1 at end of stream.
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
                fos.flush();
                is.close();
                fos.close();
            } catch (Exception e) {
            }
        }
        // Checked again because a failed copy leaves no file, and the default style then stays. A
        // file left by an earlier call is applied without copying.
        if (f.exists()) {
            // 请在调用地图的接口之前制定自定义文件
            MapView.setCustomMapStylePath(f.getAbsolutePath());
        }
    }

    /**
     * 根据距离设置不同缩放级别
     */
    public static void setMyMapLevel(BaiduMap baiduMap, LatLng latLngOne, LatLng latLngTwo) {
        // Thresholds are in metres, largest first. The loop stops at the first entry smaller than
        // the distance, and the zoom level is that index plus 5. For example, 3000 m stops at 2000
        // (index 10), giving level 15; 0 m passes every entry, ending at 17 and level 22; anything
        // over 2000000 m gives level 5.
        int[] juli = { 2000000, 1000000, 500000, 200000, 100000, 50000, 25000, 20000, 10000, 5000, 2000, 1000, 500, 100, 50, 20, 0 };
        int zoom;
        // Straight-line distance, truncated to whole metres.
        int distance = (int) DistanceUtil.getDistance(latLngOne, latLngTwo);
        for (zoom = 0; zoom < juli.length; zoom++) {
            if (juli[zoom] < distance) {
                break;
            }
        }
        // Only the zoom is given to this builder, and setMapCenter sets the target separately.
        MapStatus mMapStatus = new MapStatus.Builder().zoom(zoom + 5).build();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
    }


    /** 设置地图中心点 */
    public static void setMapCenter(BaiduMap baiduMap, LatLng latLng) {
        // Only the target is given to this builder, the counterpart of the zoom-only status in
        // setMyMapLevel.
        MapStatus mMapStatus = new MapStatus.Builder().target(latLng).build();
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mMapStatus));
    }
}
