/*
 * JUnit rule that runs the Python stub server as a child process for each test, together with
 * static helpers shared by the tests. before writes the seed to a temporary JSON file, starts
 * python3 on port 8765 and blocks until the server's first output line begins with "listening".
 * after stops the process and waits for it. await drives Robolectric's main looper while
 * background requests finish. advert and loginAs turn callback APIs into blocking calls: each
 * stores the answer in a one-element array and awaits it becoming non-null.
 */
package com.qualarex.baby;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qualarex.baby.core.InstagramApi;
import com.qualarex.baby.core.InstagramPrivateApi;
import com.qualarex.baby.digital_ocean.DigitalOceanApi;
import com.qualarex.baby.preferences.AppPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts stubs/server.py with a test's own seed on the app's port before each test, and stops it
 * after.
 */
public class ServerRule extends ExternalResource {

    private final String seed;
    /**
     * Passed to the server as --page-size. The one-argument constructor uses 50.
     */
    private final int pageSize;
    private Process process;

    public ServerRule(String seed, int pageSize) {
        this.seed = seed;
        this.pageSize = pageSize;
    }

    public ServerRule(String seed) {
        this(seed, 50);
    }

    @Override
    protected void before() throws Exception {
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        // Swapping every single quote for a double quote lets seeds be written as Java literals
        // without escapes. A single quote inside a value is swapped as well.
        Files.write(file.toPath(), seed.replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        // The port is fixed and matches the address WrappingActivityTest builds image URLs from.
        process = new ProcessBuilder("python3", "stubs/server.py", "--port", "8765", "--seed", file.getPath(),
                "--page-size", "" + pageSize).redirectErrorStream(true).start();
        // redirectErrorStream merges stderr, so a startup error becomes the line in the exception.
        // readLine blocks until the server prints a line, and it returns null if the server exits
        // first.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("listening")) {
            throw new IllegalStateException("server did not start: " + line);
        }
    }

    @Override
    protected void after() {
        process.destroy();
        try {
            // Waiting makes sure the process has exited before the next test starts another server
            // on the same port. WrappingActivityTest also calls after directly in mid-test.
            process.waitFor();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that InterruptedException cleared.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the main looper, 50 ms of its clock at a time (Picasso delivers after a delay), until the
     * condition holds; fails after ten seconds.
     */
    public static void await(BooleanSupplier condition) {
        // The deadline is wall-clock time, while each idle step advances only the looper's clock.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked first, so a condition that already holds returns without
        // idling.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            try {
                // The short real sleep lets network threads make progress between idle steps.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts the intent's activity as Android does: one that finishes in onCreate is not resumed.
     */
    public static <T extends Activity> ActivityController<T> launch(Class<T> activityClass, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).create();
        // For example, MainActivity on a fresh install finishes in onCreate, and StartTest checks
        // isFinishing on it.
        if (!controller.get().isFinishing()) {
            // visible() attaches the window, which the tests' isShown checks rely on.
            controller.start().postCreate(null).resume().visible();
        }
        return controller;
    }

    /**
     * Sends one request to the app's own server through DigitalOceanApi and waits for the answer.
     */
    public static JSONObject advert(JSONObject entity, String method) {
        final JSONObject[] answer = new JSONObject[1];
        DigitalOceanApi.requestPostAdvert(entity, method, new DigitalOceanApi.OnServerListener() {
            @Override
            public void success(JSONObject jsonObject) {
                answer[0] = jsonObject;
            }

            @Override
            public void failure() {
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    /**
     * Logs in through the app's private API and stores what LoginActivity stores, past onboarding.
     */
    public static void loginAs(String userName, String password) {
        final Context context = RuntimeEnvironment.getApplication();
        final JSONObject[] answer = new JSONObject[1];
        InstagramPrivateApi.login(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                answer[0] = jsonObject;
            }

            @Override
            public void failure() {
            }
        }, context, userName, password);
        await(() -> answer[0] != null);
        // The id is the pk of logged_in_user from the login answer, stored as a string.
        AppPreferences.setMyId(context, answer[0].optJSONObject("logged_in_user").optLong("pk") + "");
        AppPreferences.setUserName(context, userName);
        AppPreferences.setPassword(context, password);
        AppPreferences.Settings.setFirstLaunch(context, true);
    }
}
