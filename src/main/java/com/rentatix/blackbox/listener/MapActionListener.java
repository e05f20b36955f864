/*
 * Defines the callbacks a map fires for zoom in, zoom out and map clicks.
 */
package com.rentatix.blackbox.listener;

public interface MapActionListener {
   public void zoomIn();
   public void zoomOut();
   public void mapClicked();
}
