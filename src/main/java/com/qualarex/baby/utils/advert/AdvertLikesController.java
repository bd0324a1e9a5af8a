/*
 * Produces the likes-count series for the line chart. Each record with a non-null like count
 * becomes an entry at its position in historyList, and the smallest and largest counts seen are
 * kept for the y-axis range.
 */
package com.qualarex.baby.utils.advert;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public class AdvertLikesController extends BaseAdvertController {

    @Override
    public void getData() {
        yVals1 = new ArrayList<Entry>();
        maxValue = 0;
        // minValue begins as null so the first real count seeds it, whatever its size.
        minValue = null;
        for (int i = 0; i < historyList.size(); i++) {
            if (historyList.get(i).getLikesCount() != null) {
                yVals1.add(new Entry(historyList.get(i).getLikesCount(), i));


                if (historyList.get(i).getLikesCount() > maxValue) {
                    maxValue = historyList.get(i).getLikesCount();
                }
                if (minValue == null) {
                    minValue = historyList.get(i).getLikesCount();
                } else if (historyList.get(i).getLikesCount() < minValue) {
                    minValue = historyList.get(i).getLikesCount();
                }

            }
        }
        // This default keeps the unboxing in drawGraphic from meeting a null when no likes were
        // recorded.
        if (minValue == null) {
            minValue = 0;
        }
    }
}
