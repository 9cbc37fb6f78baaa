/*
 * The ring's state is two clamped fractions, progress and markerProgress. Every setter stores its
 * value and invalidates, and onDraw works out the geometry from the current size on each frame.
 * getProgress and setProgress form the getter and setter pair that ObjectAnimator needs for
 * "progress".
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top to the progress (0 to 1), over a background ring, with a
 * short marker across the ring at the marker progress. "progress" can be driven by ObjectAnimator.
 */
public class HoloCircularProgressBar extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringBounds = new RectF();
    private float progress;
    private float markerProgress;

    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(Color.parseColor("#33FFFFFF"));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.parseColor("#00BCD4"));
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        // Clamped to 0..1, so animating past either end holds the ring empty or full.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setMarkerProgress(float markerProgress) {
        this.markerProgress = Math.max(0f, Math.min(1f, markerProgress));
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float stroke = size / 14f;
        backgroundPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        // The radius is size minus stroke, halved, so the stroke's outer edge touches the square:
        // a 140 px square gives a 10 px stroke and a 65 px radius.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = (size - stroke) / 2f;
        ringBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(ringBounds, 0, 360, false, backgroundPaint);
        // -90 is 12 o'clock; a progress of 0.25 sweeps 90 degrees, to 3 o'clock.
        canvas.drawArc(ringBounds, -90, progress * 360f, false, progressPaint);
        // A marker at 0 is never drawn, so 0 means no marker.
        if (markerProgress > 0f) {
            // Uses the same angle rule as the arc: 0.5 gives 90 degrees, at 6 o'clock. The line
            // runs from one stroke inside to one stroke outside the ring's centre line, twice the
            // ring's width, in progressPaint's colour and width.
            double angle = Math.toRadians(markerProgress * 360f - 90f);
            float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
            canvas.drawLine(cx + cos * (radius - stroke), cy + sin * (radius - stroke),
                    cx + cos * (radius + stroke), cy + sin * (radius + stroke), progressPaint);
        }
    }
}
