package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Facebook Audience Network SDK's InterstitialAd (the SDK is not served to this
 * build), with the member names the app calls: a() = loadAd, a(listener) = setAdListener,
 * b() = destroy, c() = isAdLoaded, d() = show. There is no ad network here: an ad is never
 * filled. A load reports the SDK's no-fill error to the listener on the main looper, so the
 * app's own fallback runs.
 */
public class InterstitialAd implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdListener listener;

    /**
     * This stub does not keep the context, while the SDK uses it to load and show the ad.
     */
    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void a() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.a(InterstitialAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                }
            }
        });
    }

    public void a(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void b() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    /** Never true: the stand-in is never filled. */
    public boolean c() {
        return false;
    }

    /** Shows nothing, as no ad is loaded. */
    public boolean d() {
        Log.w("InterstitialAd", "No ad loaded for placement " + placementId + ", nothing to show");
        return false;
    }
}
