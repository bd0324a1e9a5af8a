/*
 * Tests MainActivity against a server rule seeded so that anna (1) follows bob (2) and carl (3),
 * bob follows anna, and anna owns medium 10. Each test logs in as anna, launches through start and
 * polls conditions with await; the comment on each test names the jobs it covers. reset clears the
 * AdToApp served flag, so an ad set up in one test doesn't reach the next.
 */
package com.qualarex.baby;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;
import com.appintop.init.AdToApp;
import com.qualarex.baby.view.activity.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import static android.support.v4.view.GravityCompat.START;
import static com.qualarex.baby.R.id.*;
import static com.qualarex.baby.ServerRule.*;
import static com.qualarex.baby.digital_ocean.ServerEntityBuilder.*;
import static com.qualarex.baby.preferences.AppPreferences.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public ServerRule server = new ServerRule("{'users':[{'pk':1,'username':'anna','full_name':'Anna A','password':'p'},"
            + "{'pk':2,'username':'bob','password':'p'},{'pk':3,'username':'carl'}],"
            + "'follows':[[1,2],[1,3],[2,1]],'media':[{'pk':10,'owner':1}]}");

    /**
     * The store link prefix, removed in drawerItems so that only the package names of store pages
     * remain.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.";
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void login() {
        loginAs("anna", "p");
    }

    @After
    public void reset() {
        AdToApp.setNativeAdServed(false);
    }

    /**
     * The boolean is passed as the ADD_10_COINS extra, and only coinsAndBadges sets it.
     */
    ListView start(boolean coins) {
        controller = launch(MainActivity.class, new Intent(app, MainActivity.class).putExtra(MainActivity.ADD_10_COINS, coins));
        activity = controller.get();
        return activity.findViewById(usersLV);
    }

    View findInHeader(int id) {
        return headerLayout().findViewById(id);
    }

    View headerLayout() {
        return ((NavigationView) activity.findViewById(nav_view)).getHeaderView(0);
    }

    boolean gone(int id) {
        return findInHeader(id).getVisibility() == View.GONE;
    }

    /**
     * Joins the texts of the given ids in order, separated by single spaces, then trims the
     * leading one.
     */
    static String texts(View v, int... ids) {
        String s = "";
        for (int id : ids)
            s += " " + ((TextView) v.findViewById(id)).getText();
        return s.trim();
    }

    String openedUserId() {
        return next().getStringExtra("USER_ID");
    }

    Intent next() {
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    /**
     * Runs only main-looper tasks that are already due, for 800 ms of real time, without moving
     * the looper clock, so delayed tasks stay queued while background replies can arrive.
     */
    static void idle() {
        long end = System.currentTimeMillis() + 800;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
        }
    }

    @Test // job 1: whom I follow; a tap opens that user
    public void followList() {
        ListView lv = start(false);
        await(() -> lv.getCount() == 2);
        assertEquals("bob", texts(lv.getAdapter().getView(0, null, lv), textTV));
        // Row 1 is carl, so the intent that opens him carries USER_ID "3".
        lv.performItemClick(null, 1, 1);
        assertEquals("3", openedUserId());
    }

    @Test // job 2: sent after 0.5 s, lists matches; empty sends nothing
    public void search() {
        ListView lv = start(false);
        await(() -> lv.getCount() == 2);
        SearchView sv = (SearchView) ((Toolbar) activity.findViewById(toolbar)).getMenu().findItem(action_search).getActionView();
        sv.setQuery("CAR", false);
        // idle() doesn't advance the clock past the 0.5 s delay, so the query is still unsent and
        // both rows remain.
        idle();
        assertEquals(2, lv.getCount());
        // Moving the clock 500 ms lets the delayed search run, and only carl matches "CAR".
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        await(() -> lv.getCount() == 1);
        sv.setQuery("", false);
        // The same delay then an idle for replies: the list stays at one row, showing that an
        // empty query sends nothing.
        ShadowLooper.idleMainLooper(500, MILLISECONDS);
        idle();
        assertEquals(1, lv.getCount());
    }

    @Test // job 3: header shows and stores my profile; statistics: gallery
    public void header() {
        start(false);
        await(() -> texts(headerLayout(), nameTV, urlTV).equals("Anna A anna") && ((ImageView) findInHeader(avatarIV)).getDrawable() != null);
        assertEquals("2 1", Settings.getFollowersCount(app) + " " + Settings.getFollowedCount(app));
        findInHeader(statisticsLL).performClick();
        assertTrue(next().getComponent().getClassName().endsWith("AdvertUserPhotosActivity"));
    }

    @Test // job 3: a "fail" answer shows please_relogin and opens login
    public void failToLogin() {
        // A bad token with a wrong password makes the login fail, so the screen must finish, show
        // please_relogin and start LoginActivity.
        setToken(app, "bad");
        setPassword(app, "wrong");
        start(false);
        await(activity::isFinishing);
        assertEquals(app.getString(R.string.please_relogin), ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test // jobs 6, 4: free coins; counters; badges if positive, gone after a close
    public void coinsAndBadges() {
        start(true);
        await(() -> advert(getMyCoins(app), "getMyCoins").optInt("count_coins") == 10);
        // As anna, sets up photo state for media 10_1; bob then grades it under his own login so
        // that anna's counters change.
        advert(setPhotoState(app, "p", "b", true, true, "10_1", 4), "setPhotoState");
        loginAs("bob", "p");
        advert(addGrade(app, "10_1", 1), "addGrade");
        loginAs("anna", "p");
        // Pausing and resuming brings the changed coins and counters back into the header.
        controller.pause().resume();
        // Expects 6 coins, 1 like and a +1 on the likes and watched badges; the followers badge
        // stays hidden because it didn't change.
        await(() -> texts(headerLayout(), coinsTV, likesTV, likesBadgeTV, watchedBadgeTV).equals("6 1 +1 +1"));
        assertTrue(gone(followersBadgeTV));
        DrawerLayout d = activity.findViewById(drawer_layout);
        // false opens and closes the drawer without animation; the close is what resets
        // badge_likes on the server, checked next.
        d.openDrawer(START, false);
        d.closeDrawer(START, false);
        await(() -> advert(getMyCounters(app), "getMyCounters").optInt("badge_likes") == 0);
        d.openDrawer(START, false);
        await(() -> gone(likesBadgeTV) && gone(watchedBadgeTV));
    }

    @Test // job 5: each item opens its screen or page; the drawer closes
    public void drawerItems() {
        start(false);
        DrawerLayout d = activity.findViewById(drawer_layout);
        d.openDrawer(START, false);
        String s = "";
        for (int id : new int[]{shop, get_followers, profile_statistics, rate_photos, guest, settings, history, review,
                freeMusicDownload, freeMusic2, timelapse}) {
            activity.onNavigationItemSelected(((NavigationView) activity.findViewById(nav_view)).getMenu().findItem(id));
            Intent i = next();
            // Maps each intent to a short name:
            // "com.qualarex.baby.view.activity.advert.AdvertUserPhotosActivity" becomes
            // "advert.AdvertUserPhotos", and a store link keeps only the text after the STORE
            // prefix.
            s += (i.getData() == null ? i.getComponent().getClassName() : i.getDataString()).replaceAll(".*activity\\.|Activity", "").replace(STORE, "") + " ";
        }
        assertEquals("Shop advert.AdvertUserPhotos advert.ProfileAdvertStatistics advert.Wrapping GuestsUnfollowers Settings HistoryAll"
                + " qualarex.baby flowmedols.freemusic softinabygod.musiclistener mountaindehead.timelapsproject ", s);
        // Runs 99 frames of 16 ms each, calling computeScroll so the drawer's closing animation
        // can finish.
        for (int i = 0; i < 99; i++, d.computeScroll())
            ShadowLooper.idleMainLooper(16, MILLISECONDS);
        assertFalse(d.isDrawerOpen(START));
    }

    @Test // jobs 3, 7: the header opens my UserActivity: names and counts
    public void userScreen() {
        start(false);
        findInHeader(headerLL).performClick();
        // Launches UserActivity with the intent that the header click started, so it gets anna's
        // USER_ID.
        View u = launch(UserActivity.class, next()).get().getWindow().getDecorView();
        await(() -> texts(u, usernameTV, fullNameTV, followersTV, followsTV, mediaTV)
                .equals("anna Anna A 1 Followers 2 Following 1 Posts"));
    }

    @Test // job 8: the fifth opening asks once; yes opens the store page
    public void ratePrompt() {
        // start is the first opening and the three resumes make four, so no dialog has been shown
        // yet.
        start(false);
        for (int i = 0; i < 3; i++)
            controller.pause().resume();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // The fifth opening shows the rating dialog, and btn_p opens the app's store page.
        controller.pause().resume();
        ShadowDialog.getLatestDialog().findViewById(btn_p).performClick();
        assertEquals(STORE + "qualarex.baby", next().getDataString());
        // A further opening after that answer must not ask again, so only the one dialog has ever
        // been shown.
        controller.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test // job 9: a native ad heads the list once; taps still fit
    public void nativeAd() {
        AdToApp.setNativeAdServed(true);
        ListView lv = start(false);
        // A second resume must not add a second ad header.
        controller.pause().resume();
        // Three rows: the ad header plus bob and carl.
        await(() -> lv.getCount() == 3);
        assertEquals(1, lv.getHeaderViewsCount());
        // The header shifts the rows by one, so position 2 is carl, user "3".
        lv.performItemClick(null, 2, 2);
        assertEquals("3", openedUserId());
        lv.performItemClick(null, 0, 0);
        assertEquals("2", openedUserId());
    }
}
