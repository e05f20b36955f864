package com.rentatix.blackbox.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.Util;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J23 storage rules: the temp folder is cut to Constants.TEMP_FILE_MAX_SIZE oldest file first, folder sizes count
 * sub-folders, and files sort oldest first for the movie-folder clean-up.
 */
@RunWith(RobolectricTestRunner.class)
public class FileCopyUtilTest {

	private static final long MB = 1024 * 1024;

	@Test
	public void tempFolderIsCutUnderItsSizeOldestFirst() throws Exception {
		String temp = Common.getVideoTempPath(RuntimeEnvironment.getApplication());
		long now = System.currentTimeMillis();
		File oldest = file(temp, "a.mp4", 2 * MB, now - 30000);
		File middle = file(temp, "b.mp4", 2 * MB, now - 20000);
		File newer = file(temp, "c.mp4", 2 * MB, now - 10000);
		File newest = file(temp, "d.mp4", 1 * MB, now);
		file(temp + "/sub", "e.bin", MB, now);
		assertEquals(8 * MB, Util.getFolderSize(temp));

		new FileCopyUtil().deleteFileByCapacity(temp, Constants.TEMP_FILE_MAX_SIZE);
		assertFalse(oldest.exists());
		assertFalse(middle.exists());
		assertTrue(newer.exists() && newest.exists());
		assertEquals(4 * MB, Util.getFolderSize(temp));

		List<File> files = new ArrayList<File>(Arrays.asList(newest, oldest, newer, middle));
		new FileCopyUtil().fileListBySortDate(files);
		assertEquals(Arrays.asList(oldest, middle, newer, newest), files);
	}

	private File file(String dir, String name, long size, long modified) throws Exception {
		new File(dir).mkdirs();
		File f = new File(dir, name);
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.setLength(size);
		raf.close();
		f.setLastModified(modified);
		return f;
	}
}
