/*
 * Shared base for the app's screens: a support-action-bar up arrow that finishes the screen, a
 * native ad put in as a list header, and showing or hiding the view with id progressRl.
 * initProgressBar and contentProgress show that view and contentLoaded hides it, each looking it
 * up again, so the subclass must have set a layout containing progressRl first.
 */
package com.qualarex.baby.view.activity.base;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.appintop.init.AdToApp;
import com.qualarex.baby.R;

public class BaseActivity extends AppCompatActivity {

    public Activity getActivity() {
        return this;
    }

    /**
     * Shows the up arrow, which finishes the screen.
     */
    protected void enableHomeUpBack() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Puts the native ad that AdToApp serves at the head of the list, once.
     */
    protected void initNative(ListView listView) {
        // Any header already on the list, ad or not, blocks the insertion, so repeated calls add
        // at most one; a null ad adds nothing and leaves the list free for a later call to try
        // again.
        if (listView == null || listView.getHeaderViewsCount() > 0) {
            return;
        }
        View ad = AdToApp.getNativeAdView(this);
        if (ad != null) {
            listView.addHeaderView(ad);
        }
    }

    protected void initProgressBar() {
        contentProgress();
    }

    protected void contentProgress() {
        findViewById(R.id.progressRl).setVisibility(View.VISIBLE);
    }

    protected void contentLoaded() {
        findViewById(R.id.progressRl).setVisibility(View.GONE);
    }
}
