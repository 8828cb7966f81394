// Part of the stand-in for the Baidu map SDK: what MapView and TextureMapView share. It builds the
// view's children as the SDK does - 0: the map surface (draws the map, takes the touches),
// 1: the logo, 2: the zoom controls, 3: the scale - so the app's removeViewAt(1)/(2) calls remove
// the logo and the scale; an info window's view is added after them. It measures and lays them out.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Builds the four children, sizes the surface exactly to the host and the rest at most that size,
 * and pins the logo bottom-left, the scale above it, the zoom controls bottom-right and an info
 * window's view at its point. The zoom controls and scale are fixed text labels with no click
 * handling or scale updates, unlike the SDK, whose buttons zoom the map and whose scale bar
 * follows the zoom.
 */
final class MapViewSupport {

    final ViewGroup host;
    final MapSurface surface;
    final BaiduMap map;
    final TextView logo;
    final TextView zoomControls;
    final TextView scaleControl;

    MapViewSupport(ViewGroup host) {
        this.host = host;
        Context context = host.getContext();
        map = new BaiduMap(this);
        surface = new MapSurface(context, map);
        logo = label(context, "地图");
        zoomControls = label(context, "＋  －");
        scaleControl = label(context, "比例尺");
        host.addView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        host.addView(logo);
        host.addView(zoomControls);
        host.addView(scaleControl);
    }

    private static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        view.setTextColor(0xFF555555);
        view.setBackgroundColor(0xCCFFFFFF);
        view.setPadding(6, 2, 6, 2);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    void measure(int width, int height) {
        int atMostW = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int atMostH = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST);
        for (int i = 0; i < host.getChildCount(); i++) {
            View child = host.getChildAt(i);
            if (child == surface) {
                child.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            } else {
                ViewGroup.LayoutParams lp = child.getLayoutParams();
                int lw = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.width;
                int lh = lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height;
                child.measure(ViewGroup.getChildMeasureSpec(atMostW, 0, lw),
                        ViewGroup.getChildMeasureSpec(atMostH, 0, lh));
            }
        }
    }

    void layout(int width, int height) {
        int margin = 8;
        for (int i = 0; i < host.getChildCount(); i++) {
            View child = host.getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (child == surface) {
                child.layout(0, 0, width, height);
            } else if (child == logo) {
                child.layout(margin, height - margin - h, margin + w, height - margin);
            } else if (child == scaleControl) {
                int bottom = height - margin - logo.getMeasuredHeight() - margin;
                child.layout(margin, bottom - h, margin + w, bottom);
            } else if (child == zoomControls) {
                child.layout(width - margin - w, height - margin - h, width - margin, height - margin);
            } else if (!placeInfoWindow(child)) {
                child.layout(0, 0, w, h);
            }
        }
        map.onLaidOut(width, height);
    }

    /** Moves the info window's view (if it is our child) to its point, e.g. after the camera moved. */
    void placeInfoWindow() {
        InfoWindow window = map.infoWindow();
        if (window != null && window.view != null && window.view.getParent() == host) {
            if (!placeInfoWindow(window.view)) {
                host.requestLayout();
            }
        }
    }

    private boolean placeInfoWindow(View child) {
        InfoWindow window = map.infoWindow();
        if (window == null || window.view != child) {
            return false;
        }
        int w = child.getMeasuredWidth();
        int h = child.getMeasuredHeight();
        if (w == 0 && h == 0) {
            return false;
        }
        PointF o = map.infoWindowOrigin(window, w, h);
        int left = Math.round(o.x);
        int top = Math.round(o.y);
        child.layout(left, top, left + w, top + h);
        return true;
    }

    void onDestroy() {
        map.hideInfoWindow();
        map.onDestroy();
    }
}
