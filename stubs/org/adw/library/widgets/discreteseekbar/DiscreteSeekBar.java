/*
 * Wraps the listener in a SeekBar listener: progress passes straight through, drag start goes to b
 * and drag end to a, and null clears it.
 */
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Stand-in for the AnderWeb DiscreteSeekBar: the platform SeekBar (android:max, android:min and
 * android:progress in layouts), reporting to an {@link OnProgressChangeListener}.
 */
public class DiscreteSeekBar extends SeekBar {

    /** Told of value changes and of the start and end of a drag. */
    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        /** The user stopped dragging. */
        void a(DiscreteSeekBar seekBar);

        /** The user started dragging. */
        void b(DiscreteSeekBar seekBar);
    }

    public DiscreteSeekBar(Context context) {
        super(context);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
        setOnSeekBarChangeListener(listener == null ? null : new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onProgressChanged(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.b(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.a(DiscreteSeekBar.this);
            }
        });
    }
}
