package com.github.mikephil.charting.highlight;

/**
 * Stand-in for MPAndroidChart's Highlight (the chart library is not served to this build): the
 * selected value; for a pie chart x is the slice index.
 */
public class Highlight {
    private final float x;
    private final float y;
    /**
     * No getter here, unlike MPAndroidChart's getDataSetIndex.
     */
    private final int dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
