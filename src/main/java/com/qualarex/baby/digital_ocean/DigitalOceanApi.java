/*
 * Sends a JSON entity as a POST to advert/{method} under the same base URL through
 * InstagramApi.request, and passes the answer to the caller's listener. Success and failure mean
 * what they mean there: a 2xx JSON object, or anything else.
 */
package com.qualarex.baby.digital_ocean;

import com.qualarex.baby.core.InstagramApi;

import org.json.JSONObject;

/**
 * The app's own server: every method is a POST of a JSON entity to advert/{method}.
 */
public class DigitalOceanApi {

    public interface OnServerListener {
        void success(JSONObject jsonObject);

        void failure();
    }

    public static void requestPostAdvert(JSONObject entity, String method, final OnServerListener listener) {
        InstagramApi.request("POST", "advert/" + method, entity.toString(), "application/json",
                new InstagramApi.OnInstaListener() {
                    @Override
                    public void success(JSONObject jsonObject) {
                        listener.success(jsonObject);
                    }

                    @Override
                    public void failure() {
                        listener.failure();
                    }
                });
    }
}
