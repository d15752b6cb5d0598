package com.xomodigital.azimov;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.xomodigital.azimov.model.Database;

import java.util.function.BooleanSupplier;

/** The host's part for the tests and the start example. */
public final class Host {

    /** Runs the main looper until done holds, for at most 30 s. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static void setting(String key, String value) {
        Database.getDatabase().execSQL("INSERT OR REPLACE INTO settings (key, value) VALUES (?, ?)",
                new Object[] { key, value });
    }
}
