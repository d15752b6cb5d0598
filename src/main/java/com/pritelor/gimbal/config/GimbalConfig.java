/*
 * Parses the setting that maps Android SDK levels to minimum security patch dates, which
 * isDeviceSupported uses to refuse older patches. Each valid array entry with a positive sdk and a
 * parseable yyyy-MM-dd date adds one map entry; invalid entries are skipped, and a setting that is
 * not a JSON array yields an empty map, meaning no patch minimums apply.
 */
package com.pritelor.gimbal.config;

import android.text.TextUtils;

import com.pritelor.core.util.Log;
import com.xomodigital.azimov.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GimbalConfig {

    private static final String TAG = GimbalConfig.class.getSimpleName();

    public static HashMap<Integer, Date> beaconGimbalAndroidMinimumSecurityPatch() {

        HashMap<Integer, Date> sdkSecurityPatchMap = new HashMap<>();
        try {

            // The default applies one rule, SDK 23 needing the 2016-03-01 patch. Only this
            // constructor can throw JSONException, so a malformed setting leaves the map empty.
            JSONArray result = new JSONArray(Settings.getString("CONFIG_beacon_gimbal_android_minimum_security_patch",
                    "[ { \"sdk\":\"23\", \"security_patch\":\"2016-03-01\"} ]"));

            SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd", Locale.getDefault());
            for (int i = 0; i < result.length(); i++) {
                JSONObject jsonObject = result.optJSONObject(i);
                if (jsonObject != null) {
                    // optInt turns the string "23" into 23 and returns 0 for a missing or
                    // non-numeric value, which the positive check then skips.
                    int sdk = jsonObject.optInt("sdk");
                    if (sdk > 0) {
                        String securityPatch = jsonObject.optString("security_patch");
                        if (!TextUtils.isEmpty(securityPatch)) {
                            Date securityPatchDate = null;
                            try {
                                // A date such as "2016-03-01" parses to midnight local time on
                                // that day; an unparseable date is logged and its entry skipped.
                                securityPatchDate = dateFormat.parse(securityPatch);
                            } catch (Exception e) {
                                Log.w(TAG, Log.currentMethodName(), e);
                            }
                            if (securityPatchDate != null) {
                                // If two entries share an SDK level, the later one replaces the
                                // earlier.
                                sdkSecurityPatchMap.put(sdk, securityPatchDate);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.w(TAG, Log.currentMethodName(), e);
        }
        return sdkSecurityPatchMap;
    }
}
