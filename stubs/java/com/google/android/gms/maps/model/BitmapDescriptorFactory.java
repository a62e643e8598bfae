package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stands in for the map library's BitmapDescriptorFactory. The descriptor keeps its own copy of
 * the pixels, so the caller may recycle its bitmap once the marker or overlay is added.
 */
public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image.copy(Bitmap.Config.ARGB_8888, false));
    }
}
