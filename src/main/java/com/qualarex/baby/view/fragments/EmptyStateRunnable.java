/*
 * Switches the given UnfollowersFragment to its empty state by hiding the content layout, showing
 * the empty layout and setting the empty title and message text; it touches views, so it must run
 * on the UI thread.
 */
package com.qualarex.baby.view.fragments;

import android.view.View;

import com.qualarex.baby.R;

class EmptyStateRunnable implements Runnable {

    final UnfollowersFragment fragment;

    EmptyStateRunnable(UnfollowersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.contentLL.setVisibility(View.GONE);
        fragment.emptyLL.setVisibility(View.VISIBLE);
        fragment.emptyTitleTV.setText(R.string.enter_count_of_rates);
        fragment.emptyTV.setText(R.string.new_publication);

    }
}
