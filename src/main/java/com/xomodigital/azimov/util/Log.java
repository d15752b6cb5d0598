package com.xomodigital.azimov.util;

/**
 * The app's log, over android.util.Log. HockeyApp, the crash-reporting service, is not reached
 * here: infoWithHockeyApp logs at info level.
 */
public class Log {

    public static void dev(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        android.util.Log.e(tag, message, throwable);
    }

    public static void infoWithHockeyApp(String tag, String message) {
        android.util.Log.i(tag, message);
    }
}
