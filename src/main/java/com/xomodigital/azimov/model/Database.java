package com.xomodigital.azimov.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.xomodigital.azimov.Controller;

import java.io.File;

/**
 * The event database: one SQLite file holding the settings and the map's object mapping.
 */
public class Database {

    private static final String NAME = "event.sqlite3";

    private static SQLiteDatabase sDatabase;

    public static File getDatabasePathFile() {
        return Controller.getContext().getDatabasePath(NAME);
    }

    /** Opens the event database, creating the file with its schema when missing. */
    public static boolean openAvailableDatabase(Context context) {
        File file = context.getDatabasePath(NAME);
        file.getParentFile().mkdirs();
        sDatabase = SQLiteDatabase.openOrCreateDatabase(file, null);
        // The file itself is uploaded as the map's raw data, so it is kept without a write-ahead log.
        sDatabase.disableWriteAheadLogging();
        sDatabase.execSQL("CREATE TABLE IF NOT EXISTS settings (key TEXT PRIMARY KEY, value TEXT)");
        sDatabase.execSQL("CREATE TABLE IF NOT EXISTS object_mapping"
                + " (object_id INTEGER, start_time INTEGER, end_time INTEGER)");
        return isDBOpened();
    }

    public static boolean isDBOpened() {
        return sDatabase != null && sDatabase.isOpen();
    }

    public static SQLiteDatabase getDatabase() {
        return sDatabase;
    }
}
