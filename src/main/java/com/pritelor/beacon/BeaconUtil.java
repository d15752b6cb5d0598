package com.pritelor.beacon;

import android.content.Context;
import android.content.Intent;

import com.pritelor.beacon.visit.BeaconVisit;

public class BeaconUtil {

    public static final String ACTION_BEACON_VISIT = "com.pritelor.beacon.action.VISIT";

    public static final String EXTRA_VISIT = "com.pritelor.beacon.extra.VISIT";

    /** Hands the visit on to this app's receivers as a broadcast carrying it. */
    public static void sendVisit(Context context, BeaconVisit visit) {
        Intent intent = new Intent(ACTION_BEACON_VISIT);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_VISIT, visit);
        context.sendBroadcast(intent);
    }
}
