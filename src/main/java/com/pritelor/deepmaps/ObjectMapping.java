/*
 * Loads every object_mapping row once, at construction, into per-object lists of periods, and
 * answers visibility lookups from memory after that. The static helpers turn a local timestamp in
 * a given time zone into epoch milliseconds, so callers can compare it with those periods.
 */
package com.pritelor.deepmaps;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * When each map object is shown, from the raw data's object_mapping table (object_id, start_time,
 * end_time), times in milliseconds. An object with no row is always shown.
 */
public class ObjectMapping {

   private static final String ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

   private final HashMap<Long, List<long[]>> _periods = new HashMap<>();

   public ObjectMapping(String rawDataPath) {

      SQLiteDatabase db = SQLiteDatabase.openDatabase(rawDataPath, null, SQLiteDatabase.OPEN_READONLY);
      try (Cursor cursor = db.rawQuery("SELECT object_id, start_time, end_time FROM object_mapping", null)) {
         while (cursor.moveToNext()) {
            // Rows for the same object_id gather in one list, so an object with several periods is
            // shown when any one of them covers the time.
            _periods.computeIfAbsent(cursor.getLong(0), id -> new ArrayList<>())
                  .add(new long[] { cursor.getLong(1), cursor.getLong(2) });
         }
      } finally {
         // Closed in finally so the file is released even if the query throws; the loaded periods
         // stay in memory.
         db.close();
      }
   }

   public static long getTimeFromIsoTimestamp(String iso, String timeZoneId) throws ParseException {

      return getDateFormatForTimeZone(timeZoneId).parse(iso).getTime();
   }

   public static long getCurrentTime() {

      return System.currentTimeMillis();
   }

   public static Date getDate(long time) {

      return new Date(time);
   }

   /**
    * Built on each call because SimpleDateFormat keeps mutable parse state. The pattern carries no
    * zone, so the zone set here decides the instant, and TimeZone.getTimeZone falls back to GMT
    * for an unknown id.
    */
   public static DateFormat getDateFormatForTimeZone(String timeZoneId) {

      DateFormat format = new SimpleDateFormat(ISO_FORMAT, Locale.US);
      format.setTimeZone(TimeZone.getTimeZone(timeZoneId));
      return format;
   }

   /** True when the object has no row, or a row with start_time <= time < end_time. */
   public boolean isObjectVisible(long id, int type, int subtype, long time) {

      List<long[]> periods = _periods.get(id);
      if (periods == null) {
         return true;
      }
      for (long[] period : periods) {
         // The end is exclusive: for a period {0, 500}, time 499 is shown and time 500 is not.
         if (period[0] <= time && time < period[1]) {
            return true;
         }
      }
      return false;
   }

   public void dispose() {

      // Once the lists are cleared, every lookup finds none and reports the object as visible.
      _periods.clear();
   }
}
