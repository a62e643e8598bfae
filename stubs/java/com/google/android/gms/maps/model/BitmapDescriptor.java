package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stands in for the map library's BitmapDescriptor: the image a marker or ground overlay is drawn
 * with.
 */
public class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
