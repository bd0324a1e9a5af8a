/*
 * Shows the promotion info layout under a toolbar with an up button; it loads no data and holds no
 * state.
 */
package com.qualarex.baby.view.activity.advert;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.qualarex.baby.R;
import com.qualarex.baby.view.activity.base.BaseActivity;

/**
 * Информация о продвижении
 */

public class ProfileAdvertActivity extends BaseActivity {
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile_advert);
    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    enableHomeUpBack();
  }
}
