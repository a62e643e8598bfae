package com.google.android.gms.maps;

/**
 * Stands in for the map library's UiSettings: which controls the map shows.
 */
public class UiSettings {

    private boolean myLocationButtonEnabled = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
