// Stand-in for the Baidu map SDK class OverlayOptions: the description of an overlay
// (MarkerOptions, PolygonOptions, PolylineOptions) from which BaiduMap.addOverlay makes it.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    OverlayOptions() {
    }

    /** Makes the overlay these options describe. */
    abstract Overlay createOverlay();
}
