// Stand-in for the Baidu map SDK class Marker: an icon on the map at a position. Its icon is drawn
// with the bottom centre at the position's screen point; a tap inside the icon (edges and the
// anchor point itself included) goes to BaiduMap's OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private final LatLng position;
    private final BitmapDescriptor icon;
    private final boolean draggable;
    private String title;

    Marker(LatLng position, BitmapDescriptor icon, boolean draggable) {
        this.position = position;
        this.icon = icon;
        this.draggable = draggable;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private Bitmap bitmap() {
        return icon == null ? null : icon.getBitmap();
    }

    @Override
    int layer() {
        return 1;
    }

    @Override
    void draw(Canvas canvas, BaiduMap map) {
        Bitmap bitmap = bitmap();
        if (bitmap == null) {
            return;
        }
        PointF p = map.project(position);
        canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() / 2f, p.y - bitmap.getHeight(),
                new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
    }

    /** True when the screen point (x, y) lies on the icon. */
    boolean hit(BaiduMap map, float x, float y) {
        PointF p = map.project(position);
        Bitmap bitmap = bitmap();
        float w = bitmap == null ? 0 : bitmap.getWidth();
        float h = bitmap == null ? 0 : bitmap.getHeight();
        return x >= p.x - w / 2f && x <= p.x + w / 2f && y >= p.y - h && y <= p.y;
    }
}
