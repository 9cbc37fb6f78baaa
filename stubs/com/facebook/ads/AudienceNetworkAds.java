package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network SDK's AudienceNetworkAds (the SDK is not served to
 * this build). There is no ad network here; initialize only records that the app did it.
 */
public class AudienceNetworkAds {
    private static volatile boolean initialized;

    public static void initialize(Context context) {
        initialized = context != null;
    }
}
