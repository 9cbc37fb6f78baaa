package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the rey5137 Material library's LinearLayout (a LinearLayout that ripples when touched): the
 * platform LinearLayout, with the platform's touch ripple as foreground (it shows when the view is pressed).
 */
public class LinearLayout extends android.widget.LinearLayout {
    public LinearLayout(Context context) {
        this(context, null);
    }

    public LinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Ripple.apply(this);
    }
}
