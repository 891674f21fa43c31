/*
 * The types getMetadataforType matches on, all Android-specific link and package values.
 */
package com.sportinginnovations.elreno.fan360.config.viewDescriptor;

public enum DescriptorMetadataType {
    ANDROID_DEEP_LINK,
    ANDROID_TARGET_PACKAGE,
    ANDROID_STORE_LINK
}
