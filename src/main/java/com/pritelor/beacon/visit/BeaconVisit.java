package com.pritelor.beacon.visit;

import android.os.Parcelable;

import com.pritelor.beacon.SignalStrength;
import com.pritelor.beacon.TriggerType;

/**
 * One arrival, departure or dwell at a beacon place.
 */
public interface BeaconVisit extends Parcelable {

    String getName();

    TriggerType getTriggerType();

    /** Null when the trigger carries no reading. */
    SignalStrength getSignalStrength();

    long getTime();

    long getDwellTime();

    String getTag();
}
