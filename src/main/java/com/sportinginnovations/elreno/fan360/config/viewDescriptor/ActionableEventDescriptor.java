package com.sportinginnovations.elreno.fan360.config.viewDescriptor;

import android.text.TextUtils;

import com.sportinginnovations.elreno.fan360.common.Asset;
import com.sportinginnovations.elreno.fan360.common.DateTimeWrapper;
import com.sportinginnovations.elreno.fan360.common.LocalizedString;

import elreno.util.ViewDescriptorUtils;

/**
 * An event of the actionable scoreboard; tapping the card follows its own navigation.
 */
public class ActionableEventDescriptor extends NavigableDescriptor {
    public String sportType;
    public String location;
    public ButtonDescriptor firstButton;
    public ButtonDescriptor secondButton;
    public VersusMetadata versus;
    public boolean live;
    public String period;
    public String clock;
    public DateTimeWrapper time;
    public DateTimeWrapper date;
    public LocalizedString title;
    public Asset image;

    /**
     * An event needs its sport type and at least one valid button to show.
     */
    public boolean hasValidData() {
        return !TextUtils.isEmpty(sportType)
                && (ViewDescriptorUtils.isValidButton(firstButton) || ViewDescriptorUtils.isValidButton(secondButton));
    }
}
