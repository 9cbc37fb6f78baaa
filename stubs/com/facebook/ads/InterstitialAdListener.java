package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's InterstitialAdListener (the SDK is not served
 * to this build), with the member names the app calls: a(Ad) = onInterstitialDisplayed,
 * b(Ad) = onInterstitialDismissed, c(Ad) = onAdLoaded, d(Ad) = onAdClicked,
 * e(Ad) = onLoggingImpression, a(Ad, AdError) = onError.
 */
public interface InterstitialAdListener {
    void a(Ad ad);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);

    void a(Ad ad, AdError adError);
}
