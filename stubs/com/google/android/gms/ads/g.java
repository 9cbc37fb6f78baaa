package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd under its obfuscated name g (the SDK is
 * not served to this build); the members are those of the stand-in InterstitialAd.
 */
public class g extends InterstitialAd {
    public g(Context context) {
        super(context);
    }
}
