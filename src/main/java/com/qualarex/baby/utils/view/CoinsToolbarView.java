/*
 * Compound toolbar that inflates layout_toolbar_advert into itself. It exposes the inner Toolbar
 * and a title text, and shows a coin count that takes the progress bar's place when
 * setCoinsCountTV is called. Tapping the coin area starts ShopActivity from the stored context.
 */
package com.qualarex.baby.utils.view;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualarex.baby.R;
import com.qualarex.baby.view.activity.ShopActivity;

public class CoinsToolbarView extends LinearLayout {

    private LinearLayout coinLL;
    private ProgressBar progressBar;
    private TextView coinsCountTV;
    private TextView titleTV;
    private Toolbar toolbar;
    private Context context;

    /**
     * This constructor skips initLayout and leaves context unset; only the attribute constructor
     * looks up the child views.
     */
    public CoinsToolbarView(Context context) {
        super(context);
    }

    public CoinsToolbarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Kept for the click listener, which starts the shop activity from it.
        this.context = context;
        initLayout();
    }

    private void initLayout() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_toolbar_advert, this);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleTV = (TextView) findViewById(R.id.toolbarTextTV);
        coinsCountTV = (TextView) findViewById(R.id.coinsCountTV);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        coinLL = (LinearLayout) findViewById(R.id.coinLL);

        coinLL.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ShopActivity.class);
                // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity, and
                // EXCLUDE_FROM_RECENTS keeps the new task out of the recents list.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                context.startActivity(intent);
            }
        });

    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public String getTitle(){
        return titleTV.getText().toString();
    }
    public void setTitle(String title){
        titleTV.setText(title);
    }

    public String getCoinsCountTV() {
        return coinsCountTV.getText().toString();
    }

    /**
     * Each call writes the number as text, for example 25 becomes "25", and swaps the progress bar
     * out for the count view.
     */
    public void setCoinsCountTV(int coinsCount) {
        coinsCountTV.setText(coinsCount + "");
        progressBar.setVisibility(View.GONE);
        coinsCountTV.setVisibility(View.VISIBLE);
    }
}
