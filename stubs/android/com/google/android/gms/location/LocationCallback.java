/*
 * Stand-in for Google Play services' location API, which needs the Google Play services app that no
 * host here has. It holds only the members the app calls and answers from the platform's
 * android.location.LocationManager.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
