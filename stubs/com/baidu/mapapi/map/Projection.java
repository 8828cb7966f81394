// Stand-in for the Baidu map SDK class Projection: converts between map points and pixel points
// of the MapView (origin at its top-left corner) for the map's current centre and zoom. The scale
// is Web-Mercator-like and linear around the centre: one pixel is 360 / (256 * 2^zoom) degrees of
// longitude and that times cos(centre latitude) degrees of latitude, i.e.
// 156543.03392 * cos(lat) / 2^zoom metres. The centre is drawn at the middle of the view (less the
// view padding).
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

    private final BaiduMap map;

    Projection(BaiduMap map) {
        this.map = map;
    }

    public LatLng fromScreenLocation(Point point) {
        return map.unproject(point.x, point.y);
    }

    public Point toScreenLocation(LatLng latLng) {
        PointF p = map.project(latLng);
        return new Point(Math.round(p.x), Math.round(p.y));
    }
}
