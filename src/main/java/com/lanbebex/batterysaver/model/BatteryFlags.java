package com.lanbebex.batterysaver.model;

/**
 * The battery mode state stored under "BatteryModel": whether a mode has been applied, and which
 * one (visible for normal, animating for ultra, highlighted for extreme).
 */
public class BatteryFlags {
    private boolean enabled;
    private boolean visible;
    private boolean animating;
    private boolean highlighted;

    public BatteryFlags(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
