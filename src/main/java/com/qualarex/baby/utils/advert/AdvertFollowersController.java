/*
 * Builds the followers-count series: one chart entry per record that has a follower count,
 * positioned at the record's index in historyList. Along the way it records the minimum and
 * maximum counts that BaseAdvertController uses to pad the y-axis.
 */
package com.qualarex.baby.utils.advert;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public class AdvertFollowersController extends BaseAdvertController {
    @Override
    public void getData() {
        yVals1 = new ArrayList<Entry>();
        // maxValue starts at 0 rather than null, so it is never below 0 and needs no null check
        // afterwards.
        maxValue = 0;
        minValue = null;
        for (int i = 0; i < historyList.size(); i++) {
            if (historyList.get(i).getFollowersCount() != null) {
                yVals1.add(new Entry(historyList.get(i).getFollowersCount(), i));


                if (historyList.get(i).getFollowersCount() > maxValue) {
                    maxValue = historyList.get(i).getFollowersCount();
                }
                if (minValue == null) {
                    minValue = historyList.get(i).getFollowersCount();
                } else if (historyList.get(i).getFollowersCount() < minValue) {
                    minValue = historyList.get(i).getFollowersCount();
                }

            }
        }
        // An empty or all-null history leaves minValue unset; 0 gives a 0..0 range that
        // drawGraphic pads by 5.
        if (minValue == null) {
            minValue = 0;
        }
    }
}
