package com.sportinginnovations.elreno.fan360.config.screen;

import com.sportinginnovations.elreno.fan360.common.Asset;
import com.sportinginnovations.elreno.fan360.common.Fan360Model;

/**
 * One answer of a screen prompt; responses that share a key are checked together.
 */
public class ScreenResponse extends Fan360Model implements Cloneable {
    public Asset asset;
    public String name;
    public boolean selected;
    public String key;

    @Override
    public ScreenResponse clone() {
        try {
            return (ScreenResponse) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
