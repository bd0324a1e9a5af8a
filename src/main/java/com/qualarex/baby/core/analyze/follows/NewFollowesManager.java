/*
 * Collects one user's friendship list page by page through getFriendships, requesting each page
 * from the previous page's answer. Users go into an insertion-ordered map keyed by pk until sum
 * are held or no next_max_id comes back. The listener gets onProgress after each page, then at the
 * end onStepMap with the whole map followed by onSuccess. A missing users array or a failed
 * request stops paging with onError. The map belongs to the instance, so each run needs a new
 * instance.
 */
package com.qualarex.baby.core.analyze.follows;

import android.content.Context;

import com.qualarex.baby.core.InstagramApi;
import com.qualarex.baby.core.InstagramPrivateApi;
import com.qualarex.baby.core.analyze.IAnalyzeManager;
import com.qualarex.baby.core.analyze.OnAnalyticListener;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pages through whom the user follows until the list ends or sum users came: onProgress per page,
 * then onStepMap once with every user keyed by its pk, then onSuccess.
 */
public class NewFollowesManager implements IAnalyzeManager {

    private final Map<String, JSONObject> users = new LinkedHashMap<>();
    private OnAnalyticListener listener;
    private String userId;
    private int sum;

    /**
     * Subclasses override this to page a different list with the same code.
     */
    protected String getList() {
        return "following";
    }

    @Override
    public void runWithContext(Context context, OnAnalyticListener listener, String userId, int sum) {
        this.listener = listener;
        this.userId = userId;
        this.sum = sum;
        requestPage(null);
    }

    private void requestPage(String maxId) {
        InstagramPrivateApi.getFriendships(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                JSONArray page = jsonObject.optJSONArray("users");
                if (page == null) {
                    listener.onError();
                    return;
                }
                // Stops partway through a page once sum is reached: with sum 50 and pages of 20,
                // the third page adds only 10. A repeated pk overwrites its entry and does not add
                // to the count.
                for (int i = 0; i < page.length() && users.size() < sum; i++) {
                    JSONObject user = page.optJSONObject(i);
                    // pk is read as a long and turned into text; a user without pk gets the key
                    // "0".
                    users.put(user.optLong("pk") + "", user);
                }
                // Progress as users held against the target, for example 40 of 50 after two pages
                // of 20.
                listener.onProgress(users.size(), sum);
                String next = jsonObject.optString("next_max_id", null);
                // Another page is requested only when the server sent a cursor and the target is
                // not yet met.
                if (next != null && users.size() < sum) {
                    requestPage(next);
                } else {
                    listener.onStepMap(users);
                    listener.onSuccess();
                }
            }

            @Override
            public void failure() {
                listener.onError();
            }
        }, userId, getList(), maxId);
    }
}
