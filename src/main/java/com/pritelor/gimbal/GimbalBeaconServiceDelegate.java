/*
 * Decides whether Gimbal beacon monitoring may run on this device, and starts or stops
 * GimbalBeaconsService through the app context held by Controller. enable and disable act only
 * when isAvailable holds, which needs Bluetooth LE hardware, the beaconGimbalAllEnable flag and
 * isDeviceSupported, checked in that order. isRunning skips those checks and only asks the
 * ActivityManager whether that service's component is among the running services.
 */
package com.pritelor.gimbal;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.pritelor.beacon.BeaconServiceDelegate;
import com.pritelor.config.CONFIG;
import com.pritelor.core.util.DeviceUtil;
import com.pritelor.gimbal.config.GimbalConfig;
import com.xomodigital.azimov.Controller;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GimbalBeaconServiceDelegate implements BeaconServiceDelegate {

    @Override
    public void enable() {
        if (isAvailable()) {
            // Starting a service that is already running does not make a second instance; Android
            // delivers the new start to the existing one.
            Controller.getContext().startService(new Intent(Controller.getContext(), GimbalBeaconsService.class));
        }
    }

    @Override
    public void disable() {
        if (isAvailable()) {
            Controller.getContext().stopService(new Intent(Controller.getContext(), GimbalBeaconsService.class));
        }
    }

    @Override
    public boolean isRunning() {
        ActivityManager activityManager = (ActivityManager) Controller.getContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        ComponentName gimbalBeaconsService = new ComponentName(Controller.getContext(),
                GimbalBeaconsService.class);
        for (ActivityManager.RunningServiceInfo service : services) {
            // ComponentName equality compares package and class, so this matches only this app's
            // GimbalBeaconsService.
            if (gimbalBeaconsService.equals(service.service)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isAvailable() {
        return Controller.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && CONFIG.beaconGimbalAllEnable()
                && isDeviceSupported();
    }

    @Override
    public boolean requiresBluetooth() {
        return true;
    }

    /**
     * Checks run in order: the minimum security patch for the current SDK, then API 18 or newer,
     * then the denied OS releases, then the allowed model prefixes. CSV entries are not trimmed,
     * so a space after a comma becomes part of the entry.
     */
    public boolean isDeviceSupported() {

        HashMap<Integer, Date> sdkSecurityPatchMap = GimbalConfig.beaconGimbalAndroidMinimumSecurityPatch();
        Date securityPatchDate = sdkSecurityPatchMap.get(Build.VERSION.SDK_INT);
        // SDK levels missing from the map skip this check; with the default setting only SDK 23
        // has a minimum, 2016-03-01.
        if (securityPatchDate != null
                && !DeviceUtil.hasSecurityPatch(Build.VERSION.SDK_INT, securityPatchDate)) {

            // does not have sufficient security patch
            return false;
        }

        String[] devicesNames = null;
        String devicesCSV = CONFIG.beaconAndroidDevices();
        if (!TextUtils.isEmpty(devicesCSV)) {
            devicesNames = devicesCSV.split(",");
        }

        String[] osVersions = null;
        String osCSV = CONFIG.beaconAndroidDeniedOsVersions();
        if (!TextUtils.isEmpty(osCSV)) {
            osVersions = osCSV.split(",");
        }

        // JELLY_BEAN_MR2 is API 18, the first level with Android's Bluetooth LE APIs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (osVersions != null) {
                for (String osVersion : osVersions) {
                    // Matching is exact, so a denied "6.0" does not block a device reporting
                    // "6.0.1".
                    if (Build.VERSION.RELEASE.equals(osVersion)) {
                        return false;
                    }
                }
            }

            // A non-empty model list acts as an allow list; for "SM-G,Pixel", model "SM-G930F"
            // passes but "Nexus 5" fails. An empty or unset list allows every model.
            if (devicesNames != null) {
                for (String deviceName : devicesNames) {
                    if (Build.MODEL.startsWith(deviceName)) {
                        return true;
                    }
                }
                return false;
            }

            return true;
        } else {
            return false;
        }
    }
}
