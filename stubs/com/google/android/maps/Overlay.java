/*
 * Stand-in for the Google Maps API v1 (com.google.android.maps, not served; a renderer):
 * a layer drawn over a MapView, which also gets the map's touches, trackball moves and taps.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

public abstract class Overlay {

	public Overlay() {
	}

	/** MapView calls it twice per frame: first with shadow true, then false. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** A tap (touch down and up without a drag) at the given point; true if handled. */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}

	public boolean onTrackballEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
