/*
 * Robolectric tests of the earning screen. In campaigns, bob claims free coins and funds a
 * campaign on his photo (pk 10) and his video (pk 11). Anna then opens WrappingActivity to like,
 * grade, follow, complain or watch a rewarded ad. task waits until the expected medium is visible
 * and the progress overlay is gone. coins reads the toolbar counter, and call and serverCoins turn
 * callback requests into blocking ones. reset clears the ad-playable and paid flags after every
 * test, because both are held outside the test instance.
 */
package com.qualarex.baby;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.vending.billing.Billing;
import com.qualarex.baby.core.InstagramApi;
import com.qualarex.baby.core.InstagramPrivateApi;
import com.qualarex.baby.preferences.AppPreferences;
import com.qualarex.baby.utils.view.CoinsToolbarView;
import com.qualarex.baby.view.activity.ShopActivity;
import com.qualarex.baby.view.activity.advert.WrappingActivity;
import com.vungle.publisher.VunglePub;

import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.qualarex.baby.ServerRule.*;
import static com.qualarex.baby.digital_ocean.ServerEntityBuilder.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class WrappingActivityTest {

    @Rule
    public ServerRule server = new ServerRule("{'users': [{'pk': 1, 'username': 'anna', 'password': 'a'},"
            + " {'pk': 2, 'username': 'bob', 'password': 'b'}],"
            + " 'media': [{'pk': 10, 'owner': 2, 'media_type': 1}, {'pk': 11, 'owner': 2, 'media_type': 2}]}");

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void reset() {
        VunglePub.getInstance().setAdPlayable(false);
        Billing.setPaid(false);
    }

    // bob campaigns his photo, then his video; anna rates
    private void campaigns() {
        loginAs("bob", "b");
        advert(checkFreeCoins(app), "checkFreeCoins");
        for (int pk = 10; pk < 12; pk++) {
            String url = "http://127.0.0.1:8765/img/media_" + pk + "_0.png";
            // Active campaigns with 4 coins each and media ids "10_2" and "11_2", marked as a
            // photo only for pk 10. The URL points at the stub server's port so the picture can
            // load.
            advert(setPhotoState(app, url, url, true, pk == 10, pk + "_2", 4), "setPhotoState");
        }
        loginAs("anna", "a");
    }

    private static Activity open() {
        return launch(WrappingActivity.class, null).get();
    }

    private Activity empty() {
        loginAs("anna", "a");
        advert(checkFreeCoins(app), "checkFreeCoins");
        Activity a = open();
        // Anna has coins but no campaigns exist, so the screen shows its empty state and 10 coins.
        await(() -> shown(a, R.id.emptyLL) && !shown(a, R.id.photoRL) && coins(a).equals("10"));
        return a;
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).isShown();
    }

    private static void task(Activity a, boolean photo) {
        await(() -> shown(a, R.id.photoIV) == photo && shown(a, R.id.videoVV) != photo && !shown(a, R.id.progressRl));
    }

    private static String coins(Activity a) {
        return ((CoinsToolbarView) a.findViewById(R.id.coinsToolbarView)).getCoinsCountTV();
    }

    private static JSONObject call(Consumer<InstagramApi.OnInstaListener> request) {
        JSONObject[] answer = new JSONObject[1];
        request.accept(new InstagramApi.OnInstaListener() {
            public void success(JSONObject json) {
                answer[0] = json;
            }

            public void failure() {
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    private int serverCoins() {
        return advert(getMyCoins(app), "getMyCoins").optInt("count_coins");
    }

    @Test // the photo task, its picture and my coins; the explanation on the first opening only
    public void showsPhotoTaskAndExplainsOnce() {
        campaigns();
        Activity a = open();
        task(a, true);
        assertNotNull(((ImageView) a.findViewById(R.id.photoIV)).getDrawable());
        // Anna has not claimed free coins in this test, so she starts at 0.
        assertEquals("0", coins(a));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        open();
        // The second opening adds no dialog, so only the first one was ever shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test // like likes and grades 1, next grades 0; each pays and loads the next unrated task, then none
    @Config(qualifiers = "w400dp-h470dp")
    public void likeAndNextGradeAndLoadNext() {
        campaigns();
        Activity a = open();
        task(a, true);
        // A like pays 1 coin and loads the next unrated task, the video.
        a.findViewById(R.id.likeIB).performClick();
        task(a, false);
        assertEquals("1", coins(a));
        // on a wide screen the square shrinks by 72dp once, not once more on every task
        float density = app.getResources().getDisplayMetrics().density;
        // Computed with the same int cast as the layout. A second shrink would leave a width of
        // 144dp less.
        assertEquals(app.getResources().getDisplayMetrics().widthPixels - (int) (72 * density),
                a.findViewById(R.id.photoIV).getLayoutParams().width);
        // Grading the video 0 also pays, and no unrated task is left.
        a.findViewById(R.id.nextIB).performClick();
        await(() -> shown(a, R.id.emptyLL) && !shown(a, R.id.photoRL));
        assertEquals("2", coins(a));
        JSONObject feed = call(l -> InstagramPrivateApi.getUserFeed(l, "2"));
        // The like reached the stub server: the first item of bob's feed, the photo, has one like.
        assertEquals(1, feed.optJSONArray("items").optJSONObject(0).optInt("like_count"));
        loginAs("bob", "b");
        // Bob's counters count anna's like.
        assertEquals(1, advert(getMyCounters(app), "getMyCounters").optInt("count_all_likes"));
    }

    @Test // follow pays once; once unfollowed, the next opening takes the coin back and forgets the owner
    public void followPaysOnceAndIsTakenBack() {
        campaigns();
        Activity a = open();
        task(a, true);
        a.findViewById(R.id.followBtn).performClick();
        await(() -> coins(a).equals("1"));
        assertEquals(app.getString(R.string.coin_add_1), ShadowToast.getTextOfLatestToast());
        // Anna's follow list on the stub (user 1) must hold bob.
        await(() -> call(l -> InstagramApi.requestGetFollow(l, app, 1)).optJSONArray("data").length() == 1);
        a.findViewById(R.id.followBtn).performClick();
        await(() -> app.getString(R.string.already_followed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", coins(a));
        // Anna unfollows bob behind the app's back.
        call(l -> InstagramApi.requestSetFollow(l, app, "2", "unfollow"));
        open();
        await(() -> app.getSharedPreferences("advert_follows", 0).getStringSet("advert_follows", null).isEmpty());
        // The coin paid for the follow is taken back: 1 - 1 = 0.
        assertEquals(0, serverCoins());
    }

    @Test // with the server gone, a failed grade gives the task back and a failed task request shows the empty state
    public void failuresHideTheOverlay() {
        campaigns();
        Activity a = open();
        task(a, true);
        // Stops the stub server in mid-test. The rule calls after again when the test ends.
        server.after();
        a.findViewById(R.id.nextIB).performClick();
        // The grade fails, so the same photo task is shown again.
        task(a, true);
        Activity b = open();
        // A fresh screen cannot fetch a task and falls back to the empty state with the overlay
        // hidden.
        await(() -> shown(b, R.id.emptyLL) && !shown(b, R.id.progressRl));
    }

    @Test // a complaint loads the next task, never the appealed photo
    public void complaintSkipsPhoto() {
        campaigns();
        Activity a = open();
        task(a, true);
        a.findViewById(R.id.complaintBtn).performClick();
        // The next task is the video, not the photo that was complained about.
        task(a, false);
    }

    @Test // the rewarded video: nothing without an ad, else getMyCoins 2 s after it
    public void rewardedVideoRefreshesCoins() {
        Activity a = empty();
        // The 5 coins are credited on the server only, so the screen still shows 10 until it
        // refreshes.
        advert(buyCoins(app, 5), "buyCoins");
        a.findViewById(R.id.getCoinsBTN).performClick();
        idleMainLooper(2000, MILLISECONDS);
        assertNull(ShadowToast.getLatestToast());
        // With no playable ad the button shows no toast and triggers no refresh.
        assertEquals("10", coins(a));
        VunglePub.getInstance().setAdPlayable(true);
        a.findViewById(R.id.getCoinsBTN).performClick();
        // The played ad carries my user id as its incentivized user.
        assertEquals(AppPreferences.getMyId(app), VunglePub.getInstance().getPlayedConfig().getIncentivizedUserId());
        idleMainLooper(2000, MILLISECONDS);
        // After the 2 s delay getMyCoins shows 10 + 5 = 15.
        await(() -> coins(a).equals("15"));
    }

    @Test // buyCoinsBTN and the coin counter open the shop; unpaid adds nothing, paid buys the pack
    public void shopBuysOnlyWhenPaid() {
        Activity a = empty();
        Intent shop = null;
        for (int id : new int[]{R.id.buyCoinsBTN, R.id.coinLL}) {
            a.findViewById(id).performClick();
            shop = shadowOf(app).getNextStartedActivity();
            // Both buttons must start the shop. The intent from the last one is launched below.
            assertEquals(ShopActivity.class.getName(), shop.getComponent().getClassName());
        }
        Activity s = launch(ShopActivity.class, shop).get();
        await(() -> coins(s).equals("10"));
        ListView packs = s.findViewById(R.id.packsLV);
        packs.performItemClick(null, 1, 1);
        await(() -> app.getString(R.string.buy_not_paid).equals(ShadowToast.getTextOfLatestToast()));
        // An unpaid purchase leaves the server's count at 10.
        assertEquals(10, serverCoins());
        Billing.setPaid(true);
        packs.performItemClick(null, 1, 1);
        // Paid, the pack at position 1 adds 50 coins: 10 + 50 = 60.
        await(() -> coins(s).equals("60"));
    }
}
