// Stand-in for MPAndroidChart's BarDataSet (com.github.mikephil.charting.data): bars and their colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.ArrayList;
import java.util.List;

public class BarDataSet implements IBarDataSet {

    private final List<BarEntry> entries;
    private int[] colors = {Color.rgb(140, 234, 255)};

    /** The label names the set in a legend; this stand-in draws no legend. */
    public BarDataSet(List<BarEntry> entries, String label) {
        // The label is dropped; MPAndroidChart's data set keeps it and returns it from getLabel.
        this.entries = entries != null ? entries : new ArrayList<BarEntry>();
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public BarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public int getColor(int index) {
        return colors[index % colors.length];
    }
}
