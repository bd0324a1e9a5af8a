/*
 * Static accessors over one private shared preferences file. The login token, user id, user name
 * and password sit at the top level, and app settings sit in the nested Settings class, which uses
 * the same file through prefs. Every setter writes with apply, so the next read in this process
 * sees the value at once while the disk write happens in the background. Getters return null,
 * false or 0 when nothing has been stored.
 */
package com.qualarex.baby.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    /**
     * Sent with every API request and replaced by a successful login.
     */
    private static final String TOKEN = "token";
    /**
     * While it is absent the status service skips its checks; the server gets it as user_id.
     */
    private static final String MY_ID = "my_id";
    private static final String USER_NAME = "user_name";
    /**
     * Read together with USER_NAME by InstagramPrivateApi.loginPrivate to log in again.
     */
    private static final String PASSWORD = "password";

    /**
     * Package-private so that Settings uses the same file; getSharedPreferences returns the same
     * cached instance for a given name in a process.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        return prefs(context).getString(TOKEN, null);
    }

    public static void setToken(Context context, String token) {
        prefs(context).edit().putString(TOKEN, token).apply();
    }

    public static String getMyId(Context context) {
        return prefs(context).getString(MY_ID, null);
    }

    public static void setMyId(Context context, String id) {
        prefs(context).edit().putString(MY_ID, id).apply();
    }

    public static String getUserName(Context context) {
        return prefs(context).getString(USER_NAME, null);
    }

    public static void setUserName(Context context, String userName) {
        prefs(context).edit().putString(USER_NAME, userName).apply();
    }

    public static String getPassword(Context context) {
        return prefs(context).getString(PASSWORD, null);
    }

    public static void setPassword(Context context, String password) {
        prefs(context).edit().putString(PASSWORD, password).apply();
    }

    public static class Settings {

        private static final String FIRST_LAUNCH = "first_launch";
        private static final String FOLLOWERS_COUNT = "followers_count";
        private static final String FOLLOWED_COUNT = "followed_count";
        private static final String IS_PRIVATE = "is_private";
        private static final String EXPLANATION_SHOWN = "explanation_shown";
        private static final String HISTORY_PARSE = "history_parse";

        /**
         * False until the onboarding has ended.
         */
        public static boolean isFirstLaunch(Context context) {
            return prefs(context).getBoolean(FIRST_LAUNCH, false);
        }

        public static void setFirstLaunch(Context context, boolean value) {
            prefs(context).edit().putBoolean(FIRST_LAUNCH, value).apply();
        }

        /**
         * Counts read 0 when never stored.
         */
        public static int getFollowersCount(Context context) {
            return prefs(context).getInt(FOLLOWERS_COUNT, 0);
        }

        public static void setFollowersCount(Context context, int count) {
            prefs(context).edit().putInt(FOLLOWERS_COUNT, count).apply();
        }

        public static int getFollowedCount(Context context) {
            return prefs(context).getInt(FOLLOWED_COUNT, 0);
        }

        public static void setFollowedCount(Context context, int count) {
            prefs(context).edit().putInt(FOLLOWED_COUNT, count).apply();
        }

        public static void setisPrivate(Context context, boolean isPrivate) {
            prefs(context).edit().putBoolean(IS_PRIVATE, isPrivate).apply();
        }

        public static boolean isExplanationShown(Context context) {
            return prefs(context).getBoolean(EXPLANATION_SHOWN, false);
        }

        /**
         * One-way: no method sets it back to false, so once shown it stays true.
         */
        public static void setShownExplanation(Context context) {
            prefs(context).edit().putBoolean(EXPLANATION_SHOWN, true).apply();
        }

        /**
         * CheckChangeStatusService reads this at each start to decide whether to schedule the next
         * run an hour later; it is off by default.
         */
        public static boolean isHistoryParseEnable(Context context) {
            return prefs(context).getBoolean(HISTORY_PARSE, false);
        }

        /**
         * Turning it off does not cancel an alarm already set: one more run follows, and that run
         * schedules nothing.
         */
        public static void setHistoryParseEnable(Context context, boolean enable) {
            prefs(context).edit().putBoolean(HISTORY_PARSE, enable).apply();
        }
    }
}
