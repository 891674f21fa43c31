package com.sportinginnovations.elreno.fan360.config.viewDescriptor;

import com.sportinginnovations.elreno.fan360.common.Fan360Model;
import com.sportinginnovations.elreno.fan360.common.LocalizedString;

import java.util.List;

/**
 * Where a tap leads: the navigation's type and value, its name and analytics.
 */
public class NavigableDescriptor extends Fan360Model {
    public NavigationType navigationType;
    public String navigationValue;
    public LocalizedString name;
    public GoogleAnalyticsDescriptor ga;
    public List<DescriptorMetadata> metadata;

    /**
     * @return the first metadata of the type, or null
     */
    public DescriptorMetadata getMetadataforType(DescriptorMetadataType type) {
        if (metadata != null) {
            for (DescriptorMetadata item : metadata) {
                if (item != null && item.type == type) {
                    return item;
                }
            }
        }
        return null;
    }
}
