package com.b.a;

/**
 * Stand-in for a Snackbar library's manager under the shortened name the app's code uses: shows
 * one bar at a time, a new one taking the place of the one showing.
 */
public class h {
    private static f current;

    /** show(snackbar). */
    public static void a(f bar) {
        if (current != null) current.dismiss();
        current = bar;
        bar.show();
    }
}
