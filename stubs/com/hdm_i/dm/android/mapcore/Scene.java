/*
 * Stand-in for the map engine's scene (the vendor's renderer is not served). It keeps its raw data
 * and where that is registered; materials, font and textures are only for drawing, which the
 * stand-in does not do.
 */
package com.hdm_i.dm.android.mapcore;

public class Scene {

   public static class RawData {

      final String _path;

      public RawData(String language, String path, String extrudePlist) {

         _path = path;
      }
   }

   public static class Materials {

      public Materials(String[] materialPlists, String iconsPlist) {
      }
   }

   public static class Font {

      public Font(String plist, String texture) {
      }
   }

   public static class Textures {

      public Textures(String plist, String texture) {
      }
   }

   private AssetsManager _assetsManager;

   private final RawData _rawData;

   public Scene(AssetsManager assetsManager, RawData rawData, Materials materials, Font font,
                Textures textures) {

      _assetsManager = assetsManager;
      _rawData = rawData;
   }

   boolean isRawDataRegistered() {

      return _assetsManager != null && _assetsManager.getResourcePath(_rawData._path) != null;
   }

   public void dispose() {

      _assetsManager = null;
   }
}
