// Stand-in for Google Play in-app billing: answers "not paid" unless a test says otherwise.
package com.android.vending.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Billing {

    public interface PurchaseListener {
        void onPurchased(String sku);
        void onNotPaid(String sku);
    }

    private static volatile boolean paid;

    // Answers later on the main looper: onPurchased if a test set paid, else onNotPaid.
    public static void purchase(Activity activity, final String sku, final PurchaseListener listener) {
        final boolean answer = paid;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (answer) {
                listener.onPurchased(sku);
            } else {
                listener.onNotPaid(sku);
            }
        });
    }

    // For tests only (the app never calls it): makes purchases answer paid. Default false.
    public static void setPaid(boolean value) { paid = value; }
}
