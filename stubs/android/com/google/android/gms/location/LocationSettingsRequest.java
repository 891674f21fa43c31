/*
 * Stand-in for Google Play services' location API, which needs the Google Play services app that no
 * host here has. It holds only the members the app calls and answers from the platform's
 * android.location.LocationManager.
 */
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

/**
 * The location requests whose settings are checked.
 */
public final class LocationSettingsRequest {

    private final List<LocationRequest> mLocationRequests;

    private LocationSettingsRequest(List<LocationRequest> locationRequests) {
        mLocationRequests = locationRequests;
    }

    public static final class Builder {
        private final List<LocationRequest> mLocationRequests = new ArrayList<>();

        public Builder addLocationRequest(LocationRequest request) {
            mLocationRequests.add(request);
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest(new ArrayList<>(mLocationRequests));
        }
    }
}
