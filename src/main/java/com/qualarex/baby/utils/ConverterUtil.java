package com.qualarex.baby.utils;

import android.content.Context;

public class ConverterUtil {

    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
