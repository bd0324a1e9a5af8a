package com.qualarex.baby.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.qualarex.baby.R;
import com.qualarex.baby.core.InstagramApi;
import com.qualarex.baby.core.InstagramPrivateApi;
import com.qualarex.baby.core.services.CheckChangeStatusService;
import com.qualarex.baby.model.Favorite;
import com.qualarex.baby.preferences.AppPreferences;
import com.qualarex.baby.utils.PicassoCrutch;
import com.qualarex.baby.view.activity.base.BaseActivity;

import io.realm.Realm;
import io.realm.RealmResults;

import me.drakeet.materialdialog.MaterialDialog;

import org.json.JSONObject;

/**
 * A user's profile, opened with USER_ID, and the button that adds or removes them as a favourite.
 */
public class UserActivity extends BaseActivity {

    private Realm realm;
    private String userId;
    private JSONObject user;
    private Button favoriteBTN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        enableHomeUpBack();
        setTitle(R.string.user_title);
        realm = Realm.getDefaultInstance();
        userId = getIntent().getStringExtra("USER_ID");
        favoriteBTN = (Button) findViewById(R.id.favoriteBTN);
        favoriteBTN.setEnabled(false);
        favoriteBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!getFavorite().isEmpty()) {
                    realm.executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(Realm realm) {
                            getFavorite().get(0).deleteFromRealm();
                        }
                    });
                    showFavorite();
                } else {
                    checkParseAndAddFavorite();
                }
            }
        });
        InstagramPrivateApi.getUserInfo(new InstagramApi.OnInstaListener() {
            @Override
            public void success(JSONObject jsonObject) {
                user = jsonObject.optJSONObject("user");
                if (user == null) {
                    return;
                }
                PicassoCrutch.loadRoundedImage(getActivity(), user.optString("profile_pic_url"),
                        (RoundedImageView) findViewById(R.id.avatarIV));
                ((TextView) findViewById(R.id.usernameTV)).setText(user.optString("username"));
                ((TextView) findViewById(R.id.fullNameTV)).setText(user.optString("full_name"));
                ((TextView) findViewById(R.id.followersTV)).setText(user.optInt("follower_count") + " " + getString(R.string.followers));
                ((TextView) findViewById(R.id.followsTV)).setText(user.optInt("following_count") + " " + getString(R.string.following));
                ((TextView) findViewById(R.id.mediaTV)).setText(user.optInt("media_count") + " " + getString(R.string.posts));
                favoriteBTN.setEnabled(true);
                showFavorite();
            }

            @Override
            public void failure() {
            }
        }, userId);
    }

    private RealmResults<Favorite> getFavorite() {
        return realm.where(Favorite.class).equalTo("instaId", Long.parseLong(userId)).findAll();
    }

    private void showFavorite() {
        favoriteBTN.setText(getFavorite().isEmpty() ? R.string.add_favorite : R.string.remove_favorite);
    }

    /**
     * Favourites need history parsing: while it is off, the user is asked first, as on the profile
     * statistics screen.
     */
    private void checkParseAndAddFavorite() {
        if (AppPreferences.Settings.isHistoryParseEnable(getApplicationContext())) {
            addFavorite();
            return;
        }
        View content = getLayoutInflater().inflate(R.layout.layout_alert_notice_favorite, null);
        final MaterialDialog mMaterialDialog = new MaterialDialog(getActivity());
        mMaterialDialog.setView(content);
        mMaterialDialog.setPositiveButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppPreferences.Settings.setHistoryParseEnable(getActivity(), true);
                startService(new Intent(getActivity(), CheckChangeStatusService.class));
                addFavorite();
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.setNegativeButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMaterialDialog.dismiss();
            }
        });
        mMaterialDialog.show();
    }

    private void addFavorite() {
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                Favorite favorite = new Favorite();
                CheckChangeStatusService.setValues(favorite, user);
                realm.copyToRealm(favorite);
            }
        });
        showFavorite();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
