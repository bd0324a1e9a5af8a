// Stand-in for the AdToApp ad SDK: serves no ads unless a test turns native ads on.
package com.appintop.init;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class AdToApp {

    private static boolean logging, nativeAdServed;

    public static void setLogging(boolean enabled) { logging = enabled; }

    public static void initializeSDK(Activity activity, String appKey, int adTypes) {
    }

    // A small placeholder view saying "Ad" if serving is on, otherwise null.
    public static View getNativeAdView(Context context) {
        if (!nativeAdServed) {
            return null;
        }
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setPadding(16, 16, 16, 16);
        return view;
    }

    // For tests only (the app never calls it): turns native ad serving on or off. Default off.
    public static void setNativeAdServed(boolean served) { nativeAdServed = served; }
}
