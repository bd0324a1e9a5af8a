/*
 * Shows media items as gallery cells, each with a picture loaded by Picasso and an "active" label.
 * Each item's "id" string is the key into the campaigns map, and a cell shows activeTV only when
 * that map holds a campaign for it whose is_active is true. The list and the map are kept as the
 * references passed in, not copied.
 */
package com.qualarex.baby.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.qualarex.baby.R;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Gallery cells of the user's media, marked where a campaign is active.
 */
public class AdvertGalleryAdapter extends BaseAdapter {

    /**
     * Coins that one task (one grade) of a campaign costs.
     */
    public static final int TASKS_PRICE = 2;

    private final Context context;
    private final List<JSONObject> photos;
    private final Map<String, JSONObject> campaigns;

    public AdvertGalleryAdapter(Context context, List<JSONObject> photos, Map<String, JSONObject> campaigns) {
        this.context = context;
        this.photos = photos;
        this.campaigns = campaigns;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public JSONObject getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The campaign of the item at position, or null.
     */
    public JSONObject getCampaign(int position) {
        // Looks the campaign up by the item's "id" string and yields null when the map has no
        // entry under that key.
        return campaigns.get(getItem(position).optString("id"));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View cell = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_advert_photo, parent, false);
        // Takes the fourth entry (index 3) of image_versions2.candidates as the cell picture, so
        // each item needs at least four candidates.
        JSONObject candidate = getItem(position).optJSONObject("image_versions2").optJSONArray("candidates").optJSONObject(3);
        Picasso.with(context).load(candidate.optString("url")).into((ImageView) cell.findViewById(R.id.photoIV));
        JSONObject campaign = getCampaign(position);
        // A missing campaign and one whose is_active is false or absent both hide the label;
        // setting the visibility both ways keeps a recycled cell from carrying over the label of
        // an earlier item.
        cell.findViewById(R.id.activeTV).setVisibility(campaign != null && campaign.optBoolean("is_active") ? View.VISIBLE : View.GONE);
        return cell;
    }
}
