package com.sportinginnovations.elreno.fan360.config.viewDescriptor;

/**
 * A button of a card: a navigation with a name.
 */
public class ButtonDescriptor extends NavigableDescriptor {
}
