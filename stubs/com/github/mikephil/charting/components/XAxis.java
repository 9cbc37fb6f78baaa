package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's XAxis (the chart library is not served to this build): the
 * horizontal axis, drawn at the top or the bottom of the chart.
 */
public class XAxis extends AxisBase {
    /**
     * MPAndroidChart's XAxisPosition also has BOTH_SIDED, TOP_INSIDE and BOTTOM_INSIDE.
     */
    public enum XAxisPosition { TOP, BOTTOM }

    private XAxisPosition position = XAxisPosition.TOP;
    private boolean avoidFirstLastClipping;

    public void setPosition(XAxisPosition position) {
        this.position = position;
    }

    public XAxisPosition getPosition() {
        return position;
    }

    /** Keeps the first and last labels inside the chart instead of centred on their values. */
    public void setAvoidFirstLastClipping(boolean enabled) {
        this.avoidFirstLastClipping = enabled;
    }

    public boolean isAvoidFirstLastClippingEnabled() {
        return avoidFirstLastClipping;
    }
}
