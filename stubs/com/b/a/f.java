package com.b.a;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for a Snackbar library's message bar under the shortened names the app's code uses: a
 * bar with a message and an action label across the bottom of the activity, gone after its
 * duration or when the action is tapped. Shown through {@link h}. Outside an activity the message
 * goes to a Toast.
 */
public class f {

    /** How long the bar stays. */
    public enum a {
        LENGTH_SHORT(2000), LENGTH_LONG(3500);

        final int millis;

        a(int millis) {
            this.millis = millis;
        }
    }

    private final Context context;
    private int textRes;
    private int actionRes;
    private Typeface typeface;
    private int actionColor = Color.WHITE;
    private a duration = a.LENGTH_LONG;
    private View bar;

    private f(Context context) {
        this.context = context;
    }

    /** with(Context). */
    public static f a(Context context) {
        return new f(context);
    }

    /** text(resId). */
    public f a(int resId) {
        textRes = resId;
        return this;
    }

    /** actionLabel(resId). */
    public f b(int resId) {
        actionRes = resId;
        return this;
    }

    /** Typeface of the message and the action label. */
    public f a(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }

    /** actionColor. */
    public f c(int color) {
        actionColor = color;
        return this;
    }

    /** duration. */
    public f a(a duration) {
        this.duration = duration;
        return this;
    }

    /** Adds the bar to the activity's content and schedules its removal. */
    void show() {
        if (!(context instanceof Activity)) {
            Toast.makeText(context, textRes, duration == a.LENGTH_SHORT ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
            return;
        }
        ViewGroup content = ((Activity) context).findViewById(android.R.id.content);
        LinearLayout layout = new LinearLayout(context);
        layout.setBackgroundColor(0xFF323232);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        TextView message = new TextView(context);
        message.setText(textRes);
        message.setTextColor(Color.WHITE);
        message.setTypeface(typeface);
        layout.addView(message, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (actionRes != 0) {
            TextView action = new TextView(context);
            action.setText(actionRes);
            action.setTextColor(actionColor);
            action.setTypeface(typeface);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            layout.addView(action);
        }
        bar = layout;
        content.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bar.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, duration.millis);
    }

    /** Takes the bar off the screen; nothing happens if it is already gone. */
    void dismiss() {
        if (bar != null && bar.getParent() != null) {
            ((ViewGroup) bar.getParent()).removeView(bar);
        }
        bar = null;
    }
}
