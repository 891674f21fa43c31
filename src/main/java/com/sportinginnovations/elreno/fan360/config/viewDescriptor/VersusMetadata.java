package com.sportinginnovations.elreno.fan360.config.viewDescriptor;

import com.sportinginnovations.elreno.fan360.common.Fan360Model;

/**
 * The two sides of a game with statistics.
 */
public class VersusMetadata extends Fan360Model {
    public VersusTeam home;
    public VersusTeam away;
}
