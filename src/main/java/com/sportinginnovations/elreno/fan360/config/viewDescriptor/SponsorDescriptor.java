package com.sportinginnovations.elreno.fan360.config.viewDescriptor;

import com.sportinginnovations.elreno.fan360.common.Fan360Model;

import java.util.Map;

/**
 * The sponsor of a row: its logo, text and the analytics metadata of its asset.
 */
public class SponsorDescriptor extends Fan360Model {
    public String imageUrl;
    public String text;
    public Map<String, String> metadata;
    public ViewType parentViewType;
}
