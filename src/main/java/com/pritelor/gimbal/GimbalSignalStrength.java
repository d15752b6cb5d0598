/*
 * Wraps a Gimbal RSSI reading as the SignalStrength attached to dwell visits and lets it travel in
 * a Parcel as a single int. compareTo returns the raw RSSI difference, so -60 against -75 gives 15
 * and the stronger reading compares greater; any other SignalStrength type compares as equal.
 * getStrength and getRssi both return the stored value.
 */
package com.pritelor.gimbal;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.pritelor.beacon.SignalStrength;

public class GimbalSignalStrength implements SignalStrength {

    private final int mRssi;

    public GimbalSignalStrength(int rssi) {
        mRssi = rssi;
    }

    public int getRssi() {
        return mRssi;
    }

    @Override
    public int compareTo(@NonNull SignalStrength another) {
        if (another instanceof GimbalSignalStrength) {
            return mRssi - ((GimbalSignalStrength) another).getRssi();
        }
        return 0;
    }


    ///////////////////////////////////////////////////////////
    // Parcelable implementation
    ///////////////////////////////////////////////////////////

    public GimbalSignalStrength(Parcel in) {
        // Reads the single int in the same order writeToParcel writes it.
        this.mRssi = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mRssi);
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator<GimbalSignalStrength>() {
        public GimbalSignalStrength createFromParcel(Parcel in) {
            return new GimbalSignalStrength(in);
        }

        public GimbalSignalStrength[] newArray(int size) {
            return new GimbalSignalStrength[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int getStrength() {
        return mRssi;
    }

    @Override
    public String toString() {
        return "Strength = "+mRssi;
    }
}
