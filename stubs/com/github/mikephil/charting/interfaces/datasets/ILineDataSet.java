// Stand-in for the MPAndroidChart library: what the chart needs to draw a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getEntries();
    int getColor();
    float getLineWidth();
}
