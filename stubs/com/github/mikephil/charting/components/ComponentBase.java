package com.github.mikephil.charting.components;

/**
 * Stand-in for an MPAndroidChart chart part that can be switched off and moved.
 */
public abstract class ComponentBase {
    protected boolean enabled = true;
    protected float yOffset = 5f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }
}
