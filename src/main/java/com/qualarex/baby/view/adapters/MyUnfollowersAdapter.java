/*
 * Backs a list with MyUnFollowers records from a Realm query and fills each row through
 * CommentsAdapter.bindRow with the picture, the user name as the main text and the full name as
 * the second line. The currentFollows map decides which rows show markTV.
 */
package com.qualarex.baby.view.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qualarex.baby.R;
import com.qualarex.baby.model.MyUnFollowers;

import io.realm.RealmResults;

import java.util.Map;

import org.json.JSONObject;

/**
 * Rows of unfollowers: picture, user name, full name, and a mark on those the user still follows.
 */
public class MyUnfollowersAdapter extends BaseAdapter {

    private final RealmResults<MyUnFollowers> unFollowers;
    private final Activity activity;
    private final Map<String, JSONObject> currentFollows;

    public MyUnfollowersAdapter(RealmResults<MyUnFollowers> unFollowers, Activity activity, Map<String, JSONObject> currentFollows) {
        this.unFollowers = unFollowers;
        this.activity = activity;
        this.currentFollows = currentFollows;
    }

    @Override
    public int getCount() {
        return unFollowers.size();
    }

    @Override
    public MyUnFollowers getItem(int position) {
        return unFollowers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyUnFollowers user = getItem(position);
        View row = CommentsAdapter.bindRow(activity, convertView, parent, user.getProfile_picture(), user.getUsername(),
                user.getFull_name());
        // The numeric id is turned into text with + "", so the map keys must use the same decimal
        // form; for example, id 42 matches only the key "42".
        row.findViewById(R.id.markTV).setVisibility(currentFollows.containsKey(user.getId() + "") ? View.VISIBLE : View.GONE);
        return row;
    }
}
