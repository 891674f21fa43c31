package com.sportinginnovations.elreno.fan360.common;

/**
 * A place; its radius is in the unit that MeasurementsUtil.convertToMeters reads (miles).
 */
public class Location extends Fan360Model {
    public Double latitude;
    public Double longitude;
    public Double radius;
}
