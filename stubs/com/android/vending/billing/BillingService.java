package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the app store's in-app billing service (no store is reachable in this build).
 * Nothing is ever bought through it: a purchase answers "not purchased" (billing unavailable),
 * and only a test's own call to setPurchasedForTest marks a product as owned. Nothing is kept
 * on disk.
 */
public final class BillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_BILLING_UNAVAILABLE = 3;
    public static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private static final Set<String> owned = Collections.synchronizedSet(new HashSet<String>());

    private BillingService() {
    }

    public static boolean isPurchased(Context context, String productId) {
        return owned.contains(productId);
    }

    /**
     * Would open the store's purchase screen, whose result comes back to the activity's
     * onActivityResult under requestCode (answer RESULT_OK). There is no store here: nothing
     * opens, and the answer is RESULT_ITEM_ALREADY_OWNED or RESULT_BILLING_UNAVAILABLE.
     */
    public static int purchase(Activity activity, String productId, int requestCode) {
        return isPurchased(activity, productId) ? RESULT_ITEM_ALREADY_OWNED : RESULT_BILLING_UNAVAILABLE;
    }

    /** For tests only: marks productId as owned or not, as a finished store purchase or refund would. */
    public static void setPurchasedForTest(String productId, boolean purchased) {
        if (purchased) {
            owned.add(productId);
        } else {
            owned.remove(productId);
        }
    }
}
