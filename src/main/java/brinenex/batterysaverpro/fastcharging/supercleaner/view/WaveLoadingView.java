/*
 * Rebuilds two paths on each frame: the circle, used as a clip, and a filled sine wave that runs
 * from the water line down to the bottom. A single ValueAnimator, tied to attach and detach,
 * supplies the wave's horizontal shift and triggers each redraw. progressValue sets only the water
 * height.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Circle filled with moving water up to the progress value (0 to 100 percent). The wave runs while
 * the view is attached; pauseWave and resumeWave stop and continue it.
 */
public class WaveLoadingView extends View {

    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wavePath = new Path();
    private final Path circlePath = new Path();
    private final ValueAnimator waveAnimator = ValueAnimator.ofFloat(0f, 1f);
    /**
     * A percentage from 0 to 100, clamped by its setter.
     */
    private int progressValue;

    public WaveLoadingView(Context context) {
        this(context, null);
    }

    public WaveLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.parseColor("#8000BCD4"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.parseColor("#3300BCD4"));
        waveAnimator.setDuration(2000);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.setInterpolator(new LinearInterpolator());
        waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
    }

    public void setProgressValue(int progressValue) {
        this.progressValue = Math.max(0, Math.min(100, progressValue));
        invalidate();
    }

    public void pauseWave() {
        // Pausing keeps the animator's position, so resumeWave continues from the same point in
        // the wave.
        waveAnimator.pause();
    }

    public void resumeWave() {
        // After a cancel, or before the first start, the animator is not started, so it is started
        // afresh; a paused one is resumed.
        if (waveAnimator.isStarted()) waveAnimator.resume();
        else waveAnimator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resumeWave();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling on detach stops the repeating updates to a view that is no longer shown;
        // onAttachedToWindow starts them again.
        waveAnimator.cancel();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Nothing is drawn when the padding leaves no room.
        if (radius <= 0) return;
        circlePath.reset();
        circlePath.addCircle(cx, cy, radius, Path.Direction.CW);
        // The water line sits progressValue percent up the circle; one wave length spans the circle.
        float level = cy + radius - 2 * radius * progressValue / 100f;
        // The water line is at the bottom at 0 percent and at the top at 100; at 25 with a radius
        // of 100 it sits 50 px below the centre. At 0 and 100 there is no ripple, so empty and
        // full show a flat line; otherwise the wave is a twelfth of the radius high.
        float amplitude = progressValue == 0 || progressValue == 100 ? 0 : radius / 12f;
        // One animator cycle shifts the wave by one full length, so the loop shows no jump.
        float shift = (float) (2 * Math.PI * waveAnimator.getAnimatedFraction());
        wavePath.reset();
        wavePath.moveTo(cx - radius, cy + radius);
        // Adds a point every 2 px; the path starts and ends at the bottom corners of the circle's
        // square and then closes, which fills everything under the wave.
        for (float x = cx - radius; x <= cx + radius; x += 2) {
            wavePath.lineTo(x, level + amplitude * (float) Math.sin(Math.PI * (x - cx + radius) / radius + shift));
        }
        wavePath.lineTo(cx + radius, cy + radius);
        wavePath.close();
        canvas.save();
        // Clipping to the circle trims the square-cornered water to the round outline; save and
        // restore keep the clip off the border.
        canvas.clipPath(circlePath);
        canvas.drawPath(wavePath, wavePaint);
        canvas.restore();
        borderPaint.setStrokeWidth(radius / 30f + 1f);
        // Inset by half the stroke, so the border stays inside the radius.
        canvas.drawCircle(cx, cy, radius - borderPaint.getStrokeWidth() / 2f, borderPaint);
    }
}
