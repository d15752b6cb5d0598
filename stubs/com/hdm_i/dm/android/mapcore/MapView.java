/*
 * Stand-in for the map engine's view (the vendor's renderer is not served). It draws nothing:
 * setting a scene reports the start of loading and, once the scene's raw data is registered, its
 * end. The host's part, done by the renderer each frame, is runVisibility and the camera's eye.
 */
package com.hdm_i.dm.android.mapcore;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class MapView extends View {

   public interface LoadDelegate {

      void onStartLoad();

      void onFinishLoad();
   }

   public static class Eye {

      private float _x, _y, _z;

      public float getZ() { return _z; }
   }

   public static class Camera {

      private final Eye _eye = new Eye();

      public Eye getEye() { return _eye; }

      public void setEye(float x, float y, float z) {

         _eye._x = x;
         _eye._y = y;
         _eye._z = z;
      }
   }

   /**
    * The host's View holds a hidden annotation of this name, which would hide the engine's
    * Visibility from subclasses; this one hands its members on.
    */
   public static class Visibility extends com.hdm_i.dm.android.mapcore.Visibility {
   }

   private final Camera _camera = new Camera();

   private LoadDelegate _loadDelegate;

   private Visibility.Delegate _visibilityDelegate;

   private Scene _scene;

   public MapView(Context context) {

      super(context);
   }

   public void setLoadDelegate(LoadDelegate delegate) {

      _loadDelegate = delegate;
   }

   public void setVisibilityDelegate(Visibility.Delegate delegate) {

      _visibilityDelegate = delegate;
   }

   public Camera getCamera() {

      return _camera;
   }

   public void setScene(Scene scene) {

      _scene = scene;
      if (_loadDelegate != null) {
         _loadDelegate.onStartLoad();
         if (scene.isRawDataRegistered()) {
            _loadDelegate.onFinishLoad();
         } else {
            Log.w("mapcore", "Scene raw data is not registered");
         }
      }
   }

   /** One frame's visibility pass over the given objects. */
   public void runVisibility(Visibility.ObjectsQuery query) {

      if (_visibilityDelegate != null && _scene != null) {
         _visibilityDelegate.beforeStart(query);
         _visibilityDelegate.process(query);
         _visibilityDelegate.afterFinish(query);
      }
   }

   public void dispose() {

      _scene = null;
      _loadDelegate = null;
   }
}
