package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK's AdLoader for native ads (the SDK is not served to this
 * build). There is no ad network here: a native ad is never filled. loadAd reports
 * ERROR_CODE_NO_FILL to the listener on the main looper.
 */
public class AdLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdListener listener;

    AdLoader(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Always no fill here; the SDK's AdLoader requests an ad from the network and
                    // can deliver one.
                    listener.a(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public static class Builder {
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
            if (context == null || adUnitId == null) {
                throw new NullPointerException("context and adUnitId are required");
            }
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }
    }
}
