package com.qualarex.baby.utils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class PicassoLoader {

    public interface OnSuccess {
        void onSuccess();

        void onError();
    }

    /**
     * A null or empty url calls onError at once.
     */
    public static void load(Context context, String url, ImageView imageView, final OnSuccess onSuccess) {
        if (url == null || url.isEmpty()) {
            onSuccess.onError();
            return;
        }
        Picasso.with(context).load(url).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                onSuccess.onSuccess();
            }

            @Override
            public void onError() {
                onSuccess.onError();
            }
        });
    }
}
