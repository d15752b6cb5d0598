package com.xomodigital.azimov.util;

import android.util.SparseArray;

import com.xomodigital.azimov.Settings;

import java.util.HashMap;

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

    /** Maximum distances keyed by type and subtype, read once per instance. */
    private HashMap<Long, Integer> mDistances;

    /**
     * A new reading each time, so that changed settings show on the next frame, while the map's
     * lookups for every object of one frame share the distances read once.
     */
    public static DeepMapSettings getInstance() {
        return new DeepMapSettings();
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
        if (mDistances == null) {
            mDistances = new HashMap<>();
            JSONArray entries = entries("CONFIG_deep_map_distances");
            for (int i = 0; i < entries.length(); i++) {
                JSONObject entry = entries.optJSONObject(i);
                if (entry != null) {
                    // The first entry for a type and subtype wins.
                    mDistances.putIfAbsent(key(entry.optInt("type", -1), entry.optInt("subtype", -1)),
                            entry.optInt("distance", -1));
                }
            }
        }
        Integer distance = mDistances.get(key(type, subtype));
        return distance != null ? distance : -1;
    }

    private static long key(int type, int subtype) {
        return ((long) type << 32) | (subtype & 0xffffffffL);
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
