// Stand-in for the MPAndroidChart library: a minimal line chart that draws the first data set.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineChart extends View {

    private static final float CIRCLE_RADIUS = 4f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private String description;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() { return data; }

    /**
     * This only redraws; the library animates the line in over the given milliseconds.
     */
    public void animateX(int millis) { invalidate(); }

    public void setDescription(String description) { this.description = description; }

    public XAxis getXAxis() { return xAxis; }

    public YAxis getAxisLeft() { return axisLeft; }

    public YAxis getAxisRight() { return axisRight; }

    public Legend getLegend() { return legend; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSets() == null || data.getDataSets().isEmpty()) {
            return;
        }
        ILineDataSet set = data.getDataSets().get(0);
        List<Entry> entries = set.getEntries();
        if (entries == null || entries.isEmpty()) {
            return;
        }
        int count = data.getXVals() == null ? 0 : data.getXVals().size();
        float pad = CIRCLE_RADIUS + set.getLineWidth();
        float width = getWidth() - 2 * pad, height = getHeight() - 2 * pad;
        // Unlike the library, which fits the y range to the data when none is set, this uses the
        // left axis limits as given (both 0 unless set), and a range of 1 if the maximum is not
        // above the minimum.
        float min = axisLeft.getAxisMinimum();
        float range = axisLeft.getAxisMaximum() - min;
        if (range <= 0) {
            range = 1;
        }
        Path path = new Path();
        float[] xs = new float[entries.size()], ys = new float[entries.size()];
        for (int i = 0; i < xs.length; i++) {
            Entry e = entries.get(i);
            xs[i] = pad + (count > 1 ? width * e.getXIndex() / (count - 1) : width / 2);
            ys[i] = pad + height - height * (e.getVal() - min) / range;
            if (i == 0) {
                path.moveTo(xs[i], ys[i]);
            } else {
                path.lineTo(xs[i], ys[i]);
            }
        }
        paint.setColor(set.getColor());
        paint.setStrokeWidth(set.getLineWidth());
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < xs.length; i++) {
            canvas.drawCircle(xs[i], ys[i], CIRCLE_RADIUS, paint);
        }
    }
}
