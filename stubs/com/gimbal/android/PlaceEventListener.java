/*
 * Stand-in for the Gimbal SDK's place listener (the SDK is not served): the callbacks that the
 * place manager makes, doing nothing unless overridden.
 */
package com.gimbal.android;

import java.util.List;

public abstract class PlaceEventListener {

    public void onVisitStart(Visit visit) {
    }

    public void onVisitEnd(Visit visit) {
    }

    public void onBeaconSighting(BeaconSighting sighting, List<Visit> visits) {
    }
}
