/*
 * Stores a boolean in a Parcel as one byte, 1 or 0, and reads any nonzero byte back as true.
 */
package com.rentatix.blackbox.util;

import android.os.Parcel;

public class ParcelUtil {

	public static boolean getBoolean(Parcel in) {
		return in.readByte() != 0;
	}

	public static void putBoolean(Parcel dest, boolean value) {
		dest.writeByte((byte) (value ? 1 : 0));
	}
}
