/*
 * Reads one value by key from the event database's settings table, falling back to the caller's
 * default.
 */
package com.xomodigital.azimov;

import android.database.Cursor;

import com.xomodigital.azimov.model.Database;

/**
 * The event's configuration, kept in the event database's settings table.
 */
public class Settings {

    public static String getString(String key, String defaultValue) {
        // Until the database is open, every key yields its default.
        if (!Database.isDBOpened()) {
            return defaultValue;
        }
        try (Cursor cursor = Database.getDatabase().rawQuery(
                "SELECT value FROM settings WHERE key = ?", new String[] { key })) {
            // A missing key gives the default, but a row whose value is NULL gives null.
            return cursor.moveToFirst() ? cursor.getString(0) : defaultValue;
        }
    }
}
