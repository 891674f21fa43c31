/*
 * Valid when the base row checks pass and the video list is non-null and non-empty; the individual
 * videos are not checked.
 */
package com.sportinginnovations.elreno.fan360.config.viewDescriptor;

import java.util.List;

public class VideoScrollerDescriptor extends ViewDescriptor {
    public List<VideoDescriptor> videos;

    @Override
    public boolean hasValidData() {
        return super.hasValidData() && videos != null && !videos.isEmpty();
    }
}
