// Stand-in for the MPAndroidChart library: settings shared by both chart axes.
package com.github.mikephil.charting.components;

public abstract class AxisBase {

    protected int textColor;
    protected boolean enabled = true;

    public void setTextColor(int color) { textColor = color; }

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
