/*
 * Stand-in for Google Play services' location API, which needs the Google Play services app that no
 * host here has. It holds only the members the app calls and answers from the platform's
 * android.location.LocationManager.
 */
package com.google.android.gms.location;

/**
 * The answer of a passed settings check.
 */
public final class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
