/*
 * On each start with a stored user id, fetches that user's info and feed and saves a statistics
 * row with the follower count and summed likes and comments. It also fetches the info of each
 * stored favourite and adds the change since the last check to its unread counters. Answers come
 * later, on the main thread, where the listeners write to the Realm opened in onCreate and closed
 * in onDestroy. While history parsing is enabled, each start sets a one-shot alarm an hour ahead
 * that starts the service again, so the check repeats hourly.
 */
package com.qualarex.baby.core.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.qualarex.baby.core.InstagramApi;
import com.qualarex.baby.core.InstagramPrivateApi;
import com.qualarex.baby.model.AdvertStatistics;
import com.qualarex.baby.model.Favorite;
import com.qualarex.baby.preferences.AppPreferences;

import io.realm.Realm;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One check per start: a statistics row for the user and the changes of every favourite. While
 * history parsing is on, the next start is scheduled.
 */
public class CheckChangeStatusService extends Service {

    /**
     * Opened on the main thread in onCreate; listener callbacks also run on that thread, so they
     * can use it.
     */
    private Realm realm;

    /**
     * Request code 0 and no extras make every call yield the same PendingIntent, so setting the
     * alarm again replaces the earlier one instead of adding a second.
     */
    public static PendingIntent getPendingIntent(Context context) {
        return PendingIntent.getService(context, 0, new Intent(context, CheckChangeStatusService.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        realm = Realm.getDefaultInstance();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String myId = AppPreferences.getMyId(this);
        // Without a stored id there is nothing to check, but the next run is still scheduled
        // below.
        if (myId != null) {
            checkMyStatistics(myId);
            for (Favorite favorite : new ArrayList<>(realm.where(Favorite.class).findAll())) {
                checkFavorite(favorite);
            }
        }
        if (AppPreferences.Settings.isHistoryParseEnable(this)) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // One-shot, set anew at each start, so turning history parsing off ends the chain
            // after the run already scheduled.
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_HOUR,
                    getPendingIntent(this));
        }
        // The system does not restart the service if it is killed; the alarm brings it back.
        return START_NOT_STICKY;
    }

    private void checkMyStatistics(final String myId) {
        InstagramPrivateApi.getUserInfo(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                // With no user object there is nothing to store for this run.
                final JSONObject user = jsonObject.optJSONObject("user");
                if (user == null) {
                    return;
                }
                // The feed is requested only after the info succeeds, because the row needs the
                // follower count from it.
                InstagramPrivateApi.getUserFeed(new InstagramApi.OnInstaListener() {
                    @Override
                    public void success(JSONObject feed) {
                        JSONArray items = feed.optJSONArray("items");
                        if (items == null) {
                            return;
                        }
                        final AdvertStatistics statistics = new AdvertStatistics();
                        int likes = 0, comments = 0;
                        // Sums over the items of the one feed answer: two items with 10 and 5
                        // likes give 15.
                        for (int i = 0; i < items.length(); i++) {
                            likes += items.optJSONObject(i).optInt("like_count");
                            comments += items.optJSONObject(i).optInt("comment_count");
                        }
                        statistics.setDate(System.currentTimeMillis());
                        statistics.setFollowersCount(user.optInt("follower_count"));
                        statistics.setLikesCount(likes);
                        statistics.setCommentsCount(comments);
                        // Runs on the main thread through the listener, the same thread that
                        // opened realm.
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // Each run adds a new row and keeps the earlier ones, which builds
                                // a history over time.
                                realm.copyToRealm(statistics);
                            }
                        });
                    }

                    @Override
                    public void failure() {
                    }
                }, myId);
            }

            @Override
            public void failure() {
            }
        }, myId);
    }

    private void checkFavorite(final Favorite favorite) {
        InstagramPrivateApi.getUserInfo(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                final JSONObject user = jsonObject.optJSONObject("user");
                if (user == null) {
                    return;
                }
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        // Adds the absolute change, so rises and falls both count: 120 stored and
                        // 115 now adds 5, and a later return to 120 adds 5 more.
                        favorite.setNotReadFollowers(favorite.getNotReadFollowers()
                                + Math.abs(user.optInt("follower_count") - favorite.getFollowers()));
                        favorite.setNotReadFollows(favorite.getNotReadFollows()
                                + Math.abs(user.optInt("following_count") - favorite.getFollows()));
                        favorite.setNotReadMedia(favorite.getNotReadMedia()
                                + Math.abs(user.optInt("media_count") - favorite.getMedia()));
                        // A change of name, biography or picture adds just 1 per check, whichever
                        // fields changed and however many.
                        if (!user.optString("full_name").equals(favorite.getFull_name())
                                || !user.optString("biography").equals(favorite.getBiography())
                                || !user.optString("profile_pic_url").equals(favorite.getProfile_picture())) {
                            favorite.setNotReadPage(favorite.getNotReadPage() + 1);
                        }
                        // Written last, after the comparisons, so the next check measures from
                        // these values.
                        setValues(favorite, user);
                    }
                });
            }

            @Override
            public void failure() {
            }
        }, favorite.getInstaId() + "");
    }

    /**
     * Stores the user's current values in the favourite, the base of the next check.
     */
    public static void setValues(Favorite favorite, JSONObject user) {
        // Missing fields become 0 or an empty string through the opt getters and then serve as the
        // new base; for a managed favourite the caller must be inside a write transaction, as
        // checkFavorite is.
        favorite.setInstaId(user.optLong("pk"));
        favorite.setUsername(user.optString("username"));
        favorite.setFull_name(user.optString("full_name"));
        favorite.setBiography(user.optString("biography"));
        favorite.setProfile_picture(user.optString("profile_pic_url"));
        favorite.setFollowers(user.optInt("follower_count"));
        favorite.setFollows(user.optInt("following_count"));
        favorite.setMedia(user.optInt("media_count"));
    }

    @Override
    public void onDestroy() {
        // Pairs with getDefaultInstance in onCreate.
        realm.close();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is started, never bound.
        return null;
    }
}
