// Stand-in for the Baidu map SDK class Stroke: width (pixels) and ARGB colour of a polygon's edge.
package com.baidu.mapapi.map;

public final class Stroke {

    final int strokeWidth;
    final int color;

    public Stroke(int strokeWidth, int color) {
        this.strokeWidth = strokeWidth;
        this.color = color;
    }
}
