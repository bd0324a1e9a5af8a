/*
 * Robolectric tests of first start, login and stored statistics, against a stub server where anna
 * (password secret) follows bob and cid and bob follows anna. startJob walks a fresh install.
 * MainActivity finishes and starts onboarding, the pager's pages are clicked through, MainActivity
 * then sends the user to LoginActivity, and a successful login returns to MainActivity with
 * ADD_10_COINS. next pops the recorded intent and checks its target, and go launches it, because
 * Robolectric only records started activities. wrongPassword checks that a rejected login stays
 * put, and statisticsGraphs writes Realm rows and reads the three charts.
 */
package com.qualarex.baby;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.qualarex.baby.model.AdvertStatistics;
import com.qualarex.baby.preferences.AppPreferences;
import com.qualarex.baby.view.activity.LoginActivity;
import com.qualarex.baby.view.activity.MainActivity;
import com.qualarex.baby.view.activity.advert.ProfileAdvertStatisticsActivity;
import com.qualarex.baby.view.activity.starting_screens.FirstStartingActivity;
import io.realm.Realm;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Rule
    public ServerRule server = new ServerRule("{'users':[{'pk':1,'username':'anna','password':'secret'},"
            + "{'pk':2,'username':'bob'},{'pk':3,'username':'cid'}],'follows':[[1,2],[1,3],[2,1]]}");

    Application app = RuntimeEnvironment.getApplication();

    Intent next(Class<?> c) {
        // Throws NullPointerException on the next line if nothing was started.
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    <T extends Activity> T go(Class<T> c, Intent i) {
        // A null intent becomes an explicit intent for c.
        return ServerRule.launch(c, i == null ? new Intent(app, c) : i).get();
    }

    LoginActivity login(String pw) {
        LoginActivity l = go(LoginActivity.class, null);
        ((TextView) l.findViewById(R.id.usernameET)).setText("anna");
        ((TextView) l.findViewById(R.id.passwordET)).setText(pw);
        // The login runs in the background, so callers must wait for its outcome.
        l.findViewById(R.id.loginBTN).performClick();
        return l;
    }

    // Fresh install: onboarding, login, main list of my follows; a later start stays.
    @Test
    public void startJob() {
        // Nobody is logged in, so MainActivity finishes in onCreate and starts onboarding.
        assertTrue(go(MainActivity.class, null).isFinishing());
        FirstStartingActivity f = go(FirstStartingActivity.class, next(FirstStartingActivity.class));
        ViewPager pager = f.findViewById(R.id.viewPager);
        for (String c : new String[] {"Second", "Third", "Fourth"}) {
            Fragment page = f.getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + pager.getCurrentItem());
            assertEquals(c + "StartingFragment", page.getClass().getSimpleName());
            // Each click advances the pager, so the next pass finds the following page.
            page.getView().findViewById(R.id.nextBTN).performClick();
        }
        // Onboarding leads back to MainActivity, which still finishes because no one is logged in.
        assertTrue(go(MainActivity.class, next(MainActivity.class)).isFinishing());
        next(LoginActivity.class);
        LoginActivity l = login("secret");
        // Waits until the login answer has started an activity.
        ServerRule.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent main = next(MainActivity.class);
        assertTrue(main.getBooleanExtra(MainActivity.ADD_10_COINS, false));
        assertTrue(l.isFinishing());
        MainActivity m = go(MainActivity.class, main);
        assertFalse(m.isFinishing());
        ListView list = m.findViewById(R.id.usersLV);
        // The seed's pairs [1,2] and [1,3] make anna follow bob and cid. [2,1] is bob following
        // anna and is not listed.
        ServerRule.await(() -> list.getCount() == 2);
        assertEquals("bob", ((JSONObject) list.getItemAtPosition(0)).optString("username"));
        assertEquals("cid", ((JSONObject) list.getItemAtPosition(1)).optString("username"));
        // The stored login now keeps MainActivity open on a later start.
        assertFalse(go(MainActivity.class, null).isFinishing());
    }

    // A wrong password stays on login with the server's message.
    @Test
    public void wrongPassword() {
        LoginActivity l = login("nope");
        ServerRule.await(() -> "Wrong username or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(l.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // Stored AdvertStatistics rows: three graphs, their points, padded axes, last counts.
    @Test
    public void statisticsGraphs() {
        // Each row is {date, likes, comments}, and the date is also used as the follower count.
        int[][] rows = {{10, 5, 1}, {26, 5, 21}, {18, 5, 2}};
        Realm.getDefaultInstance().executeTransaction(r -> {
            for (int[] v : rows) {
                AdvertStatistics s = new AdvertStatistics();
                s.setDate(v[0]);
                s.setFollowersCount(v[0]);
                s.setLikesCount(v[1]);
                s.setCommentsCount(v[2]);
                r.copyToRealm(s);
            }
        });
        AppPreferences.Settings.setHistoryParseEnable(app, true);
        Activity a = go(ProfileAdvertStatisticsActivity.class, null);
        int[] ids = {R.id.followerGraphic, R.id.likesGraphic, R.id.commentsGraphic};
        // Each string holds the points, then the axis maximum and minimum, then the description.
        // The points keep stored order (10, 26, 18), not date order. The axis sits one eighth of
        // the range beyond the extremes: range 16 gives 28 and 8, and range 20 gives 23.5 and
        // -1.5. A flat series of 5 gives 10 and 0. The description shows the last row's counts:
        // 18, 5 and 2.
        String[] want = {"10.0 26.0 18.0 28.0 8.0 18 followers", "5.0 5.0 5.0 10.0 0.0 5 likes",
                "1.0 21.0 2.0 23.5 -1.5 2 comments"};
        for (int g = 0; g < 3; g++) {
            View v = a.findViewById(ids[g]);
            LineChart chart = v.findViewById(R.id.graphLC);
            String got = "";
            for (Entry e : chart.getData().getDataSets().get(0).getEntries())
                got += e.getVal() + " ";
            got += chart.getAxisLeft().getAxisMaximum() + " " + chart.getAxisLeft().getAxisMinimum() + " "
                    + ((TextView) v.findViewById(R.id.descriptionTV)).getText();
            assertEquals(want[g], got);
        }
    }
}
