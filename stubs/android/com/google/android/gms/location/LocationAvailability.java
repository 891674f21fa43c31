/*
 * Stand-in for Google Play services' location API, which needs the Google Play services app that no
 * host here has. It holds only the members the app calls and answers from the platform's
 * android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.location.LocationManager;

/**
 * Location is available while the GPS or the network provider is enabled.
 */
public final class LocationAvailability {

    private final boolean mAvailable;

    private LocationAvailability(boolean available) {
        mAvailable = available;
    }

    static LocationAvailability of(LocationManager locationManager) {
        return new LocationAvailability(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public boolean isLocationAvailable() {
        return mAvailable;
    }
}
