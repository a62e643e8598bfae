package com.google.android.gms.maps.model;

/**
 * Stands in for the map library's GroundOverlayOptions: the image of a new ground overlay, the
 * bounds it is stretched over and its transparency (0 opaque, 1 invisible).
 */
public class GroundOverlayOptions {

    BitmapDescriptor image;
    LatLngBounds bounds;
    float transparency;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }

    public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
        this.bounds = bounds;
        return this;
    }

    public GroundOverlayOptions transparency(float transparency) {
        this.transparency = transparency;
        return this;
    }
}
