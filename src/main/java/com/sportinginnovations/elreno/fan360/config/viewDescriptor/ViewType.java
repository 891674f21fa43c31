package com.sportinginnovations.elreno.fan360.config.viewDescriptor;

/**
 * The kind of a described view; each is read from JSON into its own descriptor class.
 */
public enum ViewType {
    DATA_ROW(ViewDescriptor.class),
    BANNER_COMM_ROW(ViewDescriptor.class),
    INFO_COMM_ROW(ViewDescriptor.class),
    POLL_COMM_ROW(ViewDescriptor.class),
    SURVEY_COMM_ROW(ViewDescriptor.class),
    IMAGE_WIDGET(ViewDescriptor.class),
    ACTIONABLE_SCOREBOARD(ActionableEventListDescriptor.class),
    FEATURED_SHOWS(FeaturedShowsDescriptor.class),
    VIDEO_SCROLLER(VideoScrollerDescriptor.class);

    public final Class<? extends ViewDescriptor> descriptorClass;

    ViewType(Class<? extends ViewDescriptor> descriptorClass) {
        this.descriptorClass = descriptorClass;
    }
}
