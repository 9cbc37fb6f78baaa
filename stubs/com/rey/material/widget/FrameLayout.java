package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the rey5137 Material library's FrameLayout (a FrameLayout that ripples when touched): the
 * platform FrameLayout, with the platform's touch ripple as foreground (it shows when the view is pressed).
 */
public class FrameLayout extends android.widget.FrameLayout {
    public FrameLayout(Context context) {
        this(context, null);
    }

    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Ripple.apply(this);
    }
}
