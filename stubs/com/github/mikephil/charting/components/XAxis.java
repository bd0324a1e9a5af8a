// Stand-in for the MPAndroidChart library: the x axis settings (stored only).
package com.github.mikephil.charting.components;

/**
 * Settings are only stored; nothing here draws the axis.
 */
public class XAxis extends AxisBase {

    public enum XAxisPosition { BOTTOM }

    private XAxisPosition position = XAxisPosition.BOTTOM;
    private boolean drawGridLines = true, drawLabels = true;
    private int labelsToSkip;

    public void setPosition(XAxisPosition position) { this.position = position; }

    public void setDrawGridLines(boolean enabled) { drawGridLines = enabled; }

    public void setLabelsToSkip(int count) { labelsToSkip = count; }

    public void setDrawLabels(boolean enabled) { drawLabels = enabled; }
}
