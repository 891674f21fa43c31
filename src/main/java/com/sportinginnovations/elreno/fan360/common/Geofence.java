/*
 * A circular area given by centre latitude, longitude and a radius, all nullable boxed Doubles.
 */
package com.sportinginnovations.elreno.fan360.common;

public class Geofence extends Fan360Model {
    public Double latitude;
    public Double longitude;
    public Double radiusMeters;
}
