package com.rentatix.blackbox.video.youtube;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.AccountPickerActivity;
import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.jfeinstein.jazzyviewpager.SmartViewPager;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.history.VideoListActivity;
import com.rentatix.blackbox.preference.AutoBoyPerferernce;
import com.rentatix.blackbox.recode.service.AlarmReceiver;
import com.rentatix.blackbox.video.YoutubeHelper;
import com.rentatix.blackbox.video.YoutubeSettingActivity;
import com.rentatix.blackbox.vo.MovieData;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import autoboy.server.AppServer;
import youtube.server.YoutubeDataServer;

/**
 * A clip shared from the video list, and the auto-upload pass started by the alarm, go up to the YouTube
 * stand-in server (public or private as set), into the Autoboy playlist, and the clip's video id and date are
 * stored. Then the rules: what is uploadable, Wi-Fi only unless set otherwise, a failed upload waits for the next pass.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

	private static final String ACCOUNT = "driver@example.com";

	private GlobalApplication app;
	private DBHelper dbHelper;
	private YoutubeDataServer server;
	private String playlistId;

	@Before
	public void setUp() throws Exception {
		app = (GlobalApplication) RuntimeEnvironment.getApplication();
		dbHelper = new DBHelper(app);
		server = startServer(app);
		server.addChannel(ACCOUNT);
		shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
		// the user allowed AutoBoy on signing in
		app.getSharedPreferences(AccountPickerActivity.CONSENT_PREFS, Context.MODE_PRIVATE).edit().putBoolean(ACCOUNT, true).commit();
		// The playlist id is read from the server for this account before the tests run.
		playlistId = YoutubeHelper.getAutoboyPlaylistId(app, YoutubeHelper.getToken(app, ACCOUNT));
		AutoBoyPerferernce.setAccountName(app, ACCOUNT);
		AutoBoyPerferernce.setYoutubeChannelLinked(app, true);
		AutoBoyPerferernce.setYoutubePlaylistId(app, playlistId);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// Cleared so getNextStartedService returns only what each test starts.
		shadowOf(app).clearStartedServices();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	static YoutubeDataServer startServer(Context context) throws Exception {
		return YoutubeDataServer.start(new URL(context.getString(R.string.youtube_api_url)).getPort());
	}

	@Test
	public void sharedClipIsUploadedPrivatelyToThePlaylistAndListedInTheUploadsTab() throws Exception {
		MovieData clip = clip("shared", 30);

		// the video list: the clip's share button, then "upload on YouTube"
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		VideoListActivity list = Robolectric.buildActivity(VideoListActivity.class).setup().get();
		SmartViewPager pager = (SmartViewPager) list.findViewById(R.id.view_pager);
		ListView rows = (ListView) ((VideoListActivity.ViewPagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.listview);
		// The list fills asynchronously: up to 500 rounds of 20 ms.
		for (int i = 0; i < 500 && rows.getAdapter().getCount() == 0; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		String title = ((MovieData) rows.getAdapter().getItem(0)).getTitle();
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.go_email).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(UploadService.class.getName(), intent.getComponent().getClassName());
		run(intent);

		List<Map<String, Object>> videos = server.getVideos();
		assertEquals(1, videos.size());
		String videoId = (String) videos.get(0).get("id");
		assertEquals("private", ((Map<?, ?>) videos.get(0).get("status")).get("privacyStatus"));
		// The server's JSON number comes back as a Number and is compared as a double with delta
		// 0. "shared" gives 2048 + 6 = 2054 bytes.
		assertEquals((double) new File(clip.getFilename()).length(), ((Number) ((Map<?, ?>) videos.get(0).get("fileDetails")).get("fileSize")).doubleValue(), 0);
		assertEquals(videoId, server.getPlaylistVideoIds(playlistId).get(0));
		assertTrue(dbHelper.isUploaded(clip));
		assertEquals(videoId, dbHelper.getMovieDataByFileName(clip.getFilename()).getYoutubeVideoId());
		assertEquals(1, dbHelper.getUploadedYoutubeVideoCount());

		YoutubeSettingActivity activity = Robolectric.buildActivity(YoutubeSettingActivity.class).setup().get();
		// Tab 1 lists the uploads and tab 0 the AutoBoy playlist.
		ListView uploads = waitForList(activity, 1, 1);
		View row = uploads.getAdapter().getView(0, null, uploads);
		assertEquals(title, ((TextView) row.findViewById(R.id.youtube_title)).getText().toString());
		ImageView thumbnail = (ImageView) row.findViewById(R.id.youtube_thumbnail);
		for (int i = 0; i < 500 && thumbnail.getDrawable() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertNotNull(thumbnail.getDrawable());
		ListView autoboy = waitForList(activity, 0, 1);
		assertEquals(1, autoboy.getCount());

		// a long press on a clip of the Autoboy playlist puts it on the app server's black list
		AppServer appServer = new AppServer(new URL(app.getString(R.string.server_url)).getPort(), new File("stubs/autoboy/server/version.properties"), null);
		appServer.start();
		try {
			autoboy.getOnItemLongClickListener().onItemLongClick(autoboy, row, 0, 0);
			for (int i = 0; i < 500 && appServer.getBlackList().isEmpty(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			// The black list holds exactly this clip's video id.
			assertEquals(Collections.singletonList(videoId), appServer.getBlackList());
		} finally {
			appServer.stop();
		}
	}

	@Test
	public void alarmPassUploadsOnlyTheUploadableClipsPublicly() throws Exception {
		setPref(R.string.preference_youtube_is_public, true);
		// Only the 120-second clip goes up. The 30-second one is not uploadable, and the 90-second
		// one already has a video id and upload time.
		MovieData longClip = clip("long", 120);
		MovieData shortClip = clip("short", 30);
		MovieData done = clip("done", 90);
		done.setYoutubeVideoId("earlier");
		done.setYoutubeUploadTime(1000L);
		dbHelper.updateYoutubeVideoId(done);

		// auto-upload off: no alarm, no pass
		Common.startUploadService(app, false);
		assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		assertNull(shadowOf(app).getNextStartedService());

		setPref(R.string.preference_youtube_auto_upload, true);
		Common.startUploadService(app, false);
		assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(UploadService.class.getName(), started.getComponent().getClassName());

		// the alarm goes off
		new AlarmReceiver().onReceive(app, new Intent());
		run(shadowOf(app).getNextStartedService());

		assertEquals(1, server.getVideos().size());
		assertEquals("public", ((Map<?, ?>) server.getVideos().get(0).get("status")).get("privacyStatus"));
		assertTrue(dbHelper.isUploaded(longClip));
		assertFalse(dbHelper.isUploaded(shortClip));
		assertEquals("earlier", dbHelper.getMovieDataByFileName(done.getFilename()).getYoutubeVideoId());
		assertEquals(1, server.getPlaylistVideoIds(playlistId).size());
	}

	@Test
	public void autoUploadWaitsForWifiUnlessAllNetworksAreAllowed() throws Exception {
		setPref(R.string.preference_youtube_auto_upload, true);
		MovieData longClip = clip("long", 120);
		// On a mobile network nothing goes up until the network option allows all networks.
		setNetwork(ConnectivityManager.TYPE_MOBILE);

		run(new Intent(app, UploadService.class));
		assertFalse(dbHelper.isUploaded(longClip));

		setPref(R.string.preference_youtube_network, true);
		run(new Intent(app, UploadService.class));
		assertTrue(dbHelper.isUploaded(longClip));
	}

	@Test
	public void failedUploadLeavesTheClipForTheNextPass() throws Exception {
		setPref(R.string.preference_youtube_auto_upload, true);
		MovieData older = clip("older", 120);
		MovieData newer = clip("newer", 120);
		// With the server down, both uploads fail and neither clip is marked uploaded.
		server.stop();

		run(new Intent(app, UploadService.class));
		assertFalse(dbHelper.isUploaded(older));
		assertFalse(dbHelper.isUploaded(newer));

		// The restarted server is given the channel again and the playlist id is read anew before
		// the next pass.
		server = startServer(app);
		server.addChannel(ACCOUNT);
		AutoBoyPerferernce.setYoutubePlaylistId(app, YoutubeHelper.getAutoboyPlaylistId(app, YoutubeHelper.getToken(app, ACCOUNT)));
		run(new Intent(app, UploadService.class));
		assertTrue(dbHelper.isUploaded(older));
		assertTrue(dbHelper.isUploaded(newer));
		assertEquals(2, server.getVideos().size());
	}

	/**
	 * onHandleIntent runs on the calling thread, so the pass has finished when this returns.
	 */
	private void run(Intent intent) {
		UploadService service = Robolectric.buildService(UploadService.class, intent).create().get();
		service.onHandleIntent(intent);
	}

	private MovieData clip(String name, int seconds) throws Exception {
		File file = new File(app.getFilesDir(), name + ".mp4");
		FileOutputStream out = new FileOutputStream(file);
		// The size depends on the name, 2048 bytes plus its length, so clips differ in length.
		out.write(new byte[2048 + name.length()]);
		out.close();
		// Start time in ms: a base plus the name's hash mod 100000 in seconds. The hash may be
		// negative, so the offset lies strictly between -100000 and 100000 seconds.
		long start = 1700000000000L + name.hashCode() % 100000 * 1000L;
		MovieData m = new MovieData(0, file.getAbsolutePath(), start, start + seconds * 1000L, 1, file.length());
		m.setIdx(dbHelper.insertTmovie(m));
		m.setTitle(name);
		return m;
	}

	private void setPref(int key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), value).commit();
	}

	private void setNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** waits for the list of tab `page` of the YouTube screen to hold `count` rows */
	static ListView waitForList(YoutubeSettingActivity activity, int page, int count) throws InterruptedException {
		// Up to 500 rounds of 20 ms. On timeout, the error tells whether the tab had no view or
		// how many rows it had.
		ListView list = null;
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			android.support.v4.app.Fragment f = ((YoutubeSettingActivity.ViewPagerAdapter) ((android.support.v4.view.ViewPager) activity
					.findViewById(R.id.view_pager)).getAdapter()).getItem(page);
			// The fragment's view is null until the tab has been created.
			list = f.getView() == null ? null : (ListView) f.getView().findViewById(R.id.youtube_list);
			if (list != null && list.getAdapter().getCount() == count) {
				return list;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("list " + page + " has " + (list == null ? "no view" : list.getAdapter().getCount() + " rows"));
	}
}
