package com.xomodigital.azimov.util;

import android.util.SparseArray;

import com.xomodigital.azimov.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The deep map's configuration, read through Settings. The lists are JSON arrays of objects:
 * label visibility as [{"type":6, "distance":2500}], maximum distances as
 * [{"type":6, "subtype":1, "distance":100}].
 */
public class DeepMapSettings {

    private static final String TAG = DeepMapSettings.class.getSimpleName();

    private static final DeepMapSettings sInstance = new DeepMapSettings();

    public static DeepMapSettings getInstance() {
        return sInstance;
    }

    public int getVersion() {
        try {
            return Integer.parseInt(Settings.getString("CONFIG_deep_map_version", "0").trim());
        } catch (NumberFormatException e) {
            Log.e(TAG, "Bad deep map version", e);
            return 0;
        }
    }

    public boolean isEnabled() {
        return Boolean.parseBoolean(Settings.getString("CONFIG_deep_map_enabled", "false"));
    }

    /** Label visibility distance by object type. */
    public SparseArray<Integer> getLabelVisibilityMap() {
        SparseArray<Integer> map = new SparseArray<>();
        JSONArray entries = entries("CONFIG_deep_map_label_visibility");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry != null && entry.has("type") && entry.has("distance")) {
                map.put(entry.optInt("type"), entry.optInt("distance"));
            }
        }
        return map;
    }

    /** The maximum visible distance for that type and subtype, or -1 for no limit. */
    public int getDistance(int type, int subtype) {
        JSONArray entries = entries("CONFIG_deep_map_distances");
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.optJSONObject(i);
            if (entry != null && entry.optInt("type", -1) == type
                    && entry.optInt("subtype", -1) == subtype) {
                return entry.optInt("distance", -1);
            }
        }
        return -1;
    }

    private static JSONArray entries(String key) {
        try {
            return new JSONArray(Settings.getString(key, "[]"));
        } catch (JSONException e) {
            Log.e(TAG, "Bad " + key, e);
            return new JSONArray();
        }
    }
}
