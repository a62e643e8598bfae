package com.google.android.gms.maps;

/**
 * Stands in for the map library's OnMapReadyCallback: told once the map can be used.
 */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
