/*
 * Stand-in for the map engine's resource store (the vendor's renderer is not served). Uploading a
 * resource copies the file into the app's cache folder under a name beginning mapcore_.
 */
package com.hdm_i.dm.android.mapcore;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class AssetsManager {

   private static final String PREFIX = "mapcore_";

   private final Context _context;

   public AssetsManager(Context context) {

      _context = context;
   }

   /** The path of the uploaded copy, or null when nothing is registered under that name. */
   public String getResourcePath(String name) {

      File file = resourceFile(name);
      return file.exists() ? file.getAbsolutePath() : null;
   }

   public void uploadResource(String name, String path) {

      try {
         Files.copy(new File(path).toPath(), resourceFile(name).toPath(), StandardCopyOption.REPLACE_EXISTING);
      } catch (IOException ex) {
         Log.e("mapcore", "Failed to upload resource " + name + ": " + ex);
      }
   }

   private File resourceFile(String name) {

      File folder = _context.getExternalCacheDir();
      if (folder == null) {
         folder = _context.getCacheDir();
      }
      return new File(folder, PREFIX + name);
   }
}
