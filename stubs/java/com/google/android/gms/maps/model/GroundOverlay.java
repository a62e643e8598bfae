package com.google.android.gms.maps.model;

/**
 * Stands in for the map library's GroundOverlay: an image laid over bounds on the map, with a
 * transparency from 0 (opaque) to 1 (invisible).
 */
public class GroundOverlay {

    private final MapHost host;
    private final BitmapDescriptor image;
    private final LatLngBounds bounds;
    private float transparency;

    public GroundOverlay(MapHost host, GroundOverlayOptions options) {
        this.host = host;
        image = options.image;
        bounds = options.bounds;
        transparency = options.transparency;
    }

    public BitmapDescriptor getImage() {
        return image;
    }

    public LatLngBounds getBounds() {
        return bounds;
    }

    public float getTransparency() {
        return transparency;
    }

    public void setTransparency(float transparency) {
        this.transparency = transparency;
        host.redraw();
    }

    public void remove() {
        host.remove(this);
    }
}
