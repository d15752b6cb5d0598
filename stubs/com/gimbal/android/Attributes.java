/*
 * Stand-in for the Gimbal SDK's place attributes (the SDK is not served): key and value pairs.
 */
package com.gimbal.android;

import java.util.HashMap;
import java.util.Map;

public class Attributes {

    private final Map<String, String> mValues;

    public Attributes(Map<String, String> values) {
        mValues = new HashMap<>(values);
    }

    public String getValue(String key) {
        return mValues.get(key);
    }
}
