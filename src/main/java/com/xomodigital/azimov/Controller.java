/*
 * Keeps the running Application in a static field and opens the event database at start, so
 * Settings lookups work from then on.
 */
package com.xomodigital.azimov;

import android.app.Application;
import android.content.Context;

import com.xomodigital.azimov.model.Database;

/**
 * The running application. It opens the event database when it starts.
 */
public class Controller extends Application {

    private static Controller sInstance;

    public static Controller getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // Runs after sInstance is set, so code reached from here can use getContext; before
        // onCreate both getters return null.
        Database.openAvailableDatabase(this);
    }
}
