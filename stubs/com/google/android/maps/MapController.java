/*
 * Stand-in for the Google Maps API v1 (com.google.android.maps, not served; a renderer):
 * moves and zooms its MapView (no animation: animateTo moves at once).
 */
package com.google.android.maps;

public class MapController {

	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		// Moves at once, unlike the library, whose animateTo pans the map smoothly.
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.setCenter(point);
	}

	/** Returns the zoom level set, within 1..MapView.MAX_ZOOM. */
	public int setZoom(int zoomLevel) {
		return mapView.setZoom(zoomLevel);
	}

	/** True if the zoom level changed. */
	public boolean zoomIn() {
		int old = mapView.getZoomLevel();
		return setZoom(old + 1) != old;
	}

	public boolean zoomOut() {
		int old = mapView.getZoomLevel();
		return setZoom(old - 1) != old;
	}
}
