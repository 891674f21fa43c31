package com.sportinginnovations.elreno.fan360.config.viewDescriptor;

import android.text.TextUtils;

import com.sportinginnovations.elreno.fan360.common.Fan360Model;

/**
 * One row of a page: its id, type, optional header (title and see-all link) and sponsor.
 */
public class ViewDescriptor extends Fan360Model {
    public String id;
    public ViewType type;
    public String title;
    public NavigableDescriptor link;
    public SponsorDescriptor sponsor;

    public boolean hasValidData() {
        return type != null && !TextUtils.isEmpty(id);
    }

    public boolean hasContentChanged(ViewDescriptor other) {
        return !equals(other);
    }
}
