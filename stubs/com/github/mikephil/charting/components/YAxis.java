package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's YAxis (the chart library is not served to this build): a vertical
 * axis, drawn at the left or right side of the chart.
 */
public class YAxis extends AxisBase {
    private boolean drawZeroLine;

    /** Draws a line at value 0 when 0 is inside the axis range. */
    public void setDrawZeroLine(boolean enabled) {
        this.drawZeroLine = enabled;
    }

    public boolean isDrawZeroLineEnabled() {
        return drawZeroLine;
    }
}
