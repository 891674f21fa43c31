/*
 * A named place whose Location gives its coordinates and a radius.
 */
package com.sportinginnovations.elreno.fan360.venue;

import com.sportinginnovations.elreno.fan360.common.Fan360Model;
import com.sportinginnovations.elreno.fan360.common.Location;

public class Venue extends Fan360Model {
    public String name;
    public Location location;
}
