package com.sportinginnovations.elreno.fan360.config.viewDescriptor;

import com.sportinginnovations.elreno.fan360.common.Asset;
import com.sportinginnovations.elreno.fan360.common.Fan360Model;
import com.sportinginnovations.elreno.fan360.common.LocalizedString;

/**
 * One entry of a soccer box score (a goal, a card): the game clock, the player and the team logo.
 */
public class SoccerBoxScoreListDescriptor extends Fan360Model {
    public String clock;
    public LocalizedString name;
    public Asset logo;
}
