/*
 * Runs Gimbal place monitoring and turns each arrival, departure and beacon sighting into a
 * GenericBeaconVisit passed to BeaconUtil.sendVisit. onCreate opens the database if needed, sets
 * the Gimbal API key, shows a non-cancelable loading dialog, and 500 ms later runs start on the UI
 * thread, which registers the listener, starts monitoring and closes the dialog. The destroyed
 * flag links onDestroy to that delayed start, so a service destroyed within the delay never begins
 * monitoring. onDestroy removes the listener and stops monitoring only when an API key is
 * configured. Binding returns null, so the service is used only by being started.
 */
package com.pritelor.gimbal;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.MainThread;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.pritelor.beacon.BeaconUtil;
import com.pritelor.beacon.TriggerType;
import com.pritelor.beacon.visit.BeaconVisit;
import com.pritelor.beacon.visit.GenericBeaconVisit;
import com.pritelor.config.AUTH;
import com.pritelor.config.CONFIG;
import com.gimbal.android.Attributes;
import com.gimbal.android.BeaconSighting;
import com.gimbal.android.Gimbal;
import com.gimbal.android.Place;
import com.gimbal.android.PlaceEventListener;
import com.gimbal.android.PlaceManager;
import com.gimbal.android.Visit;
import com.xomodigital.azimov.controllers.DialogController;
import com.xomodigital.azimov.model.Database;
import com.xomodigital.azimov.util.Log;
import com.xomodigital.azimov.util.Util;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GimbalBeaconsService extends Service {

    private static final String TAG = "GimbalBeaconsService";

    /**
     * Stays null until start runs; it is created fresh on each start.
     */
    private PlaceEventListener placeEventListener;

    /**
     * Written by onDestroy and read by start; both run on the main thread, so no locking is used.
     */
    private boolean destroyed;

    public GimbalBeaconsService() {
        Log.dev(TAG, "new instance : " + this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(TAG, "onCreate");

        // make sure EventBase is initialized before doing any operation
        if (!Database.isDBOpened()) {
            // A failed open is only logged, and onCreate carries on to the Gimbal setup.
            try {
                boolean res = Database.openAvailableDatabase(this);
                Log.infoWithHockeyApp(TAG, "Opening database from GimbalBeaconsService: " + res);
            } catch (Exception e) {
                Log.e(TAG, "Error opening the database", e);
            }
        }

        // Without an API key no dialog is shown and start never runs, so no monitoring begins.
        if (setApiKey()) {
            final String message = getString(R.string.settings_beacons) + "...";
            final DialogFragment dialogFragment = DialogController.showLoadingDialog(message, 0);
            dialogFragment.setCancelable(false);

            // start is @MainThread, so the Timer only supplies the 500 ms delay and posts the work
            // back to the UI thread. Its one task ends the Timer's thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    Util.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            start(dialogFragment);
                        }
                    });
                }
            }, 500);
        }
    }

    @MainThread
    private void start(DialogFragment dialogFragment) {
        placeEventListener = new PlaceEventListener() {

            @Override
            public void onVisitStart(Visit visit) {
                super.onVisitStart(visit);
                Log.d(TAG, "onVisitStart: " + visit);

                Place place = visit.getPlace();
                // Arrival events carry no signal strength and zero dwell, and are timestamped with
                // the visit's arrival time.
                BeaconVisit beaconVisit = new GenericBeaconVisit(
                        place.getName(),
                        TriggerType.ARRIVAL,
                        null,
                        visit.getArrivalTimeInMillis(),
                        0,
                        getUATag(place));

                sendIntent(beaconVisit);
            }

            @Override
            public void onVisitEnd(Visit visit) {
                super.onVisitEnd(visit);
                Log.d(TAG, "onVisitEnd: " + visit);

                Place place = visit.getPlace();
                // Departure events are also timestamped with the visit's arrival time, with zero
                // dwell and no signal strength.
                BeaconVisit beaconVisit = new GenericBeaconVisit(
                        place.getName(),
                        TriggerType.DEPARTURE,
                        null,
                        visit.getArrivalTimeInMillis(),
                        0,
                        getUATag(place));

                sendIntent(beaconVisit);
            }

            @Override
            public void onBeaconSighting(BeaconSighting beaconSighting, List<Visit> list) {
                super.onBeaconSighting(beaconSighting, list);
                // Sends one DWELL event per current visit, each with the same sighting RSSI, the
                // current time and that visit's dwell so far; an empty list sends nothing.
                for (Visit visit : list) {

                    Place place = visit.getPlace();
                    long dwellTime = visit.getDwellTimeInMillis();
                    BeaconVisit beaconVisit = new GenericBeaconVisit(
                            place.getName(),
                            TriggerType.DWELL,
                            new GimbalSignalStrength(beaconSighting.getRSSI()),
                            System.currentTimeMillis(),
                            dwellTime,
                            getUATag(place)
                    );

                    sendIntent(beaconVisit);
                }
            }
        };

        // A service destroyed before this delayed start registers nothing and only closes the dialog.
        PlaceManager placeManager = PlaceManager.getInstance();
        if (!destroyed) {
            placeManager.addListener(placeEventListener);
            placeManager.startMonitoring();
        }

        // Any exception from dismissing is printed and swallowed, so start still returns normally
        // after registering.
        try {
            dialogFragment.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The application context is passed rather than the service, as it outlives this service
     * instance.
     */
    private void sendIntent(BeaconVisit visit) {
        BeaconUtil.sendVisit(getApplicationContext(), visit);
    }

    @Nullable
    private String getUATag(Place place) {
        Attributes attributes = place.getAttributes();
        // Returns the value stored under the configured geofence attribute key, or null when the
        // place has no attributes.
        return attributes != null ? attributes.getValue(CONFIG.beaconGeofenceAttribute()) : null;
    }

    /**
     * Sets the API Key for the Gimbal SDK
     */
    private boolean setApiKey() {

        // Called from both onCreate and onDestroy, so the key is set on Gimbal again before
        // teardown; the Application, not the service, is passed to Gimbal.
        final String apiKey = AUTH.gimbalApiKey();
        if (TextUtils.isEmpty(apiKey)) {
            Log.e(TAG, "AUTH_gimbal_api_key is not set");
            return false;
        } else {
            Gimbal.setApiKey(this.getApplication(), apiKey);
            return true;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        destroyed = true;
        // The key check gates teardown; if start has not run yet, placeEventListener is still null
        // here.
        if (setApiKey()) {
            PlaceManager.getInstance().removeListener(placeEventListener);
            PlaceManager.getInstance().stopMonitoring();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A null binder means clients cannot bind to this service.
        return null;
    }

}
