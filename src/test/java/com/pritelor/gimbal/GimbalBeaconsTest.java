/*
 * Exercises the Gimbal beacon path under Robolectric. MainActivity starts the service, the service
 * shows a loading dialog, each Gimbal place callback becomes one app broadcast carrying a
 * BeaconVisit, and nothing more is sent once the service is destroyed. The remaining tests cover
 * the device support rules, the parsing of the minimum security patch setting, signal strength
 * ordering, and the Parcel form of a visit.
 */
package com.pritelor.gimbal;

import static com.xomodigital.azimov.Host.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;

import com.gimbal.android.Attributes;
import com.gimbal.android.BeaconSighting;
import com.gimbal.android.Place;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Visit;
import com.pritelor.beacon.BeaconUtil;
import com.pritelor.beacon.TriggerType;
import com.pritelor.beacon.visit.BeaconVisit;
import com.pritelor.beacon.visit.GenericBeaconVisit;
import com.pritelor.gimbal.config.GimbalConfig;
import com.xomodigital.azimov.Host;
import com.xomodigital.azimov.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GimbalBeaconsTest {

    private static final String PATCH_KEY = "CONFIG_beacon_gimbal_android_minimum_security_patch";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The visit extra of the broadcast at that index, counted in send order.
     */
    private BeaconVisit sentVisit(int index) {
        return shadowOf(app).getBroadcastIntents().get(index).getParcelableExtra(BeaconUtil.EXTRA_VISIT);
    }

    @Test
    public void startEnablesServiceWhichHandsOnEachVisitUntilDestroyed() throws Exception {
        // Bluetooth LE, the all-enable flag and an API key are set first, so the delegate that
        // MainActivity enables leads to a started service.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        setting("CONFIG_beacon_gimbal_all_enable", "true");
        setting("AUTH_gimbal_api_key", "key");
        setting("CONFIG_beacon_geofence_attribute", "ua_tag");
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        // The next started service must be the Gimbal service.
        assertEquals(GimbalBeaconsService.class.getName(), started.getComponent().getClassName());

        ServiceController<GimbalBeaconsService> service =
                Robolectric.buildService(GimbalBeaconsService.class, started).create();
        // Idling runs the service's queued start, which puts up the loading dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Beacons...", shadowOf(dialog).getMessage().toString());
        // The dialog cannot be cancelled by the user and must close on its own.
        assertFalse(shadowOf(dialog).isCancelable());
        Host.runUntil(() -> !dialog.isShowing());
        assertFalse(dialog.isShowing());

        // The place's ua_tag attribute, named by CONFIG_beacon_geofence_attribute, must come
        // through as each visit's tag.
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("ua_tag", "vip");
        Place place = new Place("Hall A", new Attributes(attributes));
        // An arrival at 1000, a departure whose second time is 61000, then a -70 sighting during a
        // visit whose second time is 31000; each must become exactly one broadcast.
        PlaceManager.getInstance().arrive(new Visit(place, 1000, 0));
        PlaceManager.getInstance().depart(new Visit(place, 1000, 61000));
        PlaceManager.getInstance().sight(new BeaconSighting(-70),
                Collections.singletonList(new Visit(place, 1000, 31000)));

        // Three callbacks give three broadcasts, in the order the callbacks happened.
        assertEquals(3, shadowOf(app).getBroadcastIntents().size());
        TriggerType[] triggers = { TriggerType.ARRIVAL, TriggerType.DEPARTURE, TriggerType.DWELL };
        for (int i = 0; i < 3; i++) {
            BeaconVisit visit = sentVisit(i);
            assertEquals("Hall A", visit.getName());
            assertEquals(triggers[i], visit.getTriggerType());
            assertEquals("vip", visit.getTag());
        }
        // The departure reports time 1000, dwell 0 and no strength. The dwell reports 30000, which
        // is 31000 minus 1000, and the sighting's -70.
        assertEquals(1000, sentVisit(1).getTime());
        assertEquals(0, sentVisit(1).getDwellTime());
        assertNull(sentVisit(1).getSignalStrength());
        assertEquals(30000, sentVisit(2).getDwellTime());
        assertEquals(-70, sentVisit(2).getSignalStrength().getStrength());

        service.destroy();
        // A service stopped before its delayed start registers nothing, and its dialog still closes.
        Robolectric.buildService(GimbalBeaconsService.class, started).create().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialog second = (ProgressDialog) ShadowDialog.getLatestDialog();
        Host.runUntil(() -> !second.isShowing());
        assertFalse(second.isShowing());
        // An arrival after both services are destroyed adds no broadcast, so the count stays at 3.
        PlaceManager.getInstance().arrive(new Visit(place, 2000, 0));
        assertEquals(3, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void withoutKeyTheServiceOnlyLogs() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Without AUTH_gimbal_api_key the service shows no dialog and logs the missing key.
        Robolectric.buildService(GimbalBeaconsService.class).create();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowLog.getLogsForTag("GimbalBeaconsService").stream()
                .anyMatch(item -> item.msg.equals("AUTH_gimbal_api_key is not set")));
    }

    @Test
    public void deviceSupportFollowsPatchDeniedVersionsAndAllowList() {
        GimbalBeaconServiceDelegate delegate = new GimbalBeaconServiceDelegate();
        setting("CONFIG_beacon_gimbal_all_enable", "true");
        // The all-enable flag alone is not enough when the device has no Bluetooth LE.
        assertFalse("no Bluetooth LE", delegate.isAvailable());

        // With no patch, denied-version or device settings, release 15 on model SM-G930F is
        // supported.
        ShadowBuild.setVersionRelease("15");
        ShadowBuild.setModel("SM-G930F");
        assertTrue(delegate.isDeviceSupported());

        setting(PATCH_KEY, "[{\"sdk\":35, \"security_patch\":\"2024-06-01\"}]");
        // 2024-05-01 is before the required 2024-06-01, so support fails; the equal date then
        // passes, so the minimum is inclusive.
        ShadowBuild.setVersionSecurityPatch("2024-05-01");
        assertFalse(delegate.isDeviceSupported());
        ShadowBuild.setVersionSecurityPatch("2024-06-01");
        assertTrue(delegate.isDeviceSupported());

        setting("CONFIG_beacon_android_denied_os_versions", "14,15");
        // Release 15 is in the denied list.
        assertFalse(delegate.isDeviceSupported());
        // SM-G930F matches the SM-G prefix, but the denied release still excludes the device.
        setting("CONFIG_beacon_android_devices", "Pixel,SM-G");
        assertFalse("denied versions win", delegate.isDeviceSupported());
        // 15.0 does not match release 15, so releases are compared as text, not as numbers.
        setting("CONFIG_beacon_android_denied_os_versions", "15.0");
        assertTrue(delegate.isDeviceSupported());
        // Pixel alone no longer matches the model.
        setting("CONFIG_beacon_android_devices", "Pixel");
        assertFalse(delegate.isDeviceSupported());
    }

    @Test
    public void minimumSecurityPatchConfigParsing() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // With nothing configured, the setting holds a built-in entry: SDK 23 at 2016-03-01.
        assertEquals(format.parse("2016-03-01"), GimbalConfig.beaconGimbalAndroidMinimumSecurityPatch().get(23));

        // Text that is not JSON yields an empty map.
        setting(PATCH_KEY, "not json");
        assertTrue(GimbalConfig.beaconGimbalAndroidMinimumSecurityPatch().isEmpty());

        // A non-numeric sdk and an unparseable date are dropped. Only key 25 remains, holding the
        // last entry's date, 2018-01-01.
        setting(PATCH_KEY, "[{\"sdk\":\"x\", \"security_patch\":\"2017-01-01\"}, {\"sdk\":24, \"security_patch\":\"bad\"},"
                + " {\"sdk\":\"25\", \"security_patch\":\"2017-01-01\"}, {\"sdk\":25, \"security_patch\":\"2018-01-01\"}]");
        HashMap<Integer, java.util.Date> map = GimbalConfig.beaconGimbalAndroidMinimumSecurityPatch();
        assertEquals(Collections.singleton(25), map.keySet());
        assertEquals(format.parse("2018-01-01"), map.get(25));
    }

    @Test
    public void signalStrengthOrderAndParcelRoundTripInsideVisit() {
        // Stronger, less negative readings compare higher.
        assertTrue(new GimbalSignalStrength(-60).compareTo(new GimbalSignalStrength(-80)) > 0);
        assertTrue(new GimbalSignalStrength(-80).compareTo(new GimbalSignalStrength(-60)) < 0);

        Parcel parcel = Parcel.obtain();
        new GenericBeaconVisit("Hall A", TriggerType.DWELL, new GimbalSignalStrength(-70), 5, 6, "vip")
                .writeToParcel(parcel, 0);
        // Rewound so the read starts at the written data.
        parcel.setDataPosition(0);
        BeaconVisit visit = GenericBeaconVisit.CREATOR.createFromParcel(parcel);
        // The expected text has the strength's own toString where the signal strength goes.
        assertEquals("DWELL Hall A at 5 dwell 6 Strength = -70 tag vip", visit.toString());
        // The class loader passed to readParcelable brings back the concrete strength type.
        assertTrue(visit.getSignalStrength() instanceof GimbalSignalStrength);
    }
}
