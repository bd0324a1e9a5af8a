// Stand-in for the MPAndroidChart library: a list of entries with line styling.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet implements ILineDataSet {

    private final List<Entry> entries;
    private final String label;
    /**
     * Circle color and radius, value text color and drawValues are only stored; the chart draws
     * circles in the line color.
     */
    private int color = 0xFF000000, circleColor = 0xFF000000, valueTextColor = 0xFF000000;
    private float lineWidth = 1f, circleRadius = 4f;
    private boolean drawValues = true;

    public LineDataSet(List<Entry> yVals, String label) {
        this.entries = yVals;
        this.label = label;
    }

    public void setColor(int color) { this.color = color; }

    public void setCircleColor(int color) { circleColor = color; }

    public void setValueTextColor(int color) { valueTextColor = color; }

    public void setLineWidth(float width) { lineWidth = width; }

    public void setCircleRadius(float radius) { circleRadius = radius; }

    public void setDrawValues(boolean enabled) { drawValues = enabled; }

    @Override
    public List<Entry> getEntries() { return entries; }

    @Override
    public int getColor() { return color; }

    @Override
    public float getLineWidth() { return lineWidth; }
}
