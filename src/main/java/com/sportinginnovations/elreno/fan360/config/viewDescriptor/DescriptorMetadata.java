/*
 * A typed string attached to a navigation, looked up by its type through
 * NavigableDescriptor.getMetadataforType.
 */
package com.sportinginnovations.elreno.fan360.config.viewDescriptor;

import com.sportinginnovations.elreno.fan360.common.Fan360Model;

public class DescriptorMetadata extends Fan360Model {
    public DescriptorMetadataType type;
    public String value;
}
