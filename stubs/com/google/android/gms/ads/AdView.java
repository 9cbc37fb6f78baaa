package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the Google Mobile Ads SDK's banner AdView (the SDK is not served to this build).
 * There is no ad network here: a banner is never filled. loadAd reports ERROR_CODE_NO_FILL to the
 * listener on the main looper; while paused, that answer waits for resume.
 */
public class AdView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private AdRequest pendingRequest;
    private boolean paused;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which throws IllegalStateException without an ad size and unit ID, this
     * checks neither.
     */
    public void loadAd(AdRequest request) {
        pendingRequest = request;
        if (!paused) {
            answerPendingRequest();
        }
    }

    private void answerPendingRequest() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                pendingRequest = null;
                if (listener != null) {
                    // Always no fill; the SDK's AdView can fill a banner.
                    listener.a(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    public void pause() {
        paused = true;
        handler.removeCallbacksAndMessages(null);
    }

    public void resume() {
        paused = false;
        if (pendingRequest != null) {
            answerPendingRequest();
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        pendingRequest = null;
        listener = null;
    }
}
