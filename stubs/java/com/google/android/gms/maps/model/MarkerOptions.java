package com.google.android.gms.maps.model;

/**
 * Stands in for the map library's MarkerOptions: where a new marker goes and whether it may be
 * dragged.
 */
public class MarkerOptions {

    LatLng position;
    boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
