/*
 * Registers for GPS location updates and passes each fix to the application object, which must be
 * the GlobalApplication. startLocationService seeds the application with the last known fix, then
 * registers the shared listener using the interval and distance from RecordPreferences. The
 * listener converts each fix to GpsData and mirrors provider enable or disable into isStarted and
 * the application's GPS status. stopLocationService unregisters that same listener.
 */
package com.rentatix.blackbox.gps;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.vo.GpsData;

public class LocationHelper {

	private Context context;
	private LocationManager manager;
	private boolean isStarted;

	public boolean isGpsOn() {
		return true;
	}

	public LocationHelper(Context context) {
		this.context = context;
	}

	/**
	 * Returns true only when registration succeeds and the GPS provider is enabled; if the
	 * location service is unavailable, the previous isStarted value is returned unchanged.
	 */
	public boolean startLocationService() {
		
		Log.e("AUTOBOY_BLACKBOX_DEV", "Start Location Search Service");
		
		if (context.getSystemService(Context.LOCATION_SERVICE) != null) {
			manager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);

			// The best enabled provider is used only to seed a last known fix; the updates below
			// always come from the GPS provider.
			String provider = manager.getBestProvider(criteria, true);

			if (provider != null) {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null)
					updateWithNewLocation(location);
			}

			try {
				int gpsInterval = RecordPreferences.getGpsInterval(0);
				int gpsDistance = RecordPreferences.getGpsDistance(0);
				
				// The preference interval is in seconds and is converted to milliseconds, so 5
				// becomes 5000.
				manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, gpsInterval*1000,
						gpsDistance,listener);
				Log.d("AUTOBOY_BLACKBOX_DEV", "gpsInterval:"+gpsInterval+",gpsDistance:"+gpsDistance);
				
				if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

					Log.d("AUTOBOY_BLACKBOX_DEV", "requestLocationUpdates....1");
					
					isStarted = true;
				} else {

					Log.d("AUTOBOY_BLACKBOX_DEV", "requestLocationUpdates....0");
					isStarted = false;
				}
			} catch (Exception e) {
				// Any failure while registering, such as a SecurityException, is reported as not
				// started.
				isStarted = false;
				return isStarted;
			}
		}
		return isStarted;
	}

	public void stopLocationService() {
		
		Log.e("AUTOBOY_BLACKBOX_DEV", "Stop Location Search Service");
		
		// manager is null if start never got the service, so stopping first only clears the flag.
		if (manager != null)
			manager.removeUpdates(listener);
		isStarted = false;
	}

	public void updateWithNewLocation(Location location) {
		if(location != null){
			GpsData data = location2GpsData(location);
			((GlobalApplication) context).updateLocation(location,data);
		}
	}

	public boolean isStarted() {
		return isStarted;
	}

	/**
	 * The same instance is registered and removed, so replacing it would leave updates registered.
	 */
	public final LocationListener listener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			updateWithNewLocation(location);
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.e("AUTOBOY_BLACKBOX_DEV", "onProviderDisabled");
			
			isStarted = false;
			((GlobalApplication) context).setGpsStatus(false);
		}

		@Override
		public void onProviderEnabled(String provider) {
			
			Log.e("AUTOBOY_BLACKBOX_DEV", "onProviderEnabled");
			
			isStarted = true;
			((GlobalApplication) context).setGpsStatus(true);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	private GpsData location2GpsData(Location location) {
		if (location == null) {
			return null;
		}

		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		double altitude = location.getAltitude();
		long time = location.getTime();
		float accuracy = location.getAccuracy();
		float speed = location.getSpeed();
		float bearing = location.getBearing();

		// GpsData takes speed before accuracy, unlike the order they are read above.
		GpsData data = new GpsData(latitude, longitude, altitude, time, speed,
				accuracy, bearing);
		return data;
	}
}
