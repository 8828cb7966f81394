// Stand-in for the Baidu map SDK class BitmapDescriptor: the image of a marker, an info window or
// the location dot, kept as an android.graphics.Bitmap (made by BitmapDescriptorFactory).
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The image; the stand-in map draws it and takes its size as the tap area of a marker. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
