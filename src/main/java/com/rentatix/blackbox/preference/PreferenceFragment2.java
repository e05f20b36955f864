/*
 * Shows the recorder settings screen: it inflates the preference XML and shows each stored setting
 * as a readable summary. Most helpers read a value through RecordPreferences, map it to a label,
 * and call setSummary on the matching entry; the save path, record interval and thumbnail flag are
 * shown more directly. onCreate fills the save-path choices and the path and orientation
 * summaries, and onActivityCreated registers the change listener and fills the rest. After that,
 * onSharedPreferenceChanged refreshes only the summary for the key that changed. The listener
 * stays registered until onDestroy, and the video more-options entry is enabled and summarized
 * only under one quality index.
 */
package com.rentatix.blackbox.preference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.View;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.StorageOptions;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.recode.RecordPreferences;

public class PreferenceFragment2 extends PreferenceFragment implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	private final YWMLog logger = new YWMLog(PreferenceFragment2.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences must be inflated first, because every helper below looks up its entry
		// with findPreference and calls a method on the result; a key missing from the XML would
		// throw NullPointerException there.
		addPreferencesFromResource(R.xml.setting2);

		// Gives the save-path list its entries and values before its summary is set from the
		// stored path.
		prepareSavePath();
		setSavePath();
		setScreenOrientation();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setSelector(R.drawable.selector_list_row_setting);
		// This registration is paired with the unregister in onDestroy; from here on, any write to
		// a watched key re-renders that key's summary.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);

		// The initial summaries are filled once here; later updates arrive through
		// onSharedPreferenceChanged.
		setSnapshotResolutionValue();
		setSnapshotIntervalValue();
		setSnapshotQualityValue();
		setCreateThumbnailValue();
		setMaxFileAmountValue();
		setRecordIntervalValue();
		setRecordtimeAfterAccidentValue();
		setVideoQualityValue();
		setMinVideoSizeValue();
		// This also sets the more-options summary, because checkUserDefinedSettings ends by
		// calling setUesrDefinedValue.
		checkUserDefinedSettings();
		setAutoFocusInterval();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// The more-options summary is rebuilt each time the fragment resumes, because the size,
		// extension, bitrate and audio values it reads are not among the keys dispatched in
		// onSharedPreferenceChanged.
		setUesrDefinedValue();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// Each branch re-renders only the summary tied to the changed key; keys not listed here
		// are ignored.
		if (key.equals(getString(R.string.preference_snapshot_thumbnail))) {
			setCreateThumbnailValue();
		} else if (key.equals(getString(R.string.preference_snapshot_resolution))) {
			setSnapshotResolutionValue();
		} else if (key.equals(getString(R.string.preference_snapshot_interval))) {
			setSnapshotIntervalValue();
		} else if (key.equals(getString(R.string.preference_snapshot_quality))) {
			setSnapshotQualityValue();
		} else if (key.equals(getString(R.string.preference_save_path))) {
			// Besides updating the summary, a new save path makes the application object run
			// setSDCardPath.
			setSavePath();
			((GlobalApplication) getActivity().getApplicationContext())
					.setSDCardPath();
		} else if (key
				.equals(getString(R.string.preference_screen_orientation_value))) {
			setScreenOrientation();
			// Sends an implicit broadcast with the action string "ACTION_ORIENTATION_CHANGED" so
			// receivers elsewhere can react to the new orientation.
			getActivity().sendBroadcast(
					new Intent("ACTION_ORIENTATION_CHANGED"));
		} else if (key.equals(getString(R.string.preference_maxfileamount))) {
			setMaxFileAmountValue();
		} else if (key.equals(getString(R.string.preference_recordinterval))) {
			setRecordIntervalValue();
		} else if (key.equals(getString(R.string.preference_recordtime_afteraccident))) {
			setRecordtimeAfterAccidentValue();
		} else if (key.equals(getString(R.string.preference_quality))) {
			setVideoQualityValue();
		} else if (key.equals(getString(R.string.preference_minvideosize))) {
			setMinVideoSizeValue();
		} else if (key.equals(getString(R.string.preference_autofocus_interval))) {
			setAutoFocusInterval();
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Only the more-options entry opens a new screen; the method reports every click as
		// handled by returning true.
		if (preference.getKey().equals(
				getString(R.string.prefkey_video_more_options))) {
			Intent intent = new Intent(getActivity(), VideoSettingActivity.class);
			startActivity(intent);
		}
		return true;
	}

	private void setMinVideoSizeValue() {
		String[] sizes = getResources().getStringArray(
				R.array.select_min_video_size);
		// The stored value is an index into the string array, so it must stay within the array's
		// bounds; for example, index 2 shows the third label.
		int position = RecordPreferences.getVideoMinSize(getActivity()
				.getApplicationContext());
		getPreferenceScreen()
				.findPreference(
						getString(R.string.preference_minvideosize))
				.setSummary(sizes[position]);
	}

	private void setVideoQualityValue() {
		String[] qualities = getResources().getStringArray(
				R.array.select_quality);

		int position = RecordPreferences.getVideoQualityIndex(getActivity()
				.getApplicationContext());
		getPreferenceScreen()
				.findPreference(getString(R.string.preference_quality))
				.setSummary(qualities[position]);
		// A quality change can switch into or out of the user-defined mode, so the more-options
		// entry's enabled state and summary are recomputed too.
		checkUserDefinedSettings();
	}
	
	// Quality index 3 is the user-defined setting; only then are the extra video options editable
	private void checkUserDefinedSettings() {
		if (RecordPreferences.getVideoQualityIndex(getActivity().getApplicationContext()) == 3) {
			getPreferenceScreen().findPreference(
					getString(R.string.prefkey_video_more_options))
					.setEnabled(true);		
		} else {
			getPreferenceScreen().findPreference(
					getString(R.string.prefkey_video_more_options))
					.setEnabled(false);		
		}
		setUesrDefinedValue();
	}

	private void setRecordtimeAfterAccidentValue() {
		String[] values = getResources().getStringArray(
				R.array.select_recordtime_afteraccident);
		int position = RecordPreferences
				.getRecordTimeAfterAccidentValue(getActivity()
						.getApplicationContext());
		getPreferenceScreen()
				.findPreference(
						getString(R.string.preference_recordtime_afteraccident))
				.setSummary(values[position]);
	}

	private void setRecordIntervalValue() {
		// The record interval is stored as a string and shown as is, with no array lookup.
		String recordInterval = RecordPreferences
				.getRecordIntervalValue(getActivity().getApplicationContext());
		getPreferenceScreen()
				.findPreference(
						getString(R.string.preference_recordinterval))
				.setSummary(recordInterval);
	}

	private void setMaxFileAmountValue() {
		String[] amounts = getResources().getStringArray(
				R.array.select_maxfileamount);
		int position = RecordPreferences.getMaxFileAmountValue(getActivity()
				.getApplicationContext());
		getPreferenceScreen()
				.findPreference(
						getString(R.string.preference_maxfileamount))
				.setSummary(amounts[position]);
	}

	private void setSnapshotResolutionValue() {
		String[] resolutions = getResources().getStringArray(
				R.array.select_snapshot_resolution);
		int position = RecordPreferences.getSnapshotResolution(getActivity()
				.getApplicationContext());
		getPreferenceScreen()
				.findPreference(
						getString(R.string.preference_snapshot_resolution))
				.setSummary(resolutions[position]);
	}

	private void setSnapshotQualityValue() {
		String[] qualities = getResources().getStringArray(
				R.array.select_snapshot_quality);
		int position = RecordPreferences.getSnapshotQuality(getActivity()
				.getApplicationContext());
		getPreferenceScreen()
				.findPreference(
						getString(R.string.preference_snapshot_quality))
				.setSummary(qualities[position]);
	}

	private void setSnapshotIntervalValue() {
		String[] intervals = getResources().getStringArray(
				R.array.select_snapshot_interval);
		int position = RecordPreferences.getSnapshotInterval(getActivity()
				.getApplicationContext());
		getPreferenceScreen()
				.findPreference(
						getString(R.string.preference_snapshot_interval))
				.setSummary(intervals[position]);
	}

	private void setCreateThumbnailValue() {
		boolean isUsePhotoScan = RecordPreferences.isUsePhotoScan(getActivity()
				.getApplicationContext());
		// The boolean picks one of two fixed summary strings rather than an array label.
		if (isUsePhotoScan) {
			getPreferenceScreen()
					.findPreference(
							getString(R.string.preference_snapshot_thumbnail))
					.setSummary(
							getString(R.string.pref_summary_snapshot_thumbnail));
		} else {
			getPreferenceScreen()
					.findPreference(
							getString(R.string.preference_snapshot_thumbnail))
					.setSummary(
							getString(R.string.pref_summary_snapshot_thumbnail_not));

		}
	}

	private void setSavePath() {
		String savePath = RecordPreferences.getSavePath(getActivity()
				.getApplicationContext());
		// The summary is the stored path, then "/", then the default folder name; for example, a
		// stored path "/storage/x" is shown as "/storage/x/" followed by that name.
		getPreferenceScreen()
				.findPreference(getString(R.string.preference_save_path))
				.setSummary(
						savePath + "/"
								+ getString(R.string.default_save_path));
	}

	private void prepareSavePath() {
		StorageOptions so = new StorageOptions(getActivity()
				.getApplicationContext());
		// determineStorageOptions must run before getCount, getLabels or getPaths so that they
		// reflect the detected storage.
		so.determineStorageOptions();

		ListPreference listPreference = (ListPreference) findPreference(getString(R.string.preference_save_path));

		// With no storage detected, the list falls back to a single internal-storage entry whose
		// value is Constants.SD_PATH.
		if (so.getCount() == 0) {
			String[] entries = new String[1];
			entries[0] = getString(R.string.text_internal_storage);

			String[] entryValues = new String[1];
			entryValues[0] = Constants.SD_PATH;

			listPreference.setEntries(entries);
			listPreference.setEntryValues(entryValues);
			listPreference.setDefaultValue(entryValues[0]);
		} else {
			// Labels and paths are used as parallel entry and value arrays, so they need the same
			// length; the first path becomes the default.
			String labels[] = so.getLabels();
			String paths[] = so.getPaths();
			listPreference.setEntries(labels);
			listPreference.setEntryValues(paths);
			listPreference.setDefaultValue(paths[0]);
		}

	}

	@Override
	public boolean onKeyDown(View view, int keyCode, KeyEvent event) {
		// Returning false leaves every key event to default handling.
		return false;
	}

	private void setScreenOrientation() {
		boolean available = Common.isAvailableRotate(getActivity()
				.getApplicationContext());

		// When rotation is unavailable, the entry is disabled and its summary left unchanged;
		// otherwise the summary is the rotation label at the stored index.
		if (!available) {
			getPreferenceScreen()
					.findPreference(
							getString(R.string.preference_screen_orientation_value))
					.setEnabled(false);
		} else {
			int position = RecordPreferences.getScreenOrientation(getActivity()
					.getApplicationContext());

			String[] rotationArr = getResources().getStringArray(
					R.array.select_rotation);

			getPreferenceScreen()
					.findPreference(
							getString(R.string.preference_screen_orientation_value))
					.setSummary(rotationArr[position]);
		}

	}

	/**
	 * Writes the stored file-extension string into the quality entry's summary, replacing the
	 * label that setVideoQualityValue puts there.
	 */
	private void setSaveFileSubValue() {
		String ext = RecordPreferences.getSaveFileSub(getActivity()
				.getApplicationContext());
		getPreferenceScreen()
				.findPreference(getString(R.string.preference_quality))
				.setSummary(ext);
	}

	private void setUesrDefinedValue() {

		// Outside the user-defined quality, the summary shows the alert message instead of the
		// detailed values.
		if (RecordPreferences.getVideoQualityIndex(getActivity()
				.getApplicationContext()) != 3) {
			getPreferenceScreen().findPreference(
					getString(R.string.prefkey_video_more_options)).setSummary(
					getString(R.string.messae_user_defined_alert));
		} else {
			// The summary is built from the selected size, the extension label, the bitrate label
			// and the audio-quality label, each followed by ", ". Each stored index must be valid
			// for its array.
			StringBuffer sbf = new StringBuffer();
			String size = RecordPreferences
					.getSelectedVideoSizeValue(getActivity()
							.getApplicationContext());
			sbf.append(size);
			sbf.append(", ");

			String[] vidoeExts = getResources().getStringArray(
					R.array.select_videoext);
			int videoExtIndex = RecordPreferences.getVideoExtIndex(getActivity()
					.getApplicationContext());
			sbf.append(vidoeExts[videoExtIndex]);
			sbf.append(", ");

			String[] biterates = getResources().getStringArray(
					R.array.select_video_bitrate);
			int biterate = RecordPreferences
					.getVideoEncordingBitrate(getActivity()
							.getApplicationContext());
			sbf.append(biterates[biterate]);
			sbf.append(", ");

			String[] audioQulites = getResources().getStringArray(
					R.array.select_audio_quality);
			int audioQualityValue = RecordPreferences.getAudioQuality(getActivity()
					.getApplicationContext());
			sbf.append(audioQulites[audioQualityValue]);
			sbf.append(", ");

			getPreferenceScreen().findPreference(
					getString(R.string.prefkey_video_more_options)).setSummary(
					sbf.toString());
		}

	}

	private void setAutoFocusInterval() {
		String[] sumaried = getResources().getStringArray(
				R.array.select_autofocus_interval);
		// The stored autofocus index picks the label from the autofocus interval array; an index
		// past the end would throw.
		int vlaueIndex = RecordPreferences.getAutofocusIntervalIndex(getActivity()
				.getApplicationContext());
		getPreferenceScreen()
				.findPreference(getString(R.string.preference_autofocus_interval))
				.setSummary(sumaried[vlaueIndex]);
	}
}
