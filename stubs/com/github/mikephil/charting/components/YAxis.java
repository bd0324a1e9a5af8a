// Stand-in for the MPAndroidChart library: the y axis settings; its range scales the plot.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private float axisMaximum, axisMinimum;
    private boolean drawZeroLine, limitLinesBehindData;

    public void setAxisMaxValue(float max) { axisMaximum = max; }

    public void setAxisMinValue(float min) { axisMinimum = min; }

    public float getAxisMaximum() { return axisMaximum; }

    public float getAxisMinimum() { return axisMinimum; }

    public void setDrawZeroLine(boolean enabled) { drawZeroLine = enabled; }

    public void setDrawLimitLinesBehindData(boolean enabled) { limitLinesBehindData = enabled; }
}
