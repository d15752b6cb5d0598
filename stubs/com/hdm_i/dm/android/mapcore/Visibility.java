/*
 * Stand-in for the map engine's visibility pass (the vendor's renderer is not served): a query
 * over the objects of one frame, whose visibility the delegate sets.
 */
package com.hdm_i.dm.android.mapcore;

public class Visibility {

   public interface Delegate {

      void beforeStart(ObjectsQuery query);

      void process(ObjectsQuery query);

      void afterFinish(ObjectsQuery query);
   }

   public static class World {

      public int level;
   }

   public static class Objects {

      public final int count;
      public final long[] id;
      public final int[] level;
      public final short[] type;
      public final short[] subtype;
      public final int[] visibility;
      public final float[] distanceSqr;

      public Objects(int count) {

         this.count = count;
         id = new long[count];
         level = new int[count];
         type = new short[count];
         subtype = new short[count];
         visibility = new int[count];
         distanceSqr = new float[count];
      }
   }

   public static class ObjectsQuery {

      public final World world = new World();
      public final Objects objects;

      public ObjectsQuery(Objects objects) {

         this.objects = objects;
      }
   }
}
