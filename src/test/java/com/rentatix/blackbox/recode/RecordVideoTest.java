/*
 * Runs the recording screen end to end under Robolectric, with RecorderHost supplying the free
 * space, the preview surface, GPS fixes and the bytes the encoder writes. Each test opens
 * Recorder, raises its surface so the camera opens, presses the record button and waits on
 * isRecording. It then drives a stop, a segment rotation, a menu choice or a shock, and polls the
 * database through DBHelper until the saved clip's row appears. The DeviceRecorder and JpegCamera
 * shadows are switched on only in the tests that need an encoder failure or real JPEG bytes.
 */
package com.rentatix.blackbox.recode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.widget.PopupWindow;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.recode.service.RecorderService;
import com.rentatix.blackbox.vo.MovieData;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/**
 * Record video in segments: start, a segment saved under the save path with its row and .srt, stop.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordVideoTest {

	private final GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
	/**
	 * Reads the rows the recorder writes; the tests look up a clip's row by its file path.
	 */
	private final DBHelper db = new DBHelper(app);

	/** the recording screen up, the record button pressed */
	static Recorder startRecording() throws Exception {
		// The record menu is opened first, then the surface is raised and the looper run, so the
		// camera is ready before the record button is pressed.
		ActivityController<Recorder> controller = RecorderHost.start(new Intent(RuntimeEnvironment.getApplication(), Recorder.class));
		final Recorder recorder = controller.get();
		final JSurfaceView surfaceView = RecorderHost.surfaceView(recorder);
		recorder.findViewById(R.id.menu_layout_rec).performClick();
		RecorderHost.surfaceUp(surfaceView);
		RecorderHost.idle(1000);
		recorder.findViewById(R.id.rec_layout_video).performClick();
		// waitFor polls until the flag turns true, since recording does not start within the click
		// itself.
		assertTrue(RecorderHost.waitFor(() -> surfaceView.isRecording()));
		return recorder;
	}

	@Test
	public void recordSaveAndStop() throws Exception {
		// 8 GB of free space, so no clips are removed to make room.
		RecorderHost.device(8 * RecorderHost.GB);
		// a size the encoder failed on before gives way to the camera's nearest (640x360 to 640x480)
		RecordPreferences.setSelectedVideoSizeValue(app, "640x360");
		// With 640x360 marked as failed, the camera's nearest size, 640x480, is used, so the
		// encoder's height is 480.
		new RecorderErrorManager(app).putVideoError(new VideoSize(640, 360));
		Recorder recorder = startRecording();
		final JSurfaceView surfaceView = RecorderHost.surfaceView(recorder);
		MediaRecorder mediaRecorder = ReflectionHelpers.getField(surfaceView, "mMediaRecorder");
		assertEquals(480, shadowOf(mediaRecorder).getVideoHeight());
		// Two GPS fixes a second apart give the subtitle its lines.
		RecorderHost.gps(37.5665, 126.9780, 10f);
		RecorderHost.idle(1000);
		RecorderHost.gps(37.5670, 126.9790, 12f);
		RecorderHost.idle(1000);
		// The clip needs bytes so that its saved size can be compared with the file's length.
		File clip = RecorderHost.writeRecordedBytes(RecorderHost.surfaceView(recorder), 2 * 1024 * 1024);
		assertTrue(clip.getPath().startsWith(Common.getMovieFolderPath(app)));

		// A second press stops recording; the row appears once saving ends.
		recorder.findViewById(R.id.rec_layout_video).performClick();
		assertTrue(RecorderHost.waitFor(() -> db.getMovieDataByFileName(clip.getPath()) != null));
		assertFalse(surfaceView.isRecording());
		MovieData movieData = db.getMovieDataByFileName(clip.getPath());
		assertEquals(clip.length(), movieData.getFilesize());
		assertNotNull(movieData.getSubTitle());
		String srt = new String(java.nio.file.Files.readAllBytes(new File(movieData.getSubTitle()).toPath()), "UTF-16");
		// Coordinates are written the way Java prints doubles, so 126.9780 appears as 126.978.
		assertTrue(srt, srt.contains("37.5665,126.978"));
		// the media store's added and modified dates are in seconds
		ContentValues row = ((RecorderHost.MediaScanner) ShadowContentResolver.getProvider(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)).rows.get(0);
		// The end time is in milliseconds and the media store takes seconds, so it is divided by
		// 1000.
		assertEquals(movieData.getEndtime() / 1000, (long) row.getAsLong(MediaStore.Video.Media.DATE_ADDED));
		assertEquals(movieData.getEndtime() / 1000, (long) row.getAsLong(MediaStore.Video.Media.DATE_MODIFIED));
	}

	/** A start or a stop that fails, and a camera error while recording, release the encoder. */
	@Test
	@Config(shadows = DeviceRecorder.class)
	public void failedStartOrStopAndCameraErrorReleaseTheRecorder() throws Exception {
		RecorderHost.device(8 * RecorderHost.GB);
		// The same steps as startRecording up to the record press, which here must happen while
		// refusePrepare is set.
		Recorder recorder = RecorderHost.start(new Intent(app, Recorder.class)).get();
		final JSurfaceView surfaceView = RecorderHost.surfaceView(recorder);
		recorder.findViewById(R.id.menu_layout_rec).performClick();
		RecorderHost.surfaceUp(surfaceView);
		RecorderHost.idle(1000);
		// Only this start's prepare fails; the flag is cleared right after the click so that later
		// starts succeed.
		DeviceRecorder.refusePrepare = true;
		recorder.findViewById(R.id.rec_layout_video).performClick();
		DeviceRecorder.refusePrepare = false;
		RecorderHost.idle(500);
		assertFalse(surfaceView.isRecording());
		// The recorder whose prepare failed is released, and recording never begins.
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(DeviceRecorder.refused).getState());

		// stopped before the encoder wrote anything: stop fails
		recorder.findViewById(R.id.rec_layout_video).performClick();
		assertTrue(RecorderHost.waitFor(() -> surfaceView.isRecording()));
		MediaRecorder empty = ReflectionHelpers.getField(surfaceView, "mMediaRecorder");
		// Stopping with nothing written makes stop throw in DeviceRecorder; the recorder is still
		// released.
		recorder.findViewById(R.id.rec_layout_video).performClick();
		assertFalse(surfaceView.isRecording());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(empty).getState());

		recorder.findViewById(R.id.rec_layout_video).performClick();
		assertTrue(RecorderHost.waitFor(() -> surfaceView.isRecording()));
		MediaRecorder recording = ReflectionHelpers.getField(surfaceView, "mMediaRecorder");
		RecorderHost.writeRecordedBytes(surfaceView, 1024 * 1024);
		// A camera error with code 0 during recording also releases the encoder.
		surfaceView.onError(0, surfaceView.getCamera());
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recording).getState());
	}

	/** Past the segment length (1 minute at the least) the clip is saved and the next one starts. */
	@Test
	public void segmentRotatesOnTheInterval() throws Exception {
		RecorderHost.device(8 * RecorderHost.GB);
		// Interval index 0 gives the one-minute segment.
		RecordPreferences.setRecordInterval(app, 0);
		Recorder recorder = startRecording();
		final JSurfaceView surfaceView = RecorderHost.surfaceView(recorder);
		final File first = RecorderHost.writeRecordedBytes(RecorderHost.surfaceView(recorder), 2 * 1024 * 1024);
		// After 1.5 s the segment is still running and has no row yet.
		RecorderHost.idle(1500);
		assertTrue(surfaceView.isRecording());
		assertEquals(null, db.getMovieDataByFileName(first.getPath()));

		// the segment started 61 s ago (the drive clock is the wall clock)
		DriveInfo driveInfo = ReflectionHelpers.getField(recorder, "driveInfo");
		// Moving the drive start back 61 s puts the segment past its 60 s, so it is saved and a
		// new file is started.
		driveInfo.setStartDriveTime(System.currentTimeMillis() - 61000);
		assertTrue(RecorderHost.waitFor(() -> db.getMovieDataByFileName(first.getPath()) != null));
		assertTrue(RecorderHost.waitFor(() -> surfaceView.isRecording()));
		assertFalse(first.getPath().equals(ReflectionHelpers.getField(surfaceView, "saveFilePath")));
	}

	/** With too little free space the oldest clips are removed before recording; archived clips stay. */
	@Test
	public void lowSpaceRemovesOldClipsButKeepsArchived() throws Exception {
		// A tenth of a GB free, too little to record.
		RecorderHost.device(RecorderHost.GB / 10);
		String folder = Common.getMovieFolderPath(app);
		new File(folder).mkdirs();
		// Two 60 MB clips: a.mp4 archived with isSave 1, and b.mp4 not archived.
		File archived = clip(folder, "a.mp4", 1000, 1);
		File old = clip(folder, "b.mp4", 2000, 0);

		ActivityController<Recorder> controller = RecorderHost.start(new Intent(app, Recorder.class));
		Recorder recorder = controller.get();
		recorder.findViewById(R.id.menu_layout_rec).performClick();
		RecorderHost.surfaceUp(RecorderHost.surfaceView(recorder));
		RecorderHost.idle(500);
		recorder.findViewById(R.id.rec_layout_video).performClick();

		// The unarchived clip is deleted along with its row, while the archived one stays.
		assertTrue(RecorderHost.waitFor(() -> !old.exists()));
		assertNull(db.getMovieDataByFileName(old.getPath()));
		assertTrue(archived.exists());
		assertNotNull(db.getMovieDataByFileName(archived.getPath()));
		// still too little space: no recording, the user is told
		assertFalse(RecorderHost.surfaceView(recorder).isRecording());
		assertTrue(RecorderHost.waitFor(() -> ShadowDialog.getLatestDialog() != null));
	}

	/** The record button's menu ends the clip as an archived one, the menu's force save as an accident one. */
	@Test
	public void clipEndedAsArchiveOrForceSaved() throws Exception {
		RecorderHost.device(8 * RecorderHost.GB);
		Recorder recorder = startRecording();
		final File clip = RecorderHost.writeRecordedBytes(RecorderHost.surfaceView(recorder), 2 * 1024 * 1024);
		Thread.sleep(1000); // clips are named by the second of their start

		recorder.findViewById(R.id.rec_layout_video).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// The long-click menu has three items, and item 1 archives the clip.
		assertEquals(3, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(1); // archive
		assertTrue(RecorderHost.waitFor(() -> db.getMovieDataByFileName(clip.getPath()) != null));
		// The archived clip is saved with isSave 1, and recording resumes on a new file.
		assertEquals(1, db.getMovieDataByFileName(clip.getPath()).getIsSave());
		assertTrue(RecorderHost.waitFor(() -> RecorderHost.surfaceView(recorder).isRecording()));

		final File next = RecorderHost.writeRecordedBytes(RecorderHost.surfaceView(recorder), 2 * 1024 * 1024);
		assertFalse(next.equals(clip));
		Thread.sleep(1000);
		// Force save stores the clip as type 2, the accident type, without archiving it.
		shadowOf(recorder).clickMenuItem(R.id.menu_force_save);
		assertTrue(RecorderHost.waitFor(() -> db.getMovieDataByFileName(next.getPath()) != null));
		assertEquals(2, db.getMovieDataByFileName(next.getPath()).getType());
		assertEquals(0, db.getMovieDataByFileName(next.getPath()).getIsSave());
	}

	/** A shock on the accelerometer (through the service) starts accident mode: popup, snapshots, an accident clip. */
	@Test
	@Config(shadows = JpegCamera.class)
	public void shockStartsAccidentMode() throws Exception {
		RecorderService service = RecorderHost.device(8 * RecorderHost.GB);
		SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// record 5 s after the accident (the shortest setting)
		app.getPreferences().edit().putString(app.getString(R.string.preference_recordtime_afteraccident), "0").commit();
		Recorder recorder = startRecording();
		final File clip = RecorderHost.writeRecordedBytes(RecorderHost.surfaceView(recorder), 2 * 1024 * 1024);

		// A resting sample comes first, then one 300 ms later with 200 added on every axis, so the
		// change between the two samples is the shock.
		shake(sensorManager, accelerometer, 0f);
		RecorderHost.idle(300);
		shake(sensorManager, accelerometer, 200f);
		final View emergency = recorder.findViewById(R.id.emergency_record);
		assertTrue(RecorderHost.waitFor(() -> emergency.getVisibility() == View.VISIBLE));
		// The service's currentMode of 2 is accident mode.
		assertEquals(2, (int) ReflectionHelpers.<Integer>getField(service, "currentMode"));
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertNotNull(popup.getContentView().findViewById(R.id.btn_accident_dial));
		// JpegCamera gives the snapshots real JPEG bytes, so photo rows are written.
		assertTrue(RecorderHost.waitFor(() -> db.getPhotoCountAll() > 0));

		// the accident clip ends after the set time; it is saved as an accident (type 2)
		RecorderHost.idle((int) RecordPreferences.getRecordTimeAfterAccident(app) * 1000 + 1000);
		assertTrue(RecorderHost.waitFor(() -> db.getMovieDataByFileName(clip.getPath()) != null));
		assertEquals(2, db.getMovieDataByFileName(clip.getPath()).getType());
		assertFalse(popup.isShowing());
		// Afterwards the popup is closed and snapshots have stopped.
		assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(recorder, "isCapturePhotoStarted"));
	}

	private static void shake(SensorManager sensorManager, Sensor sensor, float value) {
		// At rest the values are (0, 0, 9.8), with gravity on z; a value v adds v to each axis.
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
				.setTimestamp(SystemClock.elapsedRealtimeNanos()).setValues(new float[] { value, value, 9.8f + value }).build());
	}

	private File clip(String folder, String name, long time, int isSave) throws Exception {
		// setLength makes a 60 MB file without writing data; its row spans 60 s from the given
		// time, and isSave marks it as archived or not.
		File file = new File(folder, name);
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.setLength(60L * 1024 * 1024);
		raf.close();
		MovieData movieData = new MovieData(0, file.getPath(), time, time + 60000, 1, file.length());
		movieData.setIsSave(isSave);
		db.insertTmovie(movieData);
		return file;
	}
}
