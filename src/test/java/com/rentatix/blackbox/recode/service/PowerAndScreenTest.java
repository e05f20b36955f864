/*
 * Sends power, screen and storage broadcasts to a recording device. A low battery level counts
 * down and then ends recording in the activity, and a removed card stops recording and finishes
 * the activity. While recording sits in the floating window, screen off and on switch the
 * service's screen state and a shutdown stops recording. Each broadcast is followed by idling the
 * main looper, so receivers and the tasks they post run before the asserts.
 */
package com.rentatix.blackbox.recode.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.recode.JSurfaceView;
import com.rentatix.blackbox.recode.Recorder;
import com.rentatix.blackbox.recode.RecorderHost;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Low battery counts down and ends recording; shutdown, screen off and on, and a removed card, each as the
 * code handles it.
 */
@RunWith(RobolectricTestRunner.class)
public class PowerAndScreenTest {

	@Test
	public void lowBatteryCountsDownThenStopsAndFinishes() throws Exception {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		RecorderHost.device(8 * RecorderHost.GB);
		ActivityController<Recorder> controller = RecorderHost.recording();
		Recorder recorder = controller.get();
		JSurfaceView surface = RecorderHost.surfaceView(recorder);

		// A level of 4 on a scale of 100 is a 4% battery, which the test expects to start the
		// low-battery countdown while recording goes on.
		app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 4)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
		assertEquals(String.format(app.getString(R.string.low_battery_alert), 58), ShadowToast.getTextOfLatestToast());
		assertTrue(surface.isRecording());
		assertFalse(recorder.isFinishing());

		// Sixty more seconds pass in one-second steps of looper time; by the end, recording has
		// stopped and the activity is finishing.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}
		assertFalse(surface.isRecording());
		assertTrue(recorder.isFinishing());
	}

	@Test
	public void screenOffOnShutdownAndTheCardRemoved() throws Exception {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		RecorderService service = RecorderHost.device(8 * RecorderHost.GB);
		ActivityController<Recorder> controller = RecorderHost.recording();
		Recorder recorder = controller.get();

		// in the activity: the card goes, recording stops and the activity finishes
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_REMOVED, Uri.parse("file:///mnt/sdcard")));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(RecorderHost.surfaceView(recorder).isRecording());
		assertTrue(recorder.isFinishing());

		// in the background: screen off and on switch the window's time updates; shutdown stops recording
		controller = RecorderHost.recording();
		RecorderHost.leave(controller, service);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(app.isScreenOff());
		assertTrue(service.isScreenOff());
		// While the screen is off, a recording-time broadcast is expected to update the service's
		// foreground notification, which is checked by its id.
		app.sendBroadcast(new Intent("ACTION_RECORDING_TIME_CHANGED"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3001, shadowOf(service).getLastForegroundNotificationId());
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(service.isScreenOff());
		assertTrue(service.isRecording());
		// A shutdown broadcast stops window recording even though the screen is on and recording
		// was running.
		app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(service.isRecording());
	}
}
