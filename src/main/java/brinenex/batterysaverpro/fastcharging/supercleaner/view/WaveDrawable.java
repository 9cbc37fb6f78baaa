/*
 * Draws its frames from a repeating ValueAnimator: startAnimation builds it, each update
 * invalidates the drawable, and draw reads the animated fraction to size and fade the circles.
 * Until startAnimation is called, draw paints nothing. The interpolator and the single-wave flag
 * are read on every draw, while the animation time is read only by startAnimation.
 */
package brinenex.batterysaverpro.fastcharging.supercleaner.view;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Background of circles that grow from the centre out to radius and fade as they grow, over and
 * over. A circle starts at alpha (0 to 1); without single wave three circles run a third apart.
 */
public class WaveDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private final int radius;
    private final float alpha;
    /**
     * Set through setAlpha and multiplied into each circle's alpha.
     */
    private int drawableAlpha = 255;
    private long animationTime = 2000;
    private boolean singleWave;
    private Interpolator waveInterpolator = new LinearInterpolator();
    private ValueAnimator animator;

    public WaveDrawable(int color, int radius, float alpha) {
        this.color = color;
        this.radius = radius;
        this.alpha = alpha;
        paint.setColor(color);
    }

    public void setWaveInterpolator(Interpolator interpolator) {
        waveInterpolator = interpolator;
    }

    /** Time in ms one circle takes to grow to the full radius. */
    public void setAnimationTime(long animationTime) {
        this.animationTime = animationTime;
    }

    public void setSingleWave(boolean singleWave) {
        this.singleWave = singleWave;
    }

    public void startAnimation() {
        // Cancels any earlier animator, so a restart never leaves two of them driving redraws.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animationTime);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        // The animator itself stays linear; waveInterpolator only shapes the radius in draw.
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidateSelf();
            }
        });
        animator.start();
    }

    @Override
    public void draw(Canvas canvas) {
        if (animator == null) return;
        float fraction = animator.getAnimatedFraction();
        int waves = singleWave ? 1 : 3;
        for (int i = 0; i < waves; i++) {
            // Spreads the waves evenly: with three waves and a fraction of 0.8, the phases are
            // 0.8, 0.133 and 0.467.
            float phase = (fraction + (float) i / waves) % 1f;
            float grown = waveInterpolator.getInterpolation(phase);
            paint.setColor(color);
            // The fade is linear in phase whatever the interpolator: alpha 0.5 at phase 0.5 with
            // full drawable alpha gives 63.
            paint.setAlpha((int) (255 * alpha * (1f - phase) * drawableAlpha / 255));
            // Each circle is centred on the bounds; radius is in pixels and is not scaled to the
            // bounds.
            canvas.drawCircle(getBounds().exactCenterX(), getBounds().exactCenterY(), radius * grown, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        drawableAlpha = alpha;
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
