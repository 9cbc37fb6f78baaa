package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * Stand-in for MPAndroidChart's PieChart (the chart library is not served to this build): draws
 * one slice per entry, sized by value, from rotationAngle clockwise, with an optional hole. A tap
 * on a slice selects it (Highlight x = slice index) and tells the listener; a tap on the selected
 * slice or outside the pie clears the selection.
 */
public class PieChart extends Chart<PieData> {
    private boolean usePercentValues;
    private boolean drawHole = true;
    private int holeColor = Color.WHITE;
    private int transparentCircleColor = Color.WHITE;
    private int transparentCircleAlpha = 100;
    private float holeRadiusPercent = 50f;
    private float transparentCircleRadiusPercent = 55f;
    /**
     * Neither center text nor entry labels are ever drawn in this stub, whatever these flags say,
     * while the library draws them when enabled.
     */
    private boolean drawCenterText = true;
    private boolean drawEntryLabels = true;
    private float rotationAngle = 270f;
    /**
     * This stub only stores the flag and the friction, so no drag turns the pie, while the library
     * spins it with the finger and slows it by dragDecelerationFrictionCoef.
     */
    private boolean rotationEnabled = true;
    private float dragDecelerationFrictionCoef = 0.9f;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Value labels show each slice's share of the total in percent. */
    public void setUsePercentValues(boolean enabled) {
        this.usePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        this.drawHole = enabled;
    }

    public void setHoleColor(int color) {
        this.holeColor = color;
    }

    public void setTransparentCircleColor(int color) {
        this.transparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        this.transparentCircleAlpha = alpha;
    }

    /** Hole radius in percent of the pie radius. */
    public void setHoleRadius(float percent) {
        this.holeRadiusPercent = percent;
    }

    /** Radius of the see-through ring around the hole, in percent of the pie radius. */
    public void setTransparentCircleRadius(float percent) {
        this.transparentCircleRadiusPercent = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        this.drawCenterText = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        this.drawEntryLabels = enabled;
    }

    /** Where the first slice starts, in degrees clockwise from 3 o'clock. */
    public void setRotationAngle(float angle) {
        this.rotationAngle = angle;
        invalidate();
    }

    public void setRotationEnabled(boolean enabled) {
        this.rotationEnabled = enabled;
    }

    public void setDragDecelerationFrictionCoef(float coef) {
        this.dragDecelerationFrictionCoef = coef;
    }

    private float radius(RectF content, PieDataSet set) {
        return Math.min(content.width(), content.height()) / 2f - dp(set.getSelectionShift());
    }

    private boolean isHighlighted(int index) {
        if (highlighted == null) {
            return false;
        }
        for (Highlight h : highlighted) {
            if (h != null && (int) h.getX() == index) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void drawData(Canvas canvas) {
        PieDataSet set = data.getDataSet();
        float total = data.getYValueSum();
        if (set == null || total <= 0f) {
            return;
        }
        RectF content = contentRect();
        float cx = content.centerX();
        float cy = content.centerY();
        float radius = radius(content, set);
        float shift = dp(set.getSelectionShift());
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(12));
        float angle = rotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.abs(entry.getY()) / total * 360f * phaseY;
            float space = (float) Math.toDegrees(dp(set.getSliceSpace()) / radius);
            float r = isHighlighted(i) ? radius + shift : radius;
            if (sweep > space) {
                paint.setColor(set.getColor(i));
                canvas.drawArc(new RectF(cx - r, cy - r, cx + r, cy + r), angle + space / 2f, sweep - space, true, paint);
            }
            if (set.isDrawValuesEnabled() && sweep > 0f) {
                double mid = Math.toRadians(angle + sweep / 2f);
                float value = usePercentValues ? Math.abs(entry.getY()) / total * 100f : entry.getY();
                paint.setColor(set.getValueTextColor());
                canvas.drawText(String.format("%.1f", value) + (usePercentValues ? " %" : ""),
                        cx + (float) Math.cos(mid) * r * 0.75f, cy + (float) Math.sin(mid) * r * 0.75f, paint);
            }
            angle += sweep;
        }
        if (drawHole) {
            paint.setColor(transparentCircleColor);
            paint.setAlpha(transparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * transparentCircleRadiusPercent / 100f, paint);
            paint.setAlpha(255);
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * holeRadiusPercent / 100f, paint);
        }
    }

    /** Index of the slice at the point, or -1 when the point is off the pie. */
    private int sliceAt(float x, float y) {
        PieDataSet set = data.getDataSet();
        float total = data.getYValueSum();
        if (set == null || total <= 0f) {
            return -1;
        }
        RectF content = contentRect();
        float dx = x - content.centerX();
        float dy = y - content.centerY();
        if (Math.hypot(dx, dy) > radius(content, set)) {
            return -1;
        }
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - rotationAngle;
        angle = ((angle % 360f) + 360f) % 360f;
        float start = 0f;
        for (int i = 0; i < set.getEntryCount(); i++) {
            start += Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            if (angle < start) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP && highlightPerTapEnabled) {
            int index = sliceAt(event.getX(), event.getY());
            if (index < 0 || isHighlighted(index)) {
                highlightValues(null);
                if (selectionListener != null) {
                    selectionListener.onNothingSelected();
                }
            } else {
                PieEntry entry = data.getDataSet().getEntryForIndex(index);
                Highlight h = new Highlight(index, entry.getY(), 0);
                highlightValues(new Highlight[]{h});
                if (selectionListener != null) {
                    selectionListener.onValueSelected(entry, h);
                }
            }
            performClick();
        }
        return true;
    }
}
