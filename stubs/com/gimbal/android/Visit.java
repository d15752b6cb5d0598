/*
 * Stand-in for the Gimbal SDK's visit (the SDK is not served): a stay at a place. A departure time
 * of 0 means the device is still there, and the dwell runs until now.
 */
package com.gimbal.android;

public class Visit {

    private final Place mPlace;
    private final long mArrivalTimeInMillis;
    private final long mDepartureTimeInMillis;

    public Visit(Place place, long arrivalTimeInMillis, long departureTimeInMillis) {
        mPlace = place;
        mArrivalTimeInMillis = arrivalTimeInMillis;
        mDepartureTimeInMillis = departureTimeInMillis;
    }

    public Place getPlace() {
        return mPlace;
    }

    public long getArrivalTimeInMillis() {
        return mArrivalTimeInMillis;
    }

    public long getDwellTimeInMillis() {
        long end = mDepartureTimeInMillis != 0 ? mDepartureTimeInMillis : System.currentTimeMillis();
        return end - mArrivalTimeInMillis;
    }

    @Override
    public String toString() {
        return "Visit " + mPlace.getName() + " at " + mArrivalTimeInMillis;
    }
}
