package com.google.android.gms.location;

import android.app.Activity;

/**
 * Stands in for the location library's LocationServices: the entry to the fused location client.
 */
public class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
