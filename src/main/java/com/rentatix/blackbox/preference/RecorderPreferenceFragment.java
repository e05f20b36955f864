package com.rentatix.blackbox.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.View;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.common.core.VideoSizeUtils;
import com.rentatix.blackbox.recode.RecordPreferences;

import java.util.List;

public class RecorderPreferenceFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

	private YWMLog logger = new YWMLog(RecorderPreferenceFragment.class);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting_recording);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		getListView().setSelector(R.drawable.selector_list_row_setting);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		initVideoSizeValue();
		setVideoExtValue();

		setVideoEncodingBitrateValue();
		setAudioQualityValue();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.equals(getString(R.string.prefkey_selectedvideo_size_value))) {
			setVideoSizeSummaryValue();
		} else if (key.equals(getString(R.string.preference_videoext))) {
			setVideoExtValue();
		} else if (key.equals(getString(R.string.prefkey_video_bitrate))) {
			setVideoEncodingBitrateValue();
		} else if (key.equals(getString(R.string.prefkey_audio_quality))) {
			setAudioQualityValue();
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		return true;
	}

	/**
	 * video size preference setting value
	 */
	private void initVideoSizeValue() {
		ListPreference resolution_select = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.prefkey_selectedvideo_size_value));

		List<String> resolutions = RecordPreferences.getVideoSizeArray(getActivity().getApplicationContext());
		if (resolutions == null) {
			// no stored sizes yet: create the default video size values
			VideoSizeUtils videoSizeUtils = new VideoSizeUtils(getActivity().getApplicationContext());
			videoSizeUtils.createDefaultVideoSizeValue();
			resolutions = RecordPreferences.getVideoSizeArray(getActivity().getApplicationContext());
		}
		if (resolutions != null) {
			String[] strResolutions = resolutions.toArray(new String[resolutions.size()]);
			resolution_select.setEntryValues(strResolutions);
			resolution_select.setEntries(strResolutions);
		}

		setVideoSizeSummaryValue();
	}

	/**
	 * video size summary value setting
	 */
	private void setVideoSizeSummaryValue() {
		ListPreference resolution_select = (ListPreference) getPreferenceScreen().findPreference(getString(R.string.prefkey_selectedvideo_size_value));
		String videoSizeValue = RecordPreferences.getSelectedVideoSizeValue(getActivity().getApplicationContext());
		resolution_select.setSummary(videoSizeValue);
	}

	/**
	 * video ext preference setting value
	 */
	private void setVideoExtValue() {
		String[] videoExtValue = getResources().getStringArray(R.array.select_videoext);
		int idx = RecordPreferences.getVideoExtIndex(getActivity().getApplicationContext());
		getPreferenceScreen().findPreference(getString(R.string.preference_videoext)).setSummary(videoExtValue[idx]);
	}

	private void setVideoEncodingBitrateValue() {
		String[] videoBitrateArr = getResources().getStringArray(R.array.select_video_bitrate);
		int idx = RecordPreferences.getVideoEncordingBitrate(getActivity().getApplicationContext());
		getPreferenceScreen().findPreference(getString(R.string.prefkey_video_bitrate)).setSummary(videoBitrateArr[idx]);
	}

	/**
	 * audio quality preference setting value
	 */
	private void setAudioQualityValue() {
		String[] audioQualityValue = getResources().getStringArray(R.array.select_audio_quality);
		int idx = RecordPreferences.getAudioQuality(getActivity().getApplicationContext());
		getPreferenceScreen().findPreference(getString(R.string.prefkey_audio_quality)).setSummary(audioQualityValue[idx]);
	}

	@Override
	public boolean onKeyDown(View view, int keyCode, KeyEvent event) {
		return false;
	}

}
