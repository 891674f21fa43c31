package com.sportinginnovations.elreno.fan360.config.screen;

import com.sportinginnovations.elreno.fan360.common.Fan360Model;
import com.sportinginnovations.elreno.fan360.config.viewDescriptor.NavigableDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * A question shown to the fan, its answers and where skipping or answering leads.
 */
public class ScreenPromptDescriptor extends Fan360Model implements Cloneable {
    public String name;
    public NavigableDescriptor skipTarget;
    public NavigableDescriptor nextTarget;
    public String hexBackgroundColor;
    public ScreenType type;
    public List<ScreenResponse> responses;
    public boolean last;

    /**
     * Copies the responses too, so checking an answer on the copy leaves this one as it was.
     */
    @Override
    public Object clone() {
        try {
            ScreenPromptDescriptor copy = (ScreenPromptDescriptor) super.clone();
            if (responses != null) {
                copy.responses = new ArrayList<>();
                for (ScreenResponse response : responses) {
                    copy.responses.add(response == null ? null : response.clone());
                }
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
