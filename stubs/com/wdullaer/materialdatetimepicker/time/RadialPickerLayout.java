/*
 * Platform TimePicker; only two constructors, nothing added.
 */
package com.wdullaer.materialdatetimepicker.time;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

/**
 * Stand-in for the wdullaer MaterialDateTimePicker's picker view: the platform TimePicker, shown
 * by {@link TimePickerDialog} and handed to its listener.
 */
public class RadialPickerLayout extends TimePicker {
    public RadialPickerLayout(Context context) {
        super(context);
    }

    public RadialPickerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
