// Stand-in for MPAndroidChart's BarData (com.github.mikephil.charting.data): the data sets of a bar
// chart with the bar width (in x units) and the value text size (dp).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

public class BarData {

    private final List<IBarDataSet> dataSets;
    private float barWidth = 0.85f;
    private float valueTextSize = 9f;

    public BarData(List<IBarDataSet> dataSets) {
        // Only keeps the list; MPAndroidChart's BarData also works out the data's x and y ranges
        // from it here.
        this.dataSets = dataSets;
    }

    public List<IBarDataSet> getDataSets() {
        return dataSets;
    }

    public void setBarWidth(float barWidth) {
        this.barWidth = barWidth;
    }

    public float getBarWidth() {
        return barWidth;
    }

    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    public float getValueTextSize() {
        return valueTextSize;
    }
}
