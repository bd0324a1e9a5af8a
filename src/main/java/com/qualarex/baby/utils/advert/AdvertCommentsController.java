/*
 * Supplies the comments-count series for the shared chart code. getData walks historyList and
 * turns each record with a non-null count into an entry at that record's list index. It also
 * tracks the lowest and highest counts, so that drawGraphic can scale the y-axis.
 */
package com.qualarex.baby.utils.advert;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public class AdvertCommentsController extends BaseAdvertController {

    @Override
    public void getData() {
        yVals1 = new ArrayList<Entry>();
        maxValue = 0;
        minValue = null;
        // Records with a null count are skipped but still use up their index, so entry x-positions
        // stay aligned with the date labels.
        for (int i = 0; i < historyList.size(); i++) {
            if (historyList.get(i).getCommentsCount() != null) {
                yVals1.add(new Entry(historyList.get(i).getCommentsCount(), i));


                if (historyList.get(i).getCommentsCount() > maxValue) {
                    maxValue = historyList.get(i).getCommentsCount();
                }
                if (minValue == null) {
                    minValue = historyList.get(i).getCommentsCount();
                } else if (historyList.get(i).getCommentsCount() < minValue) {
                    minValue = historyList.get(i).getCommentsCount();
                }

            }
        }
        // If no record has a count, minValue would stay null and the later range subtraction could
        // not unbox it.
        if (minValue == null) {
            minValue = 0;
        }
    }
}
