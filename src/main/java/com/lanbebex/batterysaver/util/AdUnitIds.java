package com.lanbebex.batterysaver.util;

/**
 * Ad unit ids of the interstitials shown after each screen's dialog. These are placeholders: the
 * ad stand-in in stubs/ sends them nowhere.
 */
public final class AdUnitIds {
    public static final String secondAdUnitId = "optimize-interstitial";
    public static final String thirdAdUnitId = "battery-interstitial";
    public static final String fourthAdUnitId = "cooling-interstitial";
    public static final String fifthAdUnitId = "cleaning-interstitial";

    private AdUnitIds() {
    }
}
