/*
 * Activity that guides the user back to a parked car. It reads a MyCarData record from the
 * launching intent, centers a SearchMap on the car's coordinates and registers itself with the
 * application as the GPS listener. Each fix in updateLocation moves the map, and once the user is
 * within about 10 m of the car it offers a dialog whose confirm action marks the car record found
 * in the database and closes the screen. Two flags keep the automatic prompt from stacking or
 * coming back after the user declines, while the success button can open it at any time.
 */
package com.rentatix.blackbox.mycar;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.CustomAlertDialog;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.listener.GpsLocationListener;
import com.rentatix.blackbox.listener.MapActionListener;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.vo.GpsData;
import com.rentatix.blackbox.vo.MyCarData;

/**
 * Blackbox SearchMyCar map
 * @file SearchMyCar.java
 */
public class SearchMyCar extends MapActivity implements GpsLocationListener, MapActionListener {

	private SearchMap searchMap;
	private TextView title_text1;
	private TextView title_text2;
	private DBHelper dbHelper;
	private boolean isdown = false;
	private MapView mapView;
	private ImageButton btn_success;
	private ImageButton btn_close;
	private LinearLayout fullscreen_loading;
	private boolean isGpsOk;
	private ProgressBar progress_bar;
	private Location startLocation;
	private ImageButton gps_status;
	private MyCarData myCarData = null;
	private CustomAlertDialog customAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if(RecordPreferences.isFullScreen(getApplicationContext())) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} 

		setContentView(R.layout.search_map);

		// The intent must carry a MyCarData under MyCarData.EXTRA_NAME; its address fills the
		// title here and its coordinates seed the search in startLocationService.
		myCarData = (MyCarData) getIntent().getParcelableExtra(MyCarData.EXTRA_NAME);

		fullscreen_loading = (LinearLayout) findViewById(R.id.list_loading);

		btn_success = (ImageButton) findViewById(R.id.btn_success);
		btn_close = (ImageButton) findViewById(R.id.btn_close);
		gps_status = (ImageButton) findViewById(R.id.gps_status);

		title_text1 = (TextView) findViewById(R.id.title_text1);
		title_text2 = (TextView) findViewById(R.id.title_text2);

		Log.d("AUTOBOY_BLACKBOX_LOG", "" + myCarData);

		title_text1.setText(myCarData.getAddress());

		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);

		btn_success.setOnClickListener(clickListener);
		btn_close.setOnClickListener(clickListener);

		mapView = (MapView) findViewById(R.id.search_map);

		dbHelper = new DBHelper(this);

		startLocationService();
	}

	private void startLocationService() {
		// Registering this activity on the application object routes GPS fixes and status into
		// updateLocation and notifyStatus. The car's own coordinates become startLocation, which
		// both the map and the distance check use as the target.
		GlobalApplication.GpsStatus gpsStatus = ((GlobalApplication) getApplicationContext()).getGpsStatus();
		((GlobalApplication) getApplicationContext()).setGpsLocationListener(this);

		startLocation = new Location("gps");
		startLocation.setLatitude(myCarData.getLat());
		startLocation.setLongitude(myCarData.getLon());

		searchMap = new SearchMap(this, this, mapView, startLocation);

		// With GPS enabled, the progress bar spins until the first fix arrives; otherwise the
		// failure text and ground icon show at once.
		if (gpsStatus.isEnabled()) {
			progress_bar.setVisibility(View.VISIBLE);
			title_text2.setText(getString(R.string.searching_gps));
		} else {
			progress_bar.setVisibility(View.GONE);
			gps_status.setVisibility(View.VISIBLE);
			title_text2.setText(getString(R.string.gps_signal_fail));
			gps_status.setImageDrawable(getResources().getDrawable(R.drawable.satellite_ground_24));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStart() {
		// The keep-screen-on flag is added only in power mode, and before super.onStart.
		if (RecordPreferences.isPowerMode(getApplicationContext())) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.d("AUTOBOY_BLACKBOX_LOG", "STOP");
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		Log.d("AUTOBOY_BLACKBOX_LOG", "SearchMyCar Intent onDestroy...");
		((GlobalApplication) getApplicationContext()).setGpsLocationListener(null);
		super.onDestroy();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		public void onClick(View v) {

			// The success button opens the dialog directly, ignoring isSkiping and isShowDialog.
			if (v == btn_success) {
				showCompleteDialog();
			} else if (v == btn_close) {
				SearchMyCar.this.finish();
			}
		}
	};

	private DialogInterface.OnClickListener positiveListener_ = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Confirming sets STATUS to "1" on the TMYCAR row whose IDX matches the car; the
			// returned count r is only logged before the screen closes.
			int r = dbHelper.updateField("TMYCAR", "IDX", myCarData.getIdx(), "STATUS", "1");

			Log.d("AUTOBOY_BLACKBOX_LOG", "search mycar update success" + r);

			finish();
		}
	};

	private DialogInterface.OnClickListener nagativeListener_ = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// Declining sets isSkiping, which stops the automatic near-car prompt for the rest of
			// this screen's life.
			isShowDialog = false;
			isSkiping = true;
		}
	};

	/**
	 * isSkiping blocks automatic prompts after a decline; isShowDialog blocks a second dialog
	 * while one is already open.
	 */
	private boolean isSkiping = false;
	private boolean isShowDialog = false;

	/**
	 * Hides the progress bar and shows the satellite icon in its success or failure form,
	 * depending on result.
	 */
	public void notifyStatus(final boolean result) {
		if (!result) {
			title_text2.setText(getString(R.string.gps_signal_fail));
			gps_status.setImageDrawable(getResources().getDrawable(R.drawable.satellite_ground_24));
		} else {
			title_text2.setText(getString(R.string.gps_signal_success));
			gps_status.setImageDrawable(getResources().getDrawable(R.drawable.satellite_small32));
		}

		progress_bar.setVisibility(View.GONE);
		gps_status.setVisibility(View.VISIBLE);
	}

	public void updateLocation(final Location location, GpsData gpsData) {
		// isGpsOk makes only the first fix switch the UI from searching to success; later fixes
		// skip this block.
		if (!isGpsOk) {
			title_text2.setText(getString(R.string.gps_signal_success));
			isGpsOk = true;
			gps_status.setVisibility(View.VISIBLE);
			progress_bar.setVisibility(View.GONE);
			gps_status.setImageDrawable(getResources().getDrawable(R.drawable.satellite_small32));
		}

		searchMap.locationChanged(location);

		float[] result = new float[4];
		// result[0] receives the distance in meters from the car to this fix; after rounding, 9.4
		// m gives 9 and prompts, while 9.6 m gives 10 and does not.
		Location.distanceBetween(startLocation.getLatitude(), startLocation.getLongitude(), location.getLatitude(), location.getLongitude(), result);

		// Offer to finish the search once within 10 m of the parked car
		if (Math.round(result[0]) < 10 && !isSkiping && !isShowDialog) {
			showCompleteDialog();
		}
	}

	private void showCompleteDialog() {
		customAlertDialog = new CustomAlertDialog(this, getString(R.string.search_mycar_success_title), getString(R.string.search_mycar_success_message), getString(R.string.ok),
				getString(R.string.cancel));
		customAlertDialog.setPositiveListener_(positiveListener_);
		customAlertDialog.setNegativeListener_(nagativeListener_);
		customAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			// Dismissing with back only clears isShowDialog, so the next fix inside 10 m prompts
			// again, unlike the cancel button.
			public void onCancel(DialogInterface dialog) {
				isShowDialog = false;
			}
		});
		customAlertDialog.createDialog();
		customAlertDialog.show();
		// The flag is set after show, so updateLocation holds off further prompts until one of the
		// dialog listeners clears it.
		isShowDialog = true;
	}

	/**
	 * MapActivity requires this method; returning false reports that no route is drawn.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	public void mapClicked() {

	}

	public void zoomIn() {

	}

	public void zoomOut() {

	}

}
