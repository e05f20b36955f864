/*
 * Drives the map screen used to walk back to a parked car. The constructor centers a MapView on
 * the car's position, wires custom zoom buttons and installs a single SearchMyCarOverlay built
 * with eighteen direction-arrow bitmaps. locationChanged later feeds that overlay the car point
 * plus the latest fix and recenters the map. changeMapMode switches between street and satellite
 * imagery and picks a zoom level to match. The hosting context must be an Activity whose layout
 * holds the zoom buttons, because the constructor casts it and looks them up.
 */
package com.rentatix.blackbox.mycar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.listener.MapActionListener;

import java.util.ArrayList;
import java.util.List;

public class SearchMap {
	private MapView mapView;
	private MapController mapController;
	private SearchMyCarOverlay trackOverlay;
	private List<Overlay> mapOverlays_;
	private List<Location> gpsList = new ArrayList<Location>();
	private Handler handler;
	private Location myCarLocation;
	private Context context;
	private Geocoder geocoder;
	private MapActionListener mapActionListener;

	/**
	 * The given location becomes both the initial map center and the fixed car point that
	 * locationChanged reuses for every later fix.
	 */
	public SearchMap(final MapActionListener mapActionListener, final Context context, final MapView mapView, final Location location) {
		this.mapActionListener = mapActionListener;
		this.context = context;
		this.mapView = mapView;
		this.myCarLocation = location;
		this.geocoder = new Geocoder(context);
		mapView.setBuiltInZoomControls(false);
		mapView.displayZoomControls(false);

		mapController = mapView.getController();

		mapView.setBuiltInZoomControls(false);
		mapView.displayZoomControls(false);

		final Button zoomout = (Button) ((Activity) context).findViewById(R.id.btn_zoom_out);
		final Button zoomin = (Button) ((Activity) context).findViewById(R.id.btn_zoom_in);
		// Zoom fires once on ACTION_DOWN while the background swaps between pressed and normal;
		// returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		zoomout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					zoomout.setBackgroundResource(R.drawable.btn_zoom_out_pressed);
					mapController.zoomOut();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					zoomout.setBackgroundResource(R.drawable.btn_zoom_out_normal);
				}

				return false;
			}
		});

		zoomin.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					zoomin.setBackgroundResource(R.drawable.btn_zoom_in_pressed);
					mapController.zoomIn();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					zoomin.setBackgroundResource(R.drawable.btn_zoom_in_normal);
				}

				return false;
			}
		});

		handler = new Handler() {
			public void handleMessage(Message msg) {
			}
		};

		mapView.setSatellite(false);
		// GeoPoint takes integer microdegrees: a latitude of 37.5123456 becomes 37512345 after
		// scaling by 1E6 and the truncating int cast.
		GeoPoint p = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		mapController.animateTo(p);
		mapController.setZoom(19);

		Bitmap[] gpsMakers = getMakersBitmaps();
		trackOverlay = new SearchMyCarOverlay(handler, context, geocoder, gpsMakers, mapActionListener, Common.drawable2bitmap(context, R.drawable.blue_pushpin_large));
		trackOverlay.setMode(false);
		trackOverlay.addGpsPoint(location);
		// Clearing the view's overlay list before adding leaves the track overlay as the only one
		// drawn, dropping any overlay left over from earlier.
		mapOverlays_ = mapView.getOverlays();
		mapOverlays_.clear();

		if (trackOverlay != null) {
			mapOverlays_.add(trackOverlay);
		}
	}

	public void locationChanged(final Location location) {
		// Each fix builds a fresh two-element list, car first and then the current position, and
		// it replaces the overlay's points rather than adding to them, so only the latest position
		// is shown against the car.
		gpsList = new ArrayList<Location>();
		gpsList.add(myCarLocation);
		gpsList.add(location);
		trackOverlay.setGpsPoints(gpsList);
		GeoPoint p = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
		mapController.animateTo(p);
	}

	public Bitmap[] getMakersBitmaps() {
		// Eighteen arrows 20 degrees apart fill the array in reverse angle order: index i holds
		// the arrow_(360 - 20*i) resource, so index 1 is arrow_340, index 17 is arrow_20 and index
		// 0 is arrow_0.
		Bitmap[] gpsMakers = new Bitmap[18];

		gpsMakers[0] = Common.drawable2bitmap(context, R.drawable.arrow_0);
		gpsMakers[17] = Common.drawable2bitmap(context, R.drawable.arrow_20);
		gpsMakers[16] = Common.drawable2bitmap(context, R.drawable.arrow_40);
		gpsMakers[15] = Common.drawable2bitmap(context, R.drawable.arrow_60);
		gpsMakers[14] = Common.drawable2bitmap(context, R.drawable.arrow_80);
		gpsMakers[13] = Common.drawable2bitmap(context, R.drawable.arrow_100);
		gpsMakers[12] = Common.drawable2bitmap(context, R.drawable.arrow_120);
		gpsMakers[11] = Common.drawable2bitmap(context, R.drawable.arrow_140);
		gpsMakers[10] = Common.drawable2bitmap(context, R.drawable.arrow_160);
		gpsMakers[9] = Common.drawable2bitmap(context, R.drawable.arrow_180);
		gpsMakers[8] = Common.drawable2bitmap(context, R.drawable.arrow_200);
		gpsMakers[7] = Common.drawable2bitmap(context, R.drawable.arrow_220);
		gpsMakers[6] = Common.drawable2bitmap(context, R.drawable.arrow_240);
		gpsMakers[5] = Common.drawable2bitmap(context, R.drawable.arrow_260);
		gpsMakers[4] = Common.drawable2bitmap(context, R.drawable.arrow_280);
		gpsMakers[3] = Common.drawable2bitmap(context, R.drawable.arrow_300);
		gpsMakers[2] = Common.drawable2bitmap(context, R.drawable.arrow_320);
		gpsMakers[1] = Common.drawable2bitmap(context, R.drawable.arrow_340);

		return gpsMakers;
	}

	public void changeMapMode() {
		boolean isSatelite;

		// Flips the current imagery; satellite uses zoom 16, while street view returns to the zoom
		// of 19 set at construction.
		if (mapView.isSatellite()) {
			isSatelite = false;
		} else {
			isSatelite = true;
		}

		mapView.setSatellite(isSatelite);

		if (isSatelite) {
			mapController.setZoom(16);
		} else {
			mapController.setZoom(19);
		}
	}
}
