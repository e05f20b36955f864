/*
 * Reads the app's package info once in the constructor and serves its version code and name, plus
 * the OS API level and SIM country code. If the package lookup fails, the version getters return 0
 * and an empty string instead of failing.
 */
package com.rentatix.blackbox.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 단말기, 앱 버전 정보
 */
public class Device {

	private Context context;
	private PackageInfo packageInfo;

	public Device(Context context) {
		this.context = context;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
		}
	}

	public int getPackageVersionCode() {
		return packageInfo == null ? 0 : packageInfo.versionCode;
	}

	public String getPackageVersionName() {
		return packageInfo == null ? "" : packageInfo.versionName;
	}

	/** OS 버전 API 레벨 */
	public String getOSVersion() {
		// API level as a decimal string, e.g. "19".
		return String.valueOf(Build.VERSION.SDK_INT);
	}

	public String getSimCountryIso() {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Null when the telephony service is unavailable.
		return tm == null ? null : tm.getSimCountryIso();
	}
}
