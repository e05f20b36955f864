/*
 * Checks that starting the application queues AutoBoyFileService, and that one started run of it
 * deletes the row whose file is missing and trims the temp folder. The run works apart from the
 * test thread, so the test polls the database and the files until they change or about 10 s pass.
 * The service is destroyed in finally, whatever the outcome.
 */
package com.rentatix.blackbox.recode.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.vo.MovieData;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The file service starts with the application and, on its schedule, drops the rows of movies whose file
 * is gone and keeps the temp folder under its size.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoBoyFileServiceTest {

	@Test
	public void startsWithTheAppAndCleansTheDatabaseAndTempFolder() throws Exception {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		boolean started = false;
		// Drains every service intent recorded since the app was created, because the file service
		// need not be the first one.
		for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
			started |= i.getComponent() != null && AutoBoyFileService.class.getName().equals(i.getComponent().getClassName());
		}
		assertTrue(started);

		File kept = new File(app.getFilesDir(), "kept.mp4");
		kept.createNewFile();
		DBHelper dbHelper = new DBHelper(app);
		dbHelper.insertTmovie(new MovieData(0, kept.getAbsolutePath(), 1000L, 2000L, 1, 0));
		// This file is never created, so its row is the one to be dropped.
		dbHelper.insertTmovie(new MovieData(0, new File(app.getFilesDir(), "gone.mp4").getAbsolutePath(), 3000L, 4000L, 1, 0));

		String tempPath = Common.getVideoTempPath(app);
		// 3 MiB each, 6,291,456 bytes together.
		File older = sized(new File(tempPath, "older.tmp"), 3 * 1024 * 1024);
		// Made 60 s older, so it is the one removed when the folder is trimmed.
		older.setLastModified(System.currentTimeMillis() - 60000);
		File newer = sized(new File(tempPath, "newer.tmp"), 3 * 1024 * 1024);

		ServiceController<AutoBoyFileService> service = Robolectric.buildService(AutoBoyFileService.class).create().startCommand(0, 1);
		try {
			List<MovieData> movies = dbHelper.getMovieDataAll();
			// Up to 100 rounds of 100 ms, until one row is left and the older file is gone.
			for (int i = 0; i < 100 && (movies.size() != 1 || older.exists()); i++) {
				Thread.sleep(100);
				movies = dbHelper.getMovieDataAll();
			}
			assertEquals(1, movies.size());
			assertEquals(kept.getAbsolutePath(), movies.get(0).getFilename());
			assertFalse(older.exists());
			assertTrue(newer.exists());
			// File.length is 0 for a deleted file, so the sum is the newer file's 3,145,728 bytes.
			assertTrue(older.length() + newer.length() <= Constants.TEMP_FILE_MAX_SIZE);
		} finally {
			service.destroy();
		}
	}

	/**
	 * setLength sets the file to the wanted size without writing any content.
	 */
	private static File sized(File file, long length) throws Exception {
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.setLength(length);
		raf.close();
		return file;
	}
}
