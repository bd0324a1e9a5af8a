/*
 * Runs the home screen: a navigation drawer whose header shows the signed-in account and
 * server-side counters, and a user list filled first from the account's follow list and then from
 * search results. onCreate sends the user to the starting or login screen when needed. Otherwise
 * it builds the layout, drawer and list, then starts the first requests. onResume refreshes the
 * profile, unread history count and drawer counters each time the screen comes back. Network
 * responses arrive through listener callbacks that write straight into views and fields assigned
 * in initDrawer, and a Realm instance opened there drives the History menu badge until onDestroy
 * closes it.
 */
package com.qualarex.baby.view.activity;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.appintop.init.AdToApp;
import com.makeramen.RoundedImageView;
import com.qualarex.baby.R;
import com.qualarex.baby.core.InstagramApi;
import com.qualarex.baby.core.InstagramPrivateApi;
import com.qualarex.baby.core.analyze.advert.AdvertFollowersManager;
import com.qualarex.baby.digital_ocean.DigitalOceanApi;
import com.qualarex.baby.digital_ocean.ServerEntityBuilder;
import com.qualarex.baby.model.Favorite;
import com.qualarex.baby.preferences.AppPreferences;
import com.qualarex.baby.utils.CheckToGooglePlay;
import com.qualarex.baby.utils.PicassoCrutch;
import com.qualarex.baby.utils.PicassoLoader;
import com.qualarex.baby.utils.TimerSearchBreaker;
import com.qualarex.baby.utils.loging.L;
import com.qualarex.baby.view.activity.advert.AdvertUserPhotosActivity;
import com.qualarex.baby.view.activity.advert.ProfileAdvertStatisticsActivity;
import com.qualarex.baby.view.activity.advert.WrappingActivity;
import com.qualarex.baby.view.activity.base.BaseActivity;
import com.qualarex.baby.view.activity.starting_screens.FirstStartingActivity;
import com.qualarex.baby.view.adapters.CommentsAdapter;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own drawer item listener; initDrawer points navigationView at this instance.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Created in initRequests and fed every query change by the SearchView listener in
     * onCreateOptionsMenu.
     */
    private TimerSearchBreaker tsb;
    private ListView usersLV;
    private CommentsAdapter usersAdapter;
    private TextView nameTV;
    private TextView urlTV;
    private TextView coinsTV;
    private TextView watchedTV;
    private TextView getFollowersTV;
    private TextView likesTV;
    private Toolbar toolbar;
    private SearchView searchView;
    private LinearLayout navHeaderLL;
    private LinearLayout statisticsLL;
    private RoundedImageView avatarIV;

    private NavigationView navigationView;
    private TextView likesBadgeTV, watchedBadgeTV, followersBadgeTV;
    private ImageView backHeaderIV;
    /**
     * Opened in initDrawer, read by setNoReadHistory and closed in onDestroy.
     */
    private Realm realm;
    /**
     * Boolean intent extra key; when a caller sets it to true, onCreate posts a checkFreeCoins
     * request.
     */
    public static final String ADD_10_COINS = "ADD_10_COINS";
    /**
     * Guards the one-time AdvertFollowersManager check in initProfile, which itself runs on every
     * onResume.
     */
    private boolean isCheckedFollows = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Routing order: if isFirstLaunch returns false the starting screens open, otherwise a
        // null stored token opens LoginActivity, and only when both checks pass is the main layout
        // built. Calling finish() here makes Android skip onStart and onResume, so those methods
        // can rely on the views assigned below.
        if (!AppPreferences.Settings.isFirstLaunch(getApplicationContext())) {
            Intent i = new Intent(this, FirstStartingActivity.class);
            startActivity(i);
            finish();
        } else if (AppPreferences.getToken(getApplicationContext()) == null) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
        } else {
            setContentView(R.layout.activity_main);

            toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The toolbar must be the support action bar before initDrawer, whose
            // ActionBarDrawerToggle is built around this same toolbar.
            setSupportActionBar(toolbar);
            setTitle(getResources().getString(R.string.main_activity_title));
            AdToApp.setLogging(true);
            AdToApp.initializeSDK(getActivity(), "YOUR_ADTOAPP_APP_KEY", 4);

            InstagramPrivateApi.loginPrivate(new InstagramApi.OnInstaListener() {
                @Override
                public void success(JSONObject jsonObject) {
                }

                @Override
                public void failure() {
                }
            });

            usersLV = (ListView) findViewById(R.id.usersLV);
            // emptyLL is shown instead of the list while there is no adapter or the adapter holds
            // no users.
            usersLV.setEmptyView(findViewById(R.id.emptyLL));

            // Must run before initRequests, because the callbacks started there and in onResume
            // write to header views and realm, which initDrawer assigns.
            initDrawer();

            usersLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // header views shift the adapter positions
                    if (usersLV.getHeaderViewsCount() > 0)
                        position--;
                    // Tapping the header itself gives -1 after the shift, so it is clamped to 0
                    // and opens the first user. Example: with one header, list position 3 becomes
                    // adapter item 2.
                    if (position == -1)
                        position = 0;
                    Intent i = new Intent(getActivity(), UserActivity.class);
                    try {
                        // Items are the JSONObjects passed in through setData; if one lacks an id
                        // the exception is only logged and UserActivity still starts, without
                        // USER_ID.
                        i.putExtra("USER_ID", usersAdapter.getItem(position).getString("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    startActivity(i);
                }
            });

            initRequests();

            Intent intent = getIntent();
            // Defaults to false, so a launch without the extra never posts checkFreeCoins.
            boolean add10Coins = intent.getBooleanExtra(ADD_10_COINS, false);
            if (add10Coins) {
                DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.checkFreeCoins(getApplicationContext()), "checkFreeCoins",
                        new DigitalOceanApi.OnServerListener() {

                            @Override
                            public void success(JSONObject jsonObject) {

                            }

                            @Override
                            public void failure() {

                            }
                        });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These run on every return to the screen, so the profile, unread badge and drawer
        // counters are fetched again each time, while the user list is loaded only once in
        // onCreate.
        initProfile();
        setNoReadHistory();
        new CheckToGooglePlay(getActivity());
        initNative(usersLV);
        requestGetNavigationParams();
    }

    /**
     * Following count from the latest profile response. It stays 0 until initProfile succeeds, so
     * drawer actions taken before then pass 0 as FOLLOWS_COUNT.
     */
    private Integer userFollows = 0;
    private Integer userFollowedBy = 0;

    private void initProfile() {
        InstagramPrivateApi.getUserInfo(new InstagramApi.OnInstaListener() {

            @Override
            public void success(JSONObject jsonObject) {
                L.d("initProfile jsonObject = " + jsonObject);
                if (jsonObject != null) {
                    try {
                        // A status of fail shows a toast, opens LoginActivity and closes this
                        // screen without reading any profile field. A missing status key throws
                        // JSONException, which is only logged, and parsing continues below.
                        if (jsonObject.getString("status").equals("fail")) {
                            Toast.makeText(getApplicationContext(), R.string.please_relogin, Toast.LENGTH_LONG).show();
                            Intent i = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(i);
                            MainActivity.this.finish();
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A null response leaves the header and the stored counts unchanged.
                    return;
                }
                try {
                    // following_count goes into userFollows and is saved through
                    // setFollowersCount, and follower_count goes into userFollowedBy through
                    // setFollowedCount. All reads share one try, so the first missing key skips
                    // every step after it and the later header fields keep their old values.
                    userFollows = jsonObject.getJSONObject("user").getInt("following_count");
                    userFollowedBy = jsonObject.getJSONObject("user").getInt("follower_count");

                    AppPreferences.Settings.setFollowersCount(getApplicationContext(), userFollows);
                    AppPreferences.Settings.setFollowedCount(getApplicationContext(), userFollowedBy);
                    AppPreferences.Settings.setisPrivate(getApplicationContext(), jsonObject.getJSONObject("user").getBoolean("is_private"));

                    String userName = jsonObject.getJSONObject("user").getString("username");
                    AppPreferences.setUserName(getApplicationContext(), userName);
                    // The same profile picture URL feeds both the round avatar and the header
                    // background.
                    PicassoCrutch.loadRoundedImage(getActivity(), jsonObject.getJSONObject("user").getString("profile_pic_url"), avatarIV);
                    PicassoLoader.load(getApplicationContext(), jsonObject.getJSONObject("user").getString("profile_pic_url"), backHeaderIV, new PicassoLoader.OnSuccess() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError() {

                        }
                    });
                    urlTV.setText(userName);
                    nameTV.setText(jsonObject.getJSONObject("user").getString("full_name"));

                    // The flag is set before the call, so checkFollows is not repeated for this
                    // activity instance even when it does nothing useful.
                    if (!isCheckedFollows) {
                        isCheckedFollows = true;
                        AdvertFollowersManager advertFollowersManager = new AdvertFollowersManager(getActivity(), userFollows);
                        advertFollowersManager.checkFollows();
                        L.d("AdvertFollowersManager userFollows = " + userFollows);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure() {
            }
        }, AppPreferences.getMyId(getApplicationContext()));
    }

    private void initRequests() {
        // Without a stored id the follow list is not requested, and the list shows its empty view
        // until a search returns. The id is parsed as a long, so a non-numeric stored id throws
        // NumberFormatException here.
        if (AppPreferences.getMyId(getApplicationContext()) != null)
            InstagramApi.requestGetFollow(new InstagramApi.OnInstaListener() {

                @Override
                public void success(JSONObject jsonObject) {
                    setData(jsonObject);
                }

                @Override
                public void failure() {
                }
            }, getApplicationContext(), Long.parseLong(AppPreferences.getMyId(getApplicationContext())));

        // searchUpdate is the callback TimerSearchBreaker invokes with a query. A null or empty
        // query sends nothing, so clearing the search box leaves the last results on screen.
        tsb = new TimerSearchBreaker(getActivity(), new TimerSearchBreaker.ISearchTask() {

            @Override
            public void searchUpdate(String str) {
                L.d("send search request");
                if (str != null && !str.isEmpty()) {
                    // Search results and the follow list both go through setData and replace the
                    // list contents, so whichever response arrives last is what the user sees.
                    InstagramApi.requestSearch(new InstagramApi.OnInstaListener() {

                        @Override
                        public void success(JSONObject jsonObject) {
                            setData(jsonObject);
                        }

                        @Override
                        public void failure() {
                        }
                    }, getApplicationContext(), str);
                }
            }
        });
    }

    /**
     * Expects a data array of user objects that each have a username. The first call creates the
     * adapter and attaches it to the list, and later calls pass a fresh list through setUsers. A
     * missing data key or username throws JSONException, which is logged, and the list keeps its
     * old contents, though entries before the failing one have already gained their text field.
     */
    final void setData(JSONObject jsonObject) {
        JSONArray data;
        try {
            data = jsonObject.getJSONArray("data");
            List<JSONObject> userList = new ArrayList<JSONObject>();
            for (int i = 0; i < data.length(); i++) {
                // Each user object is changed in place to gain a "text" field with its username
                // before it is handed to the adapter.
                data.getJSONObject(i).put("text", data.getJSONObject(i).getString("username"));
                userList.add(data.getJSONObject(i));
            }
            if (usersAdapter == null) {
                usersAdapter = new CommentsAdapter(getApplicationContext(), userList);
                usersLV.setAdapter(usersAdapter);
            } else {
                usersAdapter.setUsers(userList);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Called once from onCreate; sets up the drawer toggle, header view fields, click handlers and
     * the Realm change listener.
     */
    private void initDrawer() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                L.d("onDrawerOpened");
                // Each opening fetches the counters again, so the badges reflect the server when
                // the user looks at them.
                requestGetNavigationParams();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Closing posts clearMyBadgeCounters, but badges already on screen are not hidden
                // here; only the next getMyCounters response changes them.
                DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.clearMyBadgeCounters(getApplicationContext()), "clearMyBadgeCounters", new DigitalOceanApi.OnServerListener() {

                    @Override
                    public void success(JSONObject jsonObject) {
                        L.d("onDrawerOpened success jsonObject = " + jsonObject);
                    }

                    @Override
                    public void failure() {
                    }
                });
            }
        };
        drawer.addDrawerListener(toggle);
        // syncState matches the toolbar's drawer icon to the drawer's current open or closed
        // state.
        toggle.syncState();
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the menu icons in their own colours instead of the NavigationView
        // tint.
        navigationView.setItemIconTintList(null);
        setAlphaNavigationIcons(R.id.shop, R.id.get_followers, R.id.profile_statistics, R.id.rate_photos, R.id.guest, R.id.settings, R.id.history, R.id.review);
        // The header is inflated in code, so its views are found through headerLayout rather than
        // the activity's findViewById.
        View headerLayout = navigationView.inflateHeaderView(R.layout.nav_header_main);
        avatarIV = (RoundedImageView) headerLayout.findViewById(R.id.avatarIV);
        nameTV = (TextView) headerLayout.findViewById(R.id.nameTV);
        urlTV = (TextView) headerLayout.findViewById(R.id.urlTV);
        coinsTV = (TextView) headerLayout.findViewById(R.id.coinsTV);
        watchedTV = (TextView) headerLayout.findViewById(R.id.watchedTV);
        getFollowersTV = (TextView) headerLayout.findViewById(R.id.getFollowersTV);
        likesBadgeTV = (TextView) headerLayout.findViewById(R.id.likesBadgeTV);
        watchedBadgeTV = (TextView) headerLayout.findViewById(R.id.watchedBadgeTV);
        followersBadgeTV = (TextView) headerLayout.findViewById(R.id.followersBadgeTV);
        likesTV = (TextView) headerLayout.findViewById(R.id.likesTV);
        backHeaderIV = (ImageView) headerLayout.findViewById(R.id.backHeaderIV);
        navHeaderLL = (LinearLayout) headerLayout.findViewById(R.id.headerLL);
        statisticsLL = (LinearLayout) headerLayout.findViewById(R.id.statisticsLL);
        // Tapping the header opens the signed-in user's own profile.
        navHeaderLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), UserActivity.class);
                i.putExtra("USER_ID", AppPreferences.getMyId(getApplicationContext()));
                startActivity(i);
            }
        });
        statisticsLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), AdvertUserPhotosActivity.class);
                // userFollows is read at tap time, so it carries the count initProfile last
                // stored, or 0.
                i.putExtra("FOLLOWS_COUNT", userFollows);
                startActivity(i);
            }
        });

        // The default Realm stays open for the activity's life, and any change to it reruns
        // setNoReadHistory so the History title tracks unread counts.
        realm = Realm.getDefaultInstance();
        realm.addChangeListener(new RealmChangeListener<Realm>() {

            @Override
            public void onChange(Realm element) {
                setNoReadHistory();
            }
        });

    }

    /**
     * Posts getMyCounters and writes the reply into the drawer header. Each badge shows +N when
     * positive and is hidden otherwise, so badge_likes 3 shows +3 and 0 hides it, while the totals
     * appear as plain numbers. A missing key throws inside the single try, so every field after it
     * keeps its earlier text.
     */
    private void requestGetNavigationParams() {
        DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.getMyCounters(getApplicationContext()), "getMyCounters", new DigitalOceanApi.OnServerListener() {

            @Override
            public void success(JSONObject jsonObject) {
                L.d("getMyCounters json = " + jsonObject);
                try {
                    int likes = jsonObject.getInt("badge_likes");
                    int followers = jsonObject.getInt("badge_followers");
                    int watched = jsonObject.getInt("badge_views");
                    if (likes > 0) {
                        likesBadgeTV.setText("+" + likes);
                        likesBadgeTV.setVisibility(View.VISIBLE);
                    } else {
                        likesBadgeTV.setVisibility(View.GONE);
                    }

                    if (followers > 0) {
                        followersBadgeTV.setText("+" + followers);
                        followersBadgeTV.setVisibility(View.VISIBLE);
                    } else {
                        followersBadgeTV.setVisibility(View.GONE);
                    }

                    if (watched > 0) {
                        watchedBadgeTV.setText("+" + watched);
                        watchedBadgeTV.setVisibility(View.VISIBLE);
                    } else {
                        watchedBadgeTV.setVisibility(View.GONE);
                    }

                    coinsTV.setText("" + jsonObject.getInt("count_coins"));
                    likesTV.setText("" + jsonObject.getInt("count_all_likes"));
                    watchedTV.setText("" + jsonObject.getInt("count_all_views"));
                    getFollowersTV.setText("" + jsonObject.getInt("count_all_followers"));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure() {

            }
        });
    }

    /**
     * Sets each listed icon's alpha to 150 on the 0 to 255 drawable scale, about 59% opacity.
     * Every id must exist in the drawer menu and have an icon, since findItem and getIcon return
     * null otherwise.
     */
    private void setAlphaNavigationIcons(int... values) {
        for (int id : values) {
            navigationView.getMenu().findItem(id).getIcon().setAlpha(150);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, and only a press with the drawer closed goes on to the
        // default behaviour.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // The search item's action view is the support SearchView, linked to this activity's
        // searchable configuration through SearchManager.
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        searchView = null;
        if (searchItem != null) {
            searchView = (SearchView) searchItem.getActionView();
        }
        if (searchView != null) {
            searchView.setSearchableInfo(searchManager.
                    getSearchableInfo(getActivity().getComponentName()));
        }

        searchView.setQueryHint(getString(R.string.main_act_search_hint));
        // Turns the text and hint of every TextView inside the SearchView white.
        changeSearchViewTextColor(searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false lets SearchView perform its default submit action.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Every text change is passed to tsb, and TimerSearchBreaker decides when
                // searchUpdate runs.
                tsb.run(newText);
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Walks the view tree depth first: a TextView gets white text and hint and ends its branch, a
     * ViewGroup recurses into each child, and null or any other view is ignored.
     */
    private void changeSearchViewTextColor(View view) {
        if (view != null) {
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                ((TextView) view).setHintTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                return;
            } else if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    changeSearchViewTextColor(viewGroup.getChildAt(i));
                }
            }
        }
    }

    private void setSearchIcons() {
        try {
            // replace the SearchView close button image through its private field
            Field searchField = SearchView.class.getDeclaredField("mCloseButton");
            searchField.setAccessible(true);
            ((ImageView) searchField.get(searchView)).setImageResource(R.mipmap.ic_close_white_24dp);
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Each known id starts its screen or opens a store listing with ACTION_VIEW, and any other
        // id only closes the drawer. Returning true shows the item as selected.
        int id = item.getItemId();

        if (id == R.id.guest) {
            Intent i = new Intent(getActivity(), GuestsUnfollowersActivity.class);
            startActivity(i);
        } else if (id == R.id.history) {
            Intent i = new Intent(getActivity(), HistoryAllActivity.class);
            startActivity(i);
        } else if (id == R.id.shop) {
            Intent i = new Intent(getActivity(), ShopActivity.class);
            // The receiving screens use different extra keys: ShopActivity gets user_id here,
            // while UserActivity and AdvertUserPhotosActivity get USER_ID.
            i.putExtra("user_id", AppPreferences.getMyId(getApplicationContext()));
            startActivity(i);
        } else if (id == R.id.get_followers) {
            Intent i = new Intent(getActivity(), AdvertUserPhotosActivity.class);
            i.putExtra("FOLLOWS_COUNT", userFollows);
            i.putExtra("USER_ID", AppPreferences.getMyId(getApplicationContext()));
            startActivity(i);
        } else if (id == R.id.profile_statistics) {
            Intent i = new Intent(getActivity(), ProfileAdvertStatisticsActivity.class);
            startActivity(i);
        } else if (id == R.id.rate_photos) {
            Intent i = new Intent(getActivity(), WrappingActivity.class);
            i.putExtra("FOLLOWS_COUNT", userFollows);
            startActivity(i);
        } else if (id == R.id.settings) {
            Intent i = new Intent(getActivity(), SettingsActivity.class);
            startActivity(i);
        } else if (id == R.id.review) {
            // Opens this app's own store listing.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id=com.qualarex.baby"));
            getActivity().startActivity(intent);
        } else if (id == R.id.freeMusicDownload) {
            // This and the next two items open other apps' store listings in the same way.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id=com.flowmedols.freemusic"));
            getActivity().startActivity(intent);
        } else if (id == R.id.freeMusic2) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id=com.softinabygod.musiclistener"));
            getActivity().startActivity(intent);
        } else if (id == R.id.timelapse) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id=com.mountaindehead.timelapsproject"));
            getActivity().startActivity(intent);
        }

        // The drawer closes after every item, including ids with no branch above.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Sums the four not-read counts over all Favorite rows and shows the total, highlighted, after
     * the History title; a total of zero shows the title alone. Example: title History and total 5
     * give s of length 7 + 3 + 1 + 1 = 12, so the span starts at 12 - 1 - 2 = 9, the third space,
     * and shows the digit with one space on each side in white on grey.
     */
    private void setNoReadHistory() {
        int noreadPosts = 0;
        try {
            // findAll reads every Favorite row on the main thread, and this runs on every onResume
            // and every Realm change.
            RealmResults<Favorite> result = realm.where(Favorite.class)
                    .findAll();

            if (result != null && !result.isEmpty()) {
                for (Favorite f : result) {
                    noreadPosts = noreadPosts + f.getNotReadFollowers() + f.getNotReadFollows() + f.getNotReadMedia() + f.getNotReadPage();
                }
            }

            MenuItem item = navigationView.getMenu().findItem(R.id.history);
            String counter;
            // A total of zero, which includes having no rows at all, gives an empty counter, and
            // no span is applied.
            if (noreadPosts != 0)
                counter = Integer.toString(noreadPosts);
            else
                counter = "";

            String s = getResources().getString(R.string.menu_history) + "   " + counter + " ";
            if (counter.isEmpty()) {
                item.setTitle(s);
            } else {
                SpannableString sColored = new SpannableString(s);
                sColored.setSpan(new BackgroundColorSpan(Color.GRAY), s.length() - counter.length() - 2, s.length(), 0);
                sColored.setSpan(new ForegroundColorSpan(Color.WHITE), s.length() - counter.length() - 2, s.length(), 0);
                item.setTitle(sColored);
            }

        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // realm is still null when onCreate sent the user elsewhere before initDrawer ran, and the
        // catch absorbs the failing close in that case.
        try {
            realm.close();
        } catch (Exception e) {
        }
    }
}
