/*
 * Converts text to Java primitives and wrapper objects, packs int and long values into byte arrays
 * with the most significant byte first and reads them back in the same order, and coerces
 * arbitrary objects into booleans, numbers or strings. The byte writers and readers share one
 * layout, so toInt(toByteArray(x)) returns x and toLong(toByteArray(y)) returns y. Each
 * getXxxValue method has a short overload that passes a fixed default, and the long form returns
 * that default when the value cannot be converted.
 */
package com.rentatix.blackbox.util;

public final class TypeUtil {
	public final static Boolean toBoolean(String boolValue) {
		// Boolean.valueOf gives TRUE only for "true" in any letter case; any other text, including
		// null, gives FALSE and never throws.
		return Boolean.valueOf(boolValue);
	}

	public final static boolean toboolean(String boolValue) {
		return Boolean.valueOf(boolValue).booleanValue();
	}

	public final static byte tobyte(String byteValue) {
		// Throws NumberFormatException for non-numeric text or values outside -128..127.
		return Byte.parseByte(byteValue);
	}

	public final static Byte toByte(String byteValue) {
		return new Byte(byteValue);
	}

	public final static char tochar(String byteValue) {
		// Returns only the first character; an empty string throws ArrayIndexOutOfBoundsException
		// and null throws NullPointerException.
		return byteValue.toCharArray()[0];
	}

	public final static Character toCharacter(String byteValue) {
		return new Character(byteValue.toCharArray()[0]);
	}

	public final static double todouble(String doubleValue) {
		return Double.valueOf(doubleValue).doubleValue();
	}

	public final static Double toDouble(String doubleValue) {
		return Double.valueOf(doubleValue);
	}

	public final static float tofloat(String doubleValue) {
		return Float.valueOf(doubleValue).floatValue();
	}

	public final static Float toFloat(String floatValue) {
		return new Float(floatValue);
	}

	public final static int toint(String intValue) {
		return Integer.parseInt(intValue);
	}

	public final static Integer toInteger(String intValue) {
		return new Integer(intValue);
	}

	public final static long tolong(String longValue) {
		return Long.parseLong(longValue);
	}

	public final static Long toLong(String longValue) {
		return new Long(longValue);
	}

	public final static Short toShort(String shortValue) {
		return new Short(shortValue);
	}

	public final static short toshort(String shortValue) {
		return Short.parseShort(shortValue);
	}

	public static byte[] toByteArray(int data) {
		// Big-endian layout: 0x12345678 becomes {0x12, 0x34, 0x56, 0x78}; the unsigned shift plus
		// the 0xFF mask isolates each byte whatever the sign of data.
		byte[] result = new byte[4];

		result[0] = (byte) ((data >>> 24) & 0xFF);
		result[1] = (byte) ((data >>> 16) & 0xFF);
		result[2] = (byte) ((data >>> 8) & 0xFF);
		result[3] = (byte) ((data >>> 0) & 0xFF);

		return result;
	}

	public static void toByteArray(int data, byte[] buf) {
		toByteArray(data, buf, 0);
	}

	public static void toByteArray(int data, byte[] buf, int off) {
		// Writes buf[off] through buf[off + 3]; the caller must supply at least four bytes from
		// off, or an ArrayIndexOutOfBoundsException is thrown after the earlier bytes are already
		// written.
		buf[0 + off] = (byte) ((data >>> 24) & 0xFF);
		buf[1 + off] = (byte) ((data >>> 16) & 0xFF);
		buf[2 + off] = (byte) ((data >>> 8) & 0xFF);
		buf[3 + off] = (byte) ((data >>> 0) & 0xFF);
	}

	public static void toByteArray(long data, byte[] buf) {
		toByteArray(data, buf, 0);
	}

	public static void toByteArray(long data, byte[] buf, int off) {
		// Same big-endian order as the int version, over eight bytes from buf[off] to buf[off +
		// 7].
		buf[0 + off] = (byte) ((data >>> 56) & 0xFF);
		buf[1 + off] = (byte) ((data >>> 48) & 0xFF);
		buf[2 + off] = (byte) ((data >>> 40) & 0xFF);
		buf[3 + off] = (byte) ((data >>> 32) & 0xFF);
		buf[4 + off] = (byte) ((data >>> 24) & 0xFF);
		buf[5 + off] = (byte) ((data >>> 16) & 0xFF);
		buf[6 + off] = (byte) ((data >>> 8) & 0xFF);
		buf[7 + off] = (byte) ((data >>> 0) & 0xFF);
	}

	public static byte[] toByteArray(long data) {
		byte[] result = new byte[8];

		result[0] = (byte) ((data >>> 56) & 0xFF);
		result[1] = (byte) ((data >>> 48) & 0xFF);
		result[2] = (byte) ((data >>> 40) & 0xFF);
		result[3] = (byte) ((data >>> 32) & 0xFF);
		result[4] = (byte) ((data >>> 24) & 0xFF);
		result[5] = (byte) ((data >>> 16) & 0xFF);
		result[6] = (byte) ((data >>> 8) & 0xFF);
		result[7] = (byte) ((data >>> 0) & 0xFF);

		return result;
	}

	/**
	 * 바이트 배열을 int형으로 변환하여 반환하는 기능.
	 */
	public static int toInt(byte[] bytes, int off) {

		// Masking with 0xff before shifting stops negative bytes from sign-extending, so byte 0xFF
		// counts as 255, not -1; {0x00, 0x00, 0x01, 0x02} yields 258. The shifted parts never
		// overlap, so + acts like bitwise OR.
		return (((int) (0xff & bytes[off + 0])) << 24) + (((int) (0xff & bytes[off + 1])) << 16) + (((int) (0xff & bytes[off + 2])) << 8) + (((int) (0xff & bytes[off + 3])) << 0);
	}

	public static int toInt(byte[] bytes) {
		return toInt(bytes, 0);
	}

	/**
	 * 데이터를 long형으로 변환하는 기능
	 */
	public static long toLong(byte[] buf, int off) {
		// Each byte is cast to long before shifting because an int shift of 32 or more wraps
		// modulo 32 and would misplace the upper four bytes.
		return (((long) (0xff & buf[off + 0])) << 56) + (((long) (0xff & buf[off + 1])) << 48) + (((long) (0xff & buf[off + 2])) << 40) + (((long) (0xff & buf[off + 3])) << 32) + (((long) (0xff & buf[off + 4])) << 24) + (((long) (0xff & buf[off + 5])) << 16) + (((long) (0xff & buf[off + 6])) << 8) + (((long) (0xff & buf[off + 7])) << 0);
	}

	public static long toLong(byte[] buff) {
		return toLong(buff, 0);
	}

	public static boolean getBooleanValue(Object value, boolean defaultValue) {

		boolean returnValue = defaultValue;
		String returnString = null;

		if (value != null) {

			// Going through String.valueOf lets Boolean.TRUE, Integer 1 or a StringBuilder holding
			// "yes" be judged by their text.
			returnString = String.valueOf(value);

			// 차례로 true, on, 1, yes, t, y로 판별.
			if ("true".equalsIgnoreCase(returnString) || "on".equalsIgnoreCase(returnString) || "1".equalsIgnoreCase(returnString) || "yes".equalsIgnoreCase(returnString) || "t".equalsIgnoreCase(returnString) || "y".equalsIgnoreCase(returnString)) {

				returnValue = true;

			} else if ("false".equalsIgnoreCase(returnString) || "off".equalsIgnoreCase(returnString) || "0".equalsIgnoreCase(returnString) || "no".equalsIgnoreCase(returnString) || "n".equalsIgnoreCase(returnString) || "f".equalsIgnoreCase(returnString)) {

				// Text in neither list, such as "maybe" or "", leaves defaultValue unchanged.
				returnValue = false;
			}
		}

		return returnValue;
	}

	public static boolean getBooleanValue(Object value) {
		return getBooleanValue(value, false);
	}

	public static int getIntegerValue(Object value, int defaultValue) {

		// return되는 변수값 int type
		int returnValue = defaultValue;

		try {

			// A null value becomes the text "null", which fails to parse, so null and any
			// malformed or out-of-range input all fall back to defaultValue; surrounding spaces
			// also fail.
			returnValue = Integer.parseInt(String.valueOf(value));

		} catch (Exception err) {
		}

		return returnValue;
	}

	public static int getIntegerValue(Object value) {
		// Integer.MIN_VALUE is the failure marker, so callers test for it to detect a value that
		// could not be parsed.
		return getIntegerValue(value, Integer.MIN_VALUE);
	}

	public static long getLongValue(Object value, long defaultValue) {

		// return되는 변수값 long type
		long returnValue = defaultValue;

		try {

			returnValue = Long.parseLong(String.valueOf(value));

		} catch (Exception err) {
		}

		return returnValue;
	}

	public static long getLongValue(Object value) {
		return getLongValue(value, Long.MIN_VALUE);
	}

	public static double getDoubleValue(Object value) {
		// -Double.MAX_VALUE is the most negative finite double; Double.MIN_VALUE would be the
		// smallest positive one.
		return getDoubleValue(value, -Double.MAX_VALUE);
	}

	public static double getDoubleValue(Object value, double defaultValue) {
		double returnValue = defaultValue;

		try {

			// Double.parseDouble trims surrounding whitespace and accepts "NaN" and "Infinity", so
			// these do not fall back to the default.
			returnValue = Double.parseDouble(String.valueOf(value));

		} catch (Exception err) {
		}

		return returnValue;
	}

	public static float getFloatValue(Object value) {
		return getFloatValue(value, -Float.MAX_VALUE);
	}

	public static float getFloatValue(Object value, float defaultValue) {

		// return되는 변수값 float type
		float returnValue = defaultValue;

		try {

			returnValue = Float.parseFloat(String.valueOf(value));

		} catch (Exception err) {
		}

		return returnValue;
	}

	public static String getStringValue(Object value, String defaultValue) {

		String returnString = defaultValue;

		if (value != null) {
			// Only null maps to defaultValue; any other object yields its toString text.
			returnString = String.valueOf(value);
		}

		return returnString;
	}

	public static String getStringValue(Object value) {
		return getStringValue(value, "");
	}

	public static String getStringValue(int value) {
		// An int is never null, so this always returns its decimal text, for example "-5".
		return getStringValue(String.valueOf(value), "");
	}

	public static void main(String[] args) {
		System.out.println();

	}
}
