/*
 * Builds the JSON bodies sent to the server. Each body starts with the stored token and user id,
 * and the public methods add their own fields. They pass those fields as alternating name and
 * value pairs to the varargs entity, which puts them in order.
 */
package com.qualarex.baby.digital_ocean;

import android.content.Context;

import com.qualarex.baby.preferences.AppPreferences;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the request entity of each server method: token, user_id and the method's fields.
 */
public class ServerEntityBuilder {

    /**
     * JSONObject.put with a null value removes the key, so when nothing is stored the entity
     * simply lacks that field.
     */
    private static JSONObject entity(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("token", AppPreferences.getToken(context));
            json.put("user_id", AppPreferences.getMyId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private static JSONObject entity(Context context, Object... fields) {
        JSONObject json = entity(context);
        try {
            // Steps by two over the name and value pairs: ("photo_id", id, "grade", 3) puts two
            // keys. The array must hold an even count of items with String names, since an odd
            // count or another name type throws an exception this catch does not handle.
            for (int i = 0; i < fields.length; i += 2) {
                json.put((String) fields[i], fields[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * These methods send only the common fields.
     */
    public static JSONObject getMyCoins(Context context) {
        return entity(context);
    }

    public static JSONObject checkFreeCoins(Context context) {
        return entity(context);
    }

    public static JSONObject getMyCounters(Context context) {
        return entity(context);
    }

    public static JSONObject clearMyBadgeCounters(Context context) {
        return entity(context);
    }

    public static JSONObject getPhotoTask(Context context) {
        return entity(context);
    }

    public static JSONObject getMyPhotos(Context context) {
        return entity(context);
    }

    /**
     * grade goes in as a JSON number, photoId as a string.
     */
    public static JSONObject addGrade(Context context, String photoId, int grade) {
        return entity(context, "photo_id", photoId, "grade", grade);
    }

    public static JSONObject addFollowers(String photoId, Context context) {
        return entity(context, "photo_id", photoId);
    }

    public static JSONObject appeal(String photoId, Context context) {
        return entity(context, "photo_id", photoId);
    }

    public static JSONObject setPhotoState(Context context, String photoPath, String backgroundPath, boolean isActive,
                                           boolean isPhoto, String photoId, int coins) {
        return entity(context, "photo_path", photoPath, "background_path", backgroundPath, "is_active", isActive,
                "is_photo", isPhoto, "photo_id", photoId, "coins", coins);
    }

    /**
     * The ids become a JSON array of strings, for example ["12","34"].
     */
    public static JSONObject removeFollowers(Context context, List<String> userIds) {
        return entity(context, "user_ids", new JSONArray(userIds));
    }

    public static JSONObject buyCoins(Context context, int coins) {
        return entity(context, "coins", coins);
    }
}
