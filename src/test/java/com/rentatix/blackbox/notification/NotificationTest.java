/*
 * Exercises the background-recording notification with id 3001. shown builds its RemoteViews into
 * a real view tree. tap clicks a button in that tree, takes the service intent its PendingIntent
 * started, and passes it to RecorderService.onStartCommand. The main test walks the record, photo,
 * open and stop buttons and checks the service, the preferences and the progress bars after each.
 * The other tests use the older custom_notification layout, whose stop button starts an activity,
 * and the custom toast's nickname view.
 */
package com.rentatix.blackbox.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.preference.AutoBoyPerferernce;
import com.rentatix.blackbox.recode.Recorder;
import com.rentatix.blackbox.recode.RecorderHost;
import com.rentatix.blackbox.recode.service.RecorderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The recording notification of background recording, with its record, photo and stop buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	/** the notification as the status bar shows it */
	private static View shown() {
		Context app = RuntimeEnvironment.getApplication();
		Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(3001);
		assertNotNull(notification);
		// apply inflates the content view under a new FrameLayout, so findViewById and
		// performClick work on it.
		return notification.contentView.apply(app, new FrameLayout(app));
	}

	/** a tap on a button: the service gets the intent of its PendingIntent */
	private static void tap(RecorderService service, int buttonId) {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		// The empty loop drains services started earlier, so the intent read after the click is
		// the one this tap sent.
		while (shadowOf(app).getNextStartedService() != null) {
		}
		shown().findViewById(buttonId).performClick();
		// The click fires the PendingIntent; idle lets the start be recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull(intent);
		// Delivers the intent with flags 0 and start id 1.
		service.onStartCommand(intent, 0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theButtonsRecordTakePhotosAndStop() throws Exception {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		final RecorderService service = RecorderHost.device(8 * RecorderHost.GB);
		ActivityController<Recorder> controller = RecorderHost.recording();
		RecorderHost.leave(controller, service);
		// After leave, the notification must be showing, with the record button's progress at 100.
		assertEquals(100, ((ProgressBar) shown().findViewById(R.id.btn_start_recording_progress)).getProgress());

		// The first tap stops the recording and the second starts it again; the start is checked
		// through waitFor rather than at once.
		tap(service, R.id.wrapper_btn_start_recording);
		assertFalse(service.isRecording());
		tap(service, R.id.wrapper_btn_start_recording);
		assertTrue(RecorderHost.waitFor(() -> service.isRecording()));

		// The photo button toggles the capture preference, and its progress bar follows it: 100
		// while capturing, 0 after the second tap.
		tap(service, R.id.wrapper_btn_start_photo);
		assertTrue(AutoBoyPerferernce.isPhotoCaptureStarted(app));
		assertEquals(100, ((ProgressBar) shown().findViewById(R.id.btn_start_photo_progress)).getProgress());
		tap(service, R.id.wrapper_btn_start_photo);
		assertFalse(AutoBoyPerferernce.isPhotoCaptureStarted(app));
		assertEquals(0, ((ProgressBar) shown().findViewById(R.id.btn_start_photo_progress)).getProgress());

		// the notification itself (free version): back to Recorder, which records again
		tap(service, R.id.notifyLinearLayout01);
		assertFalse(service.isRecording());
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals("ACTION_RECORD_NORMAL", back.getAction());
		assertTrue(back.getBooleanExtra("forceStartRecording", false));

		final Recorder recorder = controller.get();
		// Stop must finish the Recorder activity and leave the service not recording.
		tap(service, R.id.wrapper_btn_stop);
		assertTrue(RecorderHost.waitFor(() -> recorder.isFinishing()));
		assertFalse(service.isRecording());
	}

	@Test
	public void theOlderLayoutsStopButtonStopsTheRecorder() throws Exception {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		RecorderHost.device(8 * RecorderHost.GB);
		ActivityController<Recorder> controller = RecorderHost.recording();
		NotificationController notificationController = new NotificationController(app);
		// Builds the older notification whose content intent opens Recorder; the trailing null is
		// passed as given.
		Notification notification = notificationController.getCustomNotification(
				PendingIntent.getActivity(app, 0, new Intent(app, Recorder.class), 0), R.layout.custom_notification,
				R.drawable.logo_38, "AutoBoy", "recording", null);
		notification.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.stop_notify).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertNotNull(intent);
		// The intent the stop_notify click started is handed to the running Recorder, which must
		// then finish.
		controller.newIntent(intent);
		assertTrue(controller.get().isFinishing());
	}

	/** the toast shows the nickname again after one without it */
	@Test
	public void theToastShowsTheNicknameAgainAfterOneWithout() {
		NotificationCenter center = new NotificationCenter(RuntimeEnvironment.getApplication(), 3001);
		// The first toast has no nickname; the second must show the nickname view again.
		center.showCustomToast(null, "saved", Toast.LENGTH_SHORT);
		center.showCustomToast("AutoBoy", "saved", Toast.LENGTH_SHORT);
		View view = ShadowToast.getLatestToast().getView();
		// The toast view is never laid out, so it is measured here to give the nickname a height
		// to check.
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		assertEquals(View.VISIBLE, view.findViewById(R.id.nickname).getVisibility());
		assertTrue(view.findViewById(R.id.nickname).getMeasuredHeight() > 0);
	}
}
