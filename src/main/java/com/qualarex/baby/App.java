package com.qualarex.baby;

import android.app.Application;
import android.content.Context;

import io.realm.Realm;

public class App extends Application {

    private static App instance;

    /**
     * The API classes read the token and the base URL through this context, since their callers
     * pass none.
     */
    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Realm.init(this);
    }
}
