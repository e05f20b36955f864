/*
 * Reads and writes the app's recording, camera, GPS, power and upload settings through static
 * helpers that mostly use the SharedPreferences returned by GlobalApplication.getPreferences(),
 * with each named setting's key taken from a string resource. Boolean and plain string settings
 * come back directly with a per-setting default. List-style settings are stored as the selected
 * index in string form, passed to UaTools.getValue together with a default index, and then turned
 * into concrete numbers, sizes or labels by the switch-based index mapping methods. Index readers
 * and value readers for one setting share the same key and default, so the index a settings screen
 * shows and the value the recorder uses stay in step. The video-size helpers keep a
 * comma-separated list of supported sizes plus the chosen size, and map between them by list
 * position.
 */
package com.rentatix.blackbox.recode;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.common.YWMLog;

import java.util.ArrayList;
import java.util.List;

public class RecordPreferences {
	/**
	 * Used only by getVideoSizeList, to log each resolution it parses.
	 */
	private static final YWMLog logger = new YWMLog(RecordPreferences.class);

	/**
	 * The cast means mContext must be the GlobalApplication object itself; an Activity or Service
	 * passed here throws ClassCastException, and callers that hold one go through
	 * getApplicationContext() as getVideoSizeValues does. Returns defaultValue when the key is
	 * absent.
	 */
	public static String getString(Context mContext, String key, String defaultValue) {
		return ((GlobalApplication) mContext).getPreferences().getString(key, defaultValue);
	}

	/**
	 * commit() writes synchronously and returns true only if the new value reached storage; the
	 * selected-size and supported-size helpers further down route through this method and
	 * getString.
	 */
	public static boolean setString(Context mContext, String key, String value) {
		return ((GlobalApplication) mContext).getPreferences().edit().putString(key, value).commit();
	}

	/**
	 * Stored as a real int, so it must be read back with getInt; SharedPreferences throws
	 * ClassCastException if the same key is later read with getString.
	 */
	public static boolean setInt(Context mContext, String key, int value) {
		return ((GlobalApplication) mContext).getPreferences().edit().putInt(key, value).commit();
	}

	public static int getInt(Context mContext, String key, int defaultValue) {
		return ((GlobalApplication) mContext).getPreferences().getInt(key, defaultValue);
	}

	public static boolean isNewFeatureView(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_is_new_feature_view), false);
	}

	public static boolean setNewFeatureView(Context mContext, boolean value) {
		return ((GlobalApplication) mContext).getPreferences().edit().putBoolean(mContext.getString(R.string.preference_is_new_feature_view), value).commit();
	}

	public static boolean setShowFloatingView(Context mContext, boolean value) {
		return ((GlobalApplication) mContext).getPreferences().edit().putBoolean(mContext.getString(R.string.preference_show_background_preview), value).commit();
	}

	/**
	 * Defaults to true, so the floating preview is on until setShowFloatingView stores false.
	 */
	public static boolean isShowFloatingView(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_show_background_preview), true);
	}

	public static boolean setShowRecordingTimeInStatusbar(Context mContext, boolean value) {
		return ((GlobalApplication) mContext).getPreferences().edit().putBoolean(mContext.getString(R.string.preference_show_recording_time_statusbar), value).commit();
	}

	public static boolean isShowRecordingTimeInStatusbar(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_show_recording_time_statusbar), false);
	}

	public static boolean setShowExitDialog(Context mContext, boolean value) {
		return ((GlobalApplication) mContext).getPreferences().edit().putBoolean(mContext.getString(R.string.preference_exit_dialog), value).commit();
	}

	public static boolean isShowExitDialog(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_exit_dialog), false);
	}

	public static boolean isAutoCreateSubtitle(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_create_subtitle), true);
	}

	/**
	 * The caller supplies the default, so the stored value takes effect only after
	 * setSatelliteMapMode has written one.
	 */
	public static boolean isSatelliteMapMode(Context mContext, boolean isDefault) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_is_satellite_map_mode), isDefault);
	}

	public static boolean setSatelliteMapMode(Context mContext, boolean isSatellite) {
		return ((GlobalApplication) mContext).getPreferences().edit().putBoolean(mContext.getString(R.string.preference_is_satellite_map_mode), isSatellite).commit();
	}

	public static boolean isUseCardock(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.prefkey_detect_cardoct), false);
	}

	public static String getBluetoothDeviceList(Context mContext) {
		// Returns null when no list has been stored; the format of the string is set by whoever
		// calls setBluetoothDeviceList.
		return ((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.prefkey_detect_bluetooth), null);
	}

	/**
	 * Like the other void setters here, the boolean from commit() is dropped, so a failed write is
	 * not reported to the caller.
	 */
	public static void setBluetoothDeviceList(Context mContext, String value) {
		((GlobalApplication) mContext).getPreferences().edit().putString(mContext.getString(R.string.prefkey_detect_bluetooth), value).commit();
	}

	public static String getSavePath(Context mContext) {
		// Returns null when unset, unlike getSaveFileSub, which falls back to a string resource.
		return ((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.preference_save_path), null);
	}

	public static void setSavePath(Context mContext, String value) {
		((GlobalApplication) mContext).getPreferences().edit().putString(mContext.getString(R.string.preference_save_path), value).commit();
	}

	public static boolean isUseLocationAutoStart(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.prefkey_detect_location), false);
	}

	public static boolean isAutoStartBackground(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_auto_start_background), false);
	}

	public static boolean isAutoStart(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_auto_start), false);
	}
	
	public static boolean isAutoRestart(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_auto_restart), true);
	}

	public static boolean isVisibleMap(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_record_isvisible_map), true);
	}

	public static int getCameraFlashType(Context mContext) {
		// List preferences keep the chosen entry as a string index; here the index is parsed with
		// 0 as the default and returned without further mapping, as with getSpeedType and
		// getDateType.
		return UaTools.getValue(((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.preference_camera_flash), null), 0);
	}
	
	public static boolean isPowerMode(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_powermode), true);
	}

	public static boolean whenCallIsStopRecord(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_whencall_isstoprecord), true);
	}

	public static boolean isFullScreen(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_fullscreen), true);
	}

	public static boolean isAutoCall(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_iscall), false);
	}
	
	public static boolean isUseSensor(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_usesensor), true);
	}
	
	public static int getSpeedType(Context mContext) {
		return UaTools.getValue(((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.preference_speedtype), null), 0);
	}
	
	public static int getDateType(Context mContext) {
		return UaTools.getValue(((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.preference_timetype), null), 0);
	}
	
	/**
	 * Pure mapping from list index to a distance: indices 0 to 9 give index + 1, 10 gives 20, 11
	 * gives 50, 12 gives 100, and any other input, negatives included, gives 0. Example: 10
	 * returns 20.
	 */
	public static int getGpsDistance(int distance) {
		switch (distance) {
		case 0:
			distance = 1;
			break;
		case 1:
			distance = 2;
			break;
		case 2:
			distance = 3;
			break;
		case 3:
			distance = 4;
			break;
		case 4:
			distance = 5;
			break;
		case 5:
			distance = 6;
			break;
		case 6:
			distance = 7;
			break;
		case 7:
			distance = 8;
			break;
		case 8:
			distance = 9;
			break;
		case 9:
			distance = 10;
			break;
		case 10:
			distance = 20;
			break;
		case 11:
			distance = 50;
			break;
		case 12:
			distance = 100;
			break;
		default:
			distance = 0;
			break;
		}
		return distance;
	}
	
	/**
	 * Same shape as getGpsDistance but with one entry fewer: 0 to 9 give index + 1, 10 gives 30,
	 * 11 gives 60, anything else gives 0.
	 */
	public static int getGpsInterval(int interval) {
		switch (interval) {
		case 0:
			interval = 1;
			break;
		case 1:
			interval = 2;
			break;
		case 2:
			interval = 3;
			break;
		case 3:
			interval = 4;
			break;
		case 4:
			interval = 5;
			break;
		case 5:
			interval = 6;
			break;
		case 6:
			interval = 7;
			break;
		case 7:
			interval = 8;
			break;
		case 8:
			interval = 9;
			break;
		case 9:
			interval = 10;
			break;
		case 10:
			interval = 30;
			break;
		case 11:
			interval = 60;
			break;
		default:
			interval = 0;
			break;
		}
		return interval;
	}
	
	/** 충격감지 **/
	public static int getSensorControl(Context mContext) {
		// Raw index of the shock-detection setting, parsed with 2 as the default;
		// getSensorControlValue turns it into a threshold.
		int value = UaTools.getValue(((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.preference_sensorcontroll), null), 2);
		return value;
	}
	
	/**
	 * Maps indices 0 to 4 to 2000, 2500, 3000, 3500 and 4000 in steps of 500. With nothing stored
	 * the default index 2 gives 3000, which is also what any out-of-range index yields.
	 */
	public static int getSensorControlValue(Context mContext) {
		int value = getSensorControl(mContext);
		switch (value) {
		case 0:
			value = 2000;
			break;
		case 1:
			value = 2500;
			break;
		case 2:
			value = 3000;
			break;
		case 3:
			value = 3500;
			break;
		case 4:
			value = 4000;
			break;
		default:
			value = 3000;
			break;
		}
		return value;
	}

	public static boolean isVideoButtonRestart(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_video_start_button), false);
	}

	public static boolean isUseAddress(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_useaddress), true);
	}

	public static boolean isUseGps(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_usegps), true);
	}

	public static boolean isAlwasSave(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_alwayssave), true);
	}

	public static boolean isUseAudio(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_useaudio), false);
	}

	public static void setUseAudio(Context mContext, boolean value) {
		((GlobalApplication) mContext).getPreferences().edit().putBoolean(mContext.getString(R.string.preference_useaudio), value).commit();
	}

	public static boolean isUseAutoFocus(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.prefkey_use_auto_focus), false);
	}

	public static void setUseAutoFocus(Context mContext, boolean value) {
		((GlobalApplication) mContext).getPreferences().edit().putBoolean(mContext.getString(R.string.prefkey_use_auto_focus), value).commit();
	}

	public static boolean isUseZoom(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.prefkey_use_zoom), false);
	}

	public static void setUseZoom(Context mContext, boolean value) {
		((GlobalApplication) mContext).getPreferences().edit().putBoolean(mContext.getString(R.string.prefkey_use_zoom), value).commit();
	}

	public static int getZoomValue(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getInt(mContext.getString(R.string.prefkey_zoom_value), 0);
	}

	public static void setZoomValue(Context mContext, int value) {
		((GlobalApplication) mContext).getPreferences().edit().putInt(mContext.getString(R.string.prefkey_zoom_value), value).commit();
	}

	/** 영상 분활 녹화 시간 **/
	public static int getRecordInterval(Context mContext) {
		// Reads the index with default 1 and converts it through getRecordInterval(int). Example:
		// nothing stored gives index 1, which gives 5 * 60 = 300 seconds.
		return getRecordInterval(UaTools.getValue(((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.preference_recordinterval), null), 1));
	}
	
	/**
	 * Uses the same key and default as getRecordInterval(Context), so the index shown and the
	 * interval applied describe the same entry.
	 */
	public static int getRecordIntervalIndex(Context mContext) {
		return UaTools.getValue(((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.preference_recordinterval), null), 1);
	}
	
	public static String getRecordIntervalValue(Context mContext) {
		int selectedIndex = getRecordIntervalIndex(mContext);
		String[] reocrdIntervalList = mContext.getResources().getStringArray(R.array.select_recordinterval);
		// The stored index is used directly as an array position, so it must lie within the bounds
		// of the select_recordinterval array or the lookup throws ArrayIndexOutOfBoundsException.
		return reocrdIntervalList[selectedIndex];
	}

	/**
	 * Written as a string rather than an int so the string-based readers above can parse it;
	 * storing it with putInt would make their getString call throw.
	 */
	public static void setRecordInterval(Context mContext, int value) {
		((GlobalApplication) mContext).getPreferences().edit().putString(mContext.getString(R.string.preference_recordinterval), String.valueOf(value)).commit();
	}
	
	
	/** 사고시 초전 녹화 시간 **/
	public static int getRecordTimeAfterAccidentValue(Context mContext) {
		// Raw index with default 3; getRecordTimeAfterAccident and getAccidentRecordTimeStr both
		// convert this same index.
		return UaTools.getValue(((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.preference_recordtime_afteraccident), null), 3);
	}
	
	public static long getRecordTimeAfterAccident(Context mContext) {
		// Example: nothing stored gives index 3, which getAccidentRecordTime turns into 60.
		return getAccidentRecordTime(getRecordTimeAfterAccidentValue(mContext));
	}
	
	public static String getAccidentRecordTimeStr(Context mContext) {
		// Reads the same key with the same default 3 as getRecordTimeAfterAccidentValue, so the
		// label matches the duration; index 3 produces "1" followed by the time_minute resource.
		String value = getAccidentRecordTimeStr(mContext, UaTools
				.getValue(((GlobalApplication) mContext).getPreferences()
						.getString(
								mContext.getString(R.string.preference_recordtime_afteraccident),
								null), 3));
		return value;
	}

	/** 파일 삭제 설정 용량 **/
	public static int getMaxFileAmountValue(Context mContext) {
		// Raw index with default 6; getMaxFileAmount(Context) converts it.
		return UaTools.getValue(((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.preference_maxfileamount), null), 6);
	}
	
	public static long getMaxFileAmount(Context mContext) {
		// Example: nothing stored gives index 6, which getMaxFileAmount(int) maps to 5 * 1024 =
		// 5120.
		int index = getMaxFileAmountValue(mContext);
		return getMaxFileAmount(index);
	}
	
	/** 동영상 확장자 조정 **/
	public static void setVideoExtIndex(Context mContext, int value) {
		((GlobalApplication) mContext).getPreferences().edit().putString(mContext.getString(R.string.preference_videoext), String.valueOf(value)).commit();
	}
	
	public static int getVideoExtIndex(Context mContext) {
		// Raw index with default 2, stored as a string like the other list settings.
		return UaTools.getValue(((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.preference_videoext), null), 2);
	}
	
	public static int getVideoExt(Context mContext) {
		// Indices 0, 1 and 2 pass through unchanged and every other value, negatives included,
		// collapses to 3. With nothing stored the result is 2.
		int value = getVideoExtIndex(mContext);
		switch (value) {
		case 0:
			value = 0;
			break;
		case 1:
			value = 1;
			break;
		case 2:
			value = 2;
			break;
		default:
			value = 3;
			break;
		}
		return value;
	}

	/** 녹화화질 조 **/
	public static int getVideoQualityIndex(Context mContext) {
		// Raw index with default 3 into the select_quality array.
		return UaTools.getValue(((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.preference_quality), null), 3);
	}
	
	public static String getVideoQualityValue(Context mContext) {
		int selectedIndex = getVideoQualityIndex(mContext);
		String[] videoQualityList = mContext.getResources().getStringArray(R.array.select_quality);
		
		// Same bounds rule as getRecordIntervalValue: the stored index must be a valid position in
		// select_quality.
		return videoQualityList[selectedIndex];
	}

	public static void setVideoQuality(Context mContext, int value) {
		((GlobalApplication) mContext).getPreferences().edit().putString(mContext.getString(R.string.preference_quality), String.valueOf(value)).commit();
	}

	/** 백그라운드 녹화 시나리오 **/
	public static boolean isUseBackgroundRecord(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_use_backgroundrecord), true);
	}

	/** Nigth 기능 설정 **/
	public static boolean isUseNightMode(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_use_nightmode), false);
	}

	/** 긴급콜용 전화번호 설정 **/
	public static String getAccidentTelNo(Context mContext) {
		// Falls back to the emergency_number string resource when no number has been stored.
		String telno = ((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.preference_telno), mContext.getString(R.string.emergency_number));
		return telno;
	}

	/**
	 * Maps a list index to seconds: 0 to 9 give 1, 5, 10, 20, 30, 40, 50, 60, 120 and 180 minutes,
	 * each multiplied by 60. Any other index gives 600 seconds, the value of index 2, so an
	 * out-of-range index is not the same as the Context reader's default index 1.
	 */
	public static int getRecordInterval(int index) {
		int result = 0;

		switch (index) {
		case 0:
			result = 1 * 60;
			break;
		case 1:
			result = 5 * 60;
			break;
		case 2:
			result = 10 * 60;
			break;
		case 3:
			result = 20 * 60;
			break;
		case 4:
			result = 30 * 60;
			break;
		case 5:
			result = 40 * 60;
			break;
		case 6:
			result = 50 * 60;
			break;
		case 7:
			result = 60 * 60;
			break;
		case 8:
			result = 120 * 60;
			break;
		case 9:
			result = 180 * 60;
			break;

		default:
			result = 10 * 60;
			break;
		}

		return result;
	}

	/**
	 * Maps a list index to seconds, from 5 at index 0 up to 3600 at index 11. Any other index
	 * gives 60, which equals index 3, the default used by getRecordTimeAfterAccidentValue.
	 */
	public static long getAccidentRecordTime(int index) {
		long result = 0;

		switch (index) {
		case 0:
			result = 5;
			break;
		case 1:
			result = 10;
			break;
		case 2:
			result = 30;
			break;
		case 3:
			result = 60;
			break;
		case 4:
			result = 3 * 60;
			break;
		case 5:
			result = 5 * 60;
			break;
		case 6:
			result = 10 * 60;
			break;
		case 7:
			result = 20 * 60;
			break;
		case 8:
			result = 30 * 60;
			break;
		case 9:
			result = 40 * 60;
			break;
		case 10:
			result = 50 * 60;
			break;
		case 11:
			result = 60 * 60;
			break;
		default:
			result = 60;
			break;
		}

		return result;
	}
	
	/**
	 * Builds the label for the same table as getAccidentRecordTime, so the two must change
	 * together; index 3 and 11 use the singular time_minute and time_hour resources, other minute
	 * entries use time_minutes, and out-of-range input gets the index 3 label.
	 */
	public static String getAccidentRecordTimeStr(Context mContext, int index) {
		String result = null;

		switch (index) {
		case 0:
			result = "5" + mContext.getString(R.string.time_seconds);
			break;
		case 1:
			result = "10" + mContext.getString(R.string.time_seconds);
			break;
		case 2:
			result = "30" + mContext.getString(R.string.time_seconds);
			break;
		case 3:
			result = "1" + mContext.getString(R.string.time_minute);
			break;
		case 4:
			result = "3" + mContext.getString(R.string.time_minutes);
			break;
		case 5:
			result = "5" + mContext.getString(R.string.time_minutes);
			break;
		case 6:
			result = "10" + mContext.getString(R.string.time_minutes);
			break;
		case 7:
			result = "20" + mContext.getString(R.string.time_minutes);
			break;
		case 8:
			result = "30" + mContext.getString(R.string.time_minutes);
			break;
		case 9:
			result = "40" + mContext.getString(R.string.time_minutes);
			break;
		case 10:
			result = "50" + mContext.getString(R.string.time_minutes);
			break;
		case 11:
			result = "1" + mContext.getString(R.string.time_hour);
			break;
		default:
			result = "1" + mContext.getString(R.string.time_minute);
			break;
		}

		return result;
	}

	/**
	 * Indices 0 to 13 rise from 100 to 40 * 1024, while 14 to 18 hold doubling values from 4 *
	 * 1024 to 64 * 1024 after them, so the table is not sorted by size. Any other index gives 5 *
	 * 1024, the same as index 6.
	 */
	public static long getMaxFileAmount(int index) {
		long result = 0;

		switch (index) {
		case 0:
			result = 100;
			break;
		case 1:
			result = 200;
			break;
		case 2:
			result = 500;
			break;
		case 3:
			result = 1024;
			break;
		case 4:
			result = 2 * 1024;
			break;
		case 5:
			result = 3 * 1024;
			break;
		case 6:
			result = 5 * 1024;
			break;
		case 7:
			result = 10 * 1024;
			break;
		case 8:
			result = 15 * 1024;
			break;
		case 9:
			result = 20 * 1024;
			break;
		case 10:
			result = 25 * 1024;
			break;
		case 11:
			result = 30 * 1024;
			break;
		case 12:
			result = 35 * 1024;
			break;
		case 13:
			result = 40 * 1024;
			break;

		case 14:
			result = 4 * 1024;
			break;
		case 15:
			result = 8 * 1024;
			break;
		case 16:
			result = 16 * 1024;
			break;
		case 17:
			result = 32 * 1024;
			break;
		case 18:
			result = 64 * 1024;
			break;

		default:
			result = 5 * 1024;
			break;
		}

		return result;
	}

	/**
	 * Builds a width and height pair from the stored index; every branch assigns, so the result is
	 * never null.
	 */
	public static VideoSize getVideoSize(Context mContext) {
		int videoSizeIndex = getVideoSizeIndex(mContext);
		VideoSize videoSize = null;
		
		// Example: nothing stored gives default index 2, which is 640 x 480; an out-of-range index
		// also falls into the default branch and gets 640 x 480.
		switch (videoSizeIndex) {
		case 0:
			videoSize = new VideoSize(176, 144);
			break;
		case 1:
			videoSize = new VideoSize(352, 288);
			break;
		case 2:
			videoSize = new VideoSize(640, 480);
			break;
		case 3:
			videoSize = new VideoSize(720, 480);
			break;
		case 4:
			videoSize = new VideoSize(1280, 720);
			break;
		case 5:
			videoSize = new VideoSize(1920, 1080);
			break;
		default:
			videoSize = new VideoSize(640, 480);
			break;
		}
		
		return videoSize;
	}

	public static int getVideoSizeIndex(Context mContext) {
		return UaTools.getValue(((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.preference_videosize), null), 2);
	}
	
	public static String getVideoSizeValue(Context mContext) {
		int selectedIndex = getVideoSizeIndex(mContext);
		String[] videoSizeList = mContext.getResources().getStringArray(R.array.select_videosize);
		// Same bounds rule as the other array lookups: the stored index must be a valid position
		// in select_videosize.
		return videoSizeList[selectedIndex];
	}
	
	public static int getVideoEncordingBitrate(Context mContext) {
		// Raw bitrate index with default 5.
		return UaTools.getValue(((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.prefkey_video_bitrate), null), 5);
	}
	
	public static int getVideoEncordingBitrateValue(Context mContext) {
		// Values are in bits per second; nothing stored gives index 5, which maps to 8,000,000,
		// and out-of-range input gets the same 8,000,000.
		int value = getVideoEncordingBitrate(mContext);
		switch (value) {
		case 0:          // 1M
			value = 1000000;
			break;
		case 1:          // 2M
			value = 2000000;
			break;
		case 2:          // 3M
			value = 3000000;
			break;
		case 3:          // 4M
			value = 4000000;
			break;
		case 4:          // 5M
			value = 5000000;
			break;
		case 5:          // default 8M
			value = 8000000;
			break;
		case 6:          // 10M
			value = 10000000;
			break;
		case 7:          // 13M
			value = 13000000;
			break;
		case 8:          // 15M
			value = 15000000;
			break;
		case 9:          // 17M
			value = 17000000;
			break;
		case 10:         // 20M
			value = 20000000;
			break;
		default:
			value = 8000000;
			break;
		}
		return value;
	}
	
	public static int getPowerStopSeconds(Context mContext) {
		// Returns the raw index, default 4, not seconds; callers pass it to getStopTimeValue.
		// Example: default 4 becomes 30.
		int selectedIndex = UaTools.getValue(((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.prefkey_power_stop_seconds), null), 4);
		return selectedIndex;
	}
	
	/** 배터리 충전 감지  **/
	public static int getBatteryStopSeconds(Context mContext) {
		// Raw index with default 5; through getStopTimeValue the default becomes 60.
		int selectedIndex = UaTools.getValue(((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.prefkey_battery_stop_seconds), null), 5);
		return selectedIndex;
	}
	
	/**
	 * Maps index 0 to -1, 1 to 0, and 2 to 7 to 5, 10, 30, 60, 120 and 300. An index outside 0 to
	 * 7 keeps the initial -1, so -1 comes back both for index 0 and for unknown input.
	 */
	public static int getStopTimeValue(Context mContext, int selectedIndex) {
		int value = -1;
		switch (selectedIndex) {
		case 0:
			value = -1;
			break;
		case 1:
			value = 0;
			break;
		case 2:
			value = 5;
			break;
		case 3:
			value = 10;
			break;
		case 4:
			value = 30;
			break;
		case 5:
			value = 60;
			break;
		case 6:
			value = 120;
			break;
		case 7:
			value = 300;
			break;
		default:
			break;
		}
		
		return value;
	}
	
	/** 배터리 최소 레벨  **/
	public static int getBatteryMinLevel(Context mContext) {
		// Raw index with default 2; getBatteryMinLevelValue converts it.
		int selectedIndex = UaTools.getValue(((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.prefkey_set_battery_min_level), null), 2);
		return selectedIndex;
	}
	
	public static int getBatteryMinLevelValue(Context mContext) {
		// Maps indices 0 to 5 to 1, 3, 5, 10, 20 and 30. Nothing stored gives index 2, which is 5,
		// and out-of-range input also gives 5.
		int value = getBatteryMinLevel(mContext);
		switch (value) {
		case 0:
			value = 1;
			break;
		case 1:
			value = 3;
			break;
		case 2:
			value = 5;
			break;
		case 3:
			value = 10;
			break;
		case 4:
			value = 20;
			break;
		case 5:
			value = 30;
			break;
		default:
			value = 5;
			break;
		}
		return value;
	}
	
	public static int getVideoMinSize(Context mContext) {
		// Raw index with default 4; getVideoMinSizeValue converts it.
		int selectedIndex = UaTools.getValue(((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.preference_minvideosize), null), 4);
		return selectedIndex;
	}
	
	public static int getVideoMinSizeValue(Context mContext) {
		// Index 0 gives 0 and 1 to 6 give multiples of 1024. Nothing stored gives index 4, which
		// is 1024 * 1024 = 1,048,576, while out-of-range input gets 750 * 1024 = 768,000, the
		// value of index 3.
		int value = getVideoMinSize(mContext);
		switch (value) {
		case 0:
			value = 0;
			break;
		case 1:
			value = 100 * 1024;
			break;
		case 2:
			value = 500 * 1024;
			break;
		case 3:
			value = 750 * 1024;
			break;
		case 4:
			value = 1024 * 1024;
			break;
		case 5:
			value = 3 * 1024 * 1024;
			break;
		case 6:
			value = 5 * 1024 * 1024;
			break;
		default:
			value = 750 * 1024;
			break;
		}
		return value;
	}
	
	public static int getSnapshotInterval(Context mContext) {
		// Raw index with default 1; getSnapshotIntervalValue converts it.
		int selectedIndex = UaTools.getValue(((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.preference_snapshot_interval), null), 1);
		return selectedIndex;
	}
	
	public static int getSnapshotIntervalValue(Context mContext) {
		// Maps 0 to 8 to 5, 10, 20, 30, 60, 120, 180, 300 and 600. Nothing stored gives index 1,
		// which is 10, and out-of-range input also gives 10.
		int value = getSnapshotInterval(mContext);
		switch (value) {
		case 0:
			value = 5;
			break;
		case 1:
			value = 10;
			break;
		case 2:
			value = 20;
			break;
		case 3:
			value = 30;
			break;
		case 4:
			value = 60;
			break;
		case 5:
			value = 120;
			break;
		case 6:
			value = 180;
			break;
		case 7:
			value = 300;
			break;
		case 8:
			value = 600;
			break;
		default:
			value = 10;
			break;
		}
		return value;
	}
	
	
	public static int getSnapshotResolution(Context mContext) {
		// Raw index with default 3; getSnapshotResolutionValue converts it.
		int selectedIndex = UaTools.getValue(((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.preference_snapshot_resolution), null), 3);
		return selectedIndex;
	}
	
	public static VideoSize getSnapshotResolutionValue(Context mContext) {
		// Nothing stored gives index 3, which is 1280 x 720, but an out-of-range index falls to
		// the default branch and gets 1600 x 1200, the size of index 4. Every branch assigns, so
		// the result is never null.
		int selectedIndex = getSnapshotResolution(mContext);
		VideoSize value = null;
		switch (selectedIndex) {
		case 0:
			value = new VideoSize(640, 480);
			break;
		case 1:
			value = new VideoSize(960, 720);
			break;
		case 2:
			value = new VideoSize(1024, 768);
			break;
		case 3:
			value = new VideoSize(1280, 720);
			break;
		case 4:
			value = new VideoSize(1600, 1200);
			break;
		case 5:
			value = new VideoSize(2048, 1152);
			break;
		case 6:
			value = new VideoSize(2048, 1536);
			break;
		case 7:
			value = new VideoSize(2560, 1920);
			break;
		case 8:
			value = new VideoSize(3264, 1836);
			break;
		case 9:
			value = new VideoSize(2560, 2176);
			break;
		case 10:
			value = new VideoSize(2560, 2448);
			break;
		default:
			value = new VideoSize(1600, 1200);
			break;
		}
		
		return value;
	}

	/** 스크린 방향의 값고정 형식과 가로값고정을 설정  **/
	public static int getScreenOrientation(Context mContext) {
		// Reads through PreferenceManager.getDefaultSharedPreferences instead of casting to
		// GlobalApplication, so this reader accepts any Context; the stored string is parsed with
		// default 0.
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		String preference = sp.getString(mContext.getString(R.string.preference_screen_orientation_value), null);
		int value = UaTools.getValue(preference, 0);
		return value;
	}

	/**
	 * Stored as a string so getScreenOrientation's getString call can read it.
	 */
	public static void setScreenOrientation(Context mContext, int value) {
		((GlobalApplication) mContext).getPreferences().edit().putString(mContext.getString(R.string.preference_screen_orientation_value), String.valueOf(value)).commit();
	}
	
	/** 카메라의 시생방향을 설정 **/
	public static int getCameraFacing(Context mContext) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		// Read with getInt, so the key must always hold an int; setCameraFacing writes it with
		// putInt to keep the type consistent.
		return sp.getInt(mContext.getString(R.string.preference_camera_facing_back), 0);
	}
	
	public static void setCameraFacing(Context mContext, int value) {
		((GlobalApplication) mContext).getPreferences().edit().putInt(mContext.getString(R.string.preference_camera_facing_back), value).commit();
	}
	
	/** 스냅샷 썸네일 사용 여부 **/
	public static boolean isUsePhotoScan(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_snapshot_thumbnail), false);
	}
	
	/** 유튜브 public 설정 여부 제공  **/
	public static boolean isYoutubeIsPublic(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_youtube_is_public), false);
	}

	/** 유튜브 자동 올림 제공 여부 **/
	public static boolean isYoutubeAutoUpload(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_youtube_auto_upload), false);
	}
	
	/** 유튜브 3g 올림 설정 여부  **/
	public static boolean isYoutubeIsUse3G(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_youtube_network), false);
	}

	/** 카메라 시 중, 사진질의 설정 **/
	public static int getSnapshotQuality(Context mContext) {
		// Raw index with default 1; getSnapshotQualityValue converts it.
		int value = UaTools.getValue(((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.preference_snapshot_quality), null), 1);
		return value;
	}
	
	public static int getSnapshotQualityValue(Context mContext) {
		// Maps 0 to 4 to 100, 90, 75, 50 and 35. Nothing stored gives index 1, which is 90, while
		// any other index, negatives included, gives 20.
		int value = getSnapshotQuality(mContext);
		switch (value) {
		case 0:
			value = 100;
			break;
		case 1:
			value = 90;
			break;
		case 2:
			value = 75;
			break;
		case 3:
			value = 50;
			break;
		case 4:
			value = 35;
			break;
		default:
			value = 20;
			break;
		}
		return value;
	}
	
	/** 동영상과 음성파일을 저장하는 디렉토리 경로(하위 디렉토리)  **/
	public static String getSaveFileSub(Context mContext) {
		// Falls back to the default_save_path string resource when no sub-path has been stored.
		String preference = ((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.preference_save_path_sub), mContext.getString(R.string.default_save_path));
		return preference;
	}

	/** 진동설정 방식을 가져옵니다.  **/
	public static boolean isUseVibration(Context mContext) {
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.preference_vibration), false);
	}

	/**
	 * Maps 0 to 9 to index + 1 and 10 to 13 to 15, 20, 25 and 30. There is no default branch, so
	 * any other index returns the initial 0.
	 */
	public static int getAutofocusIntervalValue(int index) {
		int autofocusInterval = 0;
		switch (index) {
		case 0:
			autofocusInterval = 1;
			break;
		case 1:
			autofocusInterval = 2;
			break;
		case 2:
			autofocusInterval = 3;
			break;
		case 3:
			autofocusInterval = 4;
			break;
		case 4:
			autofocusInterval = 5;
			break;
		case 5:
			autofocusInterval = 6;
			break;
		case 6:
			autofocusInterval = 7;
			break;
		case 7:
			autofocusInterval = 8;
			break;
		case 8:
			autofocusInterval = 9;
			break;
		case 9:
			autofocusInterval = 10;
			break;
		case 10:
			autofocusInterval = 15;
			break;
		case 11:
			autofocusInterval = 20;
			break;
		case 12:
			autofocusInterval = 25;
			break;
		case 13:
			autofocusInterval = 30;
			break;
		}
		return autofocusInterval;
	}

	public static int getAutofocusIntervalIndex(Context mContext) {
		// Raw index with default 10, which getAutofocusInterval turns into 15.
		int index = UaTools.getValue(((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.preference_autofocus_interval), null), 10);
		return index;
	}
	
	public static int getAutofocusInterval(Context mContext) {
		return getAutofocusIntervalValue(getAutofocusIntervalIndex(mContext));
	}
	
	public static int getAudioQuality(Context mContext) {
		// Returns the raw index with default 0; no mapping to a concrete quality is done here.
		int index = UaTools.getValue(((GlobalApplication) mContext).getPreferences().getString(mContext.getString(R.string.prefkey_audio_quality), null), 0);
		return index;
	}
	
	/** 선택된 VideoSize 값  **/
	public static String getSelectedVideoSizeValue(Context mContext) {
		// Holds one size in the string form VideoSize is built from; null when nothing has been
		// selected.
		return getString(mContext, mContext.getString(R.string.prefkey_selectedvideo_size_value), null);
	}
	
	public static void setSelectedVideoSizeValue(Context mContext, String value) {
		setString(mContext, mContext.getString(R.string.prefkey_selectedvideo_size_value), value);
	}
	
	public static List<VideoSize> getVideoSizeList(Context mContext) {
		String[] videoSizeList = null;
		List<VideoSize> sizeList = null; 
		// The stored value is a comma-separated list of sizes written by setVideoSizeValues; when
		// nothing is stored the method returns null rather than an empty list.
		String sizeString = getString(mContext, mContext.getString(R.string.prefkey_video_size_values), null);
		if (sizeString != null) {
			// Lowercasing and trimming apply to the whole string once, so spaces around individual
			// commas stay in each piece handed to VideoSize.
			sizeString = sizeString.toLowerCase().trim();
			videoSizeList = sizeString.split(",");
			if (videoSizeList != null) {
				// String.split always yields at least one element for a non-null string, so a list
				// is built whenever any value is stored; entries keep the stored order.
				if (videoSizeList.length > 0) {
					sizeList = new ArrayList<VideoSize>();
					for (String value : videoSizeList) {
						VideoSize videoSize = new VideoSize(value);
						sizeList.add(videoSize);
						logger.i("resolution-->" + videoSize.getString());
					}
					
				}
			}
		}
		return sizeList;
	}
	
	/** 현재 카메라에서 지원되는 VideoSize String List(String array)  **/
	public static List<String> getVideoSizeArray(Context mContext) {
		// Converts each parsed size back with getString in the same order, so positions in this
		// list match positions in getVideoSizeList and the index from getSelectedVideoSizeIndex.
		List<VideoSize> videoSizes = getVideoSizeList(mContext);
		List<String> videoSizeArray = null;
		if (videoSizes != null) {
			videoSizeArray = new ArrayList<String>();
			for (VideoSize videoSize : videoSizes) {
				videoSizeArray.add(videoSize.getString());
			}
		}
		return videoSizeArray;
	}
	
	/** 등록된 VideoSize에 해당하는 Index 반환  **/
	public static int getSelectedVideoSizeIndex(Context mContext) {
		// Starts at 0, which is also the result when nothing matches or no list is stored.
		int index = 0;
		
		String selectedVideoSizeValue = getSelectedVideoSizeValue(mContext);
		// Built from the stored selection, which is null when getSelectedVideoSizeValue finds
		// nothing.
		VideoSize videoSize = new VideoSize(selectedVideoSizeValue);
		if (videoSize != null) {
			List<VideoSize> videoSizeList = getVideoSizeList(mContext);
			if (videoSizeList != null) {
				for (int i = 0; i < videoSizeList.size(); i++) {
					VideoSize size = videoSizeList.get(i);
					// The loop stops at the first entry that compare reports as equal, so with
					// duplicate sizes the earliest position wins.
					if (size.compare(videoSize)) {
						index = i;
						break;
					}
				}
			}
		}
		// Because the fallback is 0, a caller cannot tell a match on the first entry from no match
		// at all.
		return index;
	}
	
	public static String getVideoSizeValues(Context mContext) {
		// Passes the application context to getString so its cast to GlobalApplication succeeds
		// even when mContext is an Activity or Service; only the key name is resolved from
		// mContext.
		return getString(mContext.getApplicationContext(), mContext.getString(R.string.prefkey_video_size_values), null);
	}

	public static void setVideoSizeValues(Context mContext, String value) {
		// Uses the same application-context path as getVideoSizeValues, and the value is the
		// comma-separated string that getVideoSizeList later splits.
		setString(mContext.getApplicationContext(), mContext.getString(R.string.prefkey_video_size_values), value);
	}
	
	public static boolean isSupportedVideoSize(Context mContext) {
		// Unlike getVideoSizeValues, this casts mContext directly, so it must be called with the
		// GlobalApplication object; defaults to false until setSupportedVideoSize stores true.
		return ((GlobalApplication) mContext).getPreferences().getBoolean(mContext.getString(R.string.prefkey_issupported_videosize), false);
	}
	
	public static void setSupportedVideoSize(Context mContext, boolean value) {
		((GlobalApplication) mContext).getPreferences()
				.edit()
				.putBoolean(mContext.getString(R.string.prefkey_issupported_videosize), value)
				.commit();
	}
	
}
