/*
 * Stand-in for the Gimbal SDK's beacon sighting (the SDK is not served): one RSSI reading.
 */
package com.gimbal.android;

public class BeaconSighting {

    private final int mRssi;

    public BeaconSighting(int rssi) {
        mRssi = rssi;
    }

    public int getRSSI() {
        return mRssi;
    }
}
