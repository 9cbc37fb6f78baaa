/*
 * Wraps the billing service for one product, remove_ads. canShowAds checks ownership, and
 * removeAds starts a purchase whose outcome comes back either at once or through the host's
 * onActivityResult. Both paths end in reportFeature, which asks about ownership again and then
 * calls onOpened or onClosed on the callback.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.BillingService;

/**
 * Decides whether ads may show, and sells the remove-ads product through the store's billing
 * service. The answer is asked of the billing service each time and is never stored, so only a
 * purchase the store knows of removes the ads.
 */
public class AdsUtils {
    public static final String PRODUCT_REMOVE_ADS = "remove_ads";
    /**
     * The purchase screen is launched with this request code. The host activity must forward its
     * onActivityResult here for the purchase to be reported.
     */
    public static final int REQUEST_REMOVE_ADS = 1001;
    private static final String TAG = "AdsUtils";

    /** Told how the remove-ads feature stands after a purchase attempt. */
    public interface FeatureCallback {
        /** The remove-ads feature is owned: ads are off. */
        void onOpened();

        /** The purchase ended without the feature: ads stay on. */
        void onClosed();
    }

    private final Activity activity;
    private final FeatureCallback callback;

    public AdsUtils(Activity activity, FeatureCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** True unless the remove-ads product has been bought. */
    public static boolean canShowAds(Context context) {
        return !BillingService.isPurchased(context, PRODUCT_REMOVE_ADS);
    }

    /** Starts the remove-ads purchase; an answer given at once (no store screen opened) is reported now. */
    public void removeAds() {
        int response = BillingService.purchase(activity, PRODUCT_REMOVE_ADS, REQUEST_REMOVE_ADS);
        Log.i(TAG, "remove ads purchase response = " + response);
        // RESULT_OK means a store screen was opened and the outcome arrives later in
        // onActivityResult. Any other response is final, so the current ownership is reported at
        // once.
        if (response != BillingService.RESULT_OK) {
            reportFeature();
        }
    }

    /** Takes the store screen's result of a purchase started by removeAds. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes belong to the host activity and are ignored. resultCode is not read,
        // because ownership is queried again instead.
        if (requestCode == REQUEST_REMOVE_ADS) {
            reportFeature();
        }
    }

    private void reportFeature() {
        if (callback == null) {
            return;
        }
        // Ownership is read fresh rather than taken from the purchase result. A cancelled or
        // failed purchase therefore gives onClosed, unless the product was already bought.
        if (canShowAds(activity)) {
            callback.onClosed();
        } else {
            callback.onOpened();
        }
    }
}
