// Stand-in for the Baidu map SDK class Overlay: something added to a BaiduMap (marker, polygon,
// polyline) with its z-index and extra-info Bundle; remove() takes it off the map.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.os.Bundle;

public abstract class Overlay {

    /** The map it is on; null once removed. */
    BaiduMap map;
    int zIndex;
    Bundle extraInfo;
    /** Order of adding, to keep later overlays on top of earlier ones with the same z-index. */
    long order;

    Overlay() {
    }

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
        }
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        if (map != null) {
            map.onOverlaysChanged();
        }
    }

    /** Draw rank: areas and lines (0) lie under markers (1). */
    abstract int layer();

    /** Draws the overlay with the map's current projection. */
    abstract void draw(Canvas canvas, BaiduMap map);
}
