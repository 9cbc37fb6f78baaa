package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

/**
 * Stand-in for MPAndroidChart's Easing (the chart library is not served to this build): the easing
 * curves the app animates its charts with.
 */
public class Easing {
    /**
     * This stub has only two curves, while the library's EasingOption has many more, such as
     * Linear and the other In, Out and InOut curves.
     */
    public enum EasingOption implements TimeInterpolator {
        EaseInCirc {
            @Override
            public float getInterpolation(float t) {
                return (float) -(Math.sqrt(1 - t * t) - 1);
            }
        },
        EaseInOutQuad {
            @Override
            public float getInterpolation(float t) {
                return t < 0.5f ? 2 * t * t : -1 + (4 - 2 * t) * t;
            }
        }
    }
}
