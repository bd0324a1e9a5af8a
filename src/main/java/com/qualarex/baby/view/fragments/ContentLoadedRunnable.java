/*
 * Wraps one UnfollowersFragment and, each time it runs, calls that fragment's contentLoaded
 * method.
 */
package com.qualarex.baby.view.fragments;

class ContentLoadedRunnable implements Runnable {

    final UnfollowersFragment fragment;

    ContentLoadedRunnable(UnfollowersFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.contentLoaded();
    }
}
