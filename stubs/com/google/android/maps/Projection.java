/*
 * Stand-in for the Google Maps API v1 (com.google.android.maps, not served; a renderer):
 * converts between points on the earth and pixels of a MapView, with the Web Mercator projection
 * (256-pixel tiles, the world 256 * 2^zoom pixels wide) around the view's centre.
 */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {

	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private static double worldSize(int zoom) {
		return 256.0 * (1L << zoom);
	}

	private static double worldX(int lonE6, double size) {
		return (lonE6 / 1E6 + 180.0) / 360.0 * size;
	}

	private static double worldY(int latE6, double size) {
		double lat = Math.max(-85.05112878, Math.min(85.05112878, latE6 / 1E6));
		double sin = Math.sin(Math.toRadians(lat));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		GeoPoint center = mapView.getMapCenter();
		double size = worldSize(mapView.getZoomLevel());
		double dx = worldX(in.getLongitudeE6(), size) - worldX(center.getLongitudeE6(), size);
		double dy = worldY(in.getLatitudeE6(), size) - worldY(center.getLatitudeE6(), size);
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + dx);
		out.y = (int) Math.round(mapView.getHeight() / 2.0 + dy);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint center = mapView.getMapCenter();
		double size = worldSize(mapView.getZoomLevel());
		double wx = worldX(center.getLongitudeE6(), size) + x - mapView.getWidth() / 2.0;
		double wy = worldY(center.getLatitudeE6(), size) + y - mapView.getHeight() / 2.0;
		wx = ((wx % size) + size) % size;
		wy = Math.max(0, Math.min(size, wy));
		double lon = wx / size * 360.0 - 180.0;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / size))));
		return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lon * 1E6));
	}
}
