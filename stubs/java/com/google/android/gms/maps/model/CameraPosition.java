package com.google.android.gms.maps.model;

/**
 * Stands in for the map library's CameraPosition: the point at the centre of the map and the zoom
 * level.
 */
public class CameraPosition {

    public final LatLng target;
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
