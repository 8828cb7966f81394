// Stand-in for the Baidu map SDK class MapPoi: a point of interest of the base map. The stand-in
// map draws no base map, so it has no POIs and never reports one (onMapPoiClick is never called).
package com.baidu.mapapi.map;

public final class MapPoi {

    private MapPoi() {
    }
}
