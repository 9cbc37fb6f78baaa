package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

/**
 * Stand-in for MPAndroidChart's LineChart (the chart library is not served to this build): draws
 * each series as straight lines through its entries, in order, against the X axis and the left
 * Y axis, with the axes' grid lines and labels, fills, circles and icons as the series ask.
 */
public class LineChart extends Chart<LineData> {
    /**
     * This stub always draws six evenly spaced labels per axis, while the library honours
     * setLabelCount and rounds its label values to even intervals.
     */
    private static final int LABEL_COUNT = 6;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private float visibleXRangeMaximum = Float.MAX_VALUE;
    private float viewLeftX = Float.NaN;
    private RectF content;
    private float left;
    private float right;
    private float bottom;
    private float top;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    @Override
    public void notifyDataSetChanged() {
        if (data != null) {
            data.notifyDataChanged();
        }
        super.notifyDataSetChanged();
    }

    /** Shows at most this wide a stretch of X values at once. */
    public void setVisibleXRangeMaximum(float range) {
        this.visibleXRangeMaximum = range;
        invalidate();
    }

    /** Scrolls so the shown stretch starts at xValue, as far as the data reaches. */
    public void moveViewToX(float xValue) {
        this.viewLeftX = xValue;
        invalidate();
    }

    private float px(float x) {
        return content.left + (x - left) / (right - left) * content.width();
    }

    private float py(float y) {
        return content.bottom - (y - bottom) / (top - bottom) * content.height();
    }

    @Override
    protected void drawData(Canvas canvas) {
        if (data.getEntryCount() == 0) {
            return;
        }
        paint.setTextSize(dp(10));
        float labelHeight = paint.getFontSpacing();
        content = contentRect();
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            content.left += paint.measureText(axisLeft.getFormattedLabel(data.getYMax())) + dp(6);
        }
        if (axisRight.isEnabled() && axisRight.isDrawLabelsEnabled()) {
            content.right -= paint.measureText(axisRight.getFormattedLabel(data.getYMax())) + dp(6);
        }
        if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled()) {
            if (xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM) {
                content.bottom -= labelHeight + dp(4);
            } else {
                content.top += labelHeight + dp(4);
            }
        }
        float xMin = xAxis.getAxisMinimum(data.getXMin());
        float xMax = xAxis.getAxisMaximum(data.getXMax());
        left = xMin;
        right = xMax;
        if (xMax - xMin > visibleXRangeMaximum) {
            left = Float.isNaN(viewLeftX) ? xMin : Math.max(xMin, Math.min(viewLeftX, xMax - visibleXRangeMaximum));
            right = left + visibleXRangeMaximum;
        }
        bottom = axisLeft.getAxisMinimum(data.getYMin());
        top = axisLeft.getAxisMaximum(data.getYMax());
        if (right <= left) {
            right = left + 1f;
        }
        // This stub widens a flat range by one unit on top only, while the library's axes add one
        // unit above and one below.
        if (top <= bottom) {
            top = bottom + 1f;
        }
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(content, paint);
        }
        drawYAxis(canvas, axisLeft, true);
        // The right axis is labelled with the left axis's range, while the library gives each Y
        // axis its own minimum and maximum from the series bound to it.
        drawYAxis(canvas, axisRight, false);
        drawXAxis(canvas);
        canvas.save();
        canvas.clipRect(content);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawSeries(canvas, data.getDataSetByIndex(i));
        }
        canvas.restore();
    }

    private void drawGridLine(Canvas canvas, AxisBase axis, float x0, float y0, float x1, float y1) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(axis.getGridColor());
        paint.setPathEffect(axis.getGridDashPathEffect());
        Path path = new Path();
        path.moveTo(x0, y0);
        path.lineTo(x1, y1);
        canvas.drawPath(path, paint);
        paint.setPathEffect(null);
    }

    private void drawAxisLine(Canvas canvas, AxisBase axis, float x0, float y0, float x1, float y1) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1));
        paint.setColor(axis.getAxisLineColor());
        canvas.drawLine(x0, y0, x1, y1, paint);
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean isLeft) {
        if (!axis.isEnabled()) {
            return;
        }
        float lineX = isLeft ? content.left : content.right;
        for (int i = 0; i < LABEL_COUNT; i++) {
            float value = bottom + i * (top - bottom) / (LABEL_COUNT - 1);
            float y = py(value);
            if (axis.isDrawGridLinesEnabled()) {
                drawGridLine(canvas, axis, content.left, y, content.right, y);
            }
            if (axis.isDrawLabelsEnabled()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(axis.getTextColor());
                paint.setTextAlign(isLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(axis.getFormattedLabel(value), isLeft ? lineX - dp(3) : lineX + dp(3), y + paint.getTextSize() / 3f, paint);
            }
        }
        if (axis.isDrawZeroLineEnabled() && bottom < 0f && top > 0f) {
            drawAxisLine(canvas, axis, content.left, py(0f), content.right, py(0f));
        }
        if (axis.isDrawAxisLineEnabled()) {
            drawAxisLine(canvas, axis, lineX, content.top, lineX, content.bottom);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean atBottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float lineY = atBottom ? content.bottom : content.top;
        for (int i = 0; i < LABEL_COUNT; i++) {
            float value = left + i * (right - left) / (LABEL_COUNT - 1);
            float x = px(value);
            if (xAxis.isDrawGridLinesEnabled()) {
                drawGridLine(canvas, xAxis, x, content.top, x, content.bottom);
            }
            if (xAxis.isDrawLabelsEnabled()) {
                String label = xAxis.getFormattedLabel(value);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(xAxis.getTextColor());
                paint.setTextAlign(Paint.Align.CENTER);
                if (xAxis.isAvoidFirstLastClippingEnabled()) {
                    float half = paint.measureText(label) / 2f;
                    x = Math.max(content.left + half, Math.min(content.right - half, x));
                }
                canvas.drawText(label, x, atBottom ? lineY + dp(4) + paint.getTextSize() : lineY - dp(4), paint);
            }
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            drawAxisLine(canvas, xAxis, content.left, lineY, content.right, lineY);
        }
    }

    private void drawSeries(Canvas canvas, ILineDataSet set) {
        int count = set.getEntryCount();
        if (count == 0) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            if (i == 0) {
                line.moveTo(px(e.getX()), py(e.getY() * phaseY));
            } else {
                line.lineTo(px(e.getX()), py(e.getY() * phaseY));
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            // This stub fills down to the bottom of the plot, while the library asks the series'
            // fill formatter for the fill line, which by default is zero when the data spans it.
            fill.lineTo(px(set.getEntryForIndex(count - 1).getX()), content.bottom);
            fill.lineTo(px(set.getEntryForIndex(0).getX()), content.bottom);
            fill.close();
            Drawable drawable = set.getFillDrawable();
            if (drawable != null) {
                canvas.save();
                canvas.clipPath(fill);
                drawable.setBounds((int) content.left, (int) content.top, (int) content.right, (int) content.bottom);
                drawable.draw(canvas);
                canvas.restore();
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.getColor());
                paint.setAlpha(85);
                canvas.drawPath(fill, paint);
                paint.setAlpha(255);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        paint.setPathEffect(set.getDashPathEffect());
        canvas.drawPath(line, paint);
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < count; i++) {
            Entry e = set.getEntryForIndex(i);
            float x = px(e.getX());
            float y = py(e.getY() * phaseY);
            if (set.isDrawCirclesEnabled()) {
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    canvas.drawCircle(x, y, dp(set.getCircleRadius()) / 2f, paint);
                }
            }
            Drawable icon = e.getIcon();
            if (set.isDrawIconsEnabled() && icon != null) {
                int w = icon.getIntrinsicWidth() / 2;
                int h = icon.getIntrinsicHeight() / 2;
                icon.setBounds((int) x - w, (int) y - h, (int) x + w, (int) y + h);
                icon.draw(canvas);
            }
            if (set.isDrawValuesEnabled()) {
                paint.setColor(set.getValueTextColor());
                // Values are formatted with the left axis's formatter, while the library uses each
                // series' own value formatter.
                canvas.drawText(axisLeft.getFormattedLabel(e.getY()), x, y - dp(5), paint);
            }
        }
    }
}
