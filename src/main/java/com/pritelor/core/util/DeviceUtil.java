package com.pritelor.core.util;

import android.os.Build;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceUtil {

    /**
     * Whether the device's security patch level is at least that date. SDK levels below 23 report
     * no patch level, so they never have it.
     */
    public static boolean hasSecurityPatch(int sdk, Date date) {
        if (sdk < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            Date patch = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(Build.VERSION.SECURITY_PATCH);
            return !patch.before(date);
        } catch (ParseException e) {
            Log.w("DeviceUtil", Log.currentMethodName(), e);
            return false;
        }
    }
}
