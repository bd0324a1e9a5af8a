package com.qualarex.baby.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import com.qualarex.baby.R;

import me.drakeet.materialdialog.MaterialDialog;

/**
 * Counts the openings of the app; at the fifth it asks once to rate the app on Google Play.
 */
public class CheckToGooglePlay {

    private static final String OPENINGS = "openings";

    public CheckToGooglePlay(final Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("rate_app", Context.MODE_PRIVATE);
        int openings = prefs.getInt(OPENINGS, 0) + 1;
        prefs.edit().putInt(OPENINGS, openings).apply();
        if (openings != 5) {
            return;
        }
        final MaterialDialog dialog = new MaterialDialog(activity);
        dialog.setTitle(R.string.rate_title);
        dialog.setMessage(R.string.rate_message);
        dialog.setPositiveButton(activity.getString(R.string.rate_yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=com.qualarex.baby")));
            }
        });
        dialog.setNegativeButton(activity.getString(R.string.rate_no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
