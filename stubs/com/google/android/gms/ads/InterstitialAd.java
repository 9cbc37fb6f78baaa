package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd (the SDK is not served to this build),
 * with the member names the app calls: a(String) = setAdUnitId, a(AdRequest) = loadAd,
 * a(AdListener) = setAdListener, a() = isLoaded, b() = show. There is no ad network here: an ad
 * is never filled. A load reports ERROR_CODE_NO_FILL to the listener on the main looper, so the
 * app's own fallback runs.
 */
public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null.");
        }
    }

    public void a(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void a(AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Always no fill; the SDK's InterstitialAd can load an ad, after which
                    // isLoaded is true and show displays it.
                    listener.a(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void a(AdListener listener) {
        this.listener = listener;
    }

    /** Never true: the stand-in is never filled. */
    public boolean a() {
        return false;
    }

    /** Shows nothing, as no ad is loaded. */
    public void b() {
        Log.w("InterstitialAd", "The interstitial " + adUnitId + " has not loaded, nothing to show");
    }
}
