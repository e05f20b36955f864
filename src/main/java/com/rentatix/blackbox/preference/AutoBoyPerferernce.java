/*
 * Persists the app's flags, dates, counters and identifiers in one private SharedPreferences file
 * named "BLACKBOX_CONFIG", using paired static getters and setters. Every accessor first checks
 * for a null Context: getters then return a fixed fallback, and setters do nothing. Writes go
 * through commit(), which writes to disk before returning. Generic int and boolean accessors let
 * callers store values under any key, including the public keys declared here.
 */
package com.rentatix.blackbox.preference;

import android.content.Context;

import com.rentatix.blackbox.common.YWMLog;

public class AutoBoyPerferernce {
	/**
	 * Public constant; no method in this class reads it.
	 */
	public static final int leftMenuAnimCountLimit = 5;
	public static final int expireLimitDate = 7;
	
	/**
	 * Private keys are reached only through the dedicated accessors below. Each key string is what
	 * is actually stored on disk, so changing one makes values saved earlier unreachable.
	 */
	private static final String PREF_IS_PRO_VERSION = "PREF_IS_PRO_VERSION";
	private static final String PREF_SETUP_DATE = "PREF_SETUP_DATE";
	private static final String PREF_UPDATE_DATE = "PREF_UPDATE_DATE";
	private static final String PREF_IS_RATING = "PREF_IS_RATING";
	private static final String PREF_IS_TESTED_ROTATION = "PREF_IS_TESTED_ROTATION";
	private static final String PREF_IS_TESTED_VIDEO_ROTATION = "PREF_IS_TESTED_VIDEO_ROTATION";
	private static final String PREF_IS_TESTED_ZOOM = "PREF_IS_TESTED_ZOOM";
	private static final String PREF_IS_FORCE_RESET_FLOTINGVIEW = "PREF_IS_FORCE_RESET_FLOTINGVIEW";
	private static final String PREF_IS_AVAILABLE_FOCUS = "PREF_IS_AVAILABLE_FOCUS";
	private static final String PREF_IS_AVAILABLE_VIDEO_ROTATION = "PREF_IS_AVAILABLE_VIDEO_ROTATION";
	private static final String PREF_IS_USER_SELECTED_SDCARD = "PREF_IS_USER_SELECTED_SDCARD";
	private static final String PREF_BACKGROUND_SELECTED_PACKAGE_NAME = "PREF_BACKGROUND_SELECTED_PACKAGE_NAME";
	private static final String PREF_SNAPSHOT_CAMERA_ERROR_COUNT = "PREF_SNAPSHOT_CAMERA_ERROR_COUNT";
	
	private static final String PREF_LEFT_MENU_ANIM_COUNT= "PREF_LEFT_MENU_ANIM_COUNT";
	private static final String PREF_PHOTO_CAPTURE_STARTED= "PREF_PHOTO_CAPTURE_STARTED";
	
	private static final String PREF_BLUETOOTH_LIST = "PREF_BLUETOOTH_LIST";
	private static final String PREF_ACCOUNT_NAME = "PREF_ACCOUNT_NAME";
	private static final String PREF_YOUTUBE_PLAYLIST_ID = "PREF_YOUTUBE_PLAYLIST_ID";
	private static final String PREF_YOUTUBE_CHANNEL_ID = "PREF_YOUTUBE_CHANNEL_ID";
	private static final String PREF_YOUTUBE_CHANNEL_ISLINKED = "PREF_YOUTUBE_CHANNEL_ISLINKED";
	
	/**
	 * These public keys have no dedicated accessor here and can be passed to the generic
	 * putInt/getInt/putBoolean/getBoolean methods. A key must always be used with the same value
	 * type, because SharedPreferences throws ClassCastException when a stored value is read as a
	 * different type.
	 */
	public static final String PREF_IS_INITIALIZE_VIDEO_ENCODER = "PREF_IS_INITIALIZE_VIDEO_ENCODER";
	public static final String PREF_IS_INITIALIZE_VIDEO_QUALITY = "PREF_IS_INITIALIZE_VIDEO_QUALITY";
	public static final String PREF_IS_INITIALIZE_VIDEO_ENCODER_H264 = "PREF_IS_INITIALIZE_VIDEO_ENCODER_H264";
	
	public static final String PREF_CANCELD_VERSION_CODE = "PREF_CANCELD_VERSION_CODE";
	/**
	 * The stored string "PREF_FLOATING_VIEW_X" differs from the constant's name. Callers depend
	 * only on the constant, but saved data depends on the string.
	 */
	public static final String PREF_FLOATING_VIEW_POS_X = "PREF_FLOATING_VIEW_X";
	public static final String PREF_FLOATING_VIEW_POS_Y = "PREF_FLOATING_VIEW_Y";	
	public static final String PREF_FLOATING_VIEW_SCALE = "PREF_FLOATING_VIEW_SCALE";	
	public static final String PREF_ISUPDATE_SAVEPATH = "PREF_ISUPDATE_SAVEPATH";
	public static final String PREF_IS_FORCE_FLOATING_VIEW = "PREF_IS_FORCE_FLOATING_VIEW";
	
	private static final YWMLog logger = new YWMLog(AutoBoyPerferernce.class);
	
	/**
	 * Returns false both when the context is null and when the flag was never written.
	 */
	public static boolean isPhotoCaptureStarted(Context context) {
		if (context == null) {
			return false;
		}
		return context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE)
				.getBoolean(PREF_PHOTO_CAPTURE_STARTED, false);
	}
	
	/**
	 * Unlike most setters here, this one returns the commit() result: true if the value reached
	 * disk, false if the write failed or the context was null.
	 */
	public static boolean setPhotoCaptureStarted(Context context, boolean isPhotoCaptureStarte) {
		if (context == null) {
			return false;
		}
		return context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE)
				.edit().putBoolean(PREF_PHOTO_CAPTURE_STARTED, isPhotoCaptureStarte).commit();
	}
	
	/**
	 * Reads false until setProVersion(context, true) has been committed.
	 */
	public static boolean isProVersion(Context context) {
		if (context == null) {
			return false;
		}
		return context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE)
				.getBoolean(PREF_IS_PRO_VERSION, false);
	}
	public static void setProVersion(Context context, boolean isProVersion) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit()
		.putBoolean(PREF_IS_PRO_VERSION, isProVersion)
		.commit();
	}
	
	/**
	 * Returns 0 for a null context or an unset key, so callers cannot tell "never stored" from a
	 * stored 0. The class never interprets the long itself.
	 */
	public static long getSetupDate(Context context) {
		if (context == null) {
			return 0;
		}
		return context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).getLong(PREF_SETUP_DATE, 0);
	}

	public static void setSetupDate(Context context, long setupDate) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit()
		.putLong(PREF_SETUP_DATE, setupDate)
		.commit();
	}
	/**
	 * Writes the update date under its own key, separate from the setup date; the parameter name
	 * is reused from setSetupDate.
	 */
	public static void setUpdateDate(Context context, long setupDate) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit()
		.putLong(PREF_UPDATE_DATE, setupDate)
		.commit();
	}
	public static long getUpdateDate(Context context) {
		if (context == null) {
			return 0;
		}
		return context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).getLong(PREF_UPDATE_DATE, 0);
	}
	/**
	 * Stores the string exactly as given, with no parsing or validation. Passing null removes the
	 * entry, so getBluetoothList then returns null.
	 */
	public static void setBluetoothList(Context context, String json) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit()
		.putString(PREF_BLUETOOTH_LIST, json)
		.commit();
	}
	/**
	 * Returns null for a null context, a missing key or a cleared value; callers must handle all
	 * three the same way.
	 */
	public static String getBluetoothList(Context context) {
		if (context == null) {
			return null;
		}
		return context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).getString(PREF_BLUETOOTH_LIST, null);
	}
	
	/**
	 * Passing null clears the stored account name.
	 */
	public static void setAccountName(Context context, String accountName) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit()
		.putString(PREF_ACCOUNT_NAME, accountName)
		.commit();
	}
	public static String getAccountName(Context context) {
		if (context == null) {
			return null;
		}
		return context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).getString(PREF_ACCOUNT_NAME, null);
	}
	/**
	 * The playlist id, channel id and linked flag are separate keys, each written with its own
	 * commit. A reader can therefore see one updated before the others.
	 */
	public static void setYoutubePlaylistId(Context context, String youtubePlaylistId) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit()
		.putString(PREF_YOUTUBE_PLAYLIST_ID, youtubePlaylistId)
		.commit();
	}
	public static String getYoutubePlaylistId(Context context) {
		if (context == null) {
			return null;
		}
		return context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).getString(PREF_YOUTUBE_PLAYLIST_ID, null);
	}
	public static void setYoutubeChannelId(Context context, String youtubeChannelId) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit()
		.putString(PREF_YOUTUBE_CHANNEL_ID, youtubeChannelId)
		.commit();
	}
	public static String getYoutubeChannelId(Context context) {
		if (context == null) {
			return null;
		}
		return context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).getString(PREF_YOUTUBE_CHANNEL_ID, null);
	}
	/**
	 * Defaults to false, so an unset link state reads as "not linked".
	 */
	public static boolean isYoutubeChannelLinked(Context context) {
		if (context == null) {
			return false;
		}
		return context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).getBoolean(PREF_YOUTUBE_CHANNEL_ISLINKED, false);
	}
	public static void setYoutubeChannelLinked(Context context, boolean isLinked) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit()
		.putBoolean(PREF_YOUTUBE_CHANNEL_ISLINKED, isLinked)
		.commit();
	}
	/**
	 * Defaults to false until a caller records the result with setAvailableFocus.
	 */
	public static boolean isAvailableFocus(Context context) {
		if (context == null) {
			return false;
		}
		return context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).getBoolean(PREF_IS_AVAILABLE_FOCUS, false);
	}
	public static void setAvailableFocus(Context context, boolean isAvailable) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit()
		.putBoolean(PREF_IS_AVAILABLE_FOCUS, isAvailable)
		.commit();
	}
	public static boolean isAvailableVideoRotation(Context context) {
		if (context == null) {
			return false;
		}
		return context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).getBoolean(PREF_IS_AVAILABLE_VIDEO_ROTATION, false);
	}
	public static void setAvailableVideoRotation(Context context, boolean isAvailable) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit()
		.putBoolean(PREF_IS_AVAILABLE_VIDEO_ROTATION, isAvailable)
		.commit();
	}
	/**
	 * Generic writer for any caller-supplied key. Writing a key that already holds a non-int value
	 * overwrites it with an int.
	 */
	public static void putInt(Context context, String key, int value) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit()
				.putInt(key, value).commit();
	}
	/**
	 * Returns def for a null context and for a missing key. For example, getInt(ctx,
	 * PREF_FLOATING_VIEW_POS_X, -1) returns -1 until putInt stores a position.
	 */
	public static int getInt(Context context, String key, int def) {
		if (context == null) {
			return def;
		}
		return context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).getInt(key, def);
	}
	
	/**
	 * Generic boolean writer sharing the same file as the named flags, so a caller passing one of
	 * the private key strings would overwrite that flag.
	 */
	public static void putBoolean(Context context, String key, boolean value) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit()
				.putBoolean(key, value).commit();
	}
	/**
	 * Returns def for a null context or a missing key, and throws if the key holds a non-boolean
	 * value.
	 */
	public static boolean getBoolean(Context context, String key, boolean def) {
		if (context == null) {
			return def;
		}
		return context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).getBoolean(key, def);
	}
	
	/**
	 * Defaults to false, so the check reads as "not yet tested" until setTestedRotation stores
	 * true.
	 */
	public static boolean isTestedRotation(Context context) {
		if (context == null) {
			return false;
		}
		return context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).getBoolean(PREF_IS_TESTED_ROTATION, false);
	}
	
	/**
	 * The parameter is named isAvailable, but its value is stored as the rotation-tested flag.
	 */
	public static void setTestedRotation(Context context, boolean isAvailable) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit()
		.putBoolean(PREF_IS_TESTED_ROTATION, isAvailable)
		.commit();
	}
	/* video camera */
	public static boolean isTestedVideoRotation(Context context) {
		if (context == null) {
			return false;
		}
		return context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).getBoolean(PREF_IS_TESTED_VIDEO_ROTATION, false);
	}
	
	public static void setTestedVideoRotation(Context context, boolean isAvailable) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit()
		.putBoolean(PREF_IS_TESTED_VIDEO_ROTATION, isAvailable)
		.commit();
	}
	/**
	 * Defaults to false until setTestedZoom is called.
	 */
	public static boolean isTestedZoom(Context context) {
		if (context == null) {
			return false;
		}
		return context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).getBoolean(PREF_IS_TESTED_ZOOM, false);
	}
		
	public static void setTestedZoom(Context context, boolean isAvailable) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit()
		.putBoolean(PREF_IS_TESTED_ZOOM, isAvailable)
		.commit();
	}
	
	/**
	 * Unlike the other flags, this defaults to true, and a null context also yields true. A fresh
	 * install or a missing context therefore reads as "reset required" until false is committed.
	 */
	public static boolean isForceResetFlotingview(Context context) {
		if (context == null) {
			return true;
		}
		return context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).getBoolean(PREF_IS_FORCE_RESET_FLOTINGVIEW, true);
	}
	
	/**
	 * Stores false to stop the default-true reset from repeating on later reads.
	 */
	public static void setForceResetFlotingview(Context context, boolean isAvailable) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit()
		.putBoolean(PREF_IS_FORCE_RESET_FLOTINGVIEW, isAvailable)
		.commit();
	}
	/**
	 * A null context returns true, but a missing key returns false. Without a context the check
	 * reports rated, while a fresh install reports not rated.
	 */
	public static boolean isRating(Context context) {
		return context == null ? true : 
			context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).getBoolean(PREF_IS_RATING, false);
	}

	/**
	 * Stores the rating outcome; this value is read back only when a non-null context is
	 * available.
	 */
	public static void setRating(Context context, boolean isOk) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit()
		.putBoolean(PREF_IS_RATING, isOk)
		.commit();
	}
	
	
	/**
	 * Returns null when no package has been chosen or the context is null.
	 */
	public static String getBackgroundMultitaskPackageName(Context context) {
		if (context == null) {
			return null;
		}
		return context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE)
				.getString(AutoBoyPerferernce.PREF_BACKGROUND_SELECTED_PACKAGE_NAME, null);
	}
	/**
	 * Passing null removes the stored package name.
	 */
	public static void setBackgroundMultitaskPackageName(Context context, String packageName) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit()
		.putString(AutoBoyPerferernce.PREF_BACKGROUND_SELECTED_PACKAGE_NAME, packageName)
		.commit();
	}
	
	/**
	 * Returns 0 for a null context or when no count has been stored.
	 */
	public static int getSnapshotErrorCount(Context context) {
		if (context == null) {
			return 0;
		}
		return context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE)
				.getInt(AutoBoyPerferernce.PREF_SNAPSHOT_CAMERA_ERROR_COUNT, 0);
	}
	/**
	 * Stores an absolute value, not an increment. Incrementing takes a separate get and set, for
	 * example reading 2 and storing 3. Two such sequences running at once can lose one update.
	 */
	public static void setSnapshotErrorCount(Context context, int errorCount) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit()
		.putInt(AutoBoyPerferernce.PREF_SNAPSHOT_CAMERA_ERROR_COUNT, errorCount)
		.commit();
	}
	
	/**
	 * Returns 0 until a count is stored or when the context is null.
	 */
	public static int getLeftMenuAnimationCount(Context context) {
		if (context == null) {
			return 0;
		}
		return context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE)
				.getInt(AutoBoyPerferernce.PREF_LEFT_MENU_ANIM_COUNT, 0);
	}
	/**
	 * Overwrites the stored count with the given value and applies no bound to it.
	 */
	public static void setLeftMenuAnimationCount(Context context, int count) {
		if (context == null) {
			return;
		}
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit()
		.putInt(AutoBoyPerferernce.PREF_LEFT_MENU_ANIM_COUNT, count)
		.commit();
	}
}
