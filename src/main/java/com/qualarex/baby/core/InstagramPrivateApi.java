package com.qualarex.baby.core;

import android.content.Context;
import android.net.Uri;

import com.qualarex.baby.App;
import com.qualarex.baby.preferences.AppPreferences;

import org.json.JSONObject;

/**
 * Private-style Instagram API: login with user name and password, user info, feeds, likes and
 * the followers lists.
 */
public class InstagramPrivateApi {

    /**
     * Logs in; on "ok" the new token is stored before the listener hears of it.
     */
    public static void login(final InstagramApi.OnInstaListener listener, final Context context, String userName, String password) {
        InstagramApi.request("POST", "api/v1/accounts/login", "username=" + Uri.encode(userName)
                + "&password=" + Uri.encode(password), "application/x-www-form-urlencoded", new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                if ("ok".equals(jsonObject.optString("status"))) {
                    AppPreferences.setToken(context, jsonObject.optString("token"));
                }
                listener.success(jsonObject);
            }

            @Override
            public void failure() {
                listener.failure();
            }
        });
    }

    /**
     * Logs in again with the stored credentials.
     */
    public static void loginPrivate(InstagramApi.OnInstaListener listener) {
        Context context = App.getContext();
        login(listener, context, AppPreferences.getUserName(context), AppPreferences.getPassword(context));
    }

    public static void getUserInfo(InstagramApi.OnInstaListener listener, String id) {
        InstagramApi.request("GET", "api/v1/users/" + id + "/info?token=" + token(), null, null, listener);
    }

    public static void getUserFeed(InstagramApi.OnInstaListener listener, String id) {
        InstagramApi.request("GET", "api/v1/feed/user/" + id + "?token=" + token(), null, null, listener);
    }

    public static void setLike(InstagramApi.OnInstaListener listener, String mediaId) {
        InstagramApi.request("POST", "api/v1/media/" + mediaId + "/like", "token=" + token(),
                "application/x-www-form-urlencoded", listener);
    }

    /**
     * One page of the "followers" or "following" list of a user; maxId is null for the first page.
     */
    public static void getFriendships(InstagramApi.OnInstaListener listener, String id, String list, String maxId) {
        InstagramApi.request("GET", "api/v1/friendships/" + id + "/" + list + "?token=" + token()
                + (maxId == null ? "" : "&max_id=" + Uri.encode(maxId)), null, null, listener);
    }

    private static String token() {
        return Uri.encode(AppPreferences.getToken(App.getContext()));
    }
}
