package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/**
 * Stands in for the places library's Place: a place chosen from the place server's suggestions.
 */
public class Place {

    private final CharSequence name;
    private final LatLng latLng;

    public Place(CharSequence name, LatLng latLng) {
        this.name = name;
        this.latLng = latLng;
    }

    public CharSequence getName() {
        return name;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
