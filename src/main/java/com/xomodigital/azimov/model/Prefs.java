package com.xomodigital.azimov.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.xomodigital.azimov.Controller;

/**
 * The app's own preferences, over the running application's SharedPreferences.
 */
public class Prefs {

    private final SharedPreferences mPreferences;

    private Prefs(Context context) {
        mPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    /** Bound to the running application each time, which the platform caches. */
    public static Prefs getInstance() {
        return new Prefs(Controller.getContext());
    }

    public int get(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    public void put(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }
}
