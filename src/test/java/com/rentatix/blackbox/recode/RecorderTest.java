/*
 * Robolectric tests that drive the Recorder activity on the device RecorderHost sets up. Each test
 * first calls RecorderHost.device, which mounts the card, adds the camera, accelerometer, GPS and
 * media store, and binds the recorder service; then it starts Recorder and works its buttons,
 * menus and popup lists. The preview surface is brought up with RecorderHost.surfaceUp, as a
 * device's window system would. Results that arrive later from the looper or from background
 * threads are polled with waitFor, or waited out with idle, before the asserts. Private fields and
 * methods of Recorder are reached through ReflectionHelpers.
 */
package com.rentatix.blackbox.recode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.GeoHelper;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.history.VideoListActivity;
import com.rentatix.blackbox.map.RecordTrackOverlay;
import com.rentatix.blackbox.preference.AutoBoyPerferernce;
import com.rentatix.blackbox.vo.MovieData;
import com.rentatix.blackbox.vo.PhotoData;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * The dashboard (free-version nag), photos, the map (track, address title), the camera quick controls.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

	/**
	 * Cast to GlobalApplication so the tests can use its getPreferences and isProVersion.
	 */
	private final GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();

	/**
	 * A plain intent, without forceStartRecording, run through the full setup lifecycle so the
	 * views exist when this returns.
	 */
	private Recorder start() {
		return RecorderHost.start(new Intent(app, Recorder.class)).get();
	}

	@Test
	public void dashboardShowsCountsFreeSpaceAndOpensTheVideoList() throws Exception {
		// 8 GB free on a 64 GB card: 2,097,152 free blocks of 4096 bytes out of 16,777,216, which
		// the screen shows as "8GB/64GB".
		RecorderHost.device(8 * RecorderHost.GB);
		DBHelper db = new DBHelper(app);
		// The paths do not exist; the expected video count of "2" comes from these two rows alone.
		db.insertTmovie(new MovieData(0, "/nowhere/a.mp4", 1000, 2000, 1, 10));
		db.insertTmovie(new MovieData(0, "/nowhere/b.mp4", 3000, 4000, 1, 10));
		PhotoData photo = new PhotoData();
		photo.setFilename("/nowhere/p.jpg");
		photo.setSavetime(5000);
		db.insertTphoto(photo);

		Recorder recorder = start();
		final TextView memory = (TextView) recorder.findViewById(R.id.memory_available_capacity);
		final TextView videos = (TextView) recorder.findViewById(R.id.video_count);
		final TextView photos = (TextView) recorder.findViewById(R.id.photo_count);
		// The capacity and the counts fill in later, so this polls until both show; waitFor
		// returns false after about 100 rounds, which fails here.
		assertTrue(RecorderHost.waitFor(() -> memory.getVisibility() == View.VISIBLE && "2".equals(videos.getText().toString())));
		assertEquals("8GB/64GB", memory.getText().toString());
		assertEquals("1", photos.getText().toString());
		// before recording, a fix of 11 m/s shows 24 mph (the default unit)
		final TextView speed = (TextView) recorder.findViewById(R.id.rec_txt_speed);
		RecorderHost.gps(37.5665, 126.9780, 11f);
		// 11 m/s is about 24.6 mph, so the expected "24" is the whole part of the value.
		assertTrue(RecorderHost.waitFor(() -> "24".equals(speed.getText().toString())));

		recorder.findViewById(R.id.menu_layout_video).performClick();
		// The shadow records the intents the activity starts, and the video menu must have started
		// the list screen.
		Intent next = shadowOf(recorder).getNextStartedActivity();
		assertEquals(VideoListActivity.class.getName(), next.getComponent().getClassName());
	}

	/** The free app nags once a day to get the pro version; nothing here makes it pro. */
	@Test
	public void freeVersionIsNaggedOnceADay() throws Exception {
		RecorderHost.device(8 * RecorderHost.GB);
		ActivityController<Recorder> controller = RecorderHost.start(new Intent(app, Recorder.class));
		// The nag is shown during setup, so the latest dialog right after start is the nag.
		AlertDialog nag = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.free_app_message), shadowOf(nag).getMessage().toString());
		assertEquals(app.getString(R.string.get_pro), ((TextView) controller.get().findViewById(R.id.text_pro_version)).getText().toString());
		nag.dismiss();

		// A second resume on the same day must not show it again; the latest dialog is still the
		// dismissed nag.
		controller.pause().resume();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Moving the setup date back 172,800,000 ms (two days) makes the next resume show the nag
		// again.
		AutoBoyPerferernce.setSetupDate(app, System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
		controller.pause().resume();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(app.isProVersion());
	}

	/** The photo button takes a picture on the interval; it is saved as a file with its row and place. */
	@Test
	@Config(shadows = JpegCamera.class)
	public void photosAreTakenAndSaved() throws Exception {
		RecorderHost.device(8 * RecorderHost.GB);
		// Committed before start, so the value is already stored when the activity starts.
		app.getPreferences().edit().putBoolean(app.getString(R.string.preference_snapshot_thumbnail), true).commit();
		Recorder recorder = start();
		recorder.findViewById(R.id.menu_layout_rec).performClick();
		RecorderHost.surfaceUp(RecorderHost.surfaceView(recorder));
		// A fix before the shot; the locationIdx > 0 assert below needs the photo tied to a place.
		RecorderHost.gps(37.5665, 126.9780, 0f);
		RecorderHost.idle(1000);

		recorder.findViewById(R.id.rec_layout_photo).performClick();
		final DBHelper db = new DBHelper(app);
		assertTrue(RecorderHost.waitFor(() -> db.getPhotoCountAll() > 0));
		PhotoData photo = db.getLatedPhotoData("yyyy-MM-dd");
		assertTrue(new File(photo.getFilename()).length() > 0);
		assertTrue(photo.getLocationIdx() > 0);
		// in the media store (as set) with its date added in seconds
		final RecorderHost.MediaScanner mediaStore = (RecorderHost.MediaScanner) ShadowContentResolver.getProvider(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		assertTrue(RecorderHost.waitFor(() -> !mediaStore.rows.isEmpty()));
		// MediaScanner keeps rows in insert order, so the first row is this photo; a savetime of
		// 5,000 ms must give a DATE_ADDED of 5.
		assertEquals(photo.getSavetime() / 1000, (long) mediaStore.rows.get(0).getAsLong(MediaStore.Images.Media.DATE_ADDED));

		recorder.findViewById(R.id.rec_layout_photo).performClick();
		// The second click stops the interval capture.
		assertFalse((Boolean) ReflectionHelpers.callInstanceMethod(recorder, "isCapturePhotoStarted"));

		// one shot from the menu
		RecorderHost.idle(500);
		// Counted after the idle, so the shots from the stopped interval have settled and only the
		// menu shot can raise the count.
		final int count = db.getPhotoCountAll();
		shadowOf(recorder).clickMenuItem(R.id.menu_camera);
		assertTrue(RecorderHost.waitFor(() -> db.getPhotoCountAll() > count));
	}

	/** The fixes draw the track on the small map, the title shows the address; a tap opens the big map. */
	@Test
	public void mapFollowsTheTrackAndTheTitleShowsTheAddress() throws Exception {
		RecorderHost.device(8 * RecorderHost.GB);
		Recorder recorder = RecordVideoTest.startRecording();
		Address address = new Address(Locale.KOREA);
		address.setAddressLine(0, "Seoul City Hall");
		Geocoder geocoder = ReflectionHelpers.getField(recorder, "geoCoder");
		// The shadow geocoder answers every lookup with this one address.
		shadowOf(geocoder).setFromLocation(Collections.singletonList(address));

		RecorderHost.gps(37.5665, 126.9780, 5f);
		final TextView title = (TextView) recorder.findViewById(R.id.title);
		assertTrue(RecorderHost.waitFor(() -> "Seoul City Hall".equals(title.getText().toString())));
		// Time between the two fixes, so the track ends up with both points, as the size-2 assert
		// below checks.
		RecorderHost.idle(1100);
		RecorderHost.gps(37.5675, 126.9790, 5f);
		RecorderHost.idle(1000);

		MapView mapView = (MapView) recorder.findViewById(R.id.record_small_map);
		RecordTrackOverlay track = (RecordTrackOverlay) mapView.getOverlays().get(0);
		assertEquals(2, ReflectionHelpers.<java.util.List<?>>getField(track, "gpsPoints").size());
		// the track is a line from the first fix to the second
		final List<float[]> lines = new ArrayList<float[]>();
		// The Canvas only records drawLine calls; two points give exactly one segment.
		track.draw(new Canvas() {
			@Override
			public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
				lines.add(new float[] { startX, startY, stopX, stopY });
			}
		}, mapView, false);
		assertEquals(1, lines.size());
		Point first = mapView.getProjection().toPixels(GeoHelper.getGeoPoint(track.getGpsPoints().get(0)), null);
		// The segment must start at the first point's projected pixel, within half a pixel.
		assertEquals(first.x, lines.get(0)[0], 0.5f);
		assertEquals(first.y, lines.get(0)[1], 0.5f);
		// The second fix at 126.9790 is 126,979,000 in E6 units (126,978,000 + 1000), so the map
		// is centred on the latest fix.
		assertEquals(126978000 + 1000, mapView.getMapCenter().getLongitudeE6());

		shadowOf(recorder).clickMenuItem(R.id.menu_map_mode);
		assertTrue(mapView.isSatellite());
		// The map mode is also saved in the preferences, not only set on the view.
		assertTrue(RecordPreferences.isSatelliteMapMode(app, false));

		long now = SystemClock.uptimeMillis();
		// A down and an up at the same time and place make a tap; the map is then moved into
		// layout_temp, which becomes visible.
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		mapView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(recorder.findViewById(R.id.layout_temp), mapView.getParent());
		assertEquals(View.VISIBLE, recorder.findViewById(R.id.layout_temp).getVisibility());
	}

	/** The settings window sets the flash on the camera and the segment length; the zoom bar's buttons zoom. */
	@Test
	public void cameraSettingsWindowSetsFlashAndSegmentLength() throws Exception {
		RecorderHost.device(8 * RecorderHost.GB);
		Recorder recorder = start();
		recorder.findViewById(R.id.menu_layout_rec).performClick();
		RecorderHost.surfaceUp(RecorderHost.surfaceView(recorder));
		// One second of idle lets the camera open before the settings are used.
		RecorderHost.idle(1000);

		recorder.findViewById(R.id.btn_settings).performClick();
		PopupWindow settings = shadowOf(app).getLatestPopupWindow();
		// Each click opens a sub-list as a new popup, which is then the latest one.
		click(settings, 0); // flash
		PopupWindow flash = shadowOf(app).getLatestPopupWindow();
		click(flash, 1); // "on"
		assertEquals("on", RecorderHost.surfaceView(recorder).getCamera().getParameters().getFlashMode());

		click(settings, 6); // segment length
		PopupWindow interval = shadowOf(app).getLatestPopupWindow();
		click(interval, 0);
		assertEquals(0, RecordPreferences.getRecordIntervalIndex(app));
		// Interval index 0 must map to a length of 60.
		assertEquals(60, RecordPreferences.getRecordInterval(app));

		// every other control of the window opens its list (or is masked when the camera has none)
		for (int position = 1; position < 10; position++) {
			click(settings, position);
		}
		recorder.findViewById(R.id.btn_mic).performClick();
		assertTrue(RecordPreferences.isUseAudio(app));

		// a camera that zooms: + zooms in, - zooms out
		Camera.Parameters parameters = RecorderHost.surfaceView(recorder).getCamera().getParameters();
		parameters.set("zoom-supported", "true");
		parameters.set("max-zoom", "10");
		// Rerun after the zoom keys are set, so the zoom bar is built for a camera that zooms up
		// to 10.
		ReflectionHelpers.callInstanceMethod(recorder, "initZoomLayout");
		SeekBar zoom = (SeekBar) recorder.findViewById(R.id.seek_bar);
		recorder.findViewById(R.id.btn_camera_zoom_in).performClick();
		assertEquals(1, zoom.getProgress());
		// The + button moves the bar and also sets the zoom on the camera.
		assertEquals(1, RecorderHost.surfaceView(recorder).getCamera().getParameters().getZoom());
		recorder.findViewById(R.id.btn_camera_zoom_out).performClick();
		assertEquals(0, zoom.getProgress());
	}

	/**
	 * Builds the row view from the adapter and calls performItemClick, so the list's item listener
	 * gets the position, which is also passed as the id.
	 */
	private static void click(PopupWindow window, int position) {
		ListView list = (ListView) window.getContentView().findViewById(R.id.list_view);
		assertNotNull(list);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}
}
