/*
 * Card with an icon, a caption and a line chart, inflated from layout_statistics_graphic.
 * setParams stores the history and a chart controller, fills in the icon and caption, and
 * immediately hands drawing to the controller. The controller's getData decides which statistic is
 * plotted.
 */
package com.qualarex.baby.utils.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.qualarex.baby.R;
import com.qualarex.baby.model.AdvertStatistics;
import com.qualarex.baby.utils.advert.BaseAdvertController;

import io.realm.RealmResults;

public class StatisticsGraphicView extends LinearLayout {
    private LineChart lineChart;
    private ImageView iconIV;
    private TextView descriptionTV;
    private Context context;
    private RealmResults<AdvertStatistics> historyList;
    /**
     * Supplied per view, for example a likes or followers controller, so the same layout can chart
     * any statistic.
     */
    private BaseAdvertController controller;

    public StatisticsGraphicView(Context context) {
        super(context);
        this.context = context;
        initComponents();
    }

    public StatisticsGraphicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initComponents();
    }

    private void initComponents() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_statistics_graphic, this);
        lineChart = (LineChart) findViewById(R.id.graphLC);
        iconIV = (ImageView) findViewById(R.id.iconIV);
        descriptionTV = (TextView) findViewById(R.id.descriptionTV);
    }

    /**
     * Drawing happens inside this call, so controller and historyList must be non-null here.
     * Calling it again redraws the chart with the new values.
     */
    public void setParams(RealmResults<AdvertStatistics> historyList, Drawable icon, String description, BaseAdvertController controller) {
        this.controller = controller;
        iconIV.setImageDrawable(icon);
        descriptionTV.setText(description);
        this.historyList = historyList;
        drawGraphic();
    }

    private void drawGraphic(){
        controller.drawGraphic(lineChart, historyList);
    }

}
