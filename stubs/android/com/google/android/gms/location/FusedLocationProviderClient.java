/*
 * Stand-in for Google Play services' location API, which needs the Google Play services app that no
 * host here has. It holds only the members the app calls and answers from the platform's
 * android.location.LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * The last location is the newest last known fix of the enabled providers. Updates come from the
 * GPS and network providers, whatever the request's priority.
 */
public class FusedLocationProviderClient {

    // The platform listener of each registered callback, shared by every client like the real
    // service, so a callback registered twice is registered once and one removal stops it.
    private static final Map<LocationCallback, LocationListener> sListeners = new HashMap<>();

    private final LocationManager mLocationManager;

    FusedLocationProviderClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Succeeds with null when no enabled provider has a fix.
     */
    public Task<Location> getLastLocation() {
        Location newest = null;
        for (String provider : mLocationManager.getProviders(true)) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return Tasks.forResult(newest);
    }

    public Task<LocationAvailability> getLocationAvailability() {
        return Tasks.forResult(LocationAvailability.of(mLocationManager));
    }

    /**
     * @param looper the looper the callback runs on; null for the main looper
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationListener listener;
        synchronized (sListeners) {
            listener = sListeners.get(callback);
            if (listener == null) {
                listener = new CallbackListener(callback, mLocationManager);
                sListeners.put(callback, listener);
            }
        }
        Looper callbackLooper = looper != null ? looper : Looper.getMainLooper();
        for (String provider : mLocationManager.getAllProviders()) {
            if (LocationManager.GPS_PROVIDER.equals(provider) || LocationManager.NETWORK_PROVIDER.equals(provider)) {
                mLocationManager.requestLocationUpdates(provider, 0, 0, listener, callbackLooper);
            }
        }
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (sListeners) {
            listener = sListeners.remove(callback);
        }
        if (listener != null) {
            mLocationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    private static class CallbackListener implements LocationListener {
        private final LocationCallback mCallback;
        private final LocationManager mLocationManager;

        CallbackListener(LocationCallback callback, LocationManager locationManager) {
            mCallback = callback;
            mLocationManager = locationManager;
        }

        @Override
        public void onLocationChanged(Location location) {
            mCallback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            mCallback.onLocationAvailability(LocationAvailability.of(mLocationManager));
        }

        @Override
        public void onProviderDisabled(String provider) {
            mCallback.onLocationAvailability(LocationAvailability.of(mLocationManager));
        }
    }
}
