/*
 * Shows profile promotion statistics as three graphs of followers, likes and comments, drawn from
 * the AdvertStatistics rows stored in Realm, with the profile picture as the blurred background
 * and the coin balance in the toolbar. onCreate starts the balance and user info requests, which
 * fill their views when they reply, and then checks whether history parsing is enabled. If it is
 * not, a dialog asks to enable it; confirming stores the setting, starts CheckChangeStatusService
 * and draws the graphs, while cancelling leaves them empty.
 */
package com.qualarex.baby.view.activity.advert;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.qualarex.baby.R;
import com.qualarex.baby.core.InstagramApi;
import com.qualarex.baby.core.InstagramPrivateApi;
import com.qualarex.baby.core.services.CheckChangeStatusService;
import com.qualarex.baby.digital_ocean.DigitalOceanApi;
import com.qualarex.baby.digital_ocean.ServerEntityBuilder;
import com.qualarex.baby.model.AdvertStatistics;
import com.qualarex.baby.preferences.AppPreferences;
import com.qualarex.baby.utils.DeclensionManager;
import com.qualarex.baby.utils.PicassoLoader;
import com.qualarex.baby.utils.advert.AdvertCommentsController;
import com.qualarex.baby.utils.advert.AdvertFollowersController;
import com.qualarex.baby.utils.advert.AdvertLikesController;
import com.qualarex.baby.utils.loging.L;
import com.qualarex.baby.utils.view.CoinsToolbarView;
import com.qualarex.baby.utils.view.StatisticsGraphicView;
import com.qualarex.baby.view.activity.base.BaseActivity;

import io.realm.Realm;
import io.realm.RealmResults;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Чуть более продвинутая "Инфорация о продвижении" с графиками
 */

public class ProfileAdvertStatisticsActivity extends BaseActivity {
  private CoinsToolbarView coinsToolbarView;
  private ImageView bluredIV;
  /**
   * The three graphs are given the same set of rows in showGraphic and differ only in icon, label
   * and controller.
   */
  private StatisticsGraphicView followersGraphic;
  private StatisticsGraphicView likesGraphic;
  private StatisticsGraphicView commentsGraphic;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile_advert_statistics);

    coinsToolbarView = (CoinsToolbarView) findViewById(R.id.coinsToolbarView);
    bluredIV = (ImageView) findViewById(R.id.bluredIV);
    // Asynchronous; coinsToolbarView is already found above, which the reply handler needs.
    getCoins();

    followersGraphic = (StatisticsGraphicView) findViewById(R.id.followerGraphic);
    likesGraphic = (StatisticsGraphicView) findViewById(R.id.likesGraphic);
    commentsGraphic = (StatisticsGraphicView) findViewById(R.id.commentsGraphic);

    Toolbar toolbar = coinsToolbarView.getToolbar();
    setSupportActionBar(toolbar);
    enableHomeUpBack();
    coinsToolbarView.setTitle(getResources().getString(R.string.profile_statistics));

    // Both requests run before the graphs are drawn; the graphs read only the local database.
    getUserInfo();
    checkParseAndAddFavorite();
  }

  /**
   * Cancelling neither stores the setting nor draws, so the dialog appears again the next time the
   * screen is created.
   */
  private void checkParseAndAddFavorite() {
    if (!AppPreferences.Settings.isHistoryParseEnable(getApplicationContext())) {
      View content = getActivity().getLayoutInflater().inflate(R.layout.layout_alert_notice_favorite, null);
      final MaterialDialog mMaterialDialog;
      mMaterialDialog = new MaterialDialog(getActivity());
      mMaterialDialog.setView(content);

      mMaterialDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
        @Override public void onClick(View v) {
          // Stored before the service starts and the graphs are drawn, so later visits go straight
          // to showGraphic.
          AppPreferences.Settings.setHistoryParseEnable(getActivity(), true);
          getActivity().startService(new Intent(getActivity(), CheckChangeStatusService.class));
          showGraphic();
          mMaterialDialog.dismiss();
        }
      });
      mMaterialDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
        @Override public void onClick(View v) {
          mMaterialDialog.dismiss();
        }
      });
      mMaterialDialog.show();
    } else {
      showGraphic();
    }
  }

  /**
   * Labels use the counts of the last row in the results and pick among the word forms named for
   * 1, 2 and 5; each graph gets all rows plus a controller for its metric. With no rows nothing is
   * drawn and the graphs stay empty.
   */
  private void showGraphic() {
    Realm realm = Realm.getDefaultInstance();
    RealmResults<AdvertStatistics> realmResults = realm.where(AdvertStatistics.class).findAll();
    if (realmResults.size() > 0) {
      L.d("realmResults.size() = " + realmResults.size());
      String descriptionFollowers =
          DeclensionManager.declension(realmResults.get(realmResults.size() - 1).getFollowersCount(),
          getString(R.string.followers_count_1), getString(R.string.followers_count_2),
          getString(R.string.followers_count_5));

      String descriptionLikes =
          DeclensionManager.declension(realmResults.get(realmResults.size() - 1).getLikesCount(),
              getString(R.string.likes_count_1), getString(R.string.likes_count_2),
              getString(R.string.likes_count_5));

      String descriptionComments =
          DeclensionManager.declension(realmResults.get(realmResults.size() - 1).getCommentsCount(),
              getString(R.string.comment_count_1), getString(R.string.comment_count_2),
              getString(R.string.comment_count_5));

      followersGraphic.setParams(realmResults,
          ContextCompat.getDrawable(getApplicationContext(), R.mipmap.ic_people_black_24dp),
          descriptionFollowers, new AdvertFollowersController());
      likesGraphic.setParams(realmResults,
          ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_favorite_black_24dp),
          descriptionLikes, new AdvertLikesController());
      commentsGraphic.setParams(realmResults,
          ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_comment_black_24dp),
          descriptionComments, new AdvertCommentsController());
    }
    // The graphs keep what they drew, not the rows, so the instance is closed here.
    realm.close();
  }

  /**
   * Loads the profile picture of the id stored in AppPreferences into the blurred background; a
   * reply without user.profile_pic_url is caught and leaves the background as it is.
   */
  private void getUserInfo() {
    InstagramPrivateApi.getUserInfo(new InstagramApi.OnInstaListener() {
      @Override public void success(JSONObject jsonObject) {
        try {
          String profile_picture = jsonObject.getJSONObject("user").getString("profile_pic_url");
          PicassoLoader.load(getApplicationContext(), profile_picture, bluredIV, new PicassoLoader.OnSuccess() {
            @Override public void onSuccess() {

            }

            @Override public void onError() {

            }
          });
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }

      @Override public void failure() {

      }
    }, AppPreferences.getMyId(getApplicationContext()));
  }

  /**
   * Shows count_coins in the toolbar without keeping it in a field; a failure or a reply without
   * that key leaves the toolbar value unchanged.
   */
  private void getCoins() {
    DigitalOceanApi.requestPostAdvert(ServerEntityBuilder.getMyCoins(getApplicationContext()),
        "getMyCoins", new DigitalOceanApi.OnServerListener() {
          @Override public void success(JSONObject jsonObject) {
            try {
              coinsToolbarView.setCoinsCountTV(jsonObject.getInt("count_coins"));
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }

          @Override public void failure() {

          }
        });
  }
}
