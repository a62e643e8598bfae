package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/**
 * Stands in for the location library's LocationResult: the fixes delivered together, oldest first.
 */
public class LocationResult {

    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    /** The newest fix. */
    public Location getLastLocation() {
        return locations.get(locations.size() - 1);
    }
}
