// Stand-in for MPAndroidChart's BarChart (com.github.mikephil.charting.charts, 3.0.0 beta): a plain
// view that draws the bars, their values, the grid and the axis labels with a Canvas. No zooming,
// no touch handling, no legend.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;
import java.util.TreeSet;

public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final DecimalFormat valueFormat = new DecimalFormat("0.##");
    private BarData data;
    private String noDataTextDescription;
    private String description = "Description";

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    /** Drawn at the bottom right; null draws none. */
    public void setDescription(String description) {
        this.description = description;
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

    /** This chart never zooms, so there is nothing to switch. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** This chart never zooms, so there is nothing to switch. */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dp = getResources().getDisplayMetrics().density;
        paint.setTextSize(10 * dp);
        paint.setColor(Color.DKGRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        float textHeight = paint.getFontSpacing();

        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0, maxY = 0;
        TreeSet<Float> xs = new TreeSet<>();
        if (data != null) {
            for (IBarDataSet set : data.getDataSets()) {
                for (int i = 0; i < set.getEntryCount(); i++) {
                    BarEntry e = set.getEntryForIndex(i);
                    minX = Math.min(minX, e.getX());
                    maxX = Math.max(maxX, e.getX());
                    minY = Math.min(minY, e.getY());
                    maxY = Math.max(maxY, e.getY());
                    xs.add(e.getX());
                }
            }
        }
        if (xs.isEmpty()) {
            // MPAndroidChart draws its fixed no-data text and then this description on a line
            // below it; this stub draws the description in place of the default text, on one line
            // only.
            String text = noDataTextDescription != null ? noDataTextDescription : "No chart data available.";
            canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }

        float barWidth = data.getBarWidth();
        float xMin = xAxis.getAxisMinimum(minX - barWidth / 2);
        float xMax = xAxis.getAxisMaximum(maxX + barWidth / 2);
        float yMin = axisLeft.getAxisMinimum(minY);
        float step = Math.max(niceStep((maxY - yMin) / 5), axisLeft.getMinimumStep());
        float yMax = axisLeft.getAxisMaximum(yMin + (float) Math.ceil((maxY - yMin) / step) * step);
        if (yMax <= yMin) {
            yMax = yMin + step;
        }

        float labelWidth = Math.max(paint.measureText(valueFormat.format(yMin)), paint.measureText(valueFormat.format(yMax)));
        float labelGap = axisLeft.getXOffset() * dp;
        float left = getPaddingLeft() + (axisLeft.isEnabled() ? labelWidth + labelGap : 0) + 4 * dp;
        float right = getWidth() - getPaddingRight() - (axisRight.isEnabled() ? labelWidth + labelGap : 0) - 4 * dp;
        boolean xOnTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float top = getPaddingTop() + data.getValueTextSize() * dp + 4 * dp + (xOnTop ? textHeight : 0);
        float bottom = getHeight() - getPaddingBottom() - 4 * dp - (xOnTop ? 0 : textHeight);
        if (right <= left || bottom <= top) {
            return;
        }
        float xScale = (right - left) / (xMax - xMin);
        float yScale = (bottom - top) / (yMax - yMin);

        // Value axis: grid lines and labels every step.
        for (float v = yMin; v <= yMax + step / 1000; v += step) {
            float y = bottom - (v - yMin) * yScale;
            if (axisLeft.isEnabled() && axisLeft.isDrawGridLinesEnabled()) {
                paint.setColor(axisLeft.getGridColor());
                canvas.drawLine(left, y, right, y, paint);
            }
            paint.setColor(Color.DKGRAY);
            String label = axisLeft.getFormattedLabel(v);
            if (axisLeft.isEnabled()) {
                paint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(label, left - labelGap, y + textHeight / 3, paint);
            }
            // The right axis only repeats the left axis's labels at the left axis's steps; its own
            // range, label formatter and grid settings are never read, unlike MPAndroidChart,
            // where each YAxis is scaled and labelled on its own.
            if (axisRight.isEnabled()) {
                paint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(label, right + labelGap, y + textHeight / 3, paint);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            paint.setColor(axisLeft.getAxisLineColor());
            canvas.drawLine(left, top, left, bottom, paint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            paint.setColor(axisRight.getAxisLineColor());
            canvas.drawLine(right, top, right, bottom, paint);
        }

        // X axis: a label under (or over) each bar position.
        if (xAxis.isEnabled()) {
            paint.setTextAlign(Paint.Align.CENTER);
            // A label is drawn at every distinct entry x and nowhere else, whereas MPAndroidChart
            // spreads x labels over the axis range by its label count and granularity.
            for (float v : xs) {
                float x = left + (v - xMin) * xScale;
                if (xAxis.isDrawGridLinesEnabled()) {
                    paint.setColor(xAxis.getGridColor());
                    canvas.drawLine(x, top, x, bottom, paint);
                }
                paint.setColor(Color.DKGRAY);
                canvas.drawText(xAxis.getFormattedLabel(v), x, xOnTop ? top - 4 * dp : bottom + textHeight, paint);
            }
            if (xAxis.isDrawAxisLineEnabled()) {
                paint.setColor(xAxis.getAxisLineColor());
                float y = xOnTop ? top : bottom;
                canvas.drawLine(left, y, right, y, paint);
            }
        }

        // Bars, each with its value above it.
        float zero = bottom - (Math.max(0, yMin) - yMin) * yScale;
        paint.setTextAlign(Paint.Align.CENTER);
        for (IBarDataSet set : data.getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                BarEntry e = set.getEntryForIndex(i);
                float x = left + (e.getX() - xMin) * xScale;
                float y = bottom - (e.getY() - yMin) * yScale;
                paint.setColor(set.getColor(i));
                canvas.drawRect(x - barWidth / 2 * xScale, Math.min(y, zero), x + barWidth / 2 * xScale, Math.max(y, zero), paint);
                paint.setColor(Color.DKGRAY);
                paint.setTextSize(data.getValueTextSize() * dp);
                canvas.drawText(valueFormat.format(e.getY()), x, Math.min(y, zero) - 2 * dp, paint);
                paint.setTextSize(10 * dp);
            }
        }

        if (description != null) {
            paint.setColor(Color.DKGRAY);
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, getWidth() - getPaddingRight() - 4 * dp, getHeight() - getPaddingBottom() - 4 * dp, paint);
        }
    }

    /** A step of 1, 2 or 5 times a power of ten, at least the given raw step. */
    private static float niceStep(float raw) {
        if (raw <= 0) {
            return 1;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double fraction = raw / magnitude;
        return (float) ((fraction <= 1 ? 1 : fraction <= 2 ? 2 : fraction <= 5 ? 5 : 10) * magnitude);
    }
}
