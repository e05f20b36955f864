/*
 * Shows a map for picking and saving the car's position. onCreate centers a MapView on the
 * application's last GPS fix at zoom 19 and places one pushpin at the map center. redraw swaps in
 * a new single-pin overlay whenever the marker moves. regPosition captures the map to a PNG on the
 * UI thread, then a worker thread geocodes the pin and inserts a record into the database.
 * resultMessage stores the new row id in preferences and shows a dialog whose OK button closes the
 * activity.
 */
package com.rentatix.blackbox.mycar;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.CustomAlertDialog;
import com.rentatix.blackbox.common.GeoHelper;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.util.DateUtil;
import com.rentatix.blackbox.vo.GpsData;
import com.rentatix.blackbox.vo.MyCarData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * Blackbox Map
 * @file MyPositionMap.java
 */
public class MyPositionMap extends MapActivity {

	private MapController mc = null;
	private View zoomControl;
	private MapView mapView;
	private Drawable drawable;
	private boolean isdown = false;
	private LinearLayout fullscreen_loading;
	private ImageButton btn_add; // 지도 추가
	private ImageButton btn_myposition;
	private Geocoder geoCoder;
	/**
	 * Replaced on every redraw and always holds exactly one item, which regPosition reads back at
	 * index 0.
	 */
	private MapItemizedOverlay itemizedoverlay;
	private boolean isGpsNotice;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_map);

		fullscreen_loading = (LinearLayout) findViewById(R.id.list_loading);
		btn_add = (ImageButton) findViewById(R.id.btn_add);
		btn_myposition = (ImageButton) findViewById(R.id.btn_myposition);

		btn_add.setOnClickListener(clickListener);
		btn_myposition.setOnClickListener(clickListener);

		mapView = (MapView) findViewById(R.id.singlemap);

		mapView.setBuiltInZoomControls(false);
		mapView.displayZoomControls(false);

		mc = mapView.getController();

		Button zoBtn = (Button) findViewById(R.id.btn_zoom_out);

		zoBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Button zoBtn = (Button) findViewById(R.id.btn_zoom_out);

				// Zooming happens on press, not release; the up event only restores the normal
				// background.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					zoBtn.setBackgroundResource(R.drawable.btn_zoom_out_pressed);
					mc.zoomOut();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					zoBtn.setBackgroundResource(R.drawable.btn_zoom_out_normal);
				}

				// Returning false leaves the touch unconsumed, so the button's own handling still
				// runs.
				return false;
			}
		});

		Button ziBtn = (Button) findViewById(R.id.btn_zoom_in);

		ziBtn.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				Button ziBtn = (Button) findViewById(R.id.btn_zoom_in);

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ziBtn.setBackgroundResource(R.drawable.btn_zoom_in_pressed);
					mc.zoomIn();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					ziBtn.setBackgroundResource(R.drawable.btn_zoom_in_normal);
				}

				return false;
			}
		});

		geoCoder = new Geocoder(this, Locale.getDefault());

		GlobalApplication.GpsStatus gpsStatus = ((GlobalApplication) getApplicationContext()).getGpsStatus();

		GpsData gpsData = gpsStatus.getGpsData();

		GeoPoint p = null;

		if (gpsData != null) {
			// GeoPoint takes integer microdegrees, so a latitude of 37.5665 becomes 37566500,
			// truncated by the cast.
			p = new GeoPoint((int) (gpsData.getLat() * 1E6), (int) (gpsData.getLon() * 1E6));
		}

		setTitle(getString(R.string.mycar_position_regist_title));

		// Without a fix the map keeps its default center, and the pin is still placed there.
		if (p != null) {
			mc.animateTo(p);
		}

		mc.setZoom(19);
		drawable = getResources().getDrawable(R.drawable.blue_pushpin_large);

		redraw(mapView.getMapCenter());

	}

	/**
	 * Hides the old overlay's panel before dropping it, so a stale panel cannot stay on screen.
	 * Clearing the overlay list leaves this pin as the only overlay.
	 */
	public void redraw(GeoPoint geoPoint) {
		// Hide the panel of the previous overlay
		if (itemizedoverlay != null) {
			itemizedoverlay.hidePanel();
		}

		itemizedoverlay = new MapItemizedOverlay(this, drawable, mapView, this);
		OverlayItem overlayitem = new OverlayItem(geoPoint, getString(R.string.mycar_position_ok), getString(R.string.mycar_position_regist));

		itemizedoverlay.addOverlay(overlayitem);

		mapView.getOverlays().clear();
		mapView.getOverlays().add(itemizedoverlay);
		mapView.invalidate();
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// This local controller shadows the field. Keys 1 and 3 zoom, and every key still reaches
		// the superclass.
		MapController mc = mapView.getController();
		switch (keyCode) {
		case KeyEvent.KEYCODE_1:
			mc.zoomOut();
			break;
		case KeyEvent.KEYCODE_3:
			mc.zoomIn();
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void regPosition() {
		// The loading panel stays up until the result dialog's OK button hides it.
		fullscreen_loading.setVisibility(View.VISIBLE);
		final long datemills = DateUtil.getTimeInMillis();
		// The image is taken here, before the worker starts, so it shows the map as it is when the
		// user registers.
		final String filePath = captureScreen(datemills);
		Thread thread = new Thread(new Runnable() {

			public void run() {

				DBHelper dbHelper = new DBHelper(MyPositionMap.this);

				// The record title is the capture time, formatted according to the stored
				// time-type preference.
				String title = DateUtil.mills2StrDate(datemills, Common.getDateType(UaTools.getValue(((GlobalApplication) getApplicationContext()).getPreferences()
						.getString(getString(R.string.preference_timetype), null), 0)));

				// Converts microdegrees back to degrees, so 37566500 / 1E6 gives 37.5665.
				OverlayItem overlayitem = itemizedoverlay.getItem(0);
				double lat = overlayitem.getPoint().getLatitudeE6() / 1E6;
				double lon = overlayitem.getPoint().getLongitudeE6() / 1E6;

				// Geocoder lookups block, which is one reason this work runs off the UI thread.
				String address = GeoHelper.geoCoding(geoCoder, overlayitem.getPoint());

				// A failed capture reports failure without inserting a record.
				if (filePath == null) {
					resultMessage(0);
				} else {
					MyCarData myCarData = new MyCarData(DateUtil.getTimeInMillis(), title, title, address, 0, lat, lon, 0.0, filePath);

					// A positive return is the new row id and is passed on. Anything else is
					// reported as 0, meaning failure.
					long r = dbHelper.insertMycar(myCarData);

					if (r > 0) {
						resultMessage(r);
					} else {
						resultMessage(0);
					}
				}
			}
		});

		thread.start();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (v == btn_add) {

				if (itemizedoverlay != null) {
					itemizedoverlay.togglePanel();
				}

			} else if (v == btn_myposition) {

				// No null check is needed here because onCreate always calls redraw, which sets
				// itemizedoverlay.
				itemizedoverlay.hidePanel();
				GeoPoint p = getLastKnownPoint();
				// With no GPS fix the button does nothing.
				if (p == null) return;

				redraw(p);

				mc.animateTo(p);

			}
		}
	};

	private DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface arg0, int arg1) {
			// OK closes the activity whether registration succeeded or failed.
			finish();
			fullscreen_loading.setVisibility(View.GONE);
		}
	};

	private void resultMessage(final long result) {
		// resultMessage is called from the worker thread, and dialogs must be built on the UI
		// thread.
		runOnUiThread(new Runnable() {
			public void run() {
				CustomAlertDialog customAlertDialog;
				if (result > 0) {
					SharedPreferences mPreferences = getSharedPreferences("BLACKBOX_CONFIG", MODE_PRIVATE);
					// Remembers the row id of the most recently registered position, using a
					// synchronous commit.
					mPreferences.edit().putLong("PREF_CURRENT_MYCAR_POSITION", result).commit();
					customAlertDialog = new CustomAlertDialog(MyPositionMap.this, getString(R.string.mycar_reg_title), getString(R.string.mycar_reg_success), getString(R.string.ok),
							null);
				} else {
					customAlertDialog = new CustomAlertDialog(MyPositionMap.this, getString(R.string.mycar_reg_title), getString(R.string.mycar_reg_fail), getString(R.string.ok), null);
				}

				customAlertDialog.setPositiveListener_(dialogClickListener);
				customAlertDialog.createDialog();
				customAlertDialog.show();
			}
		});
	}

	/**
	 * Returns the path of a PNG snapshot of the map, or null on any failure. The drawing cache is
	 * disabled again on every exit path.
	 */
	private String captureScreen(long datemills) {
		View v1 = mapView;
		v1.setDrawingCacheEnabled(true);
		v1.buildDrawingCache();
		Bitmap bm;
		try {
			bm = v1.getDrawingCache();
		} catch (Exception e) {
			Log.e("AUTOBOY_BLACKBOX_LOG", e.getMessage());
			v1.setDrawingCacheEnabled(false);
			return null;
		}

		// The file name is the registration time in milliseconds, so datemills 123456 gives
		// 123456.png.
		String fileName = datemills + ".png";
		File saveDirect = new File(Constants.PHOTO_IMAGE_PATH);
		// Creates the directory tree on first use.
		if (!saveDirect.exists()) {
			saveDirect.mkdirs();
		}

		String filePath;
		FileOutputStream fos = null;
		try {
			filePath = Constants.PHOTO_IMAGE_PATH + "/" + fileName;
			File file = new File(filePath);
			file.createNewFile();
			fos = new FileOutputStream(file);
			// PNG is lossless, so the quality argument of 100 has no effect.
			bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			Log.e("AUTOBOY_BLACKBOX_LOG", e.getMessage());
			try {
				// Closes the stream without letting a second exception replace the original
				// failure.
				if (fos != null) fos.close();
			} catch (Exception ce) {
			}
			v1.setDrawingCacheEnabled(false);
			return null;
		}
		v1.setDrawingCacheEnabled(false);

		return filePath;
	}

	/**
	 * Returns null when the application holds no GPS data. Otherwise it returns the fix in
	 * microdegrees.
	 */
	private GeoPoint getLastKnownPoint() {
		GeoPoint gp = null;

		int lat = 0;
		int lon = 0;

		GlobalApplication.GpsStatus gpsStatus = ((GlobalApplication) getApplicationContext()).getGpsStatus();

		if (gpsStatus.getGpsData() != null) {
			lat = (int) (gpsStatus.getGpsData().getLat() * 1E6);
			lon = (int) (gpsStatus.getGpsData().getLon() * 1E6);
			gp = new GeoPoint(lat, lon);
		}

		return gp;
	}
}
