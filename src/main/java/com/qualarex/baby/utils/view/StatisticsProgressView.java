/*
 * Summary panel of like, dislike, follower and complaint figures, with a thin bar whose width is
 * the likes share of likes plus dislikes. setStatistics fills every text view, using
 * DeclensionManager to choose the word form for each count. It sizes the bar against the screen
 * width minus 48dp.
 */
package com.qualarex.baby.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qualarex.baby.R;
import com.qualarex.baby.utils.ConverterUtil;
import com.qualarex.baby.utils.DeclensionManager;
import com.qualarex.baby.utils.loging.L;

public class StatisticsProgressView extends LinearLayout {
    private TextView likesTV;
    private TextView percentagesTV;
    private TextView dislikesTV;
    private LinearLayout progressLikesLL;
    private TextView followersCountTV;
    private TextView likesCountTV;
    private TextView watcheCountTV;
    private TextView complaintCountTV;
    private Context context;

    public StatisticsProgressView(Context context) {
        super(context);
        this.context = context;
        initComponent();
    }

    public StatisticsProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initComponent();
    }

    private void initComponent() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_statistics_progress, this);

        likesTV = (TextView) findViewById(R.id.likesTV);
        percentagesTV = (TextView) findViewById(R.id.percentagesTV);
        dislikesTV = (TextView) findViewById(R.id.dislikesTV);
        progressLikesLL = (LinearLayout) findViewById(R.id.progressLikesLL);
        followersCountTV = (TextView) findViewById(R.id.followersCountTV);
        likesCountTV = (TextView) findViewById(R.id.likesCountTV);
        watcheCountTV = (TextView) findViewById(R.id.watcheCountTV);
        complaintCountTV = (TextView) findViewById(R.id.complaintCountTV);
    }

    public void setStatistics(int likesCount, int dislikesCount, int followersCount, int complaintsCount, int screenWidth) {
        likesTV.setText(likesCount + "");
        dislikesTV.setText(dislikesCount + "");
        // Full-bar width in pixels is the given screen width minus 48dp, converted to pixels by
        // ConverterUtil.
        int barMaxWidth = screenWidth - (int) ConverterUtil.convertDpToPixel(48, context);

        // The views figure adds likes, dislikes and complaints together; followers are not
        // counted.
        int sum = likesCount + dislikesCount + complaintsCount;

        // Likes as a truncated share of likes plus dislikes: 2 likes and 1 dislike give 66. With
        // both counts zero, the double division yields NaN, and the int cast turns it into 0.
        int percentages = (int) (((double) likesCount / (likesCount + dislikesCount)) * 100.0d);
        percentagesTV.setText(percentages + "%");

        // Each declension call gets the count plus the three string forms keyed _1, _2 and _5.
        // Followers and likes get a leading plus sign; views and complaints do not.
        followersCountTV.setText("+" + DeclensionManager.declension(followersCount, context.getResources().getString(R.string.followers_count_1), context.getResources().getString(R.string.followers_count_2), context.getResources().getString(R.string.followers_count_5)));
        likesCountTV.setText("+" + DeclensionManager.declension(likesCount, context.getResources().getString(R.string.likes_count_1), context.getResources().getString(R.string.likes_count_2), context.getResources().getString(R.string.likes_count_5)));
        watcheCountTV.setText(DeclensionManager.declension(sum, context.getResources().getString(R.string.views_count_1), context.getResources().getString(R.string.views_count_2), context.getResources().getString(R.string.views_count_5)));
        complaintCountTV.setText(DeclensionManager.declension(complaintsCount, context.getResources().getString(R.string.complaint_count_1), context.getResources().getString(R.string.complaint_count_2), context.getResources().getString(R.string.complaint_count_5)));


        // Multiplying before dividing keeps integer precision: 66% of a 936px bar gives 61776/100
        // = 617px. The height is fixed at 2dp.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(percentages * barMaxWidth / 100, (int) ConverterUtil.convertDpToPixel(2, context));
        L.d("width Layout = " + percentages * barMaxWidth / 100);
        progressLikesLL.setLayoutParams(params);
    }
}
