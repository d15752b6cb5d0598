package com.pritelor.core.util;

/**
 * The library's log, over android.util.Log.
 */
public class Log {

    public static void w(String tag, String message, Throwable throwable) {
        android.util.Log.w(tag, message, throwable);
    }

    /** The name of the method that calls this one. */
    public static String currentMethodName() {
        return new Throwable().getStackTrace()[1].getMethodName();
    }
}
