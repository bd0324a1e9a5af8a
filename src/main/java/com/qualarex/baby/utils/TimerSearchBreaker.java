package com.qualarex.baby.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Calls searchUpdate on the main thread once the text has stayed the same for half a second.
 */
public class TimerSearchBreaker {

    public interface ISearchTask {
        void searchUpdate(String str);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ISearchTask task;
    private Runnable pending;

    public TimerSearchBreaker(Activity activity, ISearchTask task) {
        this.task = task;
    }

    public void run(final String str) {
        handler.removeCallbacks(pending);
        pending = new Runnable() {
            @Override
            public void run() {
                task.searchUpdate(str);
            }
        };
        handler.postDelayed(pending, 500);
    }
}
