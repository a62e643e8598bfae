package com.google.android.gms.maps.model;

/**
 * The link from a marker or ground overlay back to the map that shows it (the map library keeps
 * such a link inside; GoogleMap hands one to each marker and overlay it adds).
 */
public interface MapHost {

    /** Draws the map again after a marker or overlay changed. */
    void redraw();

    void showInfoWindow(Marker marker);

    void hideInfoWindow(Marker marker);

    void remove(GroundOverlay overlay);
}
