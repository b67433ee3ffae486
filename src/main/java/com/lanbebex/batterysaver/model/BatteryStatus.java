package com.lanbebex.batterysaver.model;

/**
 * The junk cleaning state stored under "CleaningModel". CleaningFragment keeps the total in level,
 * the cache in minimum, the temporary files in maximum, the residual files in scale and the system
 * files in voltage; charging marks a finished cleaning.
 */
public class BatteryStatus {
    private boolean charging;
    private int level;
    private int minimum;
    private int maximum;
    private int scale;
    private int voltage;

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getMinimum() {
        return minimum;
    }

    public void setMinimum(int minimum) {
        this.minimum = minimum;
    }

    public int getMaximum() {
        return maximum;
    }

    public void setMaximum(int maximum) {
        this.maximum = maximum;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }
}
