/*
 * Renders AdvertStatistics history as a single-series MPAndroidChart line chart. drawGraphic
 * stores the list and calls the overridable getData to fill the shared yVals1, minValue and
 * maxValue fields. It then builds one date label per record for the x-axis, styles the chart, and
 * pads the left y-axis around the value range.
 */
package com.qualarex.baby.utils.advert;

import android.graphics.Color;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.qualarex.baby.model.AdvertStatistics;
import com.qualarex.baby.utils.loging.L;

import io.realm.RealmResults;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Draws one red line of AdvertStatistics values over their dates. Subclasses pick the field by
 * filling yVals1, minValue and maxValue in getData.
 */
public class BaseAdvertController implements IGraphic {
    /**
     * One label per historyList record, index-aligned with the x-indexes that getData gives the
     * entries.
     */
    protected List<String> xVals;
    protected List<Entry> yVals1;

    protected Integer minValue;
    protected Integer maxValue;
    protected RealmResults<AdvertStatistics> historyList;

    @Override
    public void getData() {

    }

    /**
     * getData must run after historyList is set and before the axis math, which unboxes
     * minValue and maxValue.
     */
    public void drawGraphic(LineChart lineChart, RealmResults<AdvertStatistics> historyList) {
        this.historyList = historyList;
        getData();

        xVals = new ArrayList<String>();
        // Labels show day of month and short month name in the default locale, and getDate is read
        // as epoch milliseconds by the Date constructor.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
        for (int i = 0; i < historyList.size(); i++) {
            xVals.add(sdf.format(new Date(historyList.get(i).getDate())));
        }

        LineDataSet set1;

        set1 = new LineDataSet(yVals1, "");

        set1.setColor(Color.RED);
        set1.setCircleColor(Color.RED);

        set1.setValueTextColor(Color.WHITE);

        set1.setLineWidth(2f);
        set1.setCircleRadius(3f);
        set1.setDrawValues(false);
        List<ILineDataSet> dataSets = new ArrayList<ILineDataSet>();
        dataSets.add(set1); // add the datasets before LineData reads their bounds


        // LineData pairs the xVals labels with the data set, and each entry's x-index points into
        // xVals.
        LineData data = new LineData(xVals, dataSets);

        lineChart.setData(data);
        lineChart.animateX(500);
        lineChart.setDescription(""); // Hide the description
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawGridLines(true);

        // With more than 3 labels, skipping size-2 between drawn labels leaves only the first and
        // last; for 10 labels it skips 8, drawing indices 0 and 9.
        if (xVals.size() > 3) {
            xAxis.setLabelsToSkip(xVals.size() - 2);
        }

        lineChart.getLegend().setEnabled(false);


        YAxis leftAxis = lineChart.getAxisLeft();
        leftAxis.setTextColor(Color.WHITE);

        // Padding is one eighth of the span on each side: min 10 and max 50 give a span of 40,
        // padded by 5 to 5..55. A flat series (span 0) gets a fixed ±5 instead, so the axis never
        // collapses to a single value.
        Integer visibleValues = maxValue - minValue;

        if (visibleValues != 0) {
            leftAxis.setAxisMaxValue(maxValue + visibleValues / 8f);
            leftAxis.setAxisMinValue(minValue - visibleValues / 8f);
        } else {
            leftAxis.setAxisMaxValue(maxValue + 5);
            leftAxis.setAxisMinValue(minValue - 5);
        }

        L.d("leftAxis.getAxisMaximum() = " + leftAxis.getAxisMaximum());
        L.d("leftAxis.getAxisMinimum() = " + leftAxis.getAxisMinimum());

        leftAxis.setDrawZeroLine(false);

        leftAxis.setDrawLimitLinesBehindData(true);


        lineChart.getXAxis().setDrawLabels(true);

        lineChart.getAxisRight().setEnabled(false);
    }
}
