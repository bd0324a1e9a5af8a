/*
 * Lists user JSON objects as rows, each filled by the static bindRow with the object's
 * profile_picture and text and no second line. setUsers replaces the whole list and asks the list
 * to redraw. bindRow is also used by MyUnfollowersAdapter, so a change to it changes both lists.
 */
package com.qualarex.baby.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.RoundedImageView;
import com.qualarex.baby.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;

/**
 * Rows of users: the "text" field and the picture.
 */
public class CommentsAdapter extends BaseAdapter {

    private final Context context;
    private List<JSONObject> users;

    public CommentsAdapter(Context context, List<JSONObject> users) {
        this.context = context;
        this.users = users;
    }

    public void setUsers(List<JSONObject> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(context, convertView, parent, getItem(position).optString("profile_picture"),
                getItem(position).optString("text"), null);
    }

    /**
     * Fills an item_user row: picture, text and an optional second line.
     */
    static View bindRow(Context context, View row, ViewGroup parent, String picture, String text, String sub) {
        // A row is inflated from item_user only when no recycled row is passed in; otherwise every
        // field below is overwritten on the reused one.
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.item_user, parent, false);
        }
        ((TextView) row.findViewById(R.id.textTV)).setText(text);
        TextView subTV = (TextView) row.findViewById(R.id.subTV);
        subTV.setText(sub);
        // A null sub hides the second line, so a recycled row that showed one doesn't keep it; an
        // empty string still leaves the line visible.
        subTV.setVisibility(sub == null ? View.GONE : View.VISIBLE);
        // A null or empty picture URL skips loading and leaves avatarIV as it was; otherwise
        // Picasso loads it with noFade, so the image appears without the fade-in.
        if (picture != null && !picture.isEmpty()) {
            Picasso.with(context).load(picture).noFade().into((RoundedImageView) row.findViewById(R.id.avatarIV));
        }
        return row;
    }
}
