// Stand-in for the Vungle ad SDK: no real ads; a test decides whether an ad is playable.
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {

    private static final VunglePub INSTANCE = new VunglePub();

    private EventListener[] listeners = new EventListener[0];
    private boolean adPlayable;
    private AdConfig playedConfig;

    public static VunglePub getInstance() { return INSTANCE; }

    public void init(Context context, String appId) {
    }

    public void setEventListeners(EventListener... listeners) {
        this.listeners = listeners == null ? new EventListener[0] : listeners;
    }

    public boolean isAdPlayable() { return adPlayable; }

    // Plays the pretend ad at once on the calling thread: onAdStart, then onAdEnd(true, false).
    // Playing uses the ad up: the next one is playable only if a test sets it again.
    public void playAd(AdConfig config) {
        boolean played = adPlayable;
        playedConfig = config;
        adPlayable = false;
        for (EventListener l : listeners) {
            if (played) {
                l.onAdStart();
                l.onAdEnd(true, false);
            } else {
                l.onAdUnavailable("no ad");
            }
        }
    }

    public void onResume() {
    }

    // For tests only (the app never calls it): makes the next playAd play an ad. Default false.
    public void setAdPlayable(boolean playable) { adPlayable = playable; }

    // For tests only: the options of the last playAd.
    public AdConfig getPlayedConfig() { return playedConfig; }
}
