/*
 * Holds a page's rows as a list of ViewDescriptor plus a separate hero row; subclasses such as
 * FeaturedShowsDescriptor can sit in the list.
 */
package com.sportinginnovations.elreno.fan360.config;

import com.sportinginnovations.elreno.fan360.common.Fan360Model;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.ViewDescriptor;

import java.util.List;

/**
 * A page of described views.
 */
public class ViewDescriptorConfig extends Fan360Model {
    public List<ViewDescriptor> viewDescriptors;
    public ViewDescriptor heroDescriptor;
}
