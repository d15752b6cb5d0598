package com.pritelor.beacon;

import android.os.Parcelable;

/**
 * A beacon's signal strength, ordered so that the stronger signal sorts higher.
 */
public interface SignalStrength extends Parcelable, Comparable<SignalStrength> {

    int getStrength();
}
