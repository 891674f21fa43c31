/*
 * Stand-in for Google Play services' location API, which needs the Google Play services app that no
 * host here has. It holds only the members the app calls and answers from the platform's
 * android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/**
 * A batch of fixes, oldest first.
 */
public final class LocationResult {

    private final List<Location> mLocations;

    private LocationResult(List<Location> locations) {
        mLocations = locations;
    }

    public static LocationResult create(List<Location> locations) {
        return new LocationResult(locations);
    }

    /**
     * @return the newest fix, or null for an empty batch
     */
    public Location getLastLocation() {
        return mLocations.isEmpty() ? null : mLocations.get(mLocations.size() - 1);
    }
}
