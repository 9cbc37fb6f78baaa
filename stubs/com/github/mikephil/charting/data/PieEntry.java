package com.github.mikephil.charting.data;

/**
 * Stand-in for MPAndroidChart's PieEntry (the chart library is not served to this build): one
 * slice's value (kept as y).
 */
public class PieEntry extends Entry {
    public PieEntry(float value) {
        super(0f, value);
    }
}
