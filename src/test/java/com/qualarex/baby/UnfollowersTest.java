/*
 * Robolectric tests of unfollower detection. The seed has five users: users 2 to 5 follow me (pk
 * 1) and me follows user 2. The page size is 2, so my followers arrive in two pages. unfollow logs
 * in as another user and unfollows user 1. The test then logs back in as me and reopens
 * GuestsUnfollowersActivity, which lists who left since its earlier pass. The last test drives
 * NewFollowedByManager directly with a user limit.
 */
package com.qualarex.baby;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qualarex.baby.core.InstagramApi;
import com.qualarex.baby.core.analyze.OnAnalyticListener;
import com.qualarex.baby.core.analyze.follows.NewFollowedByManager;
import com.qualarex.baby.model.MyUnFollowers;
import com.qualarex.baby.preferences.AppPreferences;
import com.qualarex.baby.view.activity.GuestsUnfollowersActivity;
import com.qualarex.baby.view.activity.UserActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnfollowersTest {
    @Rule
    public ServerRule server = new ServerRule("{'users':[" + user(1, "me") + "," + user(2, "b") + "," + user(3, "c") + ","
            + user(4, "d") + "," + user(5, "e") + "],'follows':[[2,1],[3,1],[4,1],[5,1],[1,2]],'media':[]}", 2);
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static String user(int pk, String name) {
        // Every user has password p and a public profile, and full_name is the username prefixed
        // with F.
        return "{'pk':" + pk + ",'username':'" + name + "','full_name':'F" + name + "','password':'p','biography':'','is_private':false}";
    }

    private ListView open() {
        GuestsUnfollowersActivity a = ServerRule.launch(GuestsUnfollowersActivity.class, new Intent()).get();
        // The progress bar turns GONE once the screen's analysis ends, so the list and empty state
        // can be read.
        ServerRule.await(() -> a.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        return a.findViewById(R.id.fragmentFollowLV);
    }

    private void unfollow(String name) {
        // This switches the logged-in user, so callers must log in as me again before opening the
        // screen.
        ServerRule.loginAs(name, "p");
        String[] ok = new String[1];
        InstagramApi.requestSetFollow(new InstagramApi.OnInstaListener() {
            public void success(JSONObject j) { ok[0] = j.toString(); }
            public void failure() { }
        }, ctx, "1", "unfollow");
        ServerRule.await(() -> ok[0] != null);
    }

    private static long unfollowerId(ListView lv, int i) {
        return ((MyUnFollowers) lv.getAdapter().getItem(i)).getId();
    }

    private static int mark(ListView lv, int i) {
        // Renders item i afresh, with no view to reuse, and returns the visibility of its mark.
        return lv.getAdapter().getView(i, null, lv).findViewById(R.id.markTV).getVisibility();
    }

    // The job: baseline, two neighbours unfollow and are both listed, a later one comes first, a tap opens the user.
    @Test
    public void unfollowersAreFoundListedAndOpened() {
        ServerRule.loginAs("me", "p");
        // These stored counts match the seed's four followers and one follow.
        AppPreferences.Settings.setFollowersCount(ctx, 4);
        AppPreferences.Settings.setFollowedCount(ctx, 1);
        // The first opening finds no one gone and shows the empty state.
        ListView lv = open();
        View root = lv.getRootView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.emptyLL).getVisibility());
        assertEquals(ctx.getString(R.string.no_unfollowers_yet), ((TextView) root.findViewById(R.id.emptyTV)).getText().toString());
        unfollow("b");
        unfollow("c");
        ServerRule.loginAs("me", "p");
        lv = open();
        assertEquals(2, lv.getCount());
        // The order of b and c is not fixed, so the index of user 2 is taken from position 0. Only
        // user 2, whom me follows, has its mark visible.
        assertEquals(View.VISIBLE, mark(lv, unfollowerId(lv, 0) == 2 ? 0 : 1));
        assertEquals(View.GONE, mark(lv, unfollowerId(lv, 0) == 2 ? 1 : 0));
        unfollow("d");
        ServerRule.loginAs("me", "p");
        lv = open();
        assertEquals(3, lv.getCount());
        // The latest unfollower, d (pk 4), is listed first.
        assertEquals(4, unfollowerId(lv, 0));
        // The other two are users 2 and 3 in either order: 2 + 3 = 5.
        assertEquals(5, unfollowerId(lv, 1) + unfollowerId(lv, 2));
        lv.performItemClick(null, 0, 0);
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), next.getComponent().getClassName());
        // The tapped user's id travels as the string extra "USER_ID".
        assertEquals("4", next.getStringExtra("USER_ID"));
    }

    // Leaving the screen before both passes end: their answers find no screen and are dropped.
    @Test
    public void leavingEarlyDropsTheAnswers() {
        ServerRule.loginAs("me", "p");
        AppPreferences.Settings.setFollowersCount(ctx, 4);
        AppPreferences.Settings.setFollowedCount(ctx, 1);
        // The screen is created and started but never resumed, then it is stopped and destroyed
        // before any answer arrives.
        ActivityController<GuestsUnfollowersActivity> controller = Robolectric.buildActivity(GuestsUnfollowersActivity.class).create().start();
        TextView progress = controller.get().findViewById(R.id.progressTV);
        controller.stop().destroy();
        // The detached progress text still reaches 100%. This shows the passes ran to the end
        // after the screen was destroyed without their answers failing the test.
        ServerRule.await(() -> progress.getText().toString().equals("100%"));
    }

    // The limit: a sum below the list's length reads only sum users, with progress per page.
    @Test
    public void managerStopsAtSum() {
        ServerRule.loginAs("me", "p");
        List<Double> progress = new ArrayList<>();
        List<Map<String, JSONObject>> maps = new ArrayList<>();
        boolean[] done = new boolean[1];
        // Reads user 1's followers with a limit of 3. Page one brings 2 users, reported as
        // progress 2. Page two is cut at the limit, reported as 3. Only the first three followers
        // are kept, in one map.
        new NewFollowedByManager().runWithContext(ctx, new OnAnalyticListener() {
            public void onSuccess() { done[0] = true; }
            public void onStep(ArrayList<JSONObject> l) { }
            public void onStepMap(Map<String, JSONObject> m) { maps.add(m); }
            public void onStepJson(ArrayList<JSONObject> l) { }
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> m) { }
            public void onProgress(double i, double n) { progress.add(i); }
            public void onError() { }
        }, "1", 3);
        ServerRule.await(() -> done[0]);
        assertEquals("[2.0, 3.0]", progress.toString());
        assertEquals(1, maps.size());
        // A TreeSet sorts the keys so the comparison does not depend on map order.
        assertEquals("[2, 3, 4]", new TreeSet<>(maps.get(0).keySet()).toString());
    }
}
