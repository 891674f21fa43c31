/*
 * The kinds of navigation a NavigableDescriptor names alongside its navigationValue.
 */
package com.sportinginnovations.elreno.fan360.config.viewDescriptor;

public enum NavigationType {
    INTERNAL_URL,
    EXTERNAL_URL,
    EMAIL_URL,
    PHONE_URL,
    SMS_URL,
    EXTERNAL_DEEP_LINK,
    PLAY_EPISODE
}
