/*
 * Drives the deep map view under Robolectric. AsyncTask background work runs inline, and its
 * results are delivered by idling the main looper. The tests check five things: a first launch
 * records the configured version and loads the bundled raw data; a failed asset copy leaves the
 * map without data; a newer configured version clears named engine cache files and makes the event
 * database the raw data; visibility flags follow level, object mapping, camera height and the deep
 * map settings; disposing before the load finishes builds nothing.
 */
package com.pritelor.deepmaps;

import static com.xomodigital.azimov.Host.setting;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ViewGroup;

import com.hdm_i.dm.android.mapcore.Visibility;
import com.xomodigital.azimov.MainActivity;
import com.xomodigital.azimov.model.Database;
import com.xomodigital.azimov.model.Prefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OriginalMapViewTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void runTasksInPlace() {
        // Each task's background work runs within execute(); its result still goes through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Setup carries MainActivity through create, start and resume. The map is the content frame's
     * first child because the activity sets it as the whole content.
     */
    private OriginalMapView startMap() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        return (OriginalMapView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * A stored version of 1 against a configured version of 2 makes the configured map version the
     * newer one; the deep map is also enabled.
     */
    private void bumpVersion() {
        Prefs.getInstance().put("pref_deep_map_version", 1);
        setting("CONFIG_deep_map_version", "2");
        setting("CONFIG_deep_map_enabled", "true");
    }

    /**
     * The path the map's assets manager gives for the raw data file; it is null when the copy
     * failed.
     */
    private static String rawData(OriginalMapView map) {
        return map.getAssetsManager().getResourcePath(OriginalMapView.MAP_RAW_DATA);
    }

    @Test
    public void firstLaunchRecordsVersionAndLoadsBundledData() {
        setting("CONFIG_deep_map_version", "3");
        OriginalMapView map = startMap();

        // On first launch the stored preference takes the configured version.
        assertEquals(3, Prefs.getInstance().get("pref_deep_map_version", -1));
        assertNotNull(map.getObjectMapping());
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(rawData(map), null, SQLiteDatabase.OPEN_READONLY)) {
            // No settings table in the raw data shows that the bundled file, not the event
            // database, was loaded.
            assertEquals(0, db.rawQuery("SELECT name FROM sqlite_master WHERE name = 'settings'", null).getCount());
        }
        assertTrue(ShadowLog.getLogsForTag("demo::MapView").stream()
                .anyMatch(item -> item.msg.equals("Map view did finish load data.")));
    }

    @Test
    public void failedAssetCopyLeavesMapWithoutData() {
        // The external cache folder, or the internal cache when there is no external one.
        File folder = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
        // A folder where the copy is written makes the copy fail.
        assertTrue(new File(folder, OriginalMapView.ANDROID_RAW_DATA).mkdirs());
        OriginalMapView map = new OriginalMapView(app);
        // Idling delivers the task's posted result; its background part already ran inline.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(rawData(map));
        assertNull(map.getObjectMapping());
        assertTrue(ShadowLog.getLogsForTag("demo::MapView").stream()
                .anyMatch(item -> item.msg.startsWith("Failed to copy asset")));
    }

    @Test
    public void newerVersionClearsEngineCacheAndUploadsEventDatabase() throws Exception {
        bumpVersion();
        File folder = app.getExternalCacheDir() != null ? app.getExternalCacheDir() : app.getCacheDir();
        // The first three entries must be gone after the map starts, while keep.txt must survive.
        String[] names = { "cache_tiles", "mapcore_old", "routing.db", "keep.txt" };
        for (String name : names) {
            assertTrue(new File(folder, name).createNewFile());
        }

        OriginalMapView map = startMap();

        for (int i = 0; i < 3; i++) {
            assertFalse(names[i], new File(folder, names[i]).exists());
        }
        assertTrue(new File(folder, "keep.txt").exists());
        assertEquals(2, Prefs.getInstance().get("pref_deep_map_version", -1));
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(rawData(map), null, SQLiteDatabase.OPEN_READONLY)) {
            // The setting's row in the raw data shows that the event database file itself became
            // the map's raw data.
            assertEquals(1, db.rawQuery("SELECT value FROM settings WHERE key = 'CONFIG_deep_map_version'", null).getCount());
        }
    }

    @Test
    public void visibilityFollowsLevelMappingHeightAndSettings() throws Exception {
        bumpVersion();
        // Midnight local time in Chicago, as epoch milliseconds parsed with the
        // yyyy-MM-dd'T'HH:mm:ss pattern.
        long active = ObjectMapping.getTimeFromIsoTimestamp("2015-03-12T00:00:00", "America/Chicago");
        // Object 1's period ends at the active instant, object 2's starts there.
        Database.getDatabase().execSQL("INSERT INTO object_mapping VALUES (1, 0, ?), (2, ?, ?)",
                new Object[] { active, active, active + 1 });
        // Labels of type 3 are visible up to a distance of 2500.
        setting("CONFIG_deep_map_label_visibility", "[{\"type\":3, \"distance\":2500}]");
        // Objects of type 4, subtype 1 are limited to a distance of 100.
        setting("CONFIG_deep_map_distances", "[{\"type\":4, \"subtype\":1, \"distance\":100}]");
        // An array, so the lambda can set it; it must be true once the looper has run the load.
        boolean[] ready = { false };
        OriginalMapView map = new OriginalMapView(app);
        map.setReadyDelegate(() -> ready[0] = true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ready[0]);

        // Seven objects, one per case, with every array indexed by object slot.
        Visibility.Objects objects = new Visibility.Objects(7);
        Visibility.ObjectsQuery query = new Visibility.ObjectsQuery(objects);
        objects.level[0] = 1;
        objects.id[1] = 1;
        objects.id[2] = 2;
        objects.type[3] = 6;
        objects.type[4] = 3;
        // A distanceSqr of 100 is a distance of 10, well inside the 2500 label distance for type
        // 3.
        objects.distanceSqr[4] = 100;
        objects.type[5] = 4;
        objects.subtype[5] = 1;
        // 10201 is 101 squared, just beyond the 100 limit for type 4, subtype 1.
        objects.distanceSqr[5] = 10201;
        objects.type[6] = 1;
        map.getCamera().setEye(0, 0, 100);
        map.runVisibility(query);
        // Slot 1, whose period ends at the active instant, and slot 2, whose period starts there,
        // get different flags, as the end-exclusive rule of isObjectVisible gives.
        assertEquals("[0, 16, 27, 31, 17, 16, 31]", java.util.Arrays.toString(objects.visibility));

        // Level 2 puts the floor at 20: 175 above it hides type 6, and type 0 keeps the label flag.
        query.world.level = 2;
        map.getCamera().setEye(0, 0, 175);
        map.runVisibility(query);
        assertEquals(0, objects.visibility[3]);
        assertEquals(31, objects.visibility[2]);
    }

    @Test
    public void disposeBeforeTaskFinishesBuildsNothing() {
        OriginalMapView map = new OriginalMapView(app);
        // The map is disposed before the looper delivers the task's result.
        map.dispose();
        shadowOf(Looper.getMainLooper()).idle();

        // No mapping and no Creating log show that the result was dropped after dispose.
        assertNull(map.getObjectMapping());
        assertTrue(ShadowLog.getLogsForTag("demo::MapView").stream()
                .noneMatch(item -> item.msg.startsWith("Creating")));
    }
}
