/*
 * Shows the deep map view as the whole content and starts beacon monitoring whenever the activity
 * is created. It registers itself with DialogController only while resumed and disposes the map
 * when destroyed.
 */
package com.xomodigital.azimov;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.pritelor.deepmaps.OriginalMapView;
import com.pritelor.gimbal.GimbalBeaconServiceDelegate;
import com.xomodigital.azimov.controllers.DialogController;

/**
 * The start: shows the deep map and enables beacon monitoring.
 */
public class MainActivity extends FragmentActivity {

    private OriginalMapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMapView = new OriginalMapView(this);
        setContentView(mMapView);
        // Runs on every onCreate, including each recreation of the activity.
        new GimbalBeaconServiceDelegate().enable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        DialogController.setActivity(this);
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so dialogs are not shown over an activity that is no
        // longer resumed.
        DialogController.setActivity(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mMapView.dispose();
        super.onDestroy();
    }
}
