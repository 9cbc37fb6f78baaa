package android.support.v4.view;

import android.view.View;

/**
 * Stand-in for the support library's ViewCompat under the shortened name the app's code uses.
 */
public class r extends ViewCompat {
    /** setElevation. */
    public static void a(View view, float elevation) {
        setElevation(view, elevation);
    }
}
