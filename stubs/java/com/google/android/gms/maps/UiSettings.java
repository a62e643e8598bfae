package com.google.android.gms.maps;

/**
 * Stands in for the map library's UiSettings: which controls the map shows. The plain map draws
 * no controls, so there is nothing to keep.
 */
public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
