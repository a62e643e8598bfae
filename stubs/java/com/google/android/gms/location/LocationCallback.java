package com.google.android.gms.location;

/**
 * Stands in for the location library's LocationCallback: receives the fixes asked for with
 * FusedLocationProviderClient.requestLocationUpdates.
 */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
