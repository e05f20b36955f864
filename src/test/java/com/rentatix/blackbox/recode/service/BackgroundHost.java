package com.rentatix.blackbox.recode.service;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.recode.JSurfaceView;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.recode.Recorder;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import wei.mark.standout.StandOutWindow;

/**
 * The device part of a background-recording run: a mounted card with free space, a back camera, an
 * accelerometer, surfaces that
 * come up and go down with the screens, and the bound RecorderService (Robolectric does not create bound
 * services by itself).
 */
public final class BackgroundHost {

	private BackgroundHost() {
	}

	/** the device, the floating preview switched on (as Main does on the first run), the service bound */
	public static RecorderService device() {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Constants.getRootPath(), 4000000, 2000000, 2000000);
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, info);
		RecordPreferences.setShowFloatingView(app, true);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Intent intent = StandOutWindow.getInitIntent(app, RecorderService.class, 0);
		RecorderService service = Robolectric.buildService(RecorderService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RecorderService.class),
				service.onBind(intent));
		return service;
	}

	/** Recorder started to record at once (as Main starts it with forceStartRecording), recording */
	public static ActivityController<Recorder> recording() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		ActivityController<Recorder> controller = Robolectric.buildActivity(Recorder.class,
				new Intent(app, Recorder.class).putExtra("forceStartRecording", true)).setup();
		final JSurfaceView surfaceView = surfaceView(controller.get());
		surfaceUp(surfaceView);
		waitFor(() -> surfaceView.isRecording());
		return controller;
	}

	/** the user leaves Recorder (home key): its surface goes, the window's surface comes */
	public static void leave(ActivityController<Recorder> controller, final RecorderService service)
			throws InterruptedException {
		controller.userLeaving().pause();
		surfaceDown(surfaceView(controller.get()));
		controller.stop();
		windowSurfaceUp(service);
	}

	/** the floating window's surface comes up once the service has put its preview in it */
	public static void windowSurfaceUp(final RecorderService service) throws InterruptedException {
		waitFor(() -> service.getSurfaceView() != null);
		surfaceUp(service.getSurfaceView());
		waitFor(() -> service.isRecording());
	}

	/** the user comes back to Recorder */
	public static void comeBack(ActivityController<Recorder> controller) {
		controller.restart();
		surfaceUp(surfaceView(controller.get()));
		controller.resume();
	}

	public static JSurfaceView surfaceView(Recorder recorder) {
		return ReflectionHelpers.getField(recorder, "mSurfaceView");
	}

	public static void surfaceUp(SurfaceView surfaceView) {
		SurfaceHolder holder = surfaceView.getHolder();
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(shadowOf(surfaceView)
				.getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(holder);
			callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 640, 480);
		}
	}

	public static void surfaceDown(SurfaceView surfaceView) {
		for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(shadowOf(surfaceView)
				.getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceDestroyed(surfaceView.getHolder());
		}
	}

	/** runs the main looper (and lets the camera and AsyncTask threads work) until the condition holds (at most 5 s of the clock) */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(30);
		}
		return false;
	}
}
