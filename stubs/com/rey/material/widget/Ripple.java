/*
 * Sets the theme's selectableItemBackground drawable as the view's foreground.
 */
package com.rey.material.widget;

import android.content.res.TypedArray;
import android.view.View;

/**
 * Part of the rey5137 Material stand-ins: gives a container the theme's touch ripple as its
 * foreground, so a tap shows on top of whatever background the layout sets.
 */
final class Ripple {
    private Ripple() {
    }

    static void apply(View view) {
        TypedArray a = view.getContext().obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
        view.setForeground(a.getDrawable(0));
        a.recycle();
    }
}
