package com.rentatix.blackbox.recode;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;

import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.recode.service.RecorderService;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device part of a Recorder run (what a phone gives the app), for the tests and the start: a mounted card with
 * free space, a back camera, a GPS, a media store that takes file paths, the bound RecorderService (Robolectric does
 * not create bound services by itself), the screen's surface, and the bytes the encoder writes while it records.
 */
public final class RecorderHost {

	public static final long GB = 1024L * 1024 * 1024;

	private RecorderHost() {
	}

	/** a mounted card with the given free space, a back camera, the service bound on bindService */
	public static RecorderService device(long freeBytes) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		freeSpace(freeBytes);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaScanner());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Intent intent = new Intent(app, RecorderService.class);
		RecorderService service = Robolectric.buildService(RecorderService.class, intent).create().get();
		IBinder binder = service.onBind(intent);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecorderService.class), binder);
		return service;
	}

	/** the GPS fix the device reports */
	public static void gps(double lat, double lon, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setSpeed(speed);
		location.setAccuracy(5f);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** the media store of a device, for an app of targetSdk 19: it takes the file path (_data) and keeps the rows */
	public static class MediaScanner extends ContentProvider {
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	public static void freeSpace(long freeBytes) {
		ShadowStatFs.registerStats(Constants.getRootPath(), (int) (64 * GB / 4096), (int) (freeBytes / 4096), (int) (freeBytes / 4096));
	}

	/** the screen's surface comes up, as the window system does on a device */
	public static void surfaceUp(Recorder recorder) {
		JSurfaceView surfaceView = ReflectionHelpers.getField(recorder, "mSurfaceView");
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surfaceView).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 640, 480);
		}
	}

	public static JSurfaceView surfaceView(Recorder recorder) {
		return ReflectionHelpers.getField(recorder, "mSurfaceView");
	}

	/** the encoder's part: the bytes a device's MediaRecorder writes to its output file while it records */
	public static File writeRecordedBytes(Recorder recorder, int size) throws IOException {
		MediaRecorder mediaRecorder = ReflectionHelpers.getField(surfaceView(recorder), "mMediaRecorder");
		File file = new File(ReflectionHelpers.<String>getField(shadowOf(mediaRecorder), "outputPath"));
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.setLength(size);
		raf.close();
		return file;
	}

	public static ActivityController<Recorder> start(Intent intent) {
		return Robolectric.buildActivity(Recorder.class, intent).setup();
	}

	/** runs the main looper (and lets AsyncTask threads work) until the condition holds, at most ~10 s */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	public static void idle(int millis) throws InterruptedException {
		for (int i = 0; i < millis / 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}
}
