package com.facebook.ads;

/**
 * Stand-in for the Facebook Audience Network SDK's InterstitialAdListener under its obfuscated
 * name p (the SDK is not served to this build): a(a_2) = onInterstitialDisplayed,
 * b(a_2) = onInterstitialDismissed, c(a_2) = onAdLoaded, d(a_2) = onAdClicked,
 * e(a_2) = onLoggingImpression, a(a_2, c) = onError.
 */
public interface p {
    void a(a_2 ad);

    void b(a_2 ad);

    void c(a_2 ad);

    void d(a_2 ad);

    void e(a_2 ad);

    void a(a_2 ad, c adError);
}
