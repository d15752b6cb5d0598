/*
 * Posts work to the main thread's queue; it runs later, even when called from that thread.
 */
package com.xomodigital.azimov.util;

import android.os.Handler;
import android.os.Looper;

public class Util {

    public static void runOnUiThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
