// Stand-in for MPAndroidChart's AxisBase (com.github.mikephil.charting.components): the settings an
// axis is drawn with by the stand-in BarChart.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.AxisValueFormatter;

public abstract class AxisBase {

    private boolean enabled = true;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private int axisLineColor = Color.GRAY;
    private int gridColor = Color.LTGRAY;
    private boolean granularityEnabled;
    private float granularity = 1f;
    private float xOffset = 5f;
    private Float axisMinValue;
    private Float axisMaxValue;
    private AxisValueFormatter valueFormatter;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setDrawAxisLine(boolean drawAxisLine) {
        this.drawAxisLine = drawAxisLine;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawGridLines(boolean drawGridLines) {
        this.drawGridLines = drawGridLines;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setAxisLineColor(int axisLineColor) {
        this.axisLineColor = axisLineColor;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setGridColor(int gridColor) {
        this.gridColor = gridColor;
    }

    public int getGridColor() {
        return gridColor;
    }

    public void setGranularityEnabled(boolean granularityEnabled) {
        this.granularityEnabled = granularityEnabled;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    /** The smallest step between labels, or 0 when granularity is off. */
    public float getMinimumStep() {
        return granularityEnabled ? granularity : 0f;
    }

    /** Label offset in dp. */
    public void setXOffset(float xOffset) {
        // Stored as given, in dp; MPAndroidChart converts the value to pixels here, so its
        // getXOffset returns pixels.
        this.xOffset = xOffset;
    }

    public float getXOffset() {
        return xOffset;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    /** The set minimum, or the given value when none was set. */
    public float getAxisMinimum(float fromData) {
        // The caller passes the value from the data; MPAndroidChart's getAxisMinimum takes no
        // argument and returns the minimum it worked out itself.
        return axisMinValue != null ? axisMinValue : fromData;
    }

    /** The set maximum, or the given value when none was set. */
    public float getAxisMaximum(float fromData) {
        return axisMaxValue != null ? axisMaxValue : fromData;
    }

    public void setValueFormatter(AxisValueFormatter valueFormatter) {
        this.valueFormatter = valueFormatter;
    }

    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        return new java.text.DecimalFormat("0.##").format(value);
    }
}
