/*
 * Sends HTTP requests to the base URL held in a string resource and hands the parsed JSON back to
 * a listener. Each public request method builds a path and query, with the stored token
 * URL-encoded, and passes it to request. request runs the exchange on a shared cached thread pool,
 * then posts the outcome through a main-looper handler. So each request ends in one call of
 * success or failure, made on the main thread.
 */
package com.qualarex.baby.core;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.qualarex.baby.App;
import com.qualarex.baby.R;
import com.qualarex.baby.preferences.AppPreferences;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Official-style Instagram API. Requests run off the main thread; the listener is called on the
 * main thread.
 */
public class InstagramApi {

    /**
     * Callback for request: success gets the parsed body of a 2xx answer, and failure covers every
     * other outcome without saying why.
     */
    public interface OnInstaListener {
        void success(JSONObject jsonObject);

        void failure();
    }

    /**
     * A cached pool can give each request its own worker thread, so several requests run at once
     * and their answers may arrive in any order.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so listener calls land on the UI thread whatever worker ran the
     * request.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void requestGetFollow(OnInstaListener listener, Context context, long userId) {
        // The id, a long, goes straight into the path; the token goes into the query, already
        // encoded by token.
        request("GET", "v1/users/" + userId + "/follows?access_token=" + token(context), null, null, listener);
    }

    public static void requestSearch(OnInstaListener listener, Context context, String query) {
        // The query is percent-encoded so that spaces or '&' in it cannot split the query string.
        request("GET", "v1/users/search?q=" + Uri.encode(query) + "&access_token=" + token(context), null, null, listener);
    }

    public static void requestSetFollow(OnInstaListener listener, Context context, String userId, String action) {
        // A POST that carries the action and token in a form-encoded body instead of the URL.
        request("POST", "v1/users/" + userId + "/relationship", "action=" + Uri.encode(action)
                + "&access_token=" + token(context), "application/x-www-form-urlencoded", listener);
    }

    /**
     * Reads the stored token on every call, so the next request uses a token saved by a later
     * login.
     */
    private static String token(Context context) {
        return Uri.encode(AppPreferences.getToken(context));
    }

    /**
     * Sends one request to the base URL of the string resource. A 2xx answer with a JSON body goes
     * to success, anything else to failure.
     */
    public static void request(final String method, final String path, final String body, final String contentType,
                               final OnInstaListener listener) {
        // Built on the calling thread before the task is queued, so App must already have been
        // created; path already carries any query string.
        final String url = App.getContext().getString(R.string.base_url) + path;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Stays null unless a 2xx body parses as a JSON object; null is what later selects
                // failure.
                JSONObject json = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    // 10 s to connect and 20 s to read; when either runs out, the exception is
                    // caught below and the listener gets failure.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(20000);
                    // A body is sent only when one is given, and it is written before the response
                    // code is read, because reading the code sends the request.
                    if (body != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", contentType);
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    // Integer division groups the status: 200 and 204 give 2, while 304 gives 3
                    // and 404 gives 4, so only 200 to 299 read the body.
                    if (connection.getResponseCode() / 100 == 2) {
                        InputStream in = connection.getInputStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        // Copies the body in 8 KB chunks until read returns -1 at the end of the
                        // stream.
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            bytes.write(buffer, 0, n);
                        }
                        in.close();
                        // An empty body, such as a 204 answer, or a JSON array instead of an
                        // object throws here, so the listener gets failure.
                        json = new JSONObject(bytes.toString("UTF-8"));
                    }
                    connection.disconnect();
                } catch (Exception e) {
                    // Any exception (bad URL, timeout, I/O or parse) is only logged, and json
                    // keeps null, which leads to failure.
                    e.printStackTrace();
                }
                // An effectively final copy for the inner runnable, which cannot capture json
                // because json is reassigned.
                final JSONObject result = json;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            listener.success(result);
                        } else {
                            listener.failure();
                        }
                    }
                });
            }
        });
    }
}
