/*
 * Tests the user-history feature against a server rule seeded with anna (1), bob (2) and carl (3),
 * where carl follows anna and anna owns one medium with 5 likes and 2 comments. Each test runs as
 * anna and uses bob as the favourite. check() runs CheckChangeStatusService once and waits for
 * enough Realm change notifications, which the listener added in setUp counts.
 */
package com.qualarex.baby;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.*;
import android.widget.*;

import com.github.mikephil.charting.charts.LineChart;
import com.qualarex.baby.core.InstagramApi;
import com.qualarex.baby.core.services.CheckChangeStatusService;
import com.qualarex.baby.model.*;
import com.qualarex.baby.preferences.AppPreferences.Settings;
import com.qualarex.baby.view.activity.*;
import com.qualarex.baby.view.activity.advert.ProfileAdvertStatisticsActivity;

import io.realm.Realm;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import static com.qualarex.baby.ServerRule.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    @Rule
    public ServerRule server = new ServerRule("{'users':[{'pk':1,'username':'anna','password':'p'},"
            + "{'pk':2,'username':'bob'},{'pk':3,'username':'carl','password':'p'}],"
            + "'follows':[[3,1]],'media':[{'pk':9,'owner':1,'media_type':1,'like_count':5,'comment_count':2}]}");
    private final Application app = RuntimeEnvironment.getApplication();
    private final Realm realm = Realm.getDefaultInstance();
    /**
     * A one-element array, so the listener lambda can increment a value that the tests and check()
     * read.
     */
    private final int[] changes = {0};

    @Before
    public void setUp() {
        realm.addChangeListener(r -> changes[0]++);
        loginAs("anna", "p");
    }

    // parsing off: asks first; cancel adds nothing, OK enables and adds; again removes
    @Test
    public void favoriteButtonAddsAndRemoves() {
        Button b = openBob();
        b.performClick();
        tap("Cancel");
        assertEquals(0, favs());
        b.performClick();
        tap("OK");
        assertEnabled();
        assertEquals("bob", fav().getUsername());
        b.performClick();
        assertEquals(0, favs());
    }

    // a row per check; no change counts 0, a page change 1; alarm only while on
    @Test
    public void serviceCountsChangesAndSchedules() {
        check();
        assertNull(alarm());
        addBob();
        check();
        assertNotNull(alarm());
        // Two checks so far, the first made before bob was a favourite, give two rows, so a row is
        // written on each check even with no favourite.
        assertEquals(2, realm.where(AdvertStatistics.class).findAll().size());
        assertEquals(0, unread());
        followBob();
        // Changing the stored biography makes it differ from the server's; the two checks then
        // assert that the page change and bob's new follower are each counted once, not once per
        // check.
        realm.executeTransaction(r -> fav().setBiography("new"));
        check();
        check();
        assertEquals(1, fav().getNotReadFollowers());
        assertEquals(1, fav().getNotReadPage());
    }

    // the drawer's History item shows the counted total
    @Test
    public void drawerShowsUnreadTotal() {
        addBob();
        NavigationView nv = launch(MainActivity.class, null).get().findViewById(R.id.nav_view);
        assertEquals("History", title(nv));
        followBob();
        check();
        await(() -> title(nv).equals("History   1"));
    }

    // empty text; a row with changes; a tap marks read and opens the user
    @Test
    public void historyListsAndMarksRead() {
        View e = launch(HistoryAllActivity.class, null).get().findViewById(R.id.emptyTV);
        assertEquals(View.VISIBLE, e.getVisibility());
        addBob();
        followBob();
        check();
        ListView lv = launch(HistoryAllActivity.class, null).get().findViewById(R.id.historyLV);
        // The escaped \\n in the expected text matches a backslash followed by n, not a line
        // break.
        assertTrue(lv.getAdapter().getItem(0).toString().contains("bob\\nFollowers: 1, following: 0"));
        lv.performItemClick(null, 0, 0);
        assertEquals(0, unread());
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("2", i.getStringExtra("USER_ID"));
    }

    // OK enables parsing; two checks give two points and the last counts
    @Test
    public void profileStatisticsGraphs() {
        launch(ProfileAdvertStatisticsActivity.class, null);
        tap("OK");
        assertEnabled();
        check();
        check();
        Activity a = launch(ProfileAdvertStatisticsActivity.class, null).get();
        int[] ids = {R.id.followerGraphic, R.id.likesGraphic, R.id.commentsGraphic};
        // The captions follow the seed: carl is anna's one follower, and medium 9 has 5 likes and
        // 2 comments.
        String[] caps = {"1 follower", "5 likes", "2 comments"};
        for (int i = 0; i < 3; i++) {
            View g = a.findViewById(ids[i]);
            // Each graph holds one entry per check, and two checks were run above.
            assertEquals(2, ((LineChart) g.findViewById(R.id.graphLC)).getData().getDataSets().get(0).getEntries().size());
            assertEquals(caps[i], ((TextView) g.findViewById(R.id.descriptionTV)).getText().toString());
        }
    }

    // on enables and starts the service; off disables and cancels the alarm
    @Test
    public void settingsSwitch() {
        CompoundButton sw = launch(SettingsActivity.class, null).get().findViewById(R.id.historySW);
        assertFalse(sw.isChecked());
        sw.setChecked(true);
        assertEnabled();
        check();
        assertNotNull(alarm());
        sw.setChecked(false);
        assertFalse(Settings.isHistoryParseEnable(app));
        assertNull(alarm());
    }

    private Button openBob() {
        Button b = launch(UserActivity.class, new Intent().putExtra("USER_ID", "2")).get()
                .findViewById(R.id.favoriteBTN);
        await(b::isEnabled);
        return b;
    }

    private void addBob() {
        Settings.setHistoryParseEnable(app, true);
        openBob().performClick();
    }

    private void check() {
        // Runs pending main-thread work first, so notifications already due are counted before the
        // baseline is read instead of satisfying the wait.
        ShadowLooper.idleMainLooper();
        // Expects one notification for the check plus one per favourite; for example, with bob
        // stored and the counter at 5, it waits until the counter reaches 7.
        int want = changes[0] + 1 + favs();
        Robolectric.buildService(CheckChangeStatusService.class).create().startCommand(0, 1);
        await(() -> changes[0] >= want);
    }

    private void followBob() {
        loginAs("carl", "p");
        // Follows bob as carl, who has a password in the seed, through requestSetFollow; it waits
        // for the success callback and then logs back in as anna.
        boolean[] done = {false};
        InstagramApi.requestSetFollow(new InstagramApi.OnInstaListener() {
            public void success(JSONObject j) { done[0] = true; }

            public void failure() { }
        }, app, "2", "follow");
        await(() -> done[0]);
        loginAs("anna", "p");
    }

    private static void tap(String text) {
        assertTrue(tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    private static boolean tap(View v, String text) {
        // Clicks every Button under v whose text equals the given text. performClick returns true
        // only when a click listener ran, and the OR keeps hit true once any button was clicked.
        boolean hit = v instanceof Button && text.contentEquals(((Button) v).getText()) && v.performClick();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            hit |= tap(((ViewGroup) v).getChildAt(i), text);
        }
        return hit;
    }

    private void assertEnabled() {
        assertTrue(Settings.isHistoryParseEnable(app));
        // getNextStartedService takes the oldest started service off Robolectric's queue, so each
        // call checks a fresh start.
        assertEquals(CheckChangeStatusService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private Object alarm() {
        return shadowOf(app.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    private static String title(NavigationView nv) {
        // trim drops leading and trailing spaces, so only the word and any count between them are
        // compared.
        return nv.getMenu().findItem(R.id.history).getTitle().toString().trim();
    }

    private int favs() {
        return realm.where(Favorite.class).findAll().size();
    }

    private Favorite fav() {
        return realm.where(Favorite.class).findAll().get(0);
    }

    private int unread() {
        Favorite f = fav();
        // The total of the favourite's four unread counters; zero means everything is marked read.
        return f.getNotReadFollowers() + f.getNotReadFollows() + f.getNotReadMedia() + f.getNotReadPage();
    }
}
