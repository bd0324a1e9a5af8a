// Stand-in for the MPAndroidChart library: the chart legend (only an on/off flag).
package com.github.mikephil.charting.components;

public class Legend {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
