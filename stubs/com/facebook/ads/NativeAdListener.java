package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's NativeAdListener (the SDK is not served to
 * this build). The stand-in NativeAd is never filled, so only onError is ever called.
 */
public interface NativeAdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);
}
