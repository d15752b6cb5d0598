/*
 * Extends the map core's MapView to load map data in the background, build an object mapping and a
 * scene from it, and decide on each visibility query which objects show. The constructor fixes the
 * active time, hooks the load and visibility delegates, and calls loadScene. loadScene compares
 * the stored map version with the settings version: a newer, enabled version clears cached map
 * files and uploads the database file, otherwise the bundled asset is uploaded if none is
 * registered. Either task holds a one-permit semaphore from upload until its scene is set on the
 * UI thread, and builds nothing after dispose.
 */
package com.pritelor.deepmaps;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.util.Log;
import android.util.SparseArray;

import com.hdm_i.dm.android.geo.Projection;
import com.hdm_i.dm.android.mapcore.AssetsManager;
import com.hdm_i.dm.android.mapcore.MapView;
import com.hdm_i.dm.android.mapcore.Scene;
import com.hdm_i.dm.android.mapcore.Visibility;
import com.xomodigital.azimov.Controller;
import com.xomodigital.azimov.model.Database;
import com.xomodigital.azimov.model.Prefs;
import com.xomodigital.azimov.util.DeepMapSettings;
import com.xomodigital.azimov.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.Semaphore;

public class OriginalMapView extends MapView {
   /** Pref to hold the deep map version */
   private static final String PREF_DEEP_MAP_VERSION = "pref_deep_map_version";

   private static final String TAG = "demo::MapView";

   /**
    * PROJ definition of a UTM zone 11 projection on the WGS84 ellipsoid and datum, in metres;
    * PROJECTION is built from it once when the class loads.
    */
   public static final String PROJECTION_DEFINITION = "+proj=utm +zone=11 +ellps=WGS84 +datum=WGS84 +units=m +no_defs";
   public static final Projection PROJECTION = new Projection(PROJECTION_DEFINITION);

   /**
    * Name under which the map data is registered in the AssetsManager and read by both the scene
    * and the mapping.
    */
   public static final String MAP_RAW_DATA = "rawdata.sqlite3";

   /**
    * Name of the bundled Android asset that is copied to the cache and uploaded under MAP_RAW_DATA
    * when nothing is registered yet.
    */
   public static final String ANDROID_RAW_DATA = "mapdata.sqlite3";

   /**
    * Called from the load delegate's onFinishLoad, after the map view reports it has finished
    * loading data; set it with setReadyDelegate.
    */
   public interface ReadyDelegate {

      public void onReady();
   }

   private ReadyDelegate _delegateReady;

   private ObjectMapping _mapping;

   protected final AssetsManager _assetsManager;

   private Scene _scene;

   /**
    * Time passed to the mapping's isObjectVisible for every object; set once in the constructor.
    */
   protected long _activeTime;

   /**
    * Single permit shared by DataInitTask and DataUpdateTask; it is taken in the background step
    * and released only in onPostExecute, so a second task waits until the first has set its scene.
    */
   private Semaphore semaphore = new Semaphore(1);

   public OriginalMapView(Context context) {

      super(context);

      // Parses a fixed local timestamp in the America/Chicago zone into the active time; on a
      // parse error the current time is used instead.
      try {
         String iso = "2015-03-12T00:00:00";
         String tz = "America/Chicago";
         _activeTime = ObjectMapping.getTimeFromIsoTimestamp(iso, tz);
      } catch (ParseException ex) {
         le("Error: " + ex);
         _activeTime = ObjectMapping.getCurrentTime();
      }

      // The same instant is formatted in UTC and in Chicago time only for the log line.
      Date date = ObjectMapping.getDate(_activeTime);
      DateFormat dfUtc = ObjectMapping.getDateFormatForTimeZone("UTC");
      DateFormat dfLocal = ObjectMapping.getDateFormatForTimeZone("America/Chicago");
      String sUtc = dfUtc.format(date);
      String sLocal = dfLocal.format(date);
      li("MAP ACTIVE TIME: " + _activeTime + " UTC: " + sUtc + " LOCAL: " + sLocal);


      setLoadDelegate(new LoadDelegate() {

         @Override
         public void onStartLoad() {

            OriginalMapView.li("Map view did start load data.");
         }

         @Override
         public void onFinishLoad() {

            OriginalMapView.li("Map view did finish load data.");
            if(_delegateReady != null) {
               _delegateReady.onReady();
            }
         }
      });


      // The assets manager must exist before loadScene, since the tasks it starts upload through
      // it.
      _assetsManager = new AssetsManager(context);
      loadScene();

      setBackgroundColor(0xfff4f3f0);

      // _visibilityDelegate is a field initializer, so it is already built, with its distance
      // tables filled, when this runs.
      setVisibilityDelegate(_visibilityDelegate);
   }

   private static void ld(String s) {

      Log.d(TAG, s);
   }

   private static void li(String s) {

      Log.i(TAG, s);
   }

   private static void lw(String s) {

      Log.w(TAG, s);
   }

   private static void le(String s) {

      Log.e(TAG, s);
   }

   private void loadScene() {
      final int version = DeepMapSettings.getInstance().getVersion();
      // -1 marks that no version has ever been stored.
      final int savedVersion = Prefs.getInstance().get(PREF_DEEP_MAP_VERSION, -1);

      // if we have a saved version and a newer, enabled version is available, clear the cache
      if (savedVersion != -1
            && (version > savedVersion)
            && DeepMapSettings.getInstance().isEnabled()) {
         // Deletes only entries in the external cache, or in the internal cache when external is
         // unavailable, whose names contain cache_, mapcore_ or routing.
         File mapFolder = Controller.getInstance().getExternalCacheDir();
         if (mapFolder == null) {
            mapFolder =  Controller.getInstance().getCacheDir();
         }
         if (mapFolder.exists()) {
            final File[] files = mapFolder.listFiles();
            for (File file : files) {
               final String name = file.getName();
               if (name.contains("cache_")
                     || name.contains("mapcore_")
                     || name.contains("routing")) {
                  FileUtil.delete(file);
               }
            }
         }
         // The version is stored only here or on first run; a newer version with the map disabled
         // leaves the saved version unchanged, so the check repeats next time.
         Prefs.getInstance().put(PREF_DEEP_MAP_VERSION, version);

         new DataUpdateTask().execute();
      }
      else {
         // On first run the current version is recorded so a later increase takes the update path.
         if (savedVersion == -1) {
            Prefs.getInstance().put(PREF_DEEP_MAP_VERSION, version);
         }
         new DataInitTask().execute();
      }
   }

   public void setReadyDelegate(ReadyDelegate delegate) {

      _delegateReady = delegate;
   }

   public ReadyDelegate getReadyDelegate() {

      return _delegateReady;
   }

   public AssetsManager getAssetsManager() {

      return _assetsManager;
   }

   public ObjectMapping getObjectMapping() {

      return _mapping;
   }

   private boolean _disposed = false;

   @Override
   public void dispose() {

      li("Disposing...");

      super.dispose();

      // _disposed is set after resources are released, so a task finishing later skips building a
      // scene on this view.
      if(_mapping != null) {
         _mapping.dispose();
         _mapping = null;
      }

      if(_scene != null) {
         _scene.dispose();
         _scene = null;
      }

      _disposed = true;

      li("Disposed.");
   }

   private void createMapping() {

      // The previous mapping is disposed before being replaced; if MAP_RAW_DATA has no registered
      // path the mapping becomes null and the visibility pass skips its time check.
      if(_mapping != null) {
         _mapping.dispose();
      }
      String rawDataPath = _assetsManager.getResourcePath(MAP_RAW_DATA);
      _mapping = rawDataPath != null ? new ObjectMapping(rawDataPath) : null;
   }

   private Scene createScene() {

      return new Scene(_assetsManager,
                              new Scene.RawData("en", MAP_RAW_DATA, "map_extrude.plist"),
                              new Scene.Materials(new String[] { "map_materials.plist",
                              "map_materials_selected.plist" }, "map_icons.plist"),
                              new Scene.Font("map_font.plist", "map_font.pvr"),
                              new Scene.Textures("map_textures.plist", "map_textures.pvr"));
   }

   /**
    * Copies and uploads only when nothing is registered under asset_path yet. The temporary copy
    * is deleted after uploading; a failed copy uploads nothing.
    */
   protected void uploadRawData(String android_path, String asset_path) {

      if(_assetsManager.getResourcePath(asset_path) == null) {
         File file = copyAsset(android_path);
         if(file == null) {
            return;
         }
         _assetsManager.uploadResource(asset_path, file.getAbsolutePath());
         file.delete();
      }
   }

   // Copies an asset into the cache directory
   private File copyAsset(String android_path) {

      // Writes under the asset's own name into the external cache dir, falling back to internal;
      // any IOException returns null, which uploadRawData treats as nothing to upload.
      try {
         AssetManager assetManager = getContext().getAssets();

         InputStream in = assetManager.open(android_path);

         File mapFolder = getContext().getExternalCacheDir();
         if (mapFolder == null) {
            mapFolder = getContext().getCacheDir();
         }

         File outputFile = new File(mapFolder, android_path);
         OutputStream out = new FileOutputStream(outputFile);

         // Copies in 64 KiB chunks until read returns -1 at end of stream.
         byte[] buffer = new byte[64 * 1024];
         int read;

         while((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
         }

         out.flush();
         out.close();
         in.close();

         return outputFile;
      } catch(IOException ex) {
         le("Failed to copy asset: (" + android_path + ") " + ex);
         return null;
      }
   }

   /**
    * Update the map data asynchronously.
    */
   protected class DataUpdateTask extends AsyncTask<Void, Void, Void> {

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
      }

      @Override
      protected Void doInBackground(Void... voids) {
         // Polls the semaphore once a second instead of blocking; an interrupt is only printed and
         // polling continues.
         while (!semaphore.tryAcquire(1)) {
            try {
               Thread.sleep(1000);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
         li("Uploading raw data...");
         // Unlike DataInitTask, uploads unconditionally and points MAP_RAW_DATA at the app
         // database file directly, with no temporary copy.
         _assetsManager.uploadResource(MAP_RAW_DATA, Database.getDatabasePathFile().getAbsolutePath());
         return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
         super.onPostExecute(aVoid);

         // Runs on the UI thread; the finally releases the permit even when the view was disposed
         // or creation throws.
         try {
            // safety
            if (_disposed) {
               return;
            }

            li("Creating mapping 2...");
            createMapping();
            li("Mapping 2 created.");

            li("Creating scene 2...");
            // _scene is kept so dispose can release it.
            _scene = createScene();

            setScene(_scene);

            li("Scene 2 created.");
         }
         finally {
            semaphore.release(1);
         }
      }
   }

   /**
    * Initialize the data.
    */
   protected class DataInitTask extends AsyncTask<Void, Void, Void> {

      @Override
      protected void onPreExecute() {
         super.onPreExecute();
      }

      @Override
      protected Void doInBackground(Void... voids) {
         while (!semaphore.tryAcquire(1)) {
            try {
               Thread.sleep(1000);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }
         }
         li("Uploading raw data...");
         // Copies and registers the bundled asset only if MAP_RAW_DATA is not registered yet.
         uploadRawData(ANDROID_RAW_DATA, MAP_RAW_DATA);
         return null;
      }

      @Override
      protected void onPostExecute(Void aVoid) {
         super.onPostExecute(aVoid);

         try {

            // safety
            if (_disposed) {
               return;
            }

            li("Creating mapping 2...");
            createMapping();
            li("Mapping 2 created.");

            li("Creating scene 2...");
            _scene = createScene();

            setScene(_scene);

            li("Scene 2 created.");
         }
         finally {
            semaphore.release(1);
         }
      }
   }

   private final VisibilityDelegate _visibilityDelegate = new VisibilityDelegate();

   private final class VisibilityDelegate implements Visibility.Delegate {

      /**
       * Per-type limits indexed by object type with 256 entries, so type values are expected in
       * 0..255.
       */
      private float[] _types;
      private float[] _labels;

      /**
       * Camera height above the current floor, recomputed at the start of each query.
       */
      private float _distanceToFloor;

      public VisibilityDelegate() {

         _distanceToFloor = 0;
         _types = new float[256];
         _labels = new float[256];
         configureVisibility();
      }

      private void configureVisibility() {

         // Defaults: positive infinity makes a type visible at any height, negative infinity keeps
         // its label bit from ever being cleared.
         for(int i = 0; i < 256; i++) {
            _types[i] = Float.POSITIVE_INFINITY;
            _labels[i] = Float.NEGATIVE_INFINITY;
         }

         // Types 6, 7 and 21 show only when the camera is at most 150 above the floor; types 0 and
         // 2 get a label limit of 150.
         _types[6] = 150.0f;
         _types[7] = 150.0f;
         _types[21] = 150.0f;

         _labels[0] = _labels[2] = _types[6];
      }

      @Override
      public void beforeStart(Visibility.ObjectsQuery query) {

         // Each level counts as 10 units: eye z 55 at level 2 gives 55 - 20 = 35.
         _distanceToFloor = getCamera().getEye().getZ() - 10.0f * query.world.level;
      }

      @Override
      public void process(Visibility.ObjectsQuery query) {

         final DeepMapSettings dms = DeepMapSettings.getInstance();
         final SparseArray<Integer> labelVisibilityMap = dms.getLabelVisibilityMap();

         ObjectMapping mapping = getObjectMapping();
         long activeTime = _activeTime;

         // destructure query result

         int worldLevel = query.world.level;

         Visibility.Objects objects = query.objects;
         int count = objects.count;
         long[] id = objects.id;
         int[] level = objects.level;
         short[] type = objects.type;
         short[] subtype = objects.subtype;
         int[] visibility = objects.visibility;
         float[] distance = objects.distanceSqr;

         // process objects

         for(int i = 0; i < count; i++) {

            // Objects above the current floor get 0 and skip the settings overrides below.
            if(worldLevel < level[i]) {
               visibility[i] = 0;
               continue;
            }

            // Objects the mapping reports as not visible at the active time get 16.
            if(mapping != null && !mapping.isObjectVisible(id[i], type[i], subtype[i], activeTime)) {
               visibility[i] = 16;
            }
            else {

               float distanceTypeVisible = _types[type[i]];

               // Example: at distanceToFloor 170, type 6 (limit 150) gets 0 while type 0 (limit
               // infinity) gets 31; at 100, type 0 also passes its label limit of 150, so 31 & ~4
               // = 27.
               if(distanceTypeVisible >= _distanceToFloor) {
                  visibility[i] = 31;

                  float distanceLabelVisible = _labels[type[i]];

                  if(distanceLabelVisible >= _distanceToFloor) {
                     visibility[i] &= ~4;
                  }
               }
               else {
                  visibility[i] = 0;
               }
            }

            // per-type label distance from the settings
            final Integer labelVisibilityDistance = labelVisibilityMap.get(type[i]);
            // The settings value is compared with distanceSqr as is; when it is below, 17 replaces
            // any result above, including 0 or 16.
            if (labelVisibilityDistance != null && distance[i] < labelVisibilityDistance) {
               visibility[i] = 17;
            }

            // per-type/subtype maximum visible distance from the settings
            int settingsVisibility = dms.getDistance(type[i], subtype[i]);
            // -1 means no limit; otherwise the root of distanceSqr is compared, e.g. distanceSqr
            // 2500 gives 50, over a limit of 40, so 16. This check runs last, so it overrides the
            // 17 above.
            if (settingsVisibility != -1 && Math.sqrt(distance[i]) > settingsVisibility) {
               visibility[i] = 16;
            }
         }
      }

      @Override
      public void afterFinish(Visibility.ObjectsQuery query) {
      }
   }
}
