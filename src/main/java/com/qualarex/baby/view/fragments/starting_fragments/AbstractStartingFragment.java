package com.qualarex.baby.view.fragments.starting_fragments;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.qualarex.baby.R;
import com.qualarex.baby.preferences.AppPreferences;
import com.qualarex.baby.view.activity.MainActivity;

/**
 * An onboarding page: a picture, a title, a description and a button to the next page.
 */
public abstract class AbstractStartingFragment extends Fragment {

    /**
     * The number of the last page, whose button ends the onboarding.
     */
    private static final int LAST_PAGE = 4;

    protected View view;
    protected ImageView iconIV;
    protected TextView titleTV;
    protected TextView descriptionTV;
    protected Button nextBTN;

    protected void initView(View view) {
        iconIV = (ImageView) view.findViewById(R.id.iconIV);
        titleTV = (TextView) view.findViewById(R.id.titleTV);
        descriptionTV = (TextView) view.findViewById(R.id.descriptionTV);
        nextBTN = (Button) view.findViewById(R.id.nextBTN);
    }

    /**
     * Pages are numbered from 2 at pager position 0, so the page after page is at position
     * page - 1.
     */
    protected void setButtonListener(final int page) {
        nextBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page < LAST_PAGE) {
                    ((ViewPager) getActivity().findViewById(R.id.viewPager)).setCurrentItem(page - 1);
                } else {
                    AppPreferences.Settings.setFirstLaunch(getContext(), true);
                    startActivity(new Intent(getActivity(), MainActivity.class));
                    getActivity().finish();
                }
            }
        });
    }
}
