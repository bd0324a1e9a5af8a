/*
 * Robolectric tests of photo promotion, run against the stub server seeded with users a and b and
 * two media owned by a: photo 11 and video 12, which the tests call "11_1" and "12_1". Before each
 * test the user logs in as a and claims free coins, which gives the 10 coins that later checks
 * start from. The helpers read the coin counter, render grid items, tap an item to capture the
 * intent the gallery starts, and drive the campaign dialog. pick opens the dialog and checks the
 * count it offers, and start types a count and confirms. The captured intents are launched by
 * hand, because Robolectric only records started activities.
 */
package com.qualarex.baby;

import android.app.*;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.qualarex.baby.core.heap.PhotoHeap;
import com.qualarex.baby.view.activity.advert.*;

import java.util.*;

import org.json.JSONObject;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import static com.qualarex.baby.ServerRule.*;
import static com.qualarex.baby.digital_ocean.ServerEntityBuilder.*;
import static com.qualarex.baby.view.activity.advert.PhotoStatisticsActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {

    /**
     * ServerRule turns the single quotes into double quotes before the seed reaches the server.
     */
    @Rule public ServerRule server = new ServerRule("{'users':[{'pk':1,'username':'a','password':'s'},{'pk':2,'username':'b','password':'s'}],"
            + "'media':[{'pk':11,'owner':1,'media_type':1},{'pk':12,'owner':1,'media_type':2}]}");

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        loginAs("a", "s");
        // The campaign test expects "10" on a fresh gallery, so this request is what credits the
        // starting coins.
        advert(checkFreeCoins(app), "checkFreeCoins");
    }

    private static String coins(Activity a) {
        return text(a, R.id.coinsCountTV);
    }

    private static String text(Object v, int id) {
        // Works on both a Dialog and an Activity. Appending "" turns the CharSequence into a
        // String so that equals against literals works, and a missing id throws
        // NullPointerException.
        return ((TextView) (v instanceof Dialog ? ((Dialog) v).findViewById(id) : ((Activity) v).findViewById(id))).getText() + "";
    }

    private static GridView grid(Activity g) {
        return g.findViewById(R.id.photosGV);
    }

    private static boolean active(Activity g, int i) {
        // Renders item i afresh, with no view to reuse, and compares the mark's visibility with 0,
        // which is View.VISIBLE.
        return grid(g).getAdapter().getView(i, null, grid(g)).findViewById(R.id.activeTV).getVisibility() == 0;
    }

    private static Activity gallery(String coins) {
        Activity g = launch(AdvertUserPhotosActivity.class, new Intent()).get();
        // A null coins skips the counter check and waits only for the adapter.
        await(() -> grid(g).getAdapter() != null && (coins == null || coins.equals(coins(g))));
        return g;
    }

    private static Intent tap(Activity g, int i) {
        // Position and id are both i. If the click started nothing, the next line fails with
        // NullPointerException.
        grid(g).performItemClick(null, i, i);
        return shadowOf(g).getNextStartedActivityForResult().intent;
    }

    private static Dialog pick(Activity s, String coins, String offered) {
        await(() -> coins.equals(coins(s)));
        s.findViewById(R.id.startCampaignLL).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The offered count is half the coins held, as the calls show: 10 coins offer "5" and 6
        // coins offer "3".
        assertEquals(offered, text(d, R.id.coinsET));
        return d;
    }

    private static String start(Dialog d, String n) {
        ((TextView) d.findViewById(R.id.coinsET)).setText(n);
        // This is the positive button of the material dialog library. The price is two coins per
        // count, so "2" costs 4 and "5" costs 10.
        d.findViewById(me.drakeet.materialdialog.R.id.btn_p).performClick();
        return text(d, R.id.coinsTV);
    }

    @Test // my feed in the grid, marks on active campaigns; paid follows since dropped are reported
    public void grid() {
        // The arguments give active false and photo true, with 4 coins, for the photo. The next
        // call makes the video active with 2 coins, so 10 - 4 - 2 leaves the 4 awaited below.
        advert(setPhotoState(app, "p", "b", false, true, "11_1", 4), "setPhotoState");
        advert(setPhotoState(app, "p", "b", true, false, "12_1", 2), "setPhotoState");
        advert(addFollowers("21_2", app), "addFollowers");
        // commit writes the set at once, so user 2 is recorded as a paid follow before the gallery
        // opens.
        app.getSharedPreferences("advert_follows", 0).edit().putStringSet("advert_follows", java.util.Collections.singleton("2")).commit();
        Activity g = gallery(null);
        // Grid position 0 is 11_1, as the statistics test shows, so only the video at position 1
        // has its mark.
        await(() -> active(g, 1));
        assertFalse(active(g, 0));
        await(() -> advert(getMyCoins(app), "getMyCoins").optInt("count_coins") == 4);
    }

    @Test // a tap opens the statistics with the campaign's counts, the photo or the video
    public void statistics() {
        // Spending 6 coins sets a target of 6 / 2 = 3, which is why the single grade below reads
        // "1 / 3" and the gallery shows 10 - 6 = 4 coins.
        advert(setPhotoState(app, "p", "b", true, true, "11_1", 6), "setPhotoState");
        // The grade must come from another user, so the test switches to b and back.
        loginAs("b", "s");
        advert(addGrade(app, "11_1", 1), "addGrade");
        loginAs("a", "s");
        Activity g = gallery("4");
        await(() -> active(g, 0));
        Intent i = tap(g, 0);
        assertEquals("11_1", i.getStringExtra(MEDIA_ID));
        assertTrue(i.getBooleanExtra(IS_PHOTO, false) && i.getBooleanExtra(IS_ACTIVE_CAMPAIGN, false));
        Activity s = launch(PhotoStatisticsActivity.class, i).get();
        assertEquals("1 / 3", text(s, R.id.startCampaignTV));
        assertEquals("1", text(s, R.id.likesTV));
        View bar = s.findViewById(R.id.progressLikesLL);
        assertEquals(((View) bar.getParent()).getWidth(), bar.getLayoutParams().width);
        i = tap(g, 1);
        // The default true in both lookups means the assertion holds only when both extras are
        // present and false.
        assertFalse(i.getBooleanExtra(IS_PHOTO, true) || i.getBooleanExtra(IS_ACTIVE_CAMPAIGN, true));
        s = launch(PhotoStatisticsActivity.class, i).get();
        assertTrue(s.findViewById(R.id.videoVV).isShown() && !s.findViewById(R.id.photoIV).isShown());
        View video = s.findViewById(R.id.videoVV); // the server's videos are 1080 x 810
        // 810 / 1080 = 3/4, so a width of 1080 gives a height of 810.
        assertEquals(video.getLayoutParams().width * 3 / 4, video.getLayoutParams().height);
        assertEquals("Start", text(s, R.id.startCampaignTV));
    }

    @Test // picker count and price; a second start adds; result 12 marks the gallery
    public void campaign() {
        Activity g = gallery("10");
        Intent i = tap(g, 0);
        Activity s = launch(PhotoStatisticsActivity.class, i).get();
        Dialog d = pick(s, "10", "5");
        // 5 offered x 2 coins each = 10.
        assertEquals("You will pay 10 coins", text(d, R.id.coinsTV));
        assertEquals("You will pay 4 coins", start(d, "2"));
        // Count 2 gives a target of 2, and the campaign has no grades yet.
        await(() -> "0 / 2".equals(text(s, R.id.startCampaignTV)));
        assertEquals("6", coins(s));
        assertEquals(12, shadowOf(s).getResultCode());
        // Robolectric does not deliver the result by itself, so the test hands result 12 and its
        // data to the gallery.
        shadowOf(g).receiveResult(i, 12, shadowOf(s).getResultIntent());
        assertTrue(active(g, 0));
        assertEquals("6", coins(g));
        // With 6 coins the dialog offers 3, and starting 3 spends all 6. The target grows from 2
        // to 5 instead of being replaced.
        start(pick(s, "6", "3"), "3");
        await(() -> "0 / 5".equals(text(s, R.id.startCampaignTV)));
        assertEquals("0", coins(s));
        // 4 coins from the first start plus 6 from the second.
        assertEquals(10, advert(getMyPhotos(app), "getMyPhotos").optJSONArray("photos").optJSONObject(0).optInt("count_all_coins"));
    }

    @Test // more than my coins pay for: the server answers 0 and nothing changes
    public void notEnoughCoins() {
        Activity s = launch(PhotoStatisticsActivity.class, tap(gallery("10"), 0)).get();
        // 6 x 2 = 12 exceeds the 10 held.
        assertEquals("You will pay 12 coins", start(pick(s, "10", "5"), "6"));
        assertEquals("You will pay 0 coins", start(pick(s, "10", "5"), "99999999999"));
        advert(getMyCoins(app), "getMyCoins");
        // One more server round trip and a drained looper give any answer to the rejected starts
        // time to reach the screen before the checks.
        ShadowLooper.idleMainLooper();
        assertEquals("Start", text(s, R.id.startCampaignTV));
        assertEquals("10", coins(s));
        assertNotEquals(12, shadowOf(s).getResultCode());
    }

    @Test // a photo with fewer than three sizes still opens its statistics
    public void fewSizes() throws Exception {
        // A single photo whose image_versions2 holds only two candidates. The activity gets
        // nothing but MEDIA_ID.
        PhotoHeap.setPhotoList(new ArrayList<>(Collections.singletonList(new JSONObject(
                "{'media_type':1,'image_versions2':{'candidates':[{'url':'a'},{'url':'b'}]}}"))));
        Activity s = launch(PhotoStatisticsActivity.class, new Intent().putExtra(MEDIA_ID, "11_1")).get();
        assertEquals("Start", text(s, R.id.startCampaignTV));
    }

    @Test // the info item opens ProfileAdvertActivity, which explains promotion
    public void info() {
        Activity g = gallery("10");
        shadowOf(g).clickMenuItem(R.id.info);
        // The info item starts the activity, and the test launches the recorded intent itself.
        Activity p = launch(ProfileAdvertActivity.class, shadowOf(g).getNextStartedActivity()).get();
        assertTrue(shadowOf(p.getWindow().getDecorView()).innerText().contains(app.getString(R.string.promotion_info)));
    }
}
