package com.sportinginnovations.elreno.fan360.config.viewDescriptor;

import com.sportinginnovations.elreno.fan360.common.Asset;
import com.sportinginnovations.elreno.fan360.common.Fan360Model;

import java.util.Map;

/**
 * A banner image: URL or asset, where a tap leads and the sponsor metadata it reports.
 */
public class ClickableImageDescriptor extends Fan360Model {
    public String imageUrl;
    public Asset image;
    public NavigableDescriptor link;
    public Map<String, String> sponsorAssetMetadata;
}
