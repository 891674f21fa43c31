package com.sportinginnovations.elreno.fan360.common;

/**
 * An image asset: where it is found.
 */
public class Asset extends Fan360Model {
    public String externalLink;
}
