package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the Facebook Audience Network SDK's AudienceNetworkAds under its obfuscated name
 * i (the SDK is not served to this build): a(Context) = initialize.
 */
public class i extends AudienceNetworkAds {
    public static void a(Context context) {
        initialize(context);
    }
}
