/*
 * The three kinds of screen prompt, held in ScreenPromptDescriptor.type.
 */
package com.sportinginnovations.elreno.fan360.config.screen;

public enum ScreenType {
    LIST,
    GRID,
    INFO
}
