package com.xomodigital.azimov;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command, not a test of the suite: Robolectric, as the host, launches the
 * manifest's application and start activity and runs them until the map has finished loading,
 * printing the app's log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {

    @Test
    public void launch() throws InterruptedException {
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Host.runUntil(() -> ShadowLog.getLogsForTag("demo::MapView").stream()
                .anyMatch(item -> item.msg.equals("Map view did finish load data.")));
        controller.pause().stop().destroy();
    }
}
