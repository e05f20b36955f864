/*
 * Groups an enabled flag, a GpsData value and an android.location.Location. The fields are
 * package-private, so other classes in this package can read them directly without the accessors.
 */
package com.rentatix.blackbox.vo;

import android.location.Location;

public class GpsStatus {	
	boolean isEnabled;
	GpsData gpsData;
	Location location;
	
	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

	public GpsData getGpsData() {
		return gpsData;
	}

	public void setGpsData(GpsData gpsData) {
		this.gpsData = gpsData;
	}

	public Location getLocation() {
		return location;
	}

	public void setLocation(Location location) {
		this.location = location;
	}
	
	
}
