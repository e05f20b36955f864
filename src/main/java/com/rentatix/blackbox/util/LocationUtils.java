/*
 * Checks that a location is usable and measures the distance between two points.
 */
package com.rentatix.blackbox.util;

import android.location.Location;

public class LocationUtils {

	/** 위경도가 범위 안에 있고 0,0 이 아니면 유효 */
	public static boolean isValidLocation(Location location) {
		if (location == null) {
			return false;
		}
		double lat = location.getLatitude();
		double lon = location.getLongitude();
		if (Double.isNaN(lat) || Double.isNaN(lon)) {
			return false;
		}
		// 0,0 is rejected even though it lies in range.
		if (lat == 0 && lon == 0) {
			return false;
		}
		return lat >= -90 && lat <= 90 && lon >= -180 && lon <= 180;
	}

	/** 두 지점 사이 거리 (m) */
	public static float getDistance(double lat1, double lon1, double lat2, double lon2) {
		float[] results = new float[1];
		// results[0] receives the distance in metres; a one-element array is enough because
		// bearings are not read.
		Location.distanceBetween(lat1, lon1, lat2, lon2, results);
		return results[0];
	}
}
