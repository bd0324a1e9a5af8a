/*
 * Builds the list of accounts that stopped following the user by comparing a fresh download of
 * followers with the follower list saved in Realm. onCreateView opens a Realm instance and starts
 * the follows pass; when that pass delivers its map, it starts the followers pass, whose map is
 * gathered into currentFollowedBy. On success, on the UI thread, new followers are saved as
 * MyLastFollowers, stored followers missing from the fresh map are moved to MyUnFollowers with the
 * current time, and the unfollowers are shown newest first through MyUnfollowersAdapter, or the
 * empty layout if there are none. Progress of the two passes is shown as one running count.
 */
package com.qualarex.baby.view.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.qualarex.baby.R;
import com.qualarex.baby.core.analyze.IAnalyzeManager;
import com.qualarex.baby.core.analyze.OnAnalyticListener;
import com.qualarex.baby.core.analyze.follows.NewFollowedByManager;
import com.qualarex.baby.core.analyze.follows.NewFollowesManager;
import com.qualarex.baby.model.MyLastFollowers;
import com.qualarex.baby.model.MyUnFollowers;
import com.qualarex.baby.preferences.AppPreferences;
import com.qualarex.baby.utils.loging.L;
import com.qualarex.baby.view.activity.UserActivity;
import com.qualarex.baby.view.adapters.MyUnfollowersAdapter;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UnfollowersFragment extends AbstractTabFragment {
    /**
     * Holds the manager of the pass started most recently; getFollows and getFollowers each
     * replace it with a new one.
     */
    private IAnalyzeManager iAnalyzeManager;
    private MyUnfollowersAdapter myUnfollowersAdapter;
    /**
     * Number of users each pass is asked for: the follower and followed counts from settings added
     * together, capped at 2000 in onCreateView.
     */
    private int sum = 0;
    /**
     * Unfollowers read from Realm, newest first; it is also the data behind myUnfollowersAdapter,
     * which the item click handler reads from.
     */
    private RealmResults<MyUnFollowers> myUnFollowers;
    private Realm realm;
    private String userId;
    /**
     * Followers from the current followers pass; the unfollower check looks stored ids up here in
     * text form, so keys must be the decimal id, e.g. "12345".
     */
    private Map<String, JSONObject> currentFollowedBy = new HashMap<>();
    /**
     * Accounts the user follows, filled by the follows pass and handed to the adapter.
     */
    private Map<String, JSONObject> currentFollows = new HashMap<>();
    /**
     * Last progress index reported by the follows pass; the followers pass adds it to its own
     * index so the bar keeps rising, e.g. 800 plus 150 shows 950.
     */
    private double indexUser = 0;

    /**
     * Returns a new fragment with an empty argument Bundle.
     */
    public static UnfollowersFragment getInstance() {
        Bundle args = new Bundle();
        UnfollowersFragment fragment = new UnfollowersFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        userId = AppPreferences.getMyId(getContext());
        // For example, 1500 followers and 900 followed give 2400, which is cut to 2000 below.
        sum = AppPreferences.Settings.getFollowersCount(getContext()) +
                AppPreferences.Settings.getFollowedCount(getContext());
        if (sum > 2000) sum = 2000;
        // This instance is closed in onDestroy, or here when the view is made again. Realm
        // instances belong to the thread that opened them, which is why the callbacks use it only
        // through runOnUiThread.
        if (realm != null) realm.close();
        realm = Realm.getDefaultInstance();
        // Starts the follows pass, which in turn starts the followers pass; the list and empty
        // views are touched only in the followers success callback.
        getFollows();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing is wrapped so an error here cannot escape onDestroy; it is only printed.
        try {
            if (realm != null) realm.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the followers pass: onStepMap merges each batch into currentFollowedBy, onProgress
     * shows progress offset by indexUser, and onSuccess does the Realm comparison and shows the
     * result; the other callbacks do nothing.
     */
    private void getFollowers() {
        iAnalyzeManager = new NewFollowedByManager();
        iAnalyzeManager.runWithContext(getContext(), new OnAnalyticListener() {
            @Override
            public void onSuccess() {
                L.d("MyUnfollowersActivity start ");
                // The screen was left before both passes ended, and the realm is closed.
                if (getActivity() == null) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This result set is live. Records added or deleted below show up in it as
                        // the loop runs, which is why the loop below walks it from the end.
                        final RealmResults<MyLastFollowers> myLastFollowers = realm.where(MyLastFollowers.class)
                                .findAll();

                        if (myLastFollowers.size() > 0) {// We have something in realm
                            // Store current followers that are not in realm yet
                            for (final Map.Entry<String, JSONObject> entry : currentFollowedBy.entrySet()) {
                                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                                final JSONObject user = entry.getValue();
                                final long userId;
                                try {
                                    // A user with no numeric pk throws here and is skipped, with
                                    // the error printed.
                                    userId = user.getLong("pk");
                                    // Only ids with no stored MyLastFollowers record are written,
                                    // so this step adds no duplicate records.
                                    if (realm.where(MyLastFollowers.class).equalTo("instaId", userId).findAll().size() == 0) {
                                        L.d("MyUnfollowersActivity write to realm id = " + entry.getKey());
                                        final MyLastFollowers myLastFollowersAdd = new MyLastFollowers();
                                        setMyLastFollowers(myLastFollowersAdd, user);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            for (int j = myLastFollowers.size() - 1; j >= 0; j--) {
                                final MyLastFollowers follower = myLastFollowers.get(j);
                                final long id = follower.getId();
                                // A stored follower whose id, as text, is missing from the fresh
                                // map counts as having unfollowed; with ids 1, 2 and 3 stored and
                                // only "1" and "3" fetched, id 2 is moved.
                                if (!currentFollowedBy.keySet().contains(id + "")) {
                                    // Move all followers, that aren't in the currentFollowedBy to MyUnFollowers realm
                                    realm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            MyUnFollowers unfollowed = new MyUnFollowers();
                                            unfollowed.setId(id);
                                            unfollowed.setProfile_picture(follower.getProfile_picture());
                                            unfollowed.setFull_name(follower.getFull_name());
                                            unfollowed.setUsername(follower.getUsername());
                                            // Stamped with the time of this run; the list below
                                            // sorts on it, newest first.
                                            unfollowed.setUnfollowDate(System.currentTimeMillis());
                                            realm.copyToRealm(unfollowed);

                                            follower.deleteFromRealm();
                                        }
                                    });
                                    L.d("MyUnfollowersActivity if =  id = " + id);
                                    L.d("MyUnfollowersActivity delete from realm");
                                }
                            }
                        } else {
                            // First time
                            for (Map.Entry<String, JSONObject> entry : currentFollowedBy.entrySet()) {
                                final JSONObject user = entry.getValue();
                                final MyLastFollowers myLastFollowersFirstTime = new MyLastFollowers();
                                L.d("MyUnfollowersActivity write to realm new" + entry.getKey());
                                setMyLastFollowers(myLastFollowersFirstTime, user);
                            }
                        }

                        // Reads the unfollowers recorded by every run, not just this one, sorted
                        // newest first.
                        myUnFollowers = realm
                                .where(MyUnFollowers.class)
                                .findAll()
                                .sort("unfollowDate", Sort.DESCENDING);
                        myUnfollowersAdapter = new MyUnfollowersAdapter(myUnFollowers, getActivity(), currentFollows);

                        // The adapter is attached only when at least one unfollower exists;
                        // otherwise the count check below leads to the empty layout.
                        if (myUnFollowers.size() > 0) {
                            try {
                                fragmentFollowLV.setAdapter(myUnfollowersAdapter);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        try {
                            // Marks loading as finished through the base class before choosing
                            // between the list and the empty layout.
                            contentLoaded();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            if (fragmentFollowLV.getCount() == 0) {
                                L.d("emptyLL setted");
                                // This code already runs on the UI thread, where runOnUiThread
                                // runs the Runnable at once.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        contentLL.setVisibility(View.GONE);
                                        emptyLL.setVisibility(View.VISIBLE);
                                        emptyTitleTV.setText(R.string.follow_act_title);
                                        emptyTV.setText(R.string.no_unfollowers_yet);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void onStep(ArrayList<JSONObject> dataList) {

            }

            @Override
            public void onStepMap(Map<String, JSONObject> dataMap) {
                // Batches are merged, so a user sent twice keeps one entry, holding the later
                // JSON.
                currentFollowedBy.putAll(dataMap);
                L.d("MyUnfollowersActivity size = " + currentFollowedBy.size());
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> dataList) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {

            }

            @Override
            public void onProgress(double indexUser, double lengthUser) {
                // Adds the last index of the follows pass so this pass continues the first one's
                // progress.
                setProgress(UnfollowersFragment.this.indexUser + indexUser, lengthUser);
            }

            @Override
            public void onError() {

            }
        }, userId, sum);
    }

    /**
     * Fills the unmanaged follower from the user's JSON and copies it into Realm in one
     * transaction. If any of pk, profile_pic_url, username or full_name is missing, the exception
     * is caught before copyToRealm, so nothing is stored for that user while the transaction still
     * commits.
     */
    private void setMyLastFollowers(final MyLastFollowers follower, final JSONObject user) {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                try {
                    follower.setId(user.getLong("pk"));
                    follower.setProfile_picture(user.getString("profile_pic_url"));
                    follower.setUsername(user.getString("username"));
                    follower.setFull_name(user.getString("full_name"));

                    realm.copyToRealm(follower);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Runs the follows pass; only onStepMap and onProgress act on its results.
     */
    private void getFollows() {
        iAnalyzeManager = new NewFollowesManager();
        iAnalyzeManager.runWithContext(getContext(), new OnAnalyticListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onStep(ArrayList<JSONObject> dataList) {

            }

            @Override
            public void onStepMap(Map<String, JSONObject> dataMap) {
                currentFollows.putAll(dataMap);
                // The followers pass starts only after this batch is stored in currentFollows;
                // each onStepMap call starts another followers pass.
                getFollowers();
            }

            @Override
            public void onStepJson(ArrayList<JSONObject> dataList) {

            }

            @Override
            public void onStepPhotos(Map<String, ArrayList<JSONObject>> dataList) {

            }

            @Override
            public void onProgress(double indexUser, double lengthUser) {
                setProgress(indexUser, lengthUser);
                // Remembered so the followers pass can add it to its own progress.
                UnfollowersFragment.this.indexUser = indexUser;
            }

            @Override
            public void onError() {

            }
        }, userId, sum);
    }


    /**
     * Opens UserActivity for the tapped unfollower, passing its id as text under USER_ID.
     */
    @Override
    protected void setOnClickListenerUnfollowers() {
        fragmentFollowLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int mposition = position;
                // With a header, list positions are one ahead of adapter positions: tapping
                // position 3 opens item 2, and tapping the header at position 0 gives -1, which is
                // clamped to the first item.
                if (fragmentFollowLV.getHeaderViewsCount() > 0) {
                    mposition = position - 1;
                }
                if (mposition == -1) mposition = 0;
                Intent intent = new Intent(getActivity(), UserActivity.class);
                intent.putExtra("USER_ID", "" + myUnfollowersAdapter.getItem(mposition).getId());
                startActivity(intent);
            }
        });
    }
}
