/*
 * Robolectric tests that start Main against a local AppServer and follow what happens next.
 * startServer writes a version properties file and points ServerMain's server_url at that server.
 * settle alternates idling the main looper with real sleeps so background loaders can finish, and
 * nextRecorderIntent returns the next explicit activity start. The tests cover a normal start that
 * posts one log and opens Recorder, a start with the server unreachable, an optional update that
 * can be declined, a forced update whose refusal ends the app, and clean-up of the movie folder.
 */
package com.rentatix.blackbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import autoboy.server.AppServer;

import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.CustomAlertDialog;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.preference.AutoBoyPerferernce;
import com.rentatix.blackbox.recode.Recorder;
import com.rentatix.blackbox.vo.MovieData;

import java.io.File;
import java.io.FileWriter;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (Main) with the server stand-in up and down, the update offers, and the clean-up of the video folder.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Stopped after each test by stopServer, if the test started one.
	 */
	private AppServer server;

	/** Main with its server_url setting pointed at the stand-in (the setting is a string resource). */
	public static class ServerMain extends Main {
		/**
		 * Static because Robolectric creates the activity, not the test; each test sets it before
		 * building the activity.
		 */
		static String url;
		private Resources resources;

		@Override
		public Resources getResources() {
			if (resources == null) {
				final Resources base = super.getResources();
				// A Resources wrapper over the same assets, metrics and configuration, built once
				// and cached, that answers only server_url differently.
				resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public String getString(int id) {
						return id == R.string.server_url ? url : super.getString(id);
					}
				};
			}
			return resources;
		}
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private void startServer(String versionCode, String forceYn) throws Exception {
		File config = File.createTempFile("version", ".properties");
		FileWriter w = new FileWriter(config);
		// appVersionCode is what the tests vary: 1 leads straight on and 2 brings the update
		// dialog; forceYn set to Y makes that update forced.
		w.write("appVersionCode=" + versionCode + "\nappVersionName=9.9\nversionType=1\nforceYn=" + forceYn + "\ntargetVersion=0\n");
		w.close();
		server = new AppServer(0, config, null);
		server.start();
		// The URL uses the port that the started server reports.
		ServerMain.url = "http://127.0.0.1:" + server.getPort() + "/";
	}

	/** runs the loaders (real threads) and the main looper until Main has gone on to Recorder, ended or asks */
	private static void settle(ActivityController<?> controller, int rounds) throws InterruptedException {
		for (int i = 0; i < rounds; i++) {
			// Each round advances the main looper by 100 ms and then sleeps 50 ms of real time; 40
			// rounds give at most about 4 s of looper time.
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			if (controller.get().isFinishing() || (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())) {
				return;
			}
			Thread.sleep(50);
		}
	}

	private Intent nextRecorderIntent() {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Intents without a component are skipped, so only an explicit start of an activity class
		// is returned; the result is null when none is left.
		while (next != null && next.getComponent() == null) {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return next;
	}

	@Test
	public void startLogsToTheServerAndOpensRecorder() throws Exception {
		startServer("1", "N");
		ActivityController<ServerMain> controller = Robolectric.buildActivity(ServerMain.class).setup();
		settle(controller, 40);

		assertEquals(1, server.getLogs().size());
		// the free app says so: the pro check is not bypassed
		assertTrue(server.getLogs().get(0).contains("\"fullVersionYn\":\"N\""));
		assertNotNull(((GlobalApplication) RuntimeEnvironment.getApplication()).getAutoboyAuthVo());
		Intent next = nextRecorderIntent();
		assertEquals(Recorder.class.getName(), next.getComponent().getClassName());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void startGoesOnWhenTheServerIsDown() throws Exception {
		// Port 1 on the loopback address is expected to refuse connections, so no auth data
		// arrives, yet Recorder still opens.
		ServerMain.url = "http://127.0.0.1:1/";
		ActivityController<ServerMain> controller = Robolectric.buildActivity(ServerMain.class).setup();
		settle(controller, 40);

		assertNull(((GlobalApplication) RuntimeEnvironment.getApplication()).getAutoboyAuthVo());
		assertEquals(Recorder.class.getName(), nextRecorderIntent().getComponent().getClassName());
	}

	@Test
	public void newerVersionIsOfferedAndCanBeDeclined() throws Exception {
		startServer("2", "N");
		ActivityController<ServerMain> controller = Robolectric.buildActivity(ServerMain.class).setup();
		settle(controller, 40);

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertTrue(shadowOf(dialog).getMessage().toString().contains("9.9"));
		// Nothing opens while the dialog waits for an answer.
		assertNull(nextRecorderIntent());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle(controller, 40);

		// Declining stores the offered version code 2 under PREF_CANCELD_VERSION_CODE before
		// Recorder is opened.
		assertEquals(2, AutoBoyPerferernce.getInt(controller.get(), "PREF_CANCELD_VERSION_CODE", 0));
		assertEquals(Recorder.class.getName(), nextRecorderIntent().getComponent().getClassName());
	}

	@Test
	public void forcedUpdateDeclinedEndsTheApp() throws Exception {
		startServer("2", "Y");
		ActivityController<ServerMain> controller = Robolectric.buildActivity(ServerMain.class).setup();
		settle(controller, 40);

		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		// the same dialog made from string ids shows the strings
		CustomAlertDialog byIds = new CustomAlertDialog(controller.get(), R.string.app_name, R.string.ywm_message_for_force_update, R.string.confirm, R.string.cancel);
		byIds.createDialog();
		AlertDialog shown = byIds.show();
		assertEquals(shadowOf(dialog).getTitle().toString(), shadowOf(shown).getTitle().toString());
		assertEquals(controller.get().getString(R.string.ywm_message_for_force_update), shadowOf(shown).getMessage().toString());
		assertEquals(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString(), shown.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		shown.dismiss();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle(controller, 10);

		assertTrue(controller.get().isFinishing());
		assertNull(nextRecorderIntent());
	}

	/** Over the folder limit the oldest clips go, with their rows; archived clips and .srt of kept clips stay. */
	@Test
	public void cleanUpRemovesOldClipsButKeepsArchived() throws Exception {
		ServerMain.url = "http://127.0.0.1:1/";
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		// the smallest folder limit: 100 MB
		app.getPreferences().edit().putString(app.getString(R.string.preference_maxfileamount), "0").commit();
		String folder = Common.getMovieFolderPath(app);
		new File(folder).mkdirs();
		DBHelper db = new DBHelper(app);
		// Three 40 MB clips make 120 MB, over the 100 MB limit. b is the oldest clip that is not
		// archived, and removing it leaves 80 MB, so c stays, and a stays because it is archived.
		File archived = clip(db, folder, "a.mp4", 1000, 1);
		File old = clip(db, folder, "b.mp4", 2000, 0);
		File newest = clip(db, folder, "c.mp4", 3000, 0);
		// d.mp4 has no database row and is expected to be removed even though it is empty.
		File orphan = new File(folder, "d.mp4");
		orphan.createNewFile();

		ActivityController<ServerMain> controller = Robolectric.buildActivity(ServerMain.class).setup();
		settle(controller, 40);

		assertTrue(archived.exists());
		assertFalse(old.exists());
		assertNull(db.getMovieDataByFileName(old.getPath()));
		assertFalse(orphan.exists());
		assertTrue(newest.exists());
		assertNotNull(db.getMovieDataByFileName(archived.getPath()));
	}

	private static File clip(DBHelper db, String folder, String name, long time, int isSave) throws Exception {
		File file = new File(folder, name);
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		// Sets the length without writing any data, so each clip reports 40 MB.
		raf.setLength(40L * 1024 * 1024);
		raf.close();
		// time is given in seconds and stored as milliseconds, so the clips' modified order is a,
		// b, c.
		file.setLastModified(time * 1000);
		MovieData movieData = new MovieData(0, file.getPath(), time, time + 60000, 1, file.length());
		movieData.setIsSave(isSave);
		// Inserts the row with the given isSave flag; 1 marks the archived clip.
		db.insertTmovie(movieData);
		return file;
	}
}
