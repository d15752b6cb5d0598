package com.pritelor.config;

import com.xomodigital.azimov.Settings;

/**
 * Keys of outside services, read through Settings under AUTH_ keys.
 */
public class AUTH {

    public static String gimbalApiKey() {
        return Settings.getString("AUTH_gimbal_api_key", "");
    }
}
