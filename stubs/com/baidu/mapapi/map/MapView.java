// Stand-in for the Baidu map SDK class MapView: a plain ViewGroup (usable from XML) showing one
// BaiduMap. Its children are, as in the SDK, 0: the map surface (draws the map and takes touches),
// 1: the logo, 2: the zoom controls, 3: the scale; an info window's view is added after them.
// Touch it with dispatchTouchEvent in view coordinates: a tap on a marker icon (e.g. exactly at
// getMap().getProjection().toScreenLocation(marker.getPosition())) calls OnMarkerClickListener,
// a tap elsewhere OnMapClickListener.onMapClick, a drag pans the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MapView extends ViewGroup {

    private static String customMapStylePath;

    private final MapViewSupport support;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        support = new MapViewSupport(this);
    }

    /** Style file for all maps made afterwards; the stand-in keeps the path only. */
    public static void setCustomMapStylePath(String path) {
        customMapStylePath = path;
    }

    public BaiduMap getMap() {
        return support.map;
    }

    public void showScaleControl(boolean show) {
        support.scaleControl.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showZoomControls(boolean show) {
        support.zoomControls.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Redraws the map (the stand-in draws only on demand, so a pause needs no work). */
    public void onResume() {
        support.surface.invalidate();
    }

    public void onPause() {
    }

    /** Takes the info window off and stops the map's pending callbacks. */
    public void onDestroy() {
        support.onDestroy();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        support.measure(width, height);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        support.layout(r - l, b - t);
    }
}
