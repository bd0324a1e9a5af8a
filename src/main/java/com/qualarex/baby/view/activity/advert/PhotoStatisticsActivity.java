/*
 * Shows the statistics of one promoted photo or video and lets the user buy more promotion tasks
 * for it with coins. onCreate reads counters and the list index from the intent, takes the media
 * JSON from PhotoHeap's shared list, sizes the preview by the media's height-to-width ratio and
 * starts a coin balance request. Tapping the start-campaign area opens a dialog whose watcher
 * keeps countCampaign in step with the typed number. The positive button sends that count times
 * TASKS_PRICE to the server, and a successful reply updates the label and balance and sets result
 * 12 with the campaign data for the caller.
 */
package com.qualarex.baby.view.activity.advert;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.squareup.picasso.Picasso;
import com.qualarex.baby.R;
import com.qualarex.baby.core.heap.PhotoHeap;
import com.qualarex.baby.digital_ocean.DigitalOceanApi;
import com.qualarex.baby.digital_ocean.ServerEntityBuilder;
import com.qualarex.baby.utils.DeclensionManager;
import com.qualarex.baby.utils.PicassoLoader;
import com.qualarex.baby.utils.loging.L;
import com.qualarex.baby.utils.view.CoinsToolbarView;
import com.qualarex.baby.utils.view.StatisticsProgressView;
import com.qualarex.baby.view.activity.base.BaseActivity;
import com.qualarex.baby.view.adapters.AdvertGalleryAdapter;

import java.util.ArrayList;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Полная статистика продвигаемого фото
 */

public class PhotoStatisticsActivity extends BaseActivity {
  /**
   * Extra keys, read from the starting intent and reused as keys in the result intent that
   * startCampaignRequest builds; FULL_PATH, BACKGROUND_PATH and COINS_COUNT appear only in that
   * result.
   */
  public static final String COUNT_APPEAL = "COUNT_APPEAL";
  public static final String COUNT_LIKES = "COUNT_LIKES";
  public static final String COUNT_DISLIKES = "COUNT_DISLIKES";
  public static final String COUNT_FOLLOWERS = "COUNT_FOLLOWERS";
  public static final String COUNT_ALL_COINS = "COUNT_ALL_COINS";
  public static final String MEDIA_ID = "MEDIA_ID";
  public static final String POSITION = "POSITION";
  public static final String IS_PHOTO = "IS_PHOTO";
  public static final String IS_ACTIVE_CAMPAIGN = "IS_ACTIVE_CAMPAIGN";
  public static final String FULL_PATH = "FULL_PATH";
  public static final String BACKGROUND_PATH = "BACKGROUND_PATH";
  public static final String COINS_COUNT = "COINS_COUNT";

  private CoinsToolbarView coinsToolbarView;
  private StatisticsProgressView statisticsProgressView;
  private ImageView photoIV;
  private ImageView bluredIV;
  private ImageView startCampaignIV;
  private VideoView videoVV;
  private LinearLayout startCampaignLL;
  private LinearLayout transparentLL;
  private TextView startCampaignTV;
  private RelativeLayout videoRL;
  private LinearLayout rootLL;

  private int countAppeals;
  /**
   * Screen width in pixels, set by setMyLayoutParams and also passed to the progress view as its
   * width.
   */
  private int width;
  private int countLikes;
  private int countDislikes;
  private int countFollowers;
  private int position;
  private int allCoinsCount;

  /**
   * Shared list from PhotoHeap; position indexes into it, so it must still hold the entry the
   * caller picked.
   */
  private ArrayList<JSONObject> imageLinks;
  private JSONObject media;
  private String mediaId;
  /**
   * Full-size media URL, candidate 2 for photos or the first video version for videos; passed to
   * the campaign dialog as its path.
   */
  private String link = null;
  /**
   * Blurred background URL chosen by setLowResLink; stays null if no candidate 1 to 4 exists, and
   * is sent as the campaign's background path.
   */
  private String lowResolutionLink = null;
  private boolean isActive;
  /**
   * Taken from the intent, defaulting to true, and not from media_type; it is what the campaign
   * request and the result carry.
   */
  private boolean isPhoto;
  /**
   * Coin balance; 0 until getMyCoins replies, and lowered locally after a started campaign.
   */
  private int coinsCount = 0;
  /**
   * Number of tasks chosen in the dialog; the coins charged are this times TASKS_PRICE.
   */
  private int countCampaign = 0;
  private String coinsText = "";
  /**
   * Height divided by width of the preview; 1 keeps it square, as for photos, until a video's size
   * replaces it.
   */
  private double heightKoef = 1;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile_statistics);
    coinsToolbarView = (CoinsToolbarView) findViewById(R.id.coinsToolbarView);
    Toolbar toolbar = coinsToolbarView.getToolbar();
    setSupportActionBar(toolbar);
    enableHomeUpBack();
    coinsToolbarView.setTitle(getString(R.string.photo_statistics));
    photoIV = (ImageView) findViewById(R.id.photoIV);
    bluredIV = (ImageView) findViewById(R.id.bluredIV);
    startCampaignIV = (ImageView) findViewById(R.id.startCampaignIV);
    videoVV = (VideoView) findViewById(R.id.videoVV);
    transparentLL = (LinearLayout) findViewById(R.id.transparentLL);
    startCampaignLL = (LinearLayout) findViewById(R.id.startCampaignLL);
    startCampaignTV = (TextView) findViewById(R.id.startCampaignTV);
    videoRL = (RelativeLayout) findViewById(R.id.videoRL);
    rootLL = (LinearLayout) findViewById(R.id.rootLL);

    countAppeals = getIntent().getIntExtra(COUNT_APPEAL, 0);
    countLikes = getIntent().getIntExtra(COUNT_LIKES, 0);
    countDislikes = getIntent().getIntExtra(COUNT_DISLIKES, 0);
    countFollowers = getIntent().getIntExtra(COUNT_FOLLOWERS, 0);
    allCoinsCount = getIntent().getIntExtra(COUNT_ALL_COINS, 0);
    // Must be found before setMyLayoutParams below, which sets its translation.
    statisticsProgressView = (StatisticsProgressView) findViewById(R.id.statisticsProgressView);

    // First sizing with heightKoef 1: both media views are width by width and the translations are
    // 0.
    setMyLayoutParams();
    imageLinks = PhotoHeap.getPhotoList();
    position = getIntent().getIntExtra(POSITION, 0);
    mediaId = getIntent().getStringExtra(MEDIA_ID);
    isActive = getIntent().getBooleanExtra(IS_ACTIVE_CAMPAIGN, false);
    isPhoto = getIntent().getBooleanExtra(IS_PHOTO, true);

    // For a running campaign the label reads "likes+dislikes / allCoins/TASKS_PRICE". For example,
    // 4 likes, 3 dislikes and 40 coins give "7 / 20".
    if (isActive) {
      startCampaignIV.setVisibility(View.GONE);
      startCampaignTV.setText((countLikes + countDislikes) + " / " + allCoinsCount / AdvertGalleryAdapter.TASKS_PRICE);
    }

    // Asynchronous; coinsCount stays 0 until it answers, so a dialog opened earlier offers 0
    // tasks.
    requestGetCoins();

    // Throws if position is outside the shared list.
    media = imageLinks.get(position);

    try {
      int mediaType = media.getInt("media_type");
      L.d("json photos = " + media);
      // A media_type of 1 is handled as a photo; every other value takes the video branch.
      if (mediaType == 1) {
        // The full-size link is candidate index 2, while the blurred background uses
        // setLowResLink's choice. A photo with fewer candidates throws JSONException.
        link = media.getJSONObject("image_versions2").getJSONArray("candidates")
            .getJSONObject(2).getString("url");
        setLowResLink();
        loadImages();
        videoVV.setVisibility(View.GONE);
      } else {
        photoIV.setVisibility(View.GONE);
        videoVV.setVisibility(View.VISIBLE);
        link = media.getJSONArray("video_versions").getJSONObject(0).getString("url");
        // Ratio from the first video version. For example, 1920 wide and 1080 high gives 0.5625,
        // so on a 1080-pixel screen the video becomes 1080 by 607.
        heightKoef = (double) media.getJSONArray("video_versions").optJSONObject(0)
            .getInt("height") / media.getJSONArray("video_versions")
            .optJSONObject(0).getInt("width");
        // Sized again, now with the video's ratio.
        setMyLayoutParams();
        // Videos also need image_versions2; without it the exception is caught inside
        // setLowResLink and the background link stays null.
        setLowResLink();
        Uri uri = Uri.parse(link);
        videoVV.setMediaController(new MediaController(this));
        videoVV.setVideoURI(uri);
        videoVV.requestFocus();
        videoVV.start();
      }
      // Skipped if any JSON lookup above throws, leaving the progress view without statistics.
      statisticsProgressView.setStatistics(countLikes, countDislikes, countFollowers,
          countAppeals, width);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // The dialog gets link and lowResolutionLink as they stand after the parsing above.
    startCampaignLL.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showCoinsPickerDialog(link, lowResolutionLink, isPhoto, mediaId);
      }
    });
  }

  /**
   * Picks the highest index among candidates 4, 3, 2 and 1 that exists, so a list of three entries
   * yields index 2; index 0 is never chosen. The load below runs even when the lookup throws, with
   * whatever lowResolutionLink already holds.
   */
  private void setLowResLink() {
    try {
      JSONArray images = media.getJSONObject("image_versions2").getJSONArray("candidates");
      if (images.optJSONObject(4) != null) {
        lowResolutionLink = images.optJSONObject(4).getString("url");
      } else if (images.optJSONObject(3) != null) {
        lowResolutionLink = images.optJSONObject(3).getString("url");
      } else if (images.optJSONObject(2) != null) {
        lowResolutionLink = images.optJSONObject(2).getString("url");
      } else if (images.optJSONObject(1) != null){
        lowResolutionLink = images.optJSONObject(1).getString("url");
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    PicassoLoader.load(getApplicationContext(), lowResolutionLink, bluredIV, new PicassoLoader.OnSuccess() {
      @Override public void onSuccess() {

      }

      @Override public void onError() {

      }
    });
  }

  /**
   * Asks the server for the balance, stores it in coinsCount for the dialog and shows it in the
   * toolbar; a failed call or a reply without count_coins leaves the previous value.
   */
  private void requestGetCoins() {
    DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.getMyCoins(getApplicationContext()),
        "getMyCoins", new DigitalOceanApi.OnServerListener() {
          @Override public void success(JSONObject jsonObject) {
            try {
              coinsCount = jsonObject.getInt("count_coins");
              coinsToolbarView.setCoinsCountTV(coinsCount);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }

          @Override public void failure() {

          }
        });
  }

  /**
   * Loads the full-size photo URL into the preview; called only on the photo branch.
   */
  private void loadImages() {
    Picasso.with(getApplicationContext()).load(link).into(photoIV);
  }

  /**
   * Gives the photo and video views the screen width and a height of width times heightKoef, then
   * shifts the campaign button and progress view up by the height the media lacks compared with a
   * square. For a 1080-pixel screen and heightKoef 0.5625 the height is 607 and both views move by
   * -(1080 - 607) = -473 pixels.
   */
  private void setMyLayoutParams() {
    Display display = getWindowManager().getDefaultDisplay();
    width = display.getWidth();
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) (width * heightKoef));
    photoIV.setLayoutParams(params);
    RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(width, (int) (width * heightKoef));
    videoVV.setLayoutParams(videoParams);
    L.d("startCampaignLL.setTranslationY = " + (-(width - (int) (width * heightKoef))) + " width = " + width + " heightKoef = " + heightKoef);
    startCampaignLL.setTranslationY(-(width - (int) (width * heightKoef)));
    statisticsProgressView.setTranslationY(-(width - (int) (width * heightKoef)));
    transparentLL.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.black_alpha_80));
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    L.d("statistics onBackPressed + " + isActive);
    setResult(12);
  }

  /**
   * Builds the task-count dialog, starting from the largest number of tasks the balance pays for;
   * the arguments are only forwarded to startCampaignRequest when the positive button is tapped.
   */
  public void showCoinsPickerDialog(final String path, final String backgroundPath, final boolean isPhoto, final String id) {
    View content = getLayoutInflater().inflate(R.layout.layout_dialog_coin_picker, null);
    final MaterialDialog mMaterialDialog;
    mMaterialDialog = new MaterialDialog(this);
    final EditText coinsET = (EditText) content.findViewById(R.id.coinsET);
    final TextView coinsTV = (TextView) content.findViewById(R.id.coinsTV);
    int count;
    // For a positive balance both branches give coinsCount / TASKS_PRICE rounded down: for a price
    // of 5, 23 coins give (23 - 1) / 5 = 4 and 20 coins give 4. A negative balance can yield a
    // negative count.
    if (coinsCount % AdvertGalleryAdapter.TASKS_PRICE == 0) {
      count = coinsCount / AdvertGalleryAdapter.TASKS_PRICE;
    } else {
      count = (coinsCount - 1) / AdvertGalleryAdapter.TASKS_PRICE;
    }
    // countCampaign takes the value before the clamp below, so the coin text guards its own total
    // against going under 0.
    countCampaign = count;
    if (count < 0) {
      count = 0;
    }
    // Set before the watcher is attached, so this does not trigger it; the coin text is therefore
    // built once by hand below.
    coinsET.setText("" + count);
    coinsET.setInputType(InputType.TYPE_CLASS_NUMBER);
    coinsText = getResources().getString(R.string.will_be_paid)
        + " "
        + DeclensionManager.declension(countCampaign* AdvertGalleryAdapter.TASKS_PRICE < 0 ? 0 : countCampaign* AdvertGalleryAdapter.TASKS_PRICE,
        getString(R.string.coin), getString(R.string.coin_2),
        getString(R.string.coin_5));
    coinsTV.setText(coinsText);

    mMaterialDialog.setView(content);

    coinsET.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      // Recomputes countCampaign and the coin text on every edit: an empty field or one holding a
      // minus sign counts as 0 tasks, and typing 3 with a price of 5 shows 15 coins.
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s + "";
        if (text.isEmpty()) {
          countCampaign = 0;
          text = "0";
        }
        if (text.contains("-")) {
          text = "0";
        }
        // More digits than an int holds count as 0 tasks too.
        try {
          countCampaign = Integer.parseInt(text);
        } catch (NumberFormatException e) {
          countCampaign = 0;
        }
        coinsText = getResources().getString(R.string.will_be_paid)
            + " "
            + DeclensionManager.declension(
            countCampaign * AdvertGalleryAdapter.TASKS_PRICE,
            getString(R.string.coin), getString(R.string.coin_2),
            getString(R.string.coin_5));
        coinsTV.setText(coinsText);
      }

      @Override public void afterTextChanged(Editable s) {

      }
    });

    // Sends whatever countCampaign holds at the tap and closes the dialog without waiting for the
    // reply.
    mMaterialDialog.setPositiveButton(getString(R.string.start), new View.OnClickListener() {
      @Override public void onClick(View v) {
        startCampaignRequest(path, backgroundPath, isPhoto, id);
        mMaterialDialog.dismiss();
      }
    });
    mMaterialDialog.setNegativeButton(getString(R.string.cancel_coins), new View.OnClickListener() {
      @Override public void onClick(View v) {
        mMaterialDialog.dismiss();
      }
    });
    mMaterialDialog.show();
  }

  /**
   * Asks the server to activate the media's campaign for countCampaign times TASKS_PRICE coins.
   * Only a response of 1 or 2 updates the screen and sets the result; any other reply, a failure
   * or a missing response key leaves everything unchanged.
   */
  private void startCampaignRequest(final String path, final String backgroundPath, final boolean isPhoto, final String id) {
    DigitalOceanApi.requestPostAdvert(
        ServerEntityBuilder.setPhotoState(getApplicationContext(), path, backgroundPath, true, isPhoto, id,
            countCampaign* AdvertGalleryAdapter.TASKS_PRICE),
        "setPhotoState", new DigitalOceanApi.OnServerListener() {
          @Override public void success(JSONObject jsonObject) {
            L.d("Campaign started successfully json = " + jsonObject);
            if (jsonObject != null) {
              if (jsonObject.has("response")) {
                try {
                  if (jsonObject.getInt("response") == 1 || jsonObject.getInt("response") == 2) {
                    startCampaignIV.setVisibility(View.GONE);
                    try {
                      // The label's right side counts tasks, so the new tasks are added to it: "7
                      // / 20" plus 5 tasks becomes "7 / 25". A label without a slash is replaced
                      // by likes plus dislikes over the new count.
                      String text = startCampaignTV.getText() + "";
                      if (text.contains("/")) {
                        int sum = Integer.parseInt(text.split(" / ")[1]);
                        text = text.split(" / ")[0] + " / " + (sum + countCampaign);
                        startCampaignTV.setText(text);
                      } else {
                        startCampaignTV.setText((countLikes + countDislikes) + " / " + countCampaign);
                      }
                      // Deducted locally instead of asking for the balance again; if reading the
                      // label throws, this deduction and the toolbar update are skipped, but the
                      // result below is still set.
                      coinsCount -= countCampaign* AdvertGalleryAdapter.TASKS_PRICE;
                      coinsToolbarView.setCoinsCountTV(coinsCount);
                    } catch (Exception e) {
                      e.printStackTrace();
                    }

                    //возврат данных запущенной кампании вызывающему экрану
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.putExtra(MEDIA_ID, id);
                    // Only the coins of this purchase, not the campaign's total.
                    broadcastIntent.putExtra(COUNT_ALL_COINS, countCampaign * AdvertGalleryAdapter.TASKS_PRICE);
                    broadcastIntent.putExtra(FULL_PATH, path);
                    broadcastIntent.putExtra(BACKGROUND_PATH, backgroundPath);
                    broadcastIntent.putExtra(IS_PHOTO, isPhoto);
                    broadcastIntent.putExtra(COINS_COUNT, coinsCount);
                    broadcastIntent.putExtra(POSITION, position);
                    setResult(12, broadcastIntent);
                  }
                } catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            }
          }

          @Override public void failure() {
          }
        });
  }
}
