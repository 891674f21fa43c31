package com.sportinginnovations.elreno.fan360.config.viewDescriptor;

import android.text.TextUtils;

import com.sportinginnovations.elreno.fan360.common.Fan360Model;

/**
 * The analytics event sent when a navigation is followed.
 */
public class GoogleAnalyticsDescriptor extends Fan360Model {
    public String action;
    public String category;
    public String label;

    public boolean hasValidData() {
        return !TextUtils.isEmpty(action) && !TextUtils.isEmpty(category);
    }
}
