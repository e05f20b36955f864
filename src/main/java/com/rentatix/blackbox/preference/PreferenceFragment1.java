/*
 * Shows a preference screen built from R.xml.setting1 and keeps its entry summaries in step with
 * stored values. Once the activity is created, the fragment registers itself as a
 * shared-preference listener and fills the sensor, speed, date and phone summaries. After that,
 * each change to one of those keys refreshes its summary, and changes to three keys are also
 * broadcast as intents. On every resume the account entry's summary is rebuilt from the
 * linked-channel state, and tapping that entry opens YoutubeSettingActivity.
 */
package com.rentatix.blackbox.preference;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.View;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.video.YoutubeSettingActivity;

public class PreferenceFragment1 extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private final YWMLog logger = new YWMLog(PreferenceFragment1.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting1);

	}

	/**
	 * Shows the stored account name with a connected or no-channel label, or the generic account
	 * hint when no name is stored.
	 */
	private void setCreateChannel(boolean isCreate) {
		String selName = AutoBoyPerferernce.getAccountName(getActivity());
		if (selName != null) {
			String title = "";

			if (isCreate) {
				title = selName + " :" + getString(R.string.connected);
			} else {
				title = selName + " : " + getString(R.string.no_channel);
			}
			getPreferenceScreen()
					.findPreference(getString(R.string.preference_account))
					.setSummary(title);

		} else {
			getPreferenceScreen()
					.findPreference(getString(R.string.preference_account))
					.setSummary(getString(R.string.pref_summary_google_account));
		}

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The listener is removed only in onDestroy, so changes made while the fragment is paused
		// still reach onSharedPreferenceChanged.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		getListView().setSelector(R.drawable.selector_list_row_setting);

		// The four summaries are filled only here and in onSharedPreferenceChanged; the account
		// summary is handled separately in onResume.
		setSensorControllValue();
		setSpeedTypeValue();
		setDateTypeValue();
		setAccidentTelNoValue();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);

	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Keys are compared with string resources, and any key not matched here is ignored. A
		// sensor-control change both broadcasts and refreshes its summary. The sensor and GPS
		// toggles only broadcast, and the speed, time-type and phone keys only refresh their
		// summaries.
		if (key.equals(getString(R.string.preference_sensorcontroll))) {
			getActivity().sendBroadcast(
					new Intent("ACTION_SENSOR_VALUE_CHANGED"));
			setSensorControllValue();

		} else if (key.equals(getString(R.string.preference_usesensor))) {
			getActivity().sendBroadcast(
					new Intent("ACTION_SENSOR_SETTING_CHANGED"));
		} else if (key.equals(getString(R.string.preference_usegps))) {
			getActivity().sendBroadcast(
					new Intent("ACTION_GPS_SETTING_CHANGED"));
		} else if (key.equals(getString(R.string.preference_speedtype))) {
			setSpeedTypeValue();
		} else if (key.equals(getString(R.string.preference_timetype))) {
			setDateTypeValue();
		} else if (key.equals(getString(R.string.preference_telno))) {
			setAccidentTelNoValue();
		}

	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Every click is reported as handled because the method returns true, including clicks on
		// entries other than the account one.
		if (preference.getKey().equals(
				getString(R.string.preference_account))) {
			Intent intent = new Intent(getActivity(), YoutubeSettingActivity.class);
			startActivity(intent);
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	public boolean onKeyDown(View view, int keyCode, KeyEvent event) {
		// Reports every key as unhandled.
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read on each resume, so a channel linked in YoutubeSettingActivity shows up when the
		// user comes back.
		boolean isCreate = AutoBoyPerferernce
				.isYoutubeChannelLinked(getActivity());
		setCreateChannel(isCreate);
	}

	private void setSensorControllValue() {
		// The stored integer indexes the label array, so a stored 1 shows the array's second
		// label. A value outside the array's bounds makes the lookup throw.
		String[] sensorcontrolls = getResources().getStringArray(
				R.array.select_sensorcontroll);
		int position = RecordPreferences.getSensorControl(getActivity()
				.getApplicationContext());
		getPreferenceScreen()
				.findPreference(getString(R.string.preference_sensorcontroll))
				.setSummary(sensorcontrolls[position]);

	}

	private void setSpeedTypeValue() {
		String[] speedtypes = getResources().getStringArray(
				R.array.select_speedtype);
		// Same index lookup as for sensor control, into R.array.select_speedtype.
		int position = RecordPreferences.getSpeedType(getActivity()
				.getApplicationContext());
		getPreferenceScreen()
				.findPreference(getString(R.string.preference_speedtype))
				.setSummary(speedtypes[position]);

	}

	private void setDateTypeValue() {
		String[] timetypes = getResources().getStringArray(
				R.array.select_timetype);
		// Same index lookup, into R.array.select_timetype.
		int position = RecordPreferences.getDateType(getActivity()
				.getApplicationContext());
		getPreferenceScreen()
				.findPreference(getString(R.string.preference_timetype))
				.setSummary(timetypes[position]);
	}

	private void setAccidentTelNoValue() {
		// The stored number is shown directly as the summary, with no array lookup.
		String telNo = RecordPreferences.getAccidentTelNo(getActivity()
				.getApplicationContext());
		getPreferenceScreen()
				.findPreference(getString(R.string.preference_telno))
				.setSummary(telNo);
	}
}
