/*
 * Reports the total and free byte counts of a path's filesystem.
 */
package com.rentatix.blackbox.util;

import android.os.StatFs;

/**
 * 저장소 용량 (오류시 -1)
 */
public class MemoryStatus {

	public static long getTotalExternalMemorySize(String path) {
		try {
			StatFs stat = new StatFs(path);
			// Casting to long before multiplying avoids int overflow: 2,000,000 blocks of 4096
			// bytes exceeds the int range.
			return (long) stat.getBlockCount() * stat.getBlockSize();
		} catch (Exception e) {
			return -1;
		}
	}

	public static long getAvailableExternalMemorySize(String path) {
		try {
			StatFs stat = new StatFs(path);
			return (long) stat.getAvailableBlocks() * stat.getBlockSize();
		} catch (Exception e) {
			return -1;
		}
	}
}
