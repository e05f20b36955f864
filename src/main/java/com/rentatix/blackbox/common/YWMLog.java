/*
 * Per-class logger over android.util.Log that tags each message with the simple class name and
 * drops messages whose priority is below the shared static logLevel. Changing logLevel affects
 * every instance at once.
 */
package com.rentatix.blackbox.common;

import android.util.Log;

/**
 * 앱 공통 로그 (android.util.Log 우선순위: logLevel 이상만 출력)
 */
public class YWMLog {

	/**
	 * Compared with the android.util.Log priority constants; only messages at or above it are
	 * written.
	 */
	public static int logLevel = 15;

	private String tag;

	public YWMLog(Class<?> clazz) {
		this.tag = clazz.getSimpleName();
	}

	private boolean isLoggable(int priority) {
		return priority >= logLevel;
	}

	public void v(String msg) {
		// String.valueOf turns a null message into "null" instead of passing null to Log.
		if (isLoggable(Log.VERBOSE)) Log.v(tag, String.valueOf(msg));
	}

	public void d(String msg) {
		if (isLoggable(Log.DEBUG)) Log.d(tag, String.valueOf(msg));
	}

	public void d(String tag, String msg) {
		// The argument named tag becomes a message prefix while the log tag stays the class name;
		// e.g. d("open", "ok") logs "open ok".
		if (isLoggable(Log.DEBUG)) Log.d(this.tag, tag + " " + msg);
	}

	public void d(String msg, Throwable tr) {
		if (isLoggable(Log.DEBUG)) Log.d(tag, String.valueOf(msg), tr);
	}

	public void i(String msg) {
		if (isLoggable(Log.INFO)) Log.i(tag, String.valueOf(msg));
	}

	public void i(String tag, String msg) {
		if (isLoggable(Log.INFO)) Log.i(this.tag, tag + " " + msg);
	}

	public void w(String msg) {
		if (isLoggable(Log.WARN)) Log.w(tag, String.valueOf(msg));
	}

	public void e(String msg) {
		if (isLoggable(Log.ERROR)) Log.e(tag, String.valueOf(msg));
	}
}
