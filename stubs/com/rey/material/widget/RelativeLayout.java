/*
 * Both constructors end in Ripple.apply, which sets the ripple foreground.
 */
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the rey5137 Material library's RelativeLayout (a RelativeLayout that ripples when touched): the
 * platform RelativeLayout, with the platform's touch ripple as foreground (it shows when the view is pressed).
 */
public class RelativeLayout extends android.widget.RelativeLayout {
    public RelativeLayout(Context context) {
        this(context, null);
    }

    public RelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Ripple.apply(this);
    }
}
