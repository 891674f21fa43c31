/*
 * The actionable scoreboard row, valid only when the base row checks pass and at least one event
 * is valid.
 */
package com.sportinginnovations.elreno.fan360.config.viewDescriptor;

import java.util.List;

public class ActionableEventListDescriptor extends ViewDescriptor {
    public List<ActionableEventDescriptor> events;

    @Override
    public boolean hasValidData() {
        if (!super.hasValidData() || events == null) {
            return false;
        }
        // One valid event is enough; null or invalid events are skipped, so an empty list gives
        // false.
        for (ActionableEventDescriptor event : events) {
            if (event != null && event.hasValidData()) {
                return true;
            }
        }
        return false;
    }
}
