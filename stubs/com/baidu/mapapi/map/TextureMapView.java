// Stand-in for the Baidu map SDK class TextureMapView: the same map view as the stand-in MapView
// (a plain ViewGroup showing one BaiduMap, children 0: map surface, 1: logo, 2: zoom controls,
// 3: scale), for maps inside dialogs and scrolling screens.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TextureMapView extends ViewGroup {

    private final MapViewSupport support;

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextureMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        support = new MapViewSupport(this);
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
