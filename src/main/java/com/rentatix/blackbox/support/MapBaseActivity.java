/*
 * Base map activity that finishes itself on an "ACTION_KILL_PROCESS" broadcast and can place a
 * masked progress indicator in a rootPanel. It broadcasts "ACTION_ACTIVITY_RESUME" on each resume
 * and "ACTION_ACTIVITY_STOP" on stops, keeping an isActivityStop flag in step. It offers a
 * two-button dialog that leads to the location source settings. It also offers an accident popup
 * whose buttons dial the stored emergency number or close it.
 */
package com.rentatix.blackbox.support;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.maps.MapActivity;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.CustomAlertDialog;
import com.rentatix.blackbox.common.core.ProgressIndicator;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.util.DateUtil;
import com.rentatix.blackbox.widget.popup.Pop;

public class MapBaseActivity extends MapActivity {
	/**
	 * Null until the first showEmergencyPopup call; replaced by a new Pop each time the popup is
	 * opened again after being closed.
	 */
	private Pop emergencyPopup;
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACTION_KILL_PROCESS".equals(intent.getAction())) {
				finish();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		regReceiver();
	}

	/**
	 * The class never calls this itself; until a view with a rootPanel is passed in,
	 * showProgressIndicator and dismissProgressIndicator do nothing.
	 */
	public void initialize(View view) {
		if (view.findViewById(R.id.rootPanel) != null) {
			final ViewGroup activityRoot = (ViewGroup) view
					.findViewById(R.id.rootPanel);
			progressIndicator = new ProgressIndicator(this);
			progressIndicator.setEnableMask(true);
			activityRoot.addView(progressIndicator);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void regReceiver() {
		IntentFilter intentFilter = new IntentFilter("ACTION_KILL_PROCESS");
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * MapActivity requires this; returning false reports that no route is drawn on the map.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Asks the user to open the location source settings.
	 */
	public void alertGpsNotice() {
		CustomAlertDialog cad = new CustomAlertDialog(this,
				getString(R.string.use_gps_info_title),
				getString(R.string.use_gps_info_message),
				getString(R.string.do_setting), getString(R.string.do_Ignore));

		cad.setPositiveListener_(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 설정 버튼 클릭한 경우 이벤트 처리
				Intent intent = new Intent(
						Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
				dialog.dismiss();
			}
		});

		cad.setNegativeListener_(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 무시 버튼 클릭한 경우 이벤트 처리
				dialog.dismiss();
			}
		});

		// Window 창을 만들고 보여준다
		cad.createDialog();
		cad.show();
	}

	/**
	 * Show Emergency Information Popup at the given anchor.
	 * 
	 * @param anchor
	 */
	public void showEmergencyPopup(View anchor) {
		// Already visible: keep the current popup rather than building and showing a second one.
		if (emergencyPopup != null && emergencyPopup.isShowing()) {
			return;
		}

		// Past the early return this test is always true, so a fresh content view and Pop are
		// built on every call that opens the popup.
		if (emergencyPopup == null || !emergencyPopup.isShowing()) {
			View content = LayoutInflater.from(this).inflate(
					R.layout.accident_info, null);
			TextView text_accident_title = (TextView) content
					.findViewById(R.id.text_accident_title);

			// The title is the accident label, a hyphen, then whatever DateUtil.getTimeStr()
			// returns when the popup opens.
			text_accident_title
					.setText(new StringBuilder()
							.append(getString(R.string.occured_accident))
							.append("-").append(DateUtil.getTimeStr())
							.toString());

			// The foreground message format gets the stored accident record time as its only
			// argument.
			String msg = String.format(
					getString(R.string.occured_accident_message_foreground),
					RecordPreferences.getAccidentRecordTimeStr(this
							.getApplicationContext()));

			TextView text_accident = (TextView) content
					.findViewById(R.id.text_accident);
			text_accident.setText(msg);

			content.findViewById(R.id.btn_accident_dial).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							callEmergency();
						}
					});
			content.findViewById(R.id.btn_accident_close)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Reads the field when pressed, so it dismisses the Pop assigned just
							// below, not an earlier one.
							emergencyPopup.dismiss();
						}
					});

			emergencyPopup = new Pop(anchor, content);
		}

		emergencyPopup.show();
	}

	private void callEmergency() {
		// The stored number is appended to "tel:" unchanged; ACTION_DIAL only fills in the dialer
		// and does not place the call.
		String telNo = RecordPreferences
				.getAccidentTelNo(getApplicationContext());
		Intent intent = new Intent(Intent.ACTION_DIAL,
				Uri.parse("tel:" + telNo));
		// On a task reset, the dialer and anything above it in this task are cleared.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.app_name);
			builder.setMessage(getString(R.string.not_useable_call_dial));
			builder.setPositiveButton(getString(R.string.confirm), null);
			builder.show();
		}
	}

	/**
	 * Hide Emergency Information Popup
	 */
	public void hideEmergencyPopup() {
		if (emergencyPopup != null && emergencyPopup.isShowing()) {
			emergencyPopup.dismiss();
		}
	}

	/**
	 * Set only by initialize; stays null if the passed view has no rootPanel.
	 */
	private ProgressIndicator progressIndicator;

	public void showProgressIndicator(String message) {
		if (progressIndicator != null) {
			progressIndicator.show(message);
		}
	}

	public void dismissProgressIndicator() {
		if (progressIndicator != null) {
			progressIndicator.dismiss();
		}
	}
	
	/**
	 * False while resumed and true after onStop; setActivityStop lets other code override it in
	 * between.
	 */
	private boolean isActivityStop;

	@Override
	protected void onResume() {
		super.onResume();
		isActivityStop = false;
		// Sent on every resume, including the first one after onCreate.
		Intent intent = new Intent("ACTION_ACTIVITY_RESUME");
		sendBroadcast(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		isActivityStop = true;
		// No stop broadcast while the activity is finishing, so listeners hear only about stops
		// that leave it alive.
		if (!isFinishing()) {
			Intent intent = new Intent("ACTION_ACTIVITY_STOP");
			sendBroadcast(intent);
		}
	}

	public boolean isActivityStop() {
		return isActivityStop;
	}

	public void setActivityStop(boolean isActivityStop) {
		this.isActivityStop = isActivityStop;
	}
}
