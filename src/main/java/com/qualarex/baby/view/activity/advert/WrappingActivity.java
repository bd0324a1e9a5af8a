/*
 * Walks the user through server-provided media tasks one at a time: each task can be liked,
 * skipped, reported, or its owner followed, and coins can be obtained from a rewarded video ad or
 * the shop. Each task is fetched through DigitalOceanApi and its low-resolution image is drawn as
 * a background. The background is then measured to size a centered square and to place the button
 * rows in the strips above and below it, and only then is the photo or video loaded. Liking and
 * skipping report a grade and fetch the next task, so loadNextPhoto, startPositioningViews,
 * loadContent and contentLoaded repeat for every item. While a request is running, a tap-blocking
 * overlay covers the content, and the toolbar coin count is refreshed from several server
 * responses.
 */
package com.qualarex.baby.view.activity.advert;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.qualarex.baby.R;
import com.qualarex.baby.core.InstagramApi;
import com.qualarex.baby.core.InstagramPrivateApi;
import com.qualarex.baby.core.analyze.advert.AdvertFollowersManager;
import com.qualarex.baby.digital_ocean.DigitalOceanApi;
import com.qualarex.baby.digital_ocean.ServerEntityBuilder;
import com.qualarex.baby.preferences.AppPreferences;
import com.qualarex.baby.utils.ConverterUtil;
import com.qualarex.baby.utils.PicassoLoader;
import com.qualarex.baby.utils.loging.L;
import com.qualarex.baby.utils.view.CoinsToolbarView;
import com.qualarex.baby.utils.view.DynamicImageView;
import com.qualarex.baby.view.activity.ShopActivity;
import com.qualarex.baby.view.activity.base.BaseActivity;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EasyVideoCallback so the activity itself can be passed to videoVV.setCallback; every
 * callback body is empty.
 */
public class WrappingActivity extends BaseActivity implements EasyVideoCallback {

    public static final String FOLLOWS_COUNT = "FOLLOWS_COUNT";

    private Toolbar toolbar;
    private RoundedImageView photoIV;
    private EasyVideoPlayer videoVV;
    private DynamicImageView photoBackgroundIV;
    /**
     * width is the side of the centered square and starts as the screen width, though
     * setPhotoLayoutParams may shrink it. panelHeight is the strip left above and below that
     * square inside the background, and backgroundHeight is the background's measured height.
     */
    private int width, height, panelHeight = 0, backgroundHeight;
    private ImageButton likeIB, nextIB;
    private CoinsToolbarView coinsToolbarView;
    private Button followBtn, complaintBtn, getCoinsBTN, buyCoinsBTN;
    /**
     * mediaId is the current task's photo_id, sent with grades, follows and complaints. link is
     * the full-size photo or video address, and lowResolutionLink is the background image.
     */
    private String mediaId = "", link, lowResolutionLink;
    private double heightKoef = 1.0;
    /**
     * Chooses in loadContent between the image view and the video player for the current task.
     */
    private boolean isPhoto = true;
    private int coinsCount = 0;
    private LinearLayout bottomBtnsLL, topBtnsLL, emptyLL;
    private RelativeLayout photoRL;
    private RelativeLayout progressRl;
    /**
     * constWidth keeps the screen width, so a shrunk width is always computed from it and never
     * from an already shrunk value.
     */
    private int constWidth = 0, constPanelHeight = 0;
    private AdvertFollowersManager advertFollowersManager;

    final VunglePub vunglePub = VunglePub.getInstance();

    /**
     * Bound to the main looper, so work posted here runs on the UI thread and may touch views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrapping);

        // initProgressBar runs first because it looks up progressRl and photoRL, which the
        // callbacks of loadNextPhoto's request show and hide.
        initProgressBar();
        loadNextPhoto();

        coinsToolbarView = (CoinsToolbarView) findViewById(R.id.coinsToolbarView);
        toolbar = coinsToolbarView.getToolbar();
        setSupportActionBar(toolbar);
        enableHomeUpBack();
        coinsToolbarView.setTitle(getString(R.string.rate_photos));
        photoIV = (RoundedImageView) findViewById(R.id.photoIV);
        videoVV = (EasyVideoPlayer) findViewById(R.id.videoVV);
        photoBackgroundIV = (DynamicImageView) findViewById(R.id.photoBackgroundIV);
        photoIV.setCornerRadius(ConverterUtil.convertDpToPixel(2, getApplicationContext()));
        // Needs photoIV and videoVV assigned just above, and stores the screen size in width,
        // constWidth and height for later positioning.
        setMyLayoutParams();
        likeIB = (ImageButton) findViewById(R.id.likeIB);
        nextIB = (ImageButton) findViewById(R.id.nextIB);
        followBtn = (Button) findViewById(R.id.followBtn);
        complaintBtn = (Button) findViewById(R.id.complaintBtn);
        bottomBtnsLL = (LinearLayout) findViewById(R.id.bottomBtnsLL);
        topBtnsLL = (LinearLayout) findViewById(R.id.topBtnsLL);
        emptyLL = (LinearLayout) findViewById(R.id.emptyLL);
        getCoinsBTN = (Button) findViewById(R.id.getCoinsBTN);
        buyCoinsBTN = (Button) findViewById(R.id.buyCoinsBTN);

        buyCoinsBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShopActivity.class);
                startActivity(intent);
            }
        });

        // A manager built with the FOLLOWS_COUNT extra, or 100 when the intent lacks it, is used
        // once for checkFollows. The separate one built with 0 below is kept in
        // advertFollowersManager for recording follows.
        new AdvertFollowersManager(getActivity(), getIntent().getIntExtra(FOLLOWS_COUNT, 100)).checkFollows();

        advertFollowersManager = new AdvertFollowersManager(getActivity(), 0);

        final String VUNGLE_ID = "YOUR_VUNGLE_APP_ID";
        vunglePub.init(this, VUNGLE_ID);

        vunglePub.setEventListeners(new EventListener() {
            @Override
            public void onAdEnd(boolean wasSuccessfulView, boolean wasCallToActionClicked) {
                L.d("vunglePub onAdEnd");
                // The coin count is requested 2000 ms after the ad ends, not at once; posting
                // through handler also starts the request on the UI thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.getMyCoins(getApplicationContext()), "getMyCoins", new DigitalOceanApi.OnServerListener() {
                            @Override
                            public void success(JSONObject json) {
                                try {
                                    // A response without count_coins throws here, and the toolbar
                                    // keeps its old value.
                                    coinsCount = json.getInt("count_coins");
                                    coinsToolbarView.setCoinsCountTV(coinsCount);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failure() {
                            }
                        });
                    }
                }, 2000);
            }

            @Override
            public void onAdStart() {
                // started video ad
            }

            @Override
            public void onAdUnavailable(String reason) {
                // attempted to play ad but ad not available (not cached)
                L.d("vunglePub onAdUnavailable = " + reason);
                Toast.makeText(getActivity(), R.string.no_available_videos, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onAdPlayableChanged(boolean isAdPlayable) {
                L.d("vunglePub onAdEnd");
            }

            @Override
            public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
            }
        });

        getCoinsBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no ad is playable the tap does nothing here and no ad is requested.
                if (vunglePub.isAdPlayable()) {
                    L.d("show vungle");
                    AdConfig overrideConfig = new AdConfig();

                    // The user's id is the incentivized user id, so the rewarded view is
                    // attributed to this account.
                    overrideConfig.setIncentivizedUserId(AppPreferences.getMyId(getApplicationContext()));
                    // Marks the view as rewarded; the four setters after it give the title, body
                    // and button texts of the incentivized cancel dialog.
                    overrideConfig.setIncentivized(true);
                    overrideConfig.setIncentivizedCancelDialogTitle(getString(R.string.careful));
                    overrideConfig.setIncentivizedCancelDialogBodyText(getString(R.string.u_want_to_close));
                    overrideConfig.setIncentivizedCancelDialogCloseButtonText(getString(R.string.close_ad));
                    overrideConfig.setIncentivizedCancelDialogKeepWatchingButtonText(getString(R.string.keep_watching));


                    vunglePub.playAd(overrideConfig);
                }
            }
        });

        initListeners();

        // The explanation dialog appears only until showExplanationDialog records it as shown.
        if (!AppPreferences.Settings.isExplanationShown(getApplicationContext())) {
            showExplanationDialog();
        }
    }

    private void initListeners() {
        likeIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The overlay blocks further taps until the grade request finishes and the next
                // content is loaded.
                startProgress();

                // The like result is ignored: grade 1 is reported whether the like succeeds or
                // fails, so the queue advances either way.
                InstagramPrivateApi.setLike(new InstagramApi.OnInstaListener() {
                    @Override
                    public void success(JSONObject json) {
                        requestRate(1);
                    }

                    @Override
                    public void failure() {
                        requestRate(1);
                    }
                }, mediaId);
            }
        });

        nextIB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startProgress();

                // Skipping sends grade 0 through the same path as a like, without touching the
                // media itself.
                requestRate(0);
            }
        });

        followBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The follow and the addFollowers report run as two independent requests, and
                // neither waits for the other. The target is mediaId.split("_")[1], the text
                // between the first and second underscores, so 111_222 gives 222; mediaId must
                // contain an underscore.
                InstagramApi.requestSetFollow(new InstagramApi.OnInstaListener() {
                    @Override
                    public void success(JSONObject json) {
                        try {
                            // The outgoing_status value is read but not kept, so this path only
                            // prints a missing key.
                            json.getJSONObject("data").getString("outgoing_status");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure() {
                        L.d("failure");
                    }
                }, getApplicationContext(), mediaId.split("_")[1], "follow");

                DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.addFollowers(mediaId, getApplicationContext()), "addFollowers", new DigitalOceanApi.OnServerListener() {
                    @Override
                    public void success(JSONObject json) {
                        L.d("followed successfully json = " + json);

                        try {
                            // If count_coins is missing, the exception skips both the follow
                            // record and the toasts below.
                            coinsToolbarView.setCoinsCountTV(json.getInt("count_coins"));
                            advertFollowersManager.addFollow(mediaId.split("_")[1]);

                            // status is checked before error, so a response carrying both keys
                            // shows the coin toast.
                            if (json.has("status")) {
                                Toast.makeText(getApplicationContext(), R.string.coin_add_1, Toast.LENGTH_LONG).show();
                            } else if (json.has("error")) {
                                Toast.makeText(getApplicationContext(), R.string.already_followed, Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure() {
                    }
                });
            }
        });

        complaintBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike grading, no overlay is shown while the complaint is sent; on failure the
                // current task simply stays.
                DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.appeal(mediaId, getApplicationContext()), "appeal", new DigitalOceanApi.OnServerListener() {
                    @Override
                    public void success(JSONObject json) {
                        L.d("appealed successfully json = " + json);

                        // The overlay goes up only after the server accepts the complaint, and
                        // then the next task replaces the current one.
                        startProgress();

                        loadNextPhoto();
                    }

                    @Override
                    public void failure() {
                    }
                });
            }
        });
    }

    /**
     * Fetches the next photo task. An "error" response, a null or unreadable one, or a failed
     * request switches to the empty screen; otherwise the links, id and type are stored and layout
     * starts.
     */
    private void loadNextPhoto() {
        DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.getPhotoTask(getApplicationContext()), "getPhotoTask", new DigitalOceanApi.OnServerListener() {
            @Override
            public void success(JSONObject json) {
                L.d("getPhotoTask successfully json = " + json);

                // A server error and a null json both end here; failure and the catch below route
                // here by calling success(null). With null, getInt throws and is caught, so the
                // coin count stays as it was.
                if (json == null || json.has("error")) {
                    try {
                        coinsCount = json.getInt("user_coins");
                        coinsToolbarView.setCoinsCountTV(coinsCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Hiding photoRL and the overlay together leaves only emptyLL visible, so the
                    // user sees neither a task nor a spinner.
                    progressRl.setVisibility(View.GONE);
                    photoRL.setVisibility(View.GONE);
                    emptyLL.setVisibility(View.VISIBLE);

                    return;
                }

                try {
                    // All four keys are read from the photo object before any loading starts. A
                    // missing key throws, and the catch reaches the empty screen through
                    // success(null).
                    link = json.getJSONObject("photo").getString("photo_path_standart");
                    lowResolutionLink = json.getJSONObject("photo").getString("photo_path_low");
                    mediaId = json.getJSONObject("photo").getString("photo_id");
                    isPhoto = json.getJSONObject("photo").getBoolean("is_photo");

                    // Positioning starts whether or not the background image loads, since both
                    // callbacks call startPositioningViews.
                    PicassoLoader.load(getApplicationContext(), lowResolutionLink, photoBackgroundIV, new PicassoLoader.OnSuccess() {
                        @Override
                        public void onSuccess() {
                            startPositioningViews();
                        }

                        @Override
                        public void onError() {
                            startPositioningViews();
                            L.d("PicassoLoader.load onError");
                        }
                    });

                    // A task without user_coins keeps the old count; only a task that can't be
                    // shown ends on the empty screen below.
                    coinsCount = json.optInt("user_coins", coinsCount);

                    coinsToolbarView.setCoinsCountTV(coinsCount);

                } catch (Exception e) {
                    e.printStackTrace();
                    success(null);
                }
            }

            @Override
            public void failure() {
                success(null);
            }
        });
    }

    /**
     * Reports the grade (1 for like, 0 for next) for the current mediaId, then loads the next task
     * on success. On failure the overlay is hidden, so the same task can be graded again.
     */
    private void requestRate(int grade) {
        // mediaId is read when the request is built, so the grade goes to the task currently
        // shown.
        DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.addGrade(getApplicationContext(), mediaId, grade), "addGrade", new DigitalOceanApi.OnServerListener() {
            @Override
            public void success(JSONObject json) {
                L.d("rated successfully json = " + json);

                loadNextPhoto();
            }

            @Override
            public void failure() {
                contentLoaded();
            }
        });
    }

    private void startPositioningViews() {
        // post defers the work to the UI queue after the pending layout, so getHeight is read from
        // the laid-out background.
        photoBackgroundIV.post(new Runnable() {
            @Override
            public void run() {

                backgroundHeight = photoBackgroundIV.getHeight();

                L.d("photoBackgroundIV height = " + backgroundHeight);

                initPanelHeight();

                L.d("photoBackgroundIV panelHeight = " + panelHeight);

                // If the strips above and below the square are at least 82dp tall, the button rows
                // fit as they are. For example, at density 3 a background of 1600 and width of
                // 1080 give panelHeight 260, which is above 246, so nothing is resized.
                if (panelHeight >= ConverterUtil.convertDpToPixel(82, getApplicationContext())) {
                    bottomBtnsLL.setY(getBotYposition(66));
                    L.d("photoBackgroundIV getBotYposition = " + getBotYposition(66) + " height = " + height);
                    topBtnsLL.setY(getTopYposition(42));
                } else {
                    // Otherwise the square shrinks by 72dp and the strips are recomputed. For
                    // example, at density 3 a background of 1400 and width of 1080 give 160, below
                    // 246; width becomes 1080 - 216 = 864 and panelHeight becomes (1400 - 864) / 2
                    // = 268.
                    setPhotoLayoutParams();

                    initPanelHeight();

                    bottomBtnsLL.setY(getBotYposition(66));
                    L.d("photoBackgroundIV getBotYposition = " + getBotYposition(66) + " height = " + height);
                    topBtnsLL.setY(getTopYposition(42));
                }

                // Content is loaded only after the square and button rows are placed, so the photo
                // or video appears in its final frame.
                loadContent();
            }
        });
    }

    private void loadContent() {
        if (isPhoto) {

            // The player is hidden and paused when the new task is a photo, so an earlier video
            // does not keep playing behind the image.
            videoVV.setVisibility(View.INVISIBLE);
            if (videoVV.isPlaying()) {
                videoVV.pause();
            }
            photoIV.setVisibility(View.VISIBLE);
            // Each of the three outcomes (main photo loaded, placeholder loaded, placeholder
            // failed) ends in contentLoaded, so the overlay is always removed.
            Picasso.with(getApplicationContext()).load(link).into(photoIV, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    L.d("Picasso onSuccess");
                    contentLoaded();
                }

                @Override
                public void onError() {
                    Picasso.with(getApplicationContext()).load(R.drawable.photo_unavailable).into(photoIV, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            L.d("Picasso onSuccess");
                            contentLoaded();
                        }

                        @Override
                        public void onError() {
                            contentLoaded();
                        }
                    });
                }
            });
        } else {
            videoVV.setVisibility(View.VISIBLE);
            photoIV.setVisibility(View.INVISIBLE);

            try {
                Uri uri = Uri.parse(link);    //here is your Url for Video
                videoVV.setSource(uri);
                videoVV.requestFocus();
                videoVV.disableControls();
                videoVV.setAutoPlay(true);
                videoVV.setCallback(this);
                videoVV.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For video the overlay is removed right away, without waiting for the player to
            // prepare, and even if setting up the source threw.
            contentLoaded();
        }
    }

    /**
     * The player callbacks are empty: the activity tracks no playback state, errors or completion.
     */
    @Override
    public void onStarted(EasyVideoPlayer player) {

    }

    @Override
    public void onPaused(EasyVideoPlayer player) {

    }

    @Override
    public void onPreparing(EasyVideoPlayer player) {

    }

    @Override
    public void onPrepared(EasyVideoPlayer player) {

    }

    public void onPrepared() {

    }

    @Override
    public void onBuffering(int percent) {

    }

    @Override
    public void onError(EasyVideoPlayer player, Exception e) {

    }

    @Override
    public void onCompletion(EasyVideoPlayer player) {

    }

    @Override
    public void onRetry(EasyVideoPlayer player, Uri source) {

    }

    @Override
    public void onSubmit(EasyVideoPlayer player, Uri source) {

    }

    private void initPanelHeight() {
        // Half of the background height not covered by the square; a background of 1600 and width
        // of 1080 give (1600 - 1080) / 2 = 260, and integer division drops an odd pixel.
        panelHeight = (backgroundHeight - width) / 2;
        constPanelHeight = (backgroundHeight - constWidth) / 2;
    }

    private void setMyLayoutParams() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        width = displaymetrics.widthPixels;
        constWidth = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;
        // Only lp.height is changed here; the width keeps whatever the inflated layout set.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) photoIV.getLayoutParams();
        lp.height = width;
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        photoIV.setLayoutParams(lp);

        L.d("videoLp setMyLayoutParams = " + (int) (width * heightKoef));

        // The same params object goes to the video player, so photo and video occupy the same
        // centered box.
        videoVV.setLayoutParams(lp);
    }

    /**
     * Centers a row yDp tall in the top strip. For example, panelHeight 260 and 42dp at density 3
     * (126 px) give (260 - 126) / 2 = 67.
     */
    private float getTopYposition(float yDp) {
        float py = ConverterUtil.convertDpToPixel(yDp, getApplicationContext());
        return (panelHeight - py) / 2;
    }

    /**
     * Centers a row yDp tall in the bottom strip, which starts at panelHeight + width. For
     * example, 66dp at density 3 is 198 px, giving 260 + 1080 + (260 - 198) / 2 = 1371.
     */
    private float getBotYposition(float yDp) {
        float py = ConverterUtil.convertDpToPixel(yDp, getApplicationContext());
        return (panelHeight + width + (panelHeight - py) / 2);
    }

    private void setPhotoLayoutParams() {
        // Sets the field from the screen width, so later positioning and panelHeight use the
        // smaller square and each photo shrinks it only once.
        width = constWidth - (int) ConverterUtil.convertDpToPixel(72, getApplicationContext());
        // New params sized width by width replace those from setMyLayoutParams, so both dimensions
        // now follow the shrunk square.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        photoIV.setLayoutParams(lp);

        L.d("videoLp setPhotoLayoutParams = " + (int) (width * heightKoef));

        videoVV.setLayoutParams(lp);
    }

    @Override
    protected void initProgressBar() {
        photoRL = (RelativeLayout) findViewById(R.id.photoRL);
        progressRl = (RelativeLayout) findViewById(R.id.progressRl);
        // The first overlay keeps the background set in the layout; only startProgress tints it.
        contentProgress();
    }

    @Override
    protected void contentProgress() {
        progressRl.setVisibility(View.VISIBLE);
    }

    protected void startProgress() {
        // Tints the overlay with black_alpha_60, so the current content stays dimly visible
        // beneath it.
        progressRl.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black_alpha_60));
        progressRl.setVisibility(View.VISIBLE);
        // The empty click listener makes the overlay consume taps, so the buttons under it can't
        // be pressed while a request is in flight.
        progressRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    protected void contentLoaded() {
        // Runs after content is placed and also when a grade request fails; in the failure case it
        // only removes the overlay over the unchanged task.
        photoRL.setVisibility(View.VISIBLE);
        progressRl.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards resume to the ad SDK instance shared through getInstance.
        if (vunglePub != null) vunglePub.onResume();
    }

    public void showExplanationDialog() {
        // The dialog is recorded as shown before it opens, so it won't appear again even if the
        // activity closes before the user taps start.
        AppPreferences.Settings.setShownExplanation(getApplicationContext());

        View content = getLayoutInflater().inflate(R.layout.layout_dialog_explanation_wrapping, null);
        final MaterialDialog mMaterialDialog = new MaterialDialog(this);
        mMaterialDialog.setView(content);

        // The start button only dismisses the dialog; nothing else waits on it.
        mMaterialDialog.setPositiveButton(getString(R.string.start), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.show();
    }
}
