/*
 * Runs a live map that follows incoming Location fixes. The constructor configures the MapView,
 * centres it on an optional start fix and installs a RecordTrackOverlay as the only overlay.
 * initialize must then be called: it looks up the zoom buttons in the Activity passed as the
 * Context and forwards their touches to the MapActionListener. Each later fix goes to
 * locationChanged, which adds it to the overlay and recentres the map unless background mode is
 * on. changeMapMode flips between satellite and street view, each with its own zoom level.
 */
package com.rentatix.blackbox.map;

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

import java.util.List;

public class SmallMap {

	private MapController mapController;
	private RecordTrackOverlay trackOverlay;
	private Context context;
	private MapView mapView;
	private Geocoder geocoder;
	private java.util.List<Overlay> mapOverlays_;
	/**
	 * Told about zoom touches by the button listeners in initialize, and also handed to the
	 * overlay.
	 */
	private MapActionListener mapActionListener;
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
		}

	};

	/**
	 * startLocation may be null; in that case the map is not centred and the overlay starts with
	 * no points.
	 */
	public SmallMap(MapActionListener mapActionListener, Context context, MapView mapView, Location startLocation) {
		this.mapActionListener = mapActionListener;
		this.context = context;
		this.mapView = mapView;
		mapController = mapView.getController();
		geocoder = new Geocoder(context);
		
		mapView.setBuiltInZoomControls(false);
		mapView.displayZoomControls(false);
		mapView.setBuiltInZoomControls(false);
		mapView.displayZoomControls(false);
		mapView.setSatellite(false);
		
		if(startLocation!=null){
			// GeoPoint takes integer microdegrees, so degrees are multiplied by 1E6 and truncated
			// toward zero; for example, latitude 37.5665 becomes 37566500.
			GeoPoint mPoint = new GeoPoint((int) (startLocation.getLatitude() * 1E6), (int) (startLocation
					.getLongitude() * 1E6));
			mapController.animateTo(mPoint);
		}
		// Zoom 19 is the same level changeMapMode restores when leaving satellite view.
		mapController.setZoom(19);
		
		Bitmap[] makerDrawables = getMakersBitmaps();

		trackOverlay = new RecordTrackOverlay(handler, context, geocoder, makerDrawables, mapActionListener);

		trackOverlay.setMode(false);
		if(startLocation!=null){
			// Seeding the overlay with the start fix makes the track's first point the one the map
			// was centred on.
			trackOverlay.addGpsPoint(startLocation);
		}
		mapOverlays_ = mapView.getOverlays();
		// Clearing removes any overlays already on the view, so the record overlay is the only one
		// drawn.
		mapOverlays_.clear();
		if (trackOverlay != null)
			mapOverlays_.add(trackOverlay);

	}

	/**
	 * context must be the Activity whose layout holds zoomoutbtn and zoominbtn. Any other Context
	 * fails the cast, and a missing view comes back null and fails at setOnTouchListener.
	 */
	public void initialize() {
		final Button zoomout = (Button) ((Activity) context).findViewById(R.id.zoomoutbtn);
		final Button zoomin = (Button) ((Activity) context).findViewById(R.id.zoominbtn);
		
		zoomout.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				// The map zooms once, on press; the release only restores the normal image.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					zoomout.setBackgroundResource(R.drawable.btn_zoom_out_pressed);
					mapController.zoomOut();

				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					zoomout.setBackgroundResource(R.drawable.btn_zoom_out_normal);
				}
				// This call sits outside the if, so the listener is told on every touch event the
				// button gets, such as down, move and up, not only on the press that zooms.
				mapActionListener.zoomOut();
				// Returning false keeps the event unconsumed, so the button's normal handling
				// still runs.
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
				// As with zoom out, this fires for each touch event rather than once per press.
				mapActionListener.zoomIn();
				return false;
			}
		});
		
		
	}

	/**
	 * Every fix is added to the track; backGroundMode only skips moving the map, so with true the
	 * track still grows while the view stays put.
	 */
	public void locationChanged(Location location, boolean backGroundMode) {
		trackOverlay.addGpsPoint(location);

		if (!backGroundMode) {
			// Same microdegree conversion as in the constructor; the map then animates to centre
			// on the newest fix.
			GeoPoint mPoint = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
			mapController.animateTo(mPoint);
		}

	}

	/**
	 * Builds the same table as MovieMap: index 0 holds arrow_0 and index i from 1 to 17 holds
	 * arrow_(360 - 20*i). The constructor calls it before creating the overlay, because the
	 * overlay takes the array.
	 */
	public Bitmap[] getMakersBitmaps() {
		Bitmap[] makerDrawables = new Bitmap[18];
		makerDrawables[0] = Common.drawable2bitmap(context, R.drawable.arrow_0);
		makerDrawables[17] = Common.drawable2bitmap(context, R.drawable.arrow_20);
		makerDrawables[16] = Common.drawable2bitmap(context, R.drawable.arrow_40);
		makerDrawables[15] = Common.drawable2bitmap(context, R.drawable.arrow_60);
		makerDrawables[14] = Common.drawable2bitmap(context, R.drawable.arrow_80);
		makerDrawables[13] = Common.drawable2bitmap(context, R.drawable.arrow_100);
		makerDrawables[12] = Common.drawable2bitmap(context, R.drawable.arrow_120);
		makerDrawables[11] = Common.drawable2bitmap(context, R.drawable.arrow_140);
		makerDrawables[10] = Common.drawable2bitmap(context, R.drawable.arrow_160);
		makerDrawables[9] = Common.drawable2bitmap(context, R.drawable.arrow_180);
		makerDrawables[8] = Common.drawable2bitmap(context, R.drawable.arrow_200);
		makerDrawables[7] = Common.drawable2bitmap(context, R.drawable.arrow_220);
		makerDrawables[6] = Common.drawable2bitmap(context, R.drawable.arrow_240);
		makerDrawables[5] = Common.drawable2bitmap(context, R.drawable.arrow_260);
		makerDrawables[4] = Common.drawable2bitmap(context, R.drawable.arrow_280);
		makerDrawables[3] = Common.drawable2bitmap(context, R.drawable.arrow_300);
		makerDrawables[2] = Common.drawable2bitmap(context, R.drawable.arrow_320);
		makerDrawables[1] = Common.drawable2bitmap(context, R.drawable.arrow_340);

		return makerDrawables;
	}

	/**
	 * Reads the current mode and sets the opposite, then sets that mode's zoom: 16 when switching
	 * to satellite and 19 when switching back. Any zoom chosen with the buttons is therefore
	 * replaced on each toggle.
	 */
	public void changeMapMode() {		
		boolean isSatellite = ! mapView.isSatellite();
		mapView.setSatellite(isSatellite);
		if( isSatellite )
			mapController.setZoom(16);
		else
			mapController.setZoom(19);

	}

}
