/*
 * The ring stores a single value, which counts the empty part in degrees. onDraw paints the full
 * rim, then a bar of 360 minus that value. The view keeps its own padding fields, set through
 * setPaddings, and uses them rather than the View padding.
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
 * Battery ring. progress is the empty part in degrees: 360 is an empty ring and 0 a full one. The
 * filled bar runs clockwise from the top over the rim. "progress" can be driven by ObjectAnimator.
 */
public class ProgressWheel extends View {

    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF wheelBounds = new RectF();
    /**
     * Starts at 360, so a new wheel shows an empty ring.
     */
    private float progress = 360f;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;

    public ProgressWheel(Context context) {
        this(context, null);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setColor(Color.parseColor("#33FFFFFF"));
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setColor(Color.parseColor("#00BCD4"));
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float degrees) {
        // Clamped to 0..360 degrees; setProgress(90) leaves 270 degrees of bar, three quarters
        // full.
        progress = Math.max(0f, Math.min(360f, degrees));
        invalidate();
    }

    /** Space kept between the view's edges and the wheel. */
    public void setPaddings(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - paddingLeft - paddingRight, height = getHeight() - paddingTop - paddingBottom;
        float size = Math.min(width, height);
        // The stroke is a sixteenth of the square, so a 160 px square gives a 10 px stroke.
        float stroke = size / 16f;
        rimPaint.setStrokeWidth(stroke);
        barPaint.setStrokeWidth(stroke);
        // Centres the square in the padded area and insets it by half the stroke, e.g. 160 x 160
        // with no padding gives bounds from 5 to 155.
        float left = paddingLeft + (width - size + stroke) / 2f, top = paddingTop + (height - size + stroke) / 2f;
        wheelBounds.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(wheelBounds, 0, 360, false, rimPaint);
        // Starts at 12 o'clock (-90) and runs clockwise.
        canvas.drawArc(wheelBounds, -90, 360f - progress, false, barPaint);
    }
}
