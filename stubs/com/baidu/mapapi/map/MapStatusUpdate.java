// Stand-in for the Baidu map SDK class MapStatusUpdate: a change of the map's camera (new target,
// new zoom, or a rectangle to fit into a size in pixels), applied by BaiduMap.setMapStatus /
// animateMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    /** New centre, or null to keep the current one. */
    final LatLng target;
    /** New zoom level, or NaN to keep the current one. */
    final float zoom;
    /** Rectangle to fit, or null. */
    final LatLngBounds bounds;
    /** Size in pixels to fit the rectangle into; 0 means the view's size. */
    final int width;
    final int height;

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds, int width, int height) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
    }
}
