package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's AdListener (the SDK is not served to this build), with
 * the member names the app calls: a() = onAdLoaded, a(int) = onAdFailedToLoad, b() = onAdClosed.
 * The stand-in ads are never filled, so only a(int) is ever called, with
 * AdRequest.ERROR_CODE_NO_FILL.
 */
public abstract class AdListener {
    /**
     * Abstract here; the SDK's AdListener gives empty bodies.
     */
    public abstract void a();

    public abstract void a(int errorCode);

    public abstract void b();
}
