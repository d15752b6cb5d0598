/*
 * Holds one beacon visit as immutable fields and carries it across process and intent boundaries
 * as a Parcel, for example as the extra that BeaconUtil puts on its broadcast. A Parcel is read
 * back by position, so writeToParcel and the Parcel constructor must keep the same field order:
 * name, trigger, signal strength, time, dwell time, tag. CREATOR is what Android calls to rebuild
 * a visit from that data.
 */
package com.pritelor.beacon.visit;

import android.os.Parcel;
import android.os.Parcelable;

import com.pritelor.beacon.SignalStrength;
import com.pritelor.beacon.TriggerType;

public class GenericBeaconVisit implements BeaconVisit {

    private final String mName;
    private final TriggerType mTriggerType;
    private final SignalStrength mSignalStrength;
    private final long mTime;
    private final long mDwellTime;
    private final String mTag;

    public GenericBeaconVisit(String name, TriggerType triggerType, SignalStrength signalStrength,
                              long time, long dwellTime, String tag) {
        mName = name;
        mTriggerType = triggerType;
        mSignalStrength = signalStrength;
        mTime = time;
        mDwellTime = dwellTime;
        mTag = tag;
    }

    protected GenericBeaconVisit(Parcel in) {
        mName = in.readString();
        // The trigger travels as its enum name, so a name with no matching constant makes valueOf
        // throw IllegalArgumentException on read, and a null trigger cannot be written.
        mTriggerType = TriggerType.valueOf(in.readString());
        // The class loader lets the concrete SignalStrength class be found again; a null strength
        // written by writeParcelable reads back as null.
        mSignalStrength = in.readParcelable(GenericBeaconVisit.class.getClassLoader());
        mTime = in.readLong();
        mDwellTime = in.readLong();
        mTag = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mTriggerType.name());
        dest.writeParcelable(mSignalStrength, flags);
        dest.writeLong(mTime);
        dest.writeLong(mDwellTime);
        dest.writeString(mTag);
    }

    public static final Parcelable.Creator<GenericBeaconVisit> CREATOR = new Parcelable.Creator<GenericBeaconVisit>() {
        public GenericBeaconVisit createFromParcel(Parcel in) {
            return new GenericBeaconVisit(in);
        }

        public GenericBeaconVisit[] newArray(int size) {
            return new GenericBeaconVisit[size];
        }
    };

    @Override
    public int describeContents() {
        // The visit carries no file descriptors, so it reports no content flags.
        return 0;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public TriggerType getTriggerType() {
        return mTriggerType;
    }

    @Override
    public SignalStrength getSignalStrength() {
        return mSignalStrength;
    }

    @Override
    public long getTime() {
        return mTime;
    }

    @Override
    public long getDwellTime() {
        return mDwellTime;
    }

    @Override
    public String getTag() {
        return mTag;
    }

    @Override
    public String toString() {
        // Example: trigger DWELL, name Hall A, time 5, dwell 6 and tag vip give DWELL Hall A at 5
        // dwell 6, then the strength's own text, then tag vip.
        return mTriggerType + " " + mName + " at " + mTime + " dwell " + mDwellTime + " "
                + mSignalStrength + " tag " + mTag;
    }
}
