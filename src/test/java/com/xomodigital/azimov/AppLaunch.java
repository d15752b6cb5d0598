package com.xomodigital.azimov;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
        long deadline = System.currentTimeMillis() + 30000;
        while (ShadowLog.getLogsForTag("demo::MapView").stream()
                .noneMatch(item -> item.msg.equals("Map view did finish load data."))
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        controller.pause().stop().destroy();
    }
}
