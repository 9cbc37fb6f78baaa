/*
 * newInstance and the letter setters only store values in fields, and onCreateDialog reads them
 * all when it builds the platform AlertDialog, so they must be called before the dialog is
 * created. A seconds NumberPicker (0 to 59) is added only when seconds are enabled, and OK hands
 * the listener the hour, minute and seconds, with 0 for any part that is disabled. Cancel goes
 * through onCancel to the cancel listener. An accent colour of 0 leaves the buttons alone; any
 * other colour is applied in a show listener, because the buttons exist only once the dialog is
 * shown.
 */
package com.wdullaer.materialdatetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;

/**
 * Stand-in for the wdullaer MaterialDateTimePicker's TimePickerDialog under the shortened setter
 * names the app's code uses: a dialog fragment with a {@link RadialPickerLayout} (and a seconds
 * picker when seconds are enabled) that reports the chosen time to its {@link OnTimeSetListener}.
 */
public class TimePickerDialog extends DialogFragment {

    /** Told of the time chosen when the user confirms. */
    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second);
    }

    private OnTimeSetListener listener;
    private int hour;
    private int minute;
    private boolean is24Hour;
    private boolean dark;
    private boolean vibrate = true;
    private boolean dismissOnPause;
    private boolean enableSeconds;
    private boolean enableMinutes = true;
    private int accentColor;
    private String title;
    private DialogInterface.OnCancelListener cancelListener;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hour = hourOfDay;
        dialog.minute = minute;
        dialog.is24Hour = is24HourMode;
        return dialog;
    }

    /** setThemeDark. */
    public void a(boolean dark) {
        this.dark = dark;
    }

    /** vibrate: a haptic tick on each change of the time. */
    public void b(boolean vibrate) {
        this.vibrate = vibrate;
    }

    /** dismissOnPause. */
    public void c(boolean dismissOnPause) {
        this.dismissOnPause = dismissOnPause;
    }

    /** enableSeconds. */
    public void d(boolean enableSeconds) {
        this.enableSeconds = enableSeconds;
    }

    /** enableMinutes: when false only the hour is picked and the minute is 0. */
    public void e(boolean enableMinutes) {
        this.enableMinutes = enableMinutes;
    }

    /** setAccentColor: colour of the dialog's buttons. */
    public void b(int color) {
        accentColor = color;
    }

    /** setTitle. */
    public void a(String title) {
        this.title = title;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RadialPickerLayout picker = new RadialPickerLayout(getActivity());
        picker.setIs24HourView(is24Hour);
        picker.setHour(hour);
        picker.setMinute(enableMinutes ? minute : 0);
        picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minuteOfHour) {
                if (!enableMinutes && minuteOfHour != 0) view.setMinute(0);
                if (vibrate) view.performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK);
            }
        });
        LinearLayout content = new LinearLayout(getActivity());
        content.addView(picker);
        final NumberPicker seconds = new NumberPicker(getActivity());
        seconds.setMinValue(0);
        seconds.setMaxValue(59);
        if (enableSeconds) content.addView(seconds);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity(),
                dark ? AlertDialog.THEME_DEVICE_DEFAULT_DARK : AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(title)
                .setView(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) listener.onTimeSet(picker, picker.getHour(),
                                enableMinutes ? picker.getMinute() : 0, enableSeconds ? seconds.getValue() : 0);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.cancel();
                    }
                })
                .create();
        if (accentColor != 0) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(accentColor);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(accentColor);
                }
            });
        }
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) cancelListener.onCancel(dialog);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (dismissOnPause) dismiss();
    }
}
