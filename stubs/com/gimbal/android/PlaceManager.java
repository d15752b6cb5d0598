/*
 * Stand-in for the Gimbal SDK's place manager (the SDK fronts beacon hardware and is not served).
 * It keeps the listeners added and, only while monitoring is started, hands them what the device
 * side feeds in through arrive, depart and sight.
 */
package com.gimbal.android;

import java.util.ArrayList;
import java.util.List;

public final class PlaceManager {

    private static final PlaceManager sInstance = new PlaceManager();

    private final List<PlaceEventListener> mListeners = new ArrayList<>();

    private boolean mMonitoring;

    public static PlaceManager getInstance() {
        return sInstance;
    }

    public void addListener(PlaceEventListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(PlaceEventListener listener) {
        mListeners.remove(listener);
    }

    public void startMonitoring() {
        mMonitoring = true;
    }

    public void stopMonitoring() {
        mMonitoring = false;
    }

    // The device side: arrivals, departures and sightings as the beacon hardware reports them.

    public void arrive(Visit visit) {
        for (PlaceEventListener listener : listeners()) {
            listener.onVisitStart(visit);
        }
    }

    public void depart(Visit visit) {
        for (PlaceEventListener listener : listeners()) {
            listener.onVisitEnd(visit);
        }
    }

    public void sight(BeaconSighting sighting, List<Visit> visits) {
        for (PlaceEventListener listener : listeners()) {
            listener.onBeaconSighting(sighting, visits);
        }
    }

    private List<PlaceEventListener> listeners() {
        return mMonitoring ? new ArrayList<>(mListeners) : new ArrayList<PlaceEventListener>();
    }
}
