/*
 * Tests how the running RecorderService reacts to phone call state broadcasts. When the
 * stop-on-call preference is false, a ringing call sends the Recorder activity home and hands
 * recording to the floating window, and the call's end brings the activity back recording. With
 * the default setting, a call stops window recording and the call's end restarts it. Each test
 * builds a device and a recording activity through RecorderHost, then drives calls through `call`.
 * The last test checks that a destroyed service leaves later calls unanswered.
 */
package com.rentatix.blackbox.recode.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.recode.JSurfaceView;
import com.rentatix.blackbox.recode.Recorder;
import com.rentatix.blackbox.recode.RecorderHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * A call moves recording to the background (or stops it, as set) and restores it when the call ends; only the
 * running service listens to the calls.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneCallTest {

	/**
	 * Sets the shadow call state, broadcasts the phone-state change and idles the main looper, so
	 * the registered receivers have already run when the caller asserts; without the idle the
	 * broadcast would still be queued.
	 */
	private static void call(int state) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, "01012345678");
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aCallMovesRecordingToTheBackgroundAndTheEndBringsItBack() throws Exception {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		// commit() writes the preference synchronously, so the service reads false: a call keeps
		// recording going instead of stopping it.
		app.getPreferences().edit().putBoolean(app.getString(R.string.preference_whencall_isstoprecord), false).commit();
		RecorderService service = RecorderHost.device(8 * RecorderHost.GB);
		ActivityController<Recorder> controller = RecorderHost.recording();
		final JSurfaceView surface = RecorderHost.surfaceView(controller.get());

		call(TelephonyManager.CALL_STATE_RINGING);
		// The ringing call starts the home screen; the test then plays the lifecycle the system
		// would run on leaving: pause, activity surface destroyed, stop, window surface created.
		Intent home = shadowOf(app).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		controller.pause();
		RecorderHost.surfaceDown(surface);
		controller.stop();
		RecorderHost.windowSurfaceUp(service);
		assertTrue(service.isRecording());
		assertFalse(surface.isRecording());

		// The call's end stops window recording and starts the activity again with
		// ACTION_RECORD_NORMAL and forceStartRecording set to true.
		call(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(service.isRecording());
		Intent back = shadowOf(app).getNextStartedActivity();
		assertNotNull(back);
		assertEquals("ACTION_RECORD_NORMAL", back.getAction());
		assertTrue(back.getBooleanExtra("forceStartRecording", false));
		// A copy of that intent, aimed at Recorder, reaches the existing activity as a new intent
		// before it is resumed; recording on its surface is then polled for.
		controller.newIntent(new Intent(back).setClass(app, Recorder.class));
		RecorderHost.comeBack(controller);
		assertTrue(RecorderHost.waitFor(() -> surface.isRecording()));
	}

	@Test
	public void aCallStopsBackgroundRecordingWhenSetAndItRestartsAfter() throws Exception {
		// No preference is written here, so the stop-on-call setting keeps whatever value it has
		// by default, and the test expects that value to stop recording.
		final RecorderService service = RecorderHost.device(8 * RecorderHost.GB);
		ActivityController<Recorder> controller = RecorderHost.recording();
		RecorderHost.leave(controller, service);
		assertTrue(service.isRecording());

		call(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(service.isRecording());
		// While stopped for the call, the window's layout width is 1, the same width that the hide
		// menu item and the free-version timeout give it.
		assertEquals(1, service.getDefaultWindow().getLayoutParams().width);

		call(TelephonyManager.CALL_STATE_IDLE);
		// Recording restarts in the window after the call without the activity coming back.
		assertTrue(RecorderHost.waitFor(() -> service.isRecording()));
	}

	/** In the floating window recording on through the call (no saved state), the call's end ends the call mode. */
	@Test
	public void aCallThatKeepsWindowRecordingEndsItsCallMode() throws Exception {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		app.getPreferences().edit().putBoolean(app.getString(R.string.preference_whencall_isstoprecord), false).commit();
		RecorderService service = RecorderHost.device(8 * RecorderHost.GB);
		ActivityController<Recorder> controller = RecorderHost.recording();
		RecorderHost.leave(controller, service);
		// Recorder's private mService field is read by reflection to ask the service's binder
		// whether call mode is on.
		IRecorderService binder = ReflectionHelpers.getField(controller.get(), "mService");

		call(TelephonyManager.CALL_STATE_RINGING);
		assertTrue(binder.isCallMode());
		assertTrue(service.isRecording());
		assertEquals(1, service.getDefaultWindow().getLayoutParams().width);
		call(TelephonyManager.CALL_STATE_IDLE);
		assertFalse(binder.isCallMode());
	}

	@Test
	public void afterAutoBoyIsClosedTheEndOfACallDoesNotOpenIt() throws Exception {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		RecorderService service = RecorderHost.device(8 * RecorderHost.GB);
		// A single idle call state is broadcast while the activity and service are alive, then
		// both are torn down.
		ActivityController<Recorder> controller = RecorderHost.start(new Intent(app, Recorder.class));
		call(TelephonyManager.CALL_STATE_IDLE);
		controller.pause().stop().destroy();
		service.onDestroy();
		// The loop has an empty body because each getNextStartedActivity call removes one queued
		// intent; it ends when the queue is empty, so the final null check sees only activities
		// started by the later call.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}

		call(TelephonyManager.CALL_STATE_RINGING);
		call(TelephonyManager.CALL_STATE_IDLE);
		// With the service destroyed, neither the ringing nor the idle state starts any activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
