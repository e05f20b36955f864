/*
 * Static conversions from strings and objects to int, long, String and boolean with a default,
 * plus Y/N flag mapping; emptiness is judged by StringUtil.nchk and parsing is done by TypeUtil.
 */
package com.rentatix.blackbox.common;

import com.rentatix.blackbox.util.StringUtil;
import com.rentatix.blackbox.util.TypeUtil;

/**
 * 값 변환 도구 (util.TypeUtil, util.StringUtil 사용)
 */
public class UaTools {

	public static boolean isNull(String value) {
		// True exactly when StringUtil.nchk rejects the value.
		return !StringUtil.nchk(value);
	}

	public static int getValue(String value, int defaultValue) {
		if (isNull(value)) {
			return defaultValue;
		}
		// Trims before parsing so padded text such as " 42 " is parsed without its spaces.
		return TypeUtil.getIntegerValue(value.trim(), defaultValue);
	}

	public static long getValue(Object value, long defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		// Any object is turned into its string form first, so a Long or Integer also goes through
		// text parsing.
		return TypeUtil.getLongValue(String.valueOf(value).trim(), defaultValue);
	}

	public static String getString(Object value, String defaultValue) {
		// Null yields the default, as does a value whose string form fails the nchk check.
		if (value == null || isNull(String.valueOf(value))) {
			return defaultValue;
		}
		return String.valueOf(value);
	}

	public static boolean getBoolean(String value, boolean defaultValue) {
		return TypeUtil.getBooleanValue(value, defaultValue);
	}

	/** Y/N -> boolean */
	public static boolean isYn2Bool(String yn, boolean defaultValue) {
		// Case-insensitive: "y" and "Y" give true, "n" and "N" give false, and anything else,
		// including null, gives the default.
		if ("Y".equalsIgnoreCase(yn)) {
			return true;
		} else if ("N".equalsIgnoreCase(yn)) {
			return false;
		}
		return defaultValue;
	}

	public static String boolean2Yn(boolean value) {
		return value ? "Y" : "N";
	}
}
