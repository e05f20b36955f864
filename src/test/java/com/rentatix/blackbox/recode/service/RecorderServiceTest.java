/*
 * Tests RecorderService and its floating standout Window. Recording moves from the Recorder
 * activity to the window and back, and the window responds to drag, resize and its popup menu. The
 * service can also be started alone through IntentHandler, and the tests cover accelerometer
 * accident detection, callbacks that survive a dying client, and the GPS preference. Most tests
 * get a device from RecorderHost.device with 8 GB, a recording activity from
 * RecorderHost.recording, and move it into the window with RecorderHost.leave. Work posted to the
 * main looper is run by idling it, and work finished elsewhere is polled with
 * RecorderHost.waitFor. Helpers at the end shake the accelerometer, open the window's menu, click
 * a row by its label and drag a view with synthetic touches.
 */
package com.rentatix.blackbox.recode.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.DeadObjectException;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.IntentHandler;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.preference.AutoBoyPerferernce;
import com.rentatix.blackbox.recode.JSurfaceView;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.recode.Recorder;
import com.rentatix.blackbox.recode.RecorderHost;
import com.rentatix.blackbox.vo.PackageVo;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import wei.mark.standout.ui.Window;

/**
 * Leaving Recorder while it records hands recording to RecorderService in the floating window (and starts
 * the multitask app); coming back hands it to Recorder again. The window's drag, resize and menu; the free
 * version's 30-second window, also when left without the home key. Started without the activity (car dock, Bluetooth, GPS) it records on its own;
 * a shock in the background records an accident. A dead client breaks no later callback; with GPS off in the settings it asks for no fixes.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderServiceTest {

	@Test
	public void leavingRecorderHandsRecordingToTheWindowAndBack() throws Exception {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		// The multitask app is stored as JSON in the preferences, and its package gets a launcher
		// activity in the shadow PackageManager, so leaving Recorder has an app it can start.
		PackageVo navi = new PackageVo();
		navi.setLabel("Navi");
		navi.setPackageName("com.example.navi");
		AutoBoyPerferernce.setBackgroundMultitaskPackageName(app, new Gson().toJson(navi));
		ComponentName naviMain = new ComponentName("com.example.navi", "com.example.navi.Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(naviMain);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(naviMain, launcher);

		RecorderService service = RecorderHost.device(8 * RecorderHost.GB);
		ActivityController<Recorder> controller = RecorderHost.recording();
		JSurfaceView activitySurface = RecorderHost.surfaceView(controller.get());
		assertTrue(activitySurface.isRecording());

		RecorderHost.leave(controller, service);
		assertTrue(service.isRecording());
		assertFalse(activitySurface.isRecording());
		// After leaving, the window is visible, attached to a parent, wider than 1 and not placed
		// at a negative x.
		Window window = service.getDefaultWindow();
		assertEquals(View.VISIBLE, window.getVisibility());
		assertNotNull(window.getParent());
		assertTrue(window.getLayoutParams().width > 1);
		assertTrue(window.getLayoutParams().x >= 0);
		boolean naviStarted = false;
		// Drains every started activity and records whether any of them targeted the multitask
		// package.
		for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
			naviStarted |= i.getComponent() != null && "com.example.navi".equals(i.getComponent().getPackageName());
		}
		assertTrue(naviStarted);

		// the free version: a notice on the window, which hides itself after 30 seconds and stays hidden
		assertEquals(app.getString(R.string.message_floating_free_version_short_alert),
				((TextView) window.getChildAt(2)).getText().toString());
		// After 31 seconds, past the free version's 30-second limit, the window has width 1 and x
		// equal to -1, and a toast with free_app_message is shown.
		shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
		assertEquals(1, window.getLayoutParams().width);
		assertEquals(-1, window.getLayoutParams().x);
		assertEquals(app.getString(R.string.free_app_message),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());
		// Calling visible(0) does not widen the hidden window again, and recording keeps running
		// behind it.
		service.visible(0);
		assertEquals(1, window.getLayoutParams().width);
		assertTrue(service.isRecording());

		// Coming back hands recording to the activity's surface, stops window recording and sets
		// the window to GONE.
		RecorderHost.comeBack(controller);
		final JSurfaceView surface = activitySurface;
		assertTrue(RecorderHost.waitFor(() -> surface.isRecording()));
		assertFalse(service.isRecording());
		assertEquals(View.GONE, window.getVisibility());
	}

	/** Left with no user-leave hint (another app's notification, the recent-apps switch), as with the home key. */
	@Test
	public void leftWithoutTheHomeKeyTheFreeWindowShowsAndHidesAfter30Seconds() throws Exception {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		RecorderService service = RecorderHost.device(8 * RecorderHost.GB);
		ActivityController<Recorder> controller = RecorderHost.recording();
		// the device's task list names only the app's own tasks: Recorder's stays on top of it
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The shadow task list holds a single task with Recorder on top, which the service sees
		// when the activity is left without a user-leave hint.
		task.topActivity = new ComponentName(app, Recorder.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

		// The test plays the leave lifecycle by hand (pause, surface destroyed, stop, window
		// surface created) instead of calling RecorderHost.leave.
		controller.pause();
		RecorderHost.surfaceDown(RecorderHost.surfaceView(controller.get()));
		controller.stop();
		RecorderHost.windowSurfaceUp(service);
		Window window = service.getDefaultWindow();
		assertEquals(View.VISIBLE, window.getVisibility());
		assertTrue(window.getLayoutParams().width > 1);
		shadowOf(Looper.getMainLooper()).idleFor(31, TimeUnit.SECONDS);
		assertEquals(1, window.getLayoutParams().width);
	}

	@Test
	public void theWindowMovesResizesAndItsMenuWorks() throws Exception {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		RecorderService service = RecorderHost.device(8 * RecorderHost.GB);
		ActivityController<Recorder> controller = RecorderHost.recording();
		RecorderHost.leave(controller, service);
		Window window = service.getDefaultWindow();
		// Child 1 of the window holds the overlay controls; the test uses the overlay's child 3 as
		// the menu button and child 4 as the resize button, and the window's child 0 as the
		// draggable body.
		ViewGroup overlay = (ViewGroup) window.getChildAt(1);

		// it moves on a drag and keeps its place
		int width = window.getLayoutParams().width;
		int x = window.getLayoutParams().x;
		int y = window.getLayoutParams().y;
		// A drag from (100,100) to (160,190) moves the window by (60,90) and stores the new x
		// under PREF_FLOATING_VIEW_X.
		drag(window.getChildAt(0), 100, 100, 160, 190);
		assertEquals(x + 60, window.getLayoutParams().x);
		assertEquals(y + 90, window.getLayoutParams().y);
		assertEquals(x + 60, AutoBoyPerferernce.getInt(app, "PREF_FLOATING_VIEW_X", -1));

		// the resize button makes it one and a half times as big
		overlay.getChildAt(4).performClick();
		// The new width is the old width times 1.5, truncated by the cast: for example, 401
		// becomes 601.5 and then 601.
		assertEquals((int) (width * 1.5), window.getLayoutParams().width);

		// menu: settings (no pro app to open them: a notice), save as accident, hide, exit
		assertEquals(4, menu(overlay.getChildAt(3)).getChildCount());
		click(menu(overlay.getChildAt(3)), app.getString(R.string.record_menu_preference));
		assertEquals(app.getString(R.string.ywm_message_for_pro_settings),
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString());

		final DBHelper db = new DBHelper(app);
		// Writes 2 MB into the current clip of the window's surface and keeps its path, which is
		// later used to look up the clip's database row.
		final String archived = RecorderHost.writeRecordedBytes(service.getSurfaceView(), 2 * 1024 * 1024).getPath();
		Thread.sleep(1000); // clips are named by the second of their start
		click(menu(overlay.getChildAt(3)), app.getString(R.string.save));
		ViewGroup sub = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
		// The save item opens a submenu with three rows, one of which archives the clip and one of
		// which saves it as an accident.
		assertEquals(3, sub.getChildCount());
		click(sub, app.getString(R.string.archive_movie));
		assertTrue(RecorderHost.waitFor(() -> db.getMovieDataByFileName(archived) != null));
		// An archived clip gets isSave 1, and once the save is handled the service is recording
		// again.
		assertEquals(1, db.getMovieDataByFileName(archived).getIsSave());
		assertTrue(RecorderHost.waitFor(() -> service.isRecording()));
		final String accident = RecorderHost.writeRecordedBytes(service.getSurfaceView(), 2 * 1024 * 1024).getPath();
		click(menu(overlay.getChildAt(3)), app.getString(R.string.save));
		click((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView(), app.getString(R.string.accident_movie));
		assertTrue(RecorderHost.waitFor(() -> db.getMovieDataByFileName(accident) != null));
		// A clip saved as an accident gets type 2.
		assertEquals(2, db.getMovieDataByFileName(accident).getType());
		assertTrue(RecorderHost.waitFor(() -> service.isRecording()));

		click(menu(overlay.getChildAt(3)), app.getString(R.string.hide));
		// The hide item narrows the window to width 1.
		assertEquals(1, window.getLayoutParams().width);

		final Recorder recorder = controller.get();
		// The exit item finishes the Recorder activity and stops window recording.
		click(menu(overlay.getChildAt(3)), app.getString(R.string.exit));
		assertTrue(RecorderHost.waitFor(() -> recorder.isFinishing()));
		assertFalse(service.isRecording());
	}

	@Test
	public void startedWithoutTheActivityItRecordsInTheWindowUntilStopped() throws Exception {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		RecorderHost.device(8 * RecorderHost.GB);
		// The service is built and created without any activity, and queued service starts are
		// drained so that the next started service comes from IntentHandler.
		ServiceController<RecorderService> controller = Robolectric.buildService(RecorderService.class).create();
		RecorderService service = controller.get();
		while (shadowOf(app).getNextStartedService() != null) {
		}
		IntentHandler.startAutoboyRecordingService(app);
		// The start intent is delivered as start id 1; afterwards, recording runs in a visible
		// window once its surface exists.
		controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		RecorderHost.windowSurfaceUp(service);
		assertTrue(service.isRecording());
		assertEquals(View.VISIBLE, service.getDefaultWindow().getVisibility());

		IntentHandler.killAutoboy(app);
		Intent stop = shadowOf(app).getNextStartedService();
		// The stop intent from killAutoboy, delivered as start id 2, stops recording, removes the
		// default window and makes the service stop itself.
		controller.withIntent(stop).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(service.isRecording());
		assertNull(service.getDefaultWindow());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aShockInTheBackgroundRecordsAnAccidentForTheSetTime() throws Exception {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		final RecorderService service = RecorderHost.device(8 * RecorderHost.GB);
		RecorderHost.leave(RecorderHost.recording(), service);
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		// a bump under the set level (3000) is no accident, a shock over it is
		shake(sensorManager, accelerometer, 0f, 0f, 9.8f);
		// The readings come 200 ms apart: a rise from 0 to 2 on x and y leaves the mode general,
		// while a jump to 40 switches it to accident and recording continues.
		shake(sensorManager, accelerometer, 2f, 2f, 9.8f);
		assertEquals(Constants.MOVIE_TYPE_GERNERAL, service.getCurrentMode());
		shake(sensorManager, accelerometer, 40f, 40f, 9.8f);
		assertEquals(Constants.MOVIE_TYPE_ACCIDENT, service.getCurrentMode());
		assertTrue(RecorderHost.waitFor(() -> service.isRecording()));

		// After the set after-accident time plus one second of looper time, the mode is general
		// again and recording is still running.
		shadowOf(Looper.getMainLooper()).idleFor(RecordPreferences.getRecordTimeAfterAccident(app) + 1, TimeUnit.SECONDS);
		assertEquals(Constants.MOVIE_TYPE_GERNERAL, service.getCurrentMode());
		assertTrue(RecorderHost.waitFor(() -> service.isRecording()));
	}

	/**
	 * A client whose process has died fails each query (on a call, a restart check); a GPS fix comes while the
	 * service is telling its clients something. Later broadcasts still reach the client, the fix too.
	 */
	@Test
	public void aDeadClientOrABusyBroadcastLosesNoLaterCallback() throws Exception {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		final RecorderService service = RecorderHost.device(8 * RecorderHost.GB);
		final Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(37.5665);
		fix.setLongitude(126.9780);
		fix.setAccuracy(5f);
		fix.setTime(System.currentTimeMillis());
		final List<String> calls = new ArrayList<String>();
		final Binder token = new Binder();
		// The proxy callback returns a fixed Binder from asBinder so that it has a binder identity
		// when registered, and records every other call it receives. notifyStatus re-enters the
		// service with a location fix and blocks until a no-op task on the service's executor
		// completes. Every method that returns boolean throws DeadObjectException, as a client in
		// a dead process would.
		IRecorderServiceCallback client = (IRecorderServiceCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IRecorderServiceCallback.class }, (proxy, method, args) -> {
					if ("asBinder".equals(method.getName())) {
						return token;
					}
					calls.add(method.getName());
					if ("notifyStatus".equals(method.getName())) {
						service.onLocationChanged(fix);
						ReflectionHelpers.<ExecutorService>getField(service, "executorService").submit(() -> {}).get();
					} else if (method.getReturnType() == boolean.class) {
						throw new DeadObjectException();
					}
					return null;
				});
		// The client is registered through the service's private mBinder field, read by
		// reflection.
		ReflectionHelpers.<IRecorderService>getField(service, "mBinder").registerCallback(client);

		// A ringing call makes the service query the client, and those queries fail, yet
		// setCallMode is still delivered.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "01012345678");
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(calls.contains("setCallMode"));

		assertTrue(service.isActivityStop());
		// Disabling the GPS provider leads to notifyStatus, and the fix sent from inside that
		// callback still reaches the client as setGpsData.
		service.onProviderDisabled(LocationManager.GPS_PROVIDER);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(calls.contains("notifyStatus"));
		assertTrue(calls.contains("setGpsData"));
	}

	/** With GPS off in the settings the service asks for no fixes, until it is switched on. */
	@Test
	public void gpsOffInTheSettingsRequestsNoFixes() throws Exception {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		// GPS is turned off before the device is built, so the service never registers for
		// location updates at start.
		app.getPreferences().edit().putBoolean(app.getString(R.string.preference_usegps), false).commit();
		RecorderService service = RecorderHost.device(8 * RecorderHost.GB);
		LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		assertFalse(shadowOf(locationManager).getLocationUpdateListeners().contains(service));

		app.getPreferences().edit().putBoolean(app.getString(R.string.preference_usegps), true).commit();
		// After the preference is switched on, the settings-changed broadcast makes the service
		// register itself as a location listener.
		app.sendBroadcast(new Intent("ACTION_GPS_SETTING_CHANGED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(locationManager).getLocationUpdateListeners().contains(service));
	}

	/**
	 * Idles 200 ms before each event so that readings are spaced in looper time, sends one
	 * accelerometer event to every listener, then idles so the handlers run.
	 */
	private static void shake(SensorManager sensorManager, Sensor accelerometer, float x, float y, float z) {
		shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
		shadowOf(sensorManager).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(accelerometer, new float[] { x, y, z }).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks the menu button, asserts that the newest popup is showing, and returns the popup's
	 * content view holding the rows.
	 */
	private static ViewGroup menu(View menuButton) {
		menuButton.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return (ViewGroup) popup.getContentView();
	}

	/**
	 * Treats each row's last child as its label, clicks the first row whose text matches and idles
	 * the looper; if no label matches, it throws an AssertionError naming the text.
	 */
	private static void click(ViewGroup list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			TextView label = (TextView) row.getChildAt(row.getChildCount() - 1);
			if (text.equals(label.getText().toString())) {
				row.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	/**
	 * Sends DOWN, a MOVE to the midpoint, a MOVE to the target and an UP, spaced 50 ms apart; for
	 * example, (100,100) to (160,190) passes through (130,145).
	 */
	private static void drag(View body, int fromX, int fromY, int toX, int toY) {
		long t = SystemClock.uptimeMillis();
		body.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		body.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
		body.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, toX, toY, 0));
		body.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, toX, toY, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
