package com.qualarex.baby.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.qualarex.baby.R;
import com.qualarex.baby.model.Favorite;
import com.qualarex.baby.view.activity.base.BaseActivity;
import com.qualarex.baby.view.adapters.CommentsAdapter;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The favourites with their changes not read yet; a tap marks one read and opens it.
 */
public class HistoryAllActivity extends BaseActivity {

    private Realm realm;
    private RealmResults<Favorite> favorites;
    private ListView historyLV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_all);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        enableHomeUpBack();
        setTitle(R.string.history_title);
        realm = Realm.getDefaultInstance();
        favorites = realm.where(Favorite.class).findAll();
        historyLV = (ListView) findViewById(R.id.historyLV);
        historyLV.setEmptyView(findViewById(R.id.emptyTV));
        historyLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Favorite favorite = favorites.get(position);
                realm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        favorite.setNotReadFollowers(0);
                        favorite.setNotReadFollows(0);
                        favorite.setNotReadMedia(0);
                        favorite.setNotReadPage(0);
                    }
                });
                Intent i = new Intent(getActivity(), UserActivity.class);
                i.putExtra("USER_ID", favorite.getInstaId() + "");
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<JSONObject> rows = new ArrayList<>();
        try {
            for (Favorite f : favorites) {
                rows.add(new JSONObject().put("profile_picture", f.getProfile_picture()).put("text", f.getUsername()
                        + "\n" + getString(R.string.history_changes, f.getNotReadFollowers(), f.getNotReadFollows(),
                        f.getNotReadMedia(), f.getNotReadPage())));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        historyLV.setAdapter(new CommentsAdapter(getApplicationContext(), rows));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }
}
