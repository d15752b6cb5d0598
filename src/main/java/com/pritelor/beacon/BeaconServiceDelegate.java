package com.pritelor.beacon;

/**
 * Starts and stops a beacon monitoring service.
 */
public interface BeaconServiceDelegate {

    void enable();

    void disable();

    boolean isRunning();

    /** Whether this device may run the service at all. */
    boolean isAvailable();

    boolean requiresBluetooth();
}
