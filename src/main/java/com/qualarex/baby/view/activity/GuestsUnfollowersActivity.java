package com.qualarex.baby.view.activity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.qualarex.baby.R;
import com.qualarex.baby.view.activity.base.BaseActivity;
import com.qualarex.baby.view.fragments.UnfollowersFragment;

public class GuestsUnfollowersActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guests_unfollowers);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        enableHomeUpBack();
        setTitle(R.string.unfollowers_title);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, UnfollowersFragment.getInstance()).commit();
        }
    }
}
