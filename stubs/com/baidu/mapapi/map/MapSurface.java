// Part of the stand-in for the Baidu map SDK: the map's drawing surface, child 0 of a MapView /
// TextureMapView filling it. It draws the BaiduMap (light background, areas, lines, markers,
// my-location dot, bitmap info window) and turns touches into map events: a tap (down and up
// without moving more than the touch slop) goes to BaiduMap.tap; a one-finger drag pans the map.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

final class MapSurface extends View {

    private final BaiduMap map;
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean tracking;
    private boolean dragging;
    private LatLng dragStartTarget;

    MapSurface(Context context, BaiduMap map) {
        super(context);
        this.map = map;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                tracking = true;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!tracking) {
                    return false;
                }
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!dragging && Math.hypot(dx, dy) > touchSlop && map.scrollGesturesEnabled()) {
                    dragging = true;
                    dragStartTarget = map.target();
                    map.gestureStart();
                }
                if (dragging) {
                    map.gesturePan(dragStartTarget, dx, dy);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!tracking) {
                    return false;
                }
                tracking = false;
                float upDx = event.getX() - downX;
                float upDy = event.getY() - downY;
                if (!dragging && Math.hypot(upDx, upDy) > touchSlop && map.scrollGesturesEnabled()) {
                    // a drag given as down and up only, with no move in between
                    dragging = true;
                    dragStartTarget = map.target();
                    map.gestureStart();
                }
                if (dragging) {
                    dragging = false;
                    map.gesturePan(dragStartTarget, upDx, upDy);
                    map.gestureFinish();
                } else if (Math.hypot(upDx, upDy) <= touchSlop) {
                    performClick();
                    map.tap(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                if (dragging) {
                    dragging = false;
                    map.gestureFinish();
                }
                return true;
            default:
                return tracking;
        }
    }
}
