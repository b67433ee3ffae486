package com.lanbebex.batterysaver.model;

/**
 * The CPU cooling state stored under "coolingModel": the target temperature in count, and active
 * while a finished cooling is to be shown instead of live readings.
 */
public class PowerInfo {
    private boolean active;
    private int count;

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
