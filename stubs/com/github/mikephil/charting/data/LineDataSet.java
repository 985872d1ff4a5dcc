// Stand-in for MPAndroidChart's LineDataSet: keeps its entries; styling is not kept.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    /**
     * Only LINEAR here.
     */
    public enum Mode { LINEAR }

    private final List<Entry> entries;

    /**
     * The label is dropped; the real set keeps it.
     */
    public LineDataSet(List<Entry> entries, String label) {
        this.entries = new ArrayList<>(entries);
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    public void setLineWidth(float width) {
    }

    public void setColor(int color) {
    }

    public void setHighLightColor(int color) {
    }

    public void setCircleColor(int color) {
    }

    public void setCircleRadius(float radius) {
    }

    public void setDrawCircles(boolean enabled) {
    }

    public void setDrawCircleHole(boolean enabled) {
    }

    public void setDrawValues(boolean enabled) {
    }

    public void setMode(Mode mode) {
    }
}
