/*
 * Remembers the ids of accounts the user followed through adverts, as a string set in private
 * shared preferences, and later checks them against the user's current following list. addFollow
 * adds an id. checkFollows pages through up to follows accounts with NewFollowesManager and takes
 * the map from onStepMap. On onSuccess it sends each remembered id missing from that map to the
 * server's removeFollowers method. Those ids leave the set only after the server answers with
 * success, so after a failure they are sent again at the next check.
 */
package com.qualarex.baby.core.analyze.advert;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.qualarex.baby.core.analyze.OnAnalyticListener;
import com.qualarex.baby.core.analyze.follows.NewFollowesManager;
import com.qualarex.baby.digital_ocean.DigitalOceanApi;
import com.qualarex.baby.digital_ocean.ServerEntityBuilder;
import com.qualarex.baby.preferences.AppPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Keeps the accounts followed for a coin, and reports to the server those no longer followed, so
 * that their coins are taken back.
 */
public class AdvertFollowersManager {

    /**
     * Used both as the preferences file name and as the key of the set inside it.
     */
    private static final String FOLLOWS = "advert_follows";

    private final Activity activity;
    /**
     * Upper bound on how many followed accounts one check reads; zero or less turns checks off.
     */
    private final int follows;

    public AdvertFollowersManager(Activity activity, int follows) {
        this.activity = activity;
        this.follows = follows;
    }

    private SharedPreferences prefs() {
        return activity.getSharedPreferences(FOLLOWS, Context.MODE_PRIVATE);
    }

    private Set<String> getFollows() {
        // Copied into a new HashSet because the set returned by getStringSet must not be changed
        // in place; writing back a fresh set also makes the change get saved.
        return new HashSet<>(prefs().getStringSet(FOLLOWS, new HashSet<String>()));
    }

    public void addFollow(String userId) {
        Set<String> ids = getFollows();
        ids.add(userId);
        prefs().edit().putStringSet(FOLLOWS, ids).apply();
    }

    /**
     * Reads up to follows accounts that the user follows; each kept id not among them goes to
     * removeFollowers and is forgotten once the server has answered.
     */
    public void checkFollows() {
        // With no kept ids there is nothing to compare, so no page is fetched.
        if (follows <= 0 || getFollows().isEmpty()) {
            return;
        }
        new NewFollowesManager().runWithContext(activity, new OnAnalyticListener() {
            // Set by onStepMap, which NewFollowesManager calls just before onSuccess, so it holds
            // the map when onSuccess reads it.
            private Map<String, JSONObject> current;

            @Override
            public void onSuccess() {
                final List<String> unfollowed = new ArrayList<>();
                for (String id : getFollows()) {
                    // Only the first follows accounts read are compared: with follows 100 and 250
                    // accounts followed, a kept id at place 180 counts as unfollowed.
                    if (!current.containsKey(id)) {
                        unfollowed.add(id);
                    }
                }
                // No server call when every kept id is still followed.
                if (unfollowed.isEmpty()) {
                    return;
                }
                DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.removeFollowers(activity, unfollowed), "removeFollowers",
                        new DigitalOceanApi.OnServerListener() {
                            @Override
                            public void success(JSONObject jsonObject) {
                                // Reads the set again instead of reusing the earlier copy, so ids
                                // that addFollow added while the request ran are kept.
                                Set<String> ids = getFollows();
                                ids.removeAll(unfollowed);
                                prefs().edit().putStringSet(FOLLOWS, ids).apply();
                            }

                            @Override
                            public void failure() {
                            }
                        });
            }

            @Override
            public void onStep(ArrayList<JSONObject> dataList) {
            }

            @Override
            public void onStepMap(Map<String, JSONObject> dataMap) {
                current = dataMap;
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> dataList) {
            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {
            }

            @Override
            public void onProgress(double indexUser, double lengthUser) {
            }

            // A paging error ends the check quietly: onSuccess is not called, so nothing is sent
            // or removed.
            @Override
            public void onError() {
            }
        }, AppPreferences.getMyId(activity), follows);
    }
}
