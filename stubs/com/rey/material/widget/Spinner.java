/*
 * Platform Spinner, adding nothing beyond two constructors.
 */
package com.rey.material.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the rey5137 Material library's Spinner: the platform Spinner, whose adapter,
 * selection and selected item the app uses.
 */
public class Spinner extends android.widget.Spinner {
    public Spinner(Context context) {
        super(context);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
