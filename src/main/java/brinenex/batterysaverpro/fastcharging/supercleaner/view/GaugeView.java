/*
 * The dial's colouring follows currentValue. On each frame onDraw moves currentValue towards
 * targetValue by an eighth of the gap and keeps scheduling frames until the two match.
 * setTargetValue only clamps and stores, so the motion itself lives in onDraw.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Dial of tick marks over a 270 degree scale from 0 to 100. The ticks up to the value are drawn in
 * the progress colour; the value moves towards the target a little on every frame.
 */
public class GaugeView extends View {

    /**
     * Fifty gaps make 51 ticks, each standing for 2 units.
     */
    private static final int TICKS = 50;
    private final Paint scalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int scaleColor = Color.parseColor("#33FFFFFF");
    private int scaleProgressColor = Color.WHITE;
    private float currentValue;
    private float targetValue;

    public GaugeView(Context context) {
        this(context, null);
    }

    public GaugeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scalePaint.setStyle(Paint.Style.STROKE);
        scalePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setScaleProgressColor(int color) {
        scaleProgressColor = color;
        invalidate();
    }

    /** The value, 0 to 100, the gauge moves to. */
    public void setTargetValue(float value) {
        // Clamped to the scale, e.g. 130 becomes 100 and -5 becomes 0.
        targetValue = Math.max(0f, Math.min(100f, value));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float tickLength = radius / 8f;
        scalePaint.setStrokeWidth(radius / 40f + 1f);
        for (int i = 0; i <= TICKS; i++) {
            // Android angles run clockwise from 3 o'clock: tick 0 sits at 135 (lower left) and
            // tick 50 at 405, i.e. 45 (lower right), which leaves the gap at the bottom.
            double angle = Math.toRadians(135 + 270.0 * i / TICKS);
            // Tick i stands for 2i units, so at a value of 50, ticks 0 to 25 take the progress
            // colour.
            scalePaint.setColor(i * 100f / TICKS <= currentValue ? scaleProgressColor : scaleColor);
            float cos = (float) Math.cos(angle), sin = (float) Math.sin(angle);
            canvas.drawLine(cx + cos * (radius - tickLength), cy + sin * (radius - tickLength),
                    cx + cos * radius, cy + sin * radius, scalePaint);
        }
        if (currentValue != targetValue) {
            float step = (targetValue - currentValue) / 8f;
            // Snaps to the target once the step is under 0.2, i.e. less than 1.6 away, so the
            // easing ends; going from 0 towards 80 gives 10, 18.75, 26.41 and so on.
            currentValue = Math.abs(step) < 0.2f ? targetValue : currentValue + step;
            postInvalidateOnAnimation();
        }
    }
}
