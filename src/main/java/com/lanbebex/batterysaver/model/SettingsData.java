package com.lanbebex.batterysaver.model;

/**
 * The RAM optimize state stored under "OptimizeModel". OptimizeFragment keeps the used MB in
 * width, the RAM percent in height and the process count in padding; enabled marks a finished
 * optimization.
 */
public class SettingsData {
    private boolean enabled;
    private int width;
    private int height;
    private int padding;

    public SettingsData(boolean enabled) {
        this.enabled = enabled;
    }

    public SettingsData(boolean enabled, int width, int height, int padding) {
        this.enabled = enabled;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPadding() {
        return padding;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }
}
