/*
 * Static helpers that query the platform: Android ID, display size ordered long side first,
 * whether AudioRecord accepts a sample rate, the full-screen flag, status bar height and autofocus
 * support. None of them keep state.
 */
package com.rentatix.blackbox.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.provider.Settings;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

public class AndroidUtil {

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 가로 기준 화면 해상도 */
	public static Point getCameraScreenPoint(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point point = new Point();
		display.getSize(point);
		// Swaps so x is always the longer side; a portrait 1080x1920 display is reported as
		// 1920x1080.
		if (point.y > point.x) {
			point.set(point.y, point.x);
		}
		return point;
	}

	/** AudioRecord 가 이 샘플링 레이트를 지원하는지 */
	public static boolean validSampleRate(int audioSource, int channelConfig, int sampleRate) {
		int bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
		// getMinBufferSize returns a negative error code for unsupported settings, so only a
		// positive size counts as supported.
		return bufferSize > 0;
	}

	public static boolean isFullScreen(Window window) {
		return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	public static int getStatusBarHeight(Context context) {
		// Looks the platform dimension up by name; 0 means no such resource, and the height is
		// then reported as 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return context.getResources().getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	public static boolean isFocusSupported(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AUTOFOCUS);
	}
}
