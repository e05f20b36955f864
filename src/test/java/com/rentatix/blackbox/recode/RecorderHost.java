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
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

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
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import wei.mark.standout.StandOutWindow;

/**
 * The device part of a run (what a phone gives the app), for the tests and the start: a mounted card with free
 * space, a back camera, an accelerometer, a GPS, a media store that takes file paths, the bound RecorderService
 * (Robolectric does not create bound services by itself), the surfaces the window system brings up and down with
 * the screens, and the bytes the encoder writes while it records.
 */
public final class RecorderHost {

	/**
	 * Binary gigabyte: 1024 × 1024 × 1024 = 1,073,741,824 bytes.
	 */
	public static final long GB = 1024L * 1024 * 1024;

	private RecorderHost() {
	}

	/** a mounted card of 64 GB with the given free space */
	public static void card(long freeBytes) {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// StatFs counts 4096-byte blocks: 64 GB is 16,777,216 blocks and 8 GB free is 2,097,152.
		// Free and available are given the same count. The int cast overflows past 2^31 blocks (8
		// TB).
		ShadowStatFs.registerStats(Constants.getRootPath(), (int) (64 * GB / 4096), (int) (freeBytes / 4096), (int) (freeBytes / 4096));
	}

	/** the list screens' part: the card mounted, the app's AsyncTasks (their loaders) run at once; returns the app's clip folder */
	public static File listScreens() {
		// AsyncTasks then run inline on the calling thread, so the loaders have finished when
		// start() returns.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		card(8 * GB);
		// The app's clip folder under its files dir; mkdirs does nothing if it already exists.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "movie");
		dir.mkdirs();
		return dir;
	}

	/** the card, a back camera, an accelerometer, the media store, the GPS on; the service bound on bindService */
	public static RecorderService device(long freeBytes) {
		Application app = RuntimeEnvironment.getApplication();
		card(freeBytes);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Camera id 0 is the only camera and it faces back.
		ShadowCamera.addCameraInfo(0, info);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Every media store insert from the app then lands in MediaScanner.rows.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaScanner());
		// the floating preview on, as Main sets it on the first run
		RecordPreferences.setShowFloatingView(app, true);
		// the intent Recorder binds with
		Intent intent = StandOutWindow.getInitIntent(app, RecorderService.class, 0).putExtra("isEnableBackgroundRecording", true);
		// The service is created first so that onBind returns the binder of a live, created
		// service.
		RecorderService service = Robolectric.buildService(RecorderService.class, intent).create().get();
		// Robolectric does not create bound services, so every later bindService for this
		// component gets this binder.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecorderService.class), service.onBind(intent));
		return service;
	}

	/** the GPS fix the device reports */
	public static void gps(double lat, double lon, float speed) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setSpeed(speed);
		location.setAccuracy(5f);
		// The location carries both the wall clock and the elapsed realtime clock, as a device
		// location does.
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
	}

	/** the media store of a device, for an app of targetSdk 19: it takes the file path (_data) and keeps the rows */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Rows in insert order; tests read them directly.
		 */
		final List<ContentValues> rows = new ArrayList<ContentValues>();

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			rows.add(values);
			// The id is the row count after the insert, so the first insert returns uri/1 and the
			// third uri/3.
			return ContentUris.withAppendedId(uri, rows.size());
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			// No query is answered: callers get a null cursor.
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

	public static ActivityController<Recorder> start(Intent intent) {
		return Robolectric.buildActivity(Recorder.class, intent).setup();
	}

	/** Recorder started to record at once (as Main starts it with forceStartRecording), recording */
	public static ActivityController<Recorder> recording() throws InterruptedException {
		ActivityController<Recorder> controller = start(new Intent(RuntimeEnvironment.getApplication(), Recorder.class).putExtra("forceStartRecording", true));
		final JSurfaceView surfaceView = surfaceView(controller.get());
		// Recording waits for the preview surface, so without surfaceUp the wait below would time
		// out.
		surfaceUp(surfaceView);
		waitFor(() -> surfaceView.isRecording());
		return controller;
	}

	/** the user leaves Recorder (home key): its surface goes, the window's surface comes */
	public static void leave(ActivityController<Recorder> controller, RecorderService service) throws InterruptedException {
		// Same order as on a device: pause, then the activity's surface is destroyed, then stop,
		// then the window's surface comes up.
		controller.userLeaving().pause();
		surfaceDown(surfaceView(controller.get()));
		controller.stop();
		windowSurfaceUp(service);
	}

	/** the floating window's surface comes up once the service has put its preview in it */
	public static void windowSurfaceUp(final RecorderService service) throws InterruptedException {
		// The service puts its preview in the window later, so the surface view stays null until
		// then.
		waitFor(() -> service.getSurfaceView() != null);
		surfaceUp(service.getSurfaceView());
		waitFor(() -> service.isRecording());
	}

	/** the user comes back to Recorder */
	public static void comeBack(ActivityController<Recorder> controller) {
		controller.restart();
		// The surface comes up between restart and resume, as the window system does.
		surfaceUp(surfaceView(controller.get()));
		controller.resume();
	}

	public static JSurfaceView surfaceView(Recorder recorder) {
		// Read by field name, so renaming the field breaks this only at run time.
		return ReflectionHelpers.getField(recorder, "mSurfaceView");
	}

	/** the surface comes up, as the window system does on a device */
	public static void surfaceUp(SurfaceView surfaceView) {
		// Iterates over a copy because a callback may add or remove callbacks while it runs;
		// iterating the live list could throw ConcurrentModificationException.
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(surfaceView.getHolder());
			// A 640 × 480 RGBA surface for every callback.
			callback.surfaceChanged(surfaceView.getHolder(), PixelFormat.RGBA_8888, 640, 480);
		}
	}

	public static void surfaceDown(SurfaceView surfaceView) {
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(shadowOf(surfaceView).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceDestroyed(surfaceView.getHolder());
		}
	}

	/** the encoder's part: the bytes a device's MediaRecorder writes to its output file while it records */
	public static File writeRecordedBytes(JSurfaceView surfaceView, int size) throws IOException {
		MediaRecorder mediaRecorder = ReflectionHelpers.getField(surfaceView, "mMediaRecorder");
		// The path the shadow MediaRecorder was given as its output file.
		File file = new File(ReflectionHelpers.<String>getField(shadowOf(mediaRecorder), "outputPath"));
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		// Sets the file to exactly size bytes, growing or cutting it; its content is not meant to
		// be read.
		raf.setLength(size);
		raf.close();
		return file;
	}

	/** runs the main looper (and lets the camera and AsyncTask threads work) until the condition holds, at most ~10 s */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 100 rounds of 100 ms of looper time (10 s), with 20 ms of real sleep per round.
		// Returns false on timeout, so callers must assert the result.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return true;
			}
			// idleFor only moves the main looper; this real sleep lets the camera and AsyncTask
			// threads do their work.
			Thread.sleep(20);
		}
		return false;
	}

	public static void idle(int millis) throws InterruptedException {
		// Whole 100 ms steps only: 250 gives 2 steps, and under 100 gives none.
		for (int i = 0; i < millis / 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			Thread.sleep(10);
		}
	}
}
