/*
 * Pairs a show's image and name with the navigation a tap follows; a featured shows row is
 * accepted once any of its shows passes hasValidData.
 */
package com.sportinginnovations.elreno.fan360.config;

import android.text.TextUtils;

import com.sportinginnovations.elreno.fan360.common.Fan360Model;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.NavigableDescriptor;

/**
 * One show of a featured shows row.
 */
public class ShowDescriptor extends Fan360Model {
    public String imageUrl;
    public String showName;
    public NavigableDescriptor navigableDescriptor;

    /**
     * A null or empty image URL or name fails; the navigation is not checked.
     */
    public boolean hasValidData() {
        return !TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(showName);
    }
}
