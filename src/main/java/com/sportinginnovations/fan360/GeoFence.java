package com.sportinginnovations.fan360;

/**
 * A geofence as an older API sends it: coordinates as strings, radius in meters.
 */
public class GeoFence {
    public String latitude;
    public String longitude;
    public Double radius;
}
