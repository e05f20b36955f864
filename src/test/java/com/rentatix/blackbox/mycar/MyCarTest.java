package com.rentatix.blackbox.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.GeoHelper;
import com.rentatix.blackbox.common.GpsUtil;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.vo.MyCarData;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;

/** MyPositionMap saves where the car is parked; SearchMyCar shows that spot and the current place. */
@RunWith(RobolectricTestRunner.class)
public class MyCarTest {

	/**
	 * A GPS fix with only place and time (milliseconds) set; accuracy, speed and bearing stay
	 * unset.
	 */
	private static Location location(double lat, double lon, long time) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(time);
		return location;
	}

	/** the device's geocoder: each place is named by its coordinates */
	@Implements(Geocoder.class)
	public static class ShadowPlaceGeocoder {
		/**
		 * One address whose first line is "lat,lon", so the saved address shows which point was
		 * geocoded: 37.5, 127.0 gives "37.5,127.0".
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.KOREA);
			address.setAddressLine(0, latitude + "," + longitude);
			return Collections.singletonList(address);
		}
	}

	@Test
	@Config(shadows = ShadowPlaceGeocoder.class)
	public void savesTheParkedSpotAndFindsItAgain() throws Exception {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		// Location permissions, an enabled GPS provider and a last fix at 37.5, 127.0 are all
		// needed for MyPositionMap to open on that place.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(37.5, 127.0, 1000L));

		// register: the map opens at the current place; the pin's panel saves it
		MyPositionMap register = Robolectric.buildActivity(MyPositionMap.class).setup().get();
		MapView mapView = (MapView) register.findViewById(R.id.singlemap);
		// 37.5 degrees in microdegrees: 37.5 × 1,000,000 = 37500000.
		assertEquals(37500000, mapView.getMapCenter().getLatitudeE6());
		// the user moves the map away from the pin: the spot saved, with its address, is still the pin's
		mapView.getController().animateTo(new GeoPoint(37510000, 127010000));
		// The map centre is now 37.51, 127.01, but the pin stays at 37.5, 127.0; the save must
		// take the pin.
		register.findViewById(R.id.btn_add).performClick();
		PopupWindow panel = shadowOf(app).getLatestPopupWindow();
		assertTrue(panel.isShowing());
		panel.getContentView().performClick();

		// the saving runs on a thread of its own; its answer is the dialog that follows "Saving the file.."
		String saved = app.getString(R.string.mycar_reg_success);
		// Polls for up to 200 × 50 ms, about 10 s, running main-looper tasks each time, because
		// the save thread's result reaches the screen only through the main thread.
		for (int i = 0; i < 200 && (ShadowAlertDialog.getLatestAlertDialog() == null
				|| !saved.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(saved, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		DBHelper dbHelper = new DBHelper(app);
		List<MyCarData> cars = dbHelper.getMyCarList();
		assertEquals(1, cars.size());
		MyCarData car = cars.get(0);
		assertEquals(37.5, car.getLat(), 1e-6);
		assertEquals(127.0, car.getLon(), 1e-6);
		// The address is the geocoder's answer for the pin, not for the map centre.
		assertEquals("37.5,127.0", car.getAddress());

		// search: the saved spot and the current place, which comes within 10 m
		Intent intent = new Intent(app, SearchMyCar.class).putExtra(MyCarData.EXTRA_NAME, car);
		ActivityController<SearchMyCar> controller = Robolectric.buildActivity(SearchMyCar.class, intent).setup();
		SearchMyCar search = controller.get();
		assertEquals(app.getString(R.string.searching_gps), ((TextView) search.findViewById(R.id.title_text2)).getText().toString());
		assertEquals(View.VISIBLE, search.findViewById(R.id.progress_bar).getVisibility());

		// 0.00005 degrees of latitude is about 5.6 m north of the saved spot, inside 10 m, so the
		// search ends in success.
		shadowOf(locationManager).simulateLocation(location(37.50005, 127.0, 60000L));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.gps_signal_success), ((TextView) search.findViewById(R.id.title_text2)).getText().toString());
		SearchMyCarOverlay overlay = (SearchMyCarOverlay) ((MapView) search.findViewById(R.id.search_map)).getOverlays().get(0);
		// Two points: the saved spot and the current fix.
		assertEquals(2, overlay.getGpsPoints().size());
		AlertDialog found = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.search_mycar_success_message), shadowOf(found).getMessage().toString());
		found.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the found dialog stores status 1 for the car and closes the screen.
		assertEquals(1, dbHelper.getMyCarList().get(0).getStatus());
		assertTrue(search.isFinishing());
		// GPS is turned off before the screen closes: its location updates still end with it
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(Looper.getMainLooper()).idle();
		controller.destroy();
		// Destroying the activity must remove its listener even though GPS was switched off first.
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());

		// the GPS maths of the spot: a degree of longitude at 37.5° is about 88.3 km, and back; a GeoPoint as a Location
		assertEquals(88315, GpsUtil.lonToMetres(1, 37.5), 1);
		// The inverse of lonToMetres: 88315 m at 37.5° goes back to 1 degree within 1e-4.
		assertEquals(1, GpsUtil.metresToLon(88315, 37.5), 1e-4);
		Location spot = GeoHelper.geo2Loc(new GeoPoint(37500000, 127000000));
		assertEquals(37.5, spot.getLatitude(), 1e-6);
		assertEquals(127.0, spot.getLongitude(), 1e-6);
	}

	/**
	 * No last-known location is set here, so the my-position button runs before any fix; the pin's
	 * first item must still hold a point.
	 */
	@Test
	public void myPositionBeforeAnyFixKeepsThePin() {
		MyPositionMap register = Robolectric.buildActivity(MyPositionMap.class).setup().get();
		MapView mapView = (MapView) register.findViewById(R.id.singlemap);
		register.findViewById(R.id.btn_myposition).performClick();
		assertNotNull(((MapItemizedOverlay) mapView.getOverlays().get(0)).getItem(0).getPoint());
	}
}
