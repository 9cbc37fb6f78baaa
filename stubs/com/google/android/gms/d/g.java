package com.google.android.gms.d;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Play services Tasks API's Task under its obfuscated name g (the library
 * is not served to this build): b() = isSuccessful, a(Activity, c) = addOnCompleteListener. The
 * stand-in's tasks are complete when made; a listener is called on the main looper, as the real
 * Task does.
 */
public class g<TResult> {
    private final boolean successful;

    public g(boolean successful) {
        this.successful = successful;
    }

    public boolean b() {
        return successful;
    }

    public g<TResult> a(Activity activity, final c<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.a(g.this);
            }
        });
        return this;
    }
}
