/*
 * Static helpers that format file sizes, durations, subtitle timestamps and speeds, delete and
 * measure files, save bitmaps as JPEG, and report the connected network type. They share no state
 * except the size formatter.
 */
package com.rentatix.blackbox.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 파일, 시간, 속도 관련 공통 함수
 */
public class Util {

	/** 네트워크 없음 */
	public static final int NETWORK_NONE = 0;
	/** WIFI */
	public static final int NETWORK_WIFI = 1;
	/** 3G/LTE */
	public static final int NETWORK_MOBILE = 2;

	/**
	 * Adds thousands grouping and at most one decimal, so 1536 bytes shows as "1.5KB".
	 */
	private static final DecimalFormat sizeFormat = new DecimalFormat("#,##0.#");

	/** 파일 크기 표시 (B, KB, MB, GB) */
	public static String calFileSize(long bytes) {
		if (bytes < 1024) {
			return bytes + "B";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		double size = bytes / 1024d;
		int unit = 0;
		// For 5,000,000 bytes: 4882.8 KB, then 4.77 MB, shown as "4.8MB". Sizes of 1024 TB or more
		// stay in TB.
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		return sizeFormat.format(size) + units[unit];
	}

	/** 경과 시간 (초) -> mm:ss 또는 HH:mm:ss */
	public static String calTimeStr(long seconds) {
		// A negative duration is shown as zero.
		if (seconds < 0) {
			seconds = 0;
		}
		long hour = seconds / 3600;
		long minute = (seconds % 3600) / 60;
		long second = seconds % 60;
		// For 3725 s: 1 h, 2 min, 5 s, giving "01:02:05". For 125 s it gives "02:05". Hours have
		// no upper limit.
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}

	/** 녹화 시간 표시 */
	public static String calTime(int seconds) {
		return calTimeStr(seconds);
	}

	public static void deleteFile(String path) {
		if (path == null) {
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/** 영상 파일의 자막(.srt) 삭제 */
	public static void deleteSrtFile(String videoPath) {
		if (videoPath == null || videoPath.lastIndexOf(".") < 0) {
			return;
		}
		// Swaps the text after the last dot for "srt", so "b.mp4" becomes "b.srt".
		deleteFile(videoPath.substring(0, videoPath.lastIndexOf(".")) + ".srt");
	}

	public static long getFileSize(String path) {
		if (path == null) {
			return 0;
		}
		return new File(path).length();
	}

	/** 경로에서 파일명(확장자 포함) */
	public static String getFileName(String path) {
		if (path == null) {
			return null;
		}
		return new File(path).getName();
	}

	/** 폴더 전체 크기 (하위 폴더 포함) */
	public static long getFolderSize(String dirPath) {
		if (dirPath == null) {
			return 0;
		}
		return getFolderSize(new File(dirPath));
	}

	private static long getFolderSize(File dir) {
		long size = 0;
		File[] files = dir.listFiles();
		if (files == null) {
			// listFiles gives null for a plain file or an unreadable folder; a plain file counts
			// its own length.
			return dir.isFile() ? dir.length() : 0;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				size += getFolderSize(file);
			} else {
				size += file.length();
			}
		}
		return size;
	}

	/** 자막 시간 (HH:mm:ss,SSS) : timestamp - start */
	public static String getSrtTime(long startMillis, long timestampMillis) {
		long diff = timestampMillis - startMillis;
		if (diff < 0) {
			diff = 0;
		}
		// For start 1000 and timestamp 3,723,456 the difference is 3,722,456 ms, giving
		// "01:02:02,456".
		long hour = diff / 3600000;
		long minute = (diff % 3600000) / 60000;
		long second = (diff % 60000) / 1000;
		long millis = diff % 1000;
		return String.format("%02d:%02d:%02d,%03d", hour, minute, second, millis);
	}

	/** 마지막 자막 시간 : 현재 - start */
	public static String getLastSrtTime(long startMillis) {
		return getSrtTime(startMillis, System.currentTimeMillis());
	}

	/** 속도 (m/s) -> 1 : km/h, 그외 : mph */
	public static int getSpeed(float metersPerSecond, int speedType) {
		if (speedType == Constants.SPEED_TYPE_KPH) {
			// 10 m/s gives 36 km/h. The mph branch divides by 1609.347 m per mile, so 10 m/s gives
			// 22.
			return Math.round(metersPerSecond * 3600 / 1000);
		}
		return Math.round(metersPerSecond * 3600 / 1609.347f);
	}

	/** 비트맵을 jpg 로 저장 (recycle 하지 않음) */
	public static boolean saveBitmapNotRecycle(Bitmap bitmap, String path, int quality) {
		if (bitmap == null || path == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			File file = new File(path);
			// Missing parent folders are created before the file is opened.
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			// Returns the result of compress; the bitmap stays owned by the caller.
			return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 연결된 네트워크 : 0 없음, 1 WIFI, 2 모바일 */
	public static int getConnectedNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_NONE;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return NETWORK_WIFI;
		}
		// Any connected network that is not WiFi is reported as mobile.
		return NETWORK_MOBILE;
	}
}
