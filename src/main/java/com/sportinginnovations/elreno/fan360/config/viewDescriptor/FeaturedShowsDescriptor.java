/*
 * A featured shows row, valid only when the base row checks pass and its list holds at least one
 * show with both an image URL and a name.
 */
package com.sportinginnovations.elreno.fan360.config.viewDescriptor;

import com.sportinginnovations.elreno.fan360.config.ShowDescriptor;

import java.util.List;

public class FeaturedShowsDescriptor extends ViewDescriptor {
    public List<ShowDescriptor> shows;

    @Override
    public boolean hasValidData() {
        if (!super.hasValidData() || shows == null) {
            return false;
        }
        for (ShowDescriptor show : shows) {
            if (show != null && show.hasValidData()) {
                return true;
            }
        }
        return false;
    }
}
