package com.qualarex.baby.core.analyze;

import android.content.Context;

public interface IAnalyzeManager {
    /**
     * Reads up to sum users of userId's list, reporting to listener on the main thread.
     */
    void runWithContext(Context context, OnAnalyticListener listener, String userId, int sum);
}
