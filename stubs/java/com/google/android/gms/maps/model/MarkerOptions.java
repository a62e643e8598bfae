package com.google.android.gms.maps.model;

/**
 * Stands in for the map library's MarkerOptions: where a new marker goes. The map has no drag
 * gesture, so whether a marker may be dragged is not kept.
 */
public class MarkerOptions {

    LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }
}
