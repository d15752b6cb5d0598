package com.pritelor.config;

import com.xomodigital.azimov.Settings;

/**
 * The beacon configuration, read through Settings under CONFIG_ keys.
 */
public class CONFIG {

    /** The place attribute whose value tags each beacon visit. */
    public static String beaconGeofenceAttribute() {
        return Settings.getString("CONFIG_beacon_geofence_attribute", "");
    }

    public static boolean beaconGimbalAllEnable() {
        return Boolean.parseBoolean(Settings.getString("CONFIG_beacon_gimbal_all_enable", "false"));
    }

    /** Comma-separated model prefixes allowed to run beacons; empty for all. */
    public static String beaconAndroidDevices() {
        return Settings.getString("CONFIG_beacon_android_devices", "");
    }

    /** Comma-separated OS releases denied beacons; empty for none. */
    public static String beaconAndroidDeniedOsVersions() {
        return Settings.getString("CONFIG_beacon_android_denied_os_versions", "");
    }
}
