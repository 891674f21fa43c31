/*
 * Every field is a nullable String, including score and record, so no numeric parsing happens
 * here.
 */
package com.sportinginnovations.elreno.fan360.config.viewDescriptor;

import com.sportinginnovations.elreno.fan360.common.Fan360Model;

/**
 * One side of a game.
 */
public class VersusTeam extends Fan360Model {
    public String name;
    public String logoUrl;
    public String score;
    public String record;
}
