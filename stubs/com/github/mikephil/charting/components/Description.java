package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Description (the chart library is not served to this build): the
 * chart's description label, which the app only switches off.
 */
public class Description extends ComponentBase {
}
