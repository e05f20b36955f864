/*
 * Keeps the movie database and the temp video folder tidy while the service is started. Each start
 * command schedules one background task on a single-thread scheduler, replacing any earlier
 * schedule. The first run is one second after the start, then one run every sixty seconds. Each
 * run first deletes rows for movies whose files are gone, then trims the temp folder by capacity.
 * onCreate builds the DBHelper the task reads, and onDestroy shuts the scheduler down.
 */
package com.rentatix.blackbox.recode.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.util.FileCopyUtil;
import com.rentatix.blackbox.vo.MovieData;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class AutoBoyFileService extends Service {

	private final YWMLog logger = new YWMLog(AutoBoyFileService.class);
	private ScheduledFuture<?> basicDataScheduleHandle = null;
	/**
	 * A single thread means the database pass and the temp cleanup never run at the same time as
	 * another run.
	 */
	private ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	private final long THREAD_PERIOD_INTERVAL = 60; // seconds
	private final long THREAD_DELAY_INTERVAL = 1; // seconds
	private DBHelper dbHelper;

	public AutoBoyFileService() {
	}

	@Override
	public void onCreate() {
		dbHelper = new DBHelper(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		logger.d("AutoBoyFileService-->onStartCommand");
		startup(THREAD_DELAY_INTERVAL, THREAD_PERIOD_INTERVAL);

		// START_STICKY has the system recreate the service after it is killed, which starts the
		// schedule again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (scheduler != null) {
			scheduler.shutdown();
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void startup(long startDelay, long periodDelay) {

		// restart the cleanup schedule if it is already running
		if (basicDataScheduleHandle != null) {
			// Passing true interrupts a run in progress, so repeated start commands restart the
			// delay instead of stacking schedules.
			basicDataScheduleHandle.cancel(true);
		}
		// At a fixed rate, a run that takes longer than sixty seconds delays the next run rather
		// than overlapping it.
		basicDataScheduleHandle = scheduler.scheduleAtFixedRate(databaseRunner, startDelay, periodDelay,
				TimeUnit.SECONDS);
	}

	private final Runnable databaseRunner = new Runnable() {
		@Override
		public void run() {
	
			logger.d("[AutoBoyFileService] is running...");
	
			// drop database rows whose movie file no longer exists
			List<MovieData> list = dbHelper.getMovieDataAll();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					MovieData movieData = list.get(i);
					if (movieData != null) {
						File file = new File(movieData.getFilename());
						// A path that names a directory also fails isFile, so its row is removed
						// as well.
						if (file == null || !file.isFile() || !file.exists()) {
							int deleteCount = dbHelper.deleteRow("TMOVIE",
									"IDX", movieData.getIdx());
							logger.d("[" + deleteCount + "] is deleteCount");

							// Location rows are matched by start time, not by index, so every
							// TLOCATION row with that start time is deleted.
							deleteCount = dbHelper.deleteRow("TLOCATION",
									"STARTTIME", movieData.getStarttime());
							logger.d("[" + deleteCount + "] is deleteCount");
						}
					}
				}
			}

			// temp clean
			String tempPath = Common.getVideoTempPath(getApplicationContext());
			FileCopyUtil fileCopyUtil = new FileCopyUtil();
			// Runs on every tick, even when the movie list is empty or null.
			fileCopyUtil.deleteFileByCapacity(tempPath, Constants.TEMP_FILE_MAX_SIZE);
		}
	};
}
