/*
 * Hosts the onboarding pages in the ViewPager of activity_first_starting, filled by a
 * FragmentPagerAdapter that gets each page's fragment from that fragment class's getInstance.
 */
package com.qualarex.baby.view.activity.starting_screens;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.qualarex.baby.R;
import com.qualarex.baby.view.activity.base.BaseActivity;
import com.qualarex.baby.view.fragments.starting_fragments.FourthStartingFragment;
import com.qualarex.baby.view.fragments.starting_fragments.SecondStartingFragment;
import com.qualarex.baby.view.fragments.starting_fragments.ThirdStartingFragment;

/**
 * The onboarding pages, shown on the first start.
 */
public class FirstStartingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_starting);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Position 0 gives SecondStartingFragment and 1 gives ThirdStartingFragment; every
                // other position falls through to FourthStartingFragment, and with getCount at 3
                // that is only position 2.
                if (position == 0) {
                    return SecondStartingFragment.getInstance();
                } else if (position == 1) {
                    return ThirdStartingFragment.getInstance();
                }
                return FourthStartingFragment.getInstance();
            }

            @Override
            public int getCount() {
                // Raising this count without adding a branch above would show
                // FourthStartingFragment at each extra position.
                return 3;
            }
        });
    }
}
