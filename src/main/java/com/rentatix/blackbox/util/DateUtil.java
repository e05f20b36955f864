/*
 * Static helpers that get the current time and format or compare dates with SimpleDateFormat in
 * the default time zone.
 */
package com.rentatix.blackbox.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	public static final String FILE_DATE_PATTERN = "yyyy-MM-dd_HH-mm-ss";

	/** 현재 시간(ms) */
	public static long getTimeInMillis() {
		return Calendar.getInstance().getTimeInMillis();
	}

	public static String mills2StrDate(long millis, String pattern) {
		// A new formatter is built on each call, so no formatter is shared between threads.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/** 파일 이름용 시간 문자열 */
	public static String getDate2(Date date) {
		return new SimpleDateFormat(FILE_DATE_PATTERN).format(date);
	}

	/** 두 날짜 사이의 일수 */
	public static long dateDiff(Date from, Date to) {
		// Integer division truncates toward zero: 36 hours gives 1, and a `to` earlier than `from`
		// gives a negative count.
		return (to.getTime() - from.getTime()) / (24L * 60 * 60 * 1000);
	}

	public static String getTimeStr() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
