package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the support library's ContextCompat under the shortened name the app's code uses.
 */
public class a extends ContextCompat {
    /** getDrawable. */
    public static Drawable a(Context context, int id) {
        return getDrawable(context, id);
    }
}
