/*
 * Draws a spinner whose angle and length come from the uptime clock at each frame, not from stored
 * state. It redraws itself on every animation frame while visible. The arc is fitted to the
 * largest square inside the padding.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Indeterminate loading spinner: an arc that turns and grows and shrinks while the view is shown.
 */
public class CircularProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#00BCD4"));
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The spinner's square uses the smaller padded side, and the stroke is a tenth of it, e.g.
        // 100 px gives a 10 px stroke.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float stroke = size / 10f;
        paint.setStrokeWidth(stroke);
        // Centres the square in the padded area and insets it by half the stroke, so the stroke's
        // outer edge stays inside the square.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f + stroke / 2f;
        arcBounds.set(left, top, left + size - stroke, top + size - stroke);
        // One turn every 1.2 s; the sweep swings between 30 and 270 degrees every 1.6 s.
        long now = SystemClock.uptimeMillis();
        // Angle 0 is 3 o'clock; e.g. now % 1200 = 300 gives a start of 90, at 6 o'clock.
        float start = (now % 1200) * 360f / 1200f;
        float sweep = 150f + 120f * (float) Math.sin(2 * Math.PI * (now % 1600) / 1600.0);
        canvas.drawArc(arcBounds, start, sweep, false, paint);
        // The redraw loop ends once this view is not VISIBLE; only another redraw starts it again.
        if (getVisibility() == VISIBLE) postInvalidateOnAnimation();
    }
}
