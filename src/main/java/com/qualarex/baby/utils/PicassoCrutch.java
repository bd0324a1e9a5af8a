package com.qualarex.baby.utils;

import android.app.Activity;

import com.makeramen.RoundedImageView;
import com.squareup.picasso.Picasso;

/**
 * Picasso without its fade, which RoundedImageView cannot draw.
 */
public class PicassoCrutch {

    public static void loadRoundedImage(Activity activity, String url, RoundedImageView imageView) {
        if (url != null && !url.isEmpty()) {
            Picasso.with(activity).load(url).noFade().into(imageView);
        }
    }
}
