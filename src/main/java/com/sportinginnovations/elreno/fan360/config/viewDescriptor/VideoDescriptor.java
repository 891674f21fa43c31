package com.sportinginnovations.elreno.fan360.config.viewDescriptor;

/**
 * One video of a video scroller: its thumbnail and title; a tap follows its navigation.
 */
public class VideoDescriptor extends NavigableDescriptor {
    public String imageUrl;
    public String title;
}
