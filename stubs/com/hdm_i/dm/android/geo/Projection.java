/*
 * Stand-in for the map engine's projection (the vendor's renderer is not served): it only keeps
 * the PROJ definition it is given.
 */
package com.hdm_i.dm.android.geo;

public class Projection {

   final String _definition;

   public Projection(String definition) {

      _definition = definition;
   }
}
