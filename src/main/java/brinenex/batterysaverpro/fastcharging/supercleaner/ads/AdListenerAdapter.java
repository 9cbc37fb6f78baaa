/*
 * Logs ad load, load failure and close events, each prefixed with the app's package name.
 * Subclasses that override a callback and call super keep the log line. describeError turns a
 * failure code into a short label.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

/**
 * AdMob listener that logs each event; subclasses add their own handling and call super.
 * a() = onAdLoaded, a(int) = onAdFailedToLoad, b() = onAdClosed.
 */
public class AdListenerAdapter extends AdListener {
    private static final String TAG = "AdListenerAdapter";
    private final String source;

    public AdListenerAdapter(Context context) {
        // Only the package name is kept, not the Context, so the listener holds no reference to an
        // activity.
        this.source = context.getPackageName();
    }

    @Override
    public void a() {
        Log.i(TAG, source + ": ad loaded");
    }

    @Override
    public void a(int errorCode) {
        Log.i(TAG, source + ": ad failed to load, " + describeError(errorCode));
    }

    @Override
    public void b() {
        Log.i(TAG, source + ": ad closed");
    }

    /**
     * Known AdRequest error codes map to words; any other code is logged as its number, e.g. an
     * unlisted 42 gives "error 42".
     */
    private static String describeError(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                return "internal error";
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return "invalid request";
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return "network error";
            case AdRequest.ERROR_CODE_NO_FILL:
                return "no fill";
            default:
                return "error " + errorCode;
        }
    }
}
