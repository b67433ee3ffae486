/*
 * Stand-in for the ad service's AdRequest (play-services-ads is not served here): a request that
 * carries nothing, since the stand-in ad service has no ad to give.
 */
package com.google.android.gms.ads;

public final class AdRequest {
    /** The error code that a load with no ad to give reports. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
