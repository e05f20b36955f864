/*
 * Seeds the database with three clips, five GPS points of the first clip one second apart, and a
 * photo saved 3 s into it. It then opens JJangPlayer with the intent Common.startPlayer builds
 * from a plain activity. After checking the strip, the video path and the address, it advances the
 * main looper 3.2 s and compares the date, speed, map centre and pager index with the fourth GPS
 * point and the photo. Last, the snapshot thumbnail must open the photo pager with that photo.
 */
package com.rentatix.blackbox.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Gallery;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Util;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.gallery.ImagePagerActivity;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.recode.RecorderHost;
import com.rentatix.blackbox.util.DateUtil;
import com.rentatix.blackbox.vo.GpsData;
import com.rentatix.blackbox.vo.MovieData;
import com.rentatix.blackbox.vo.PhotoData;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * JJangPlayer plays the clip Common.startPlayer names; its track on the map, the speed and the date follow the
 * play time; the strip holds the other clips; the snapshot of the moment opens the photo pager.
 */
@RunWith(RobolectricTestRunner.class)
public class JJangPlayerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final DBHelper db = new DBHelper(app);
	private final File dir = RecorderHost.listScreens();

	@Test
	public void playsTheClipWithTrackSpeedDateAndSnapshot() throws Exception {
		MovieData clip = insert("clip", 10000L, 1);
		insert("other", 500000L, 1);
		insert("accident", 900000L, 2);
		for (int second = 0; second < 5; second++) {
			// At second s a point has latitude 37.50 + s*0.01, time 10000 + 1000s and speed 10 +
			// s; at s = 3 that is 37.53, 13000 and 13.
			GpsData point = new GpsData(37.50 + second * 0.01, 127.0, 10.0, 10000L + second * 1000L, 10f + second, 5f, 90f);
			// Every point shares the clip's start time, 10000, which ties them to that clip;
			// playtime is the second into it.
			point.setStarttime(10000L);
			point.setPlaytime(second);
			db.insertLocation(point);
		}
		PhotoData photo = new PhotoData();
		photo.setFilename(new File(dir, "snap.jpg").getPath());
		photo.setStartTime(10000L);
		// Saved at 13000, 3 s after the clip's start, the same moment as the fourth point.
		photo.setSavetime(13000L);
		photo.setType(1);
		db.insertTphoto(photo);

		// the list opens the player the way VideoListFragment does
		Activity list = Robolectric.buildActivity(Activity.class).setup().get();
		Common.startPlayer(list, clip.getStarttime(), 1);
		// The intent Common.startPlayer started is captured and used to build the player.
		Intent intent = shadowOf(list).getNextStartedActivity();
		JJangPlayer player = Robolectric.buildActivity(JJangPlayer.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// the strip: the other clips of the same type only
		Gallery strip = (Gallery) player.findViewById(R.id.gallery);
		// Two clips: the played one and "other", both type 1; the type-2 clip is left out, and the
		// selected item is the clip being played.
		assertEquals(2, strip.getAdapter().getCount());
		assertEquals(clip.getFilename(), ((MovieData) strip.getSelectedItem()).getFilename());
		assertEquals(clip.getFilename(), ((VideoView) player.findViewById(R.id.surface)).getVideoPath());
		// The address shown is the one insert stored on the clip.
		assertEquals("Seoul", text(player, R.id.address_tab));

		// 3 seconds in: the map is on the 4th point, with its speed, the date of that moment and the snapshot
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
		assertTrue(((VideoView) player.findViewById(R.id.surface)).isPlaying());
		String pattern = Common.getDateType(RecordPreferences.getDateType(app));
		assertEquals(DateUtil.mills2StrDate(13000L, pattern), text(player, R.id.date_tab));
		// The speed shown is the point's 13 passed through Util.getSpeed with the user's speed
		// unit.
		assertEquals(String.valueOf(Util.getSpeed(13f, RecordPreferences.getSpeedType(app))), text(player, R.id.text_speed));
		GeoPoint center = ((MapView) player.findViewById(R.id.smallmap)).getMapCenter();
		// 37.53 degrees in microdegrees is 37530000, the fourth point.
		assertEquals(37530000, center.getLatitudeE6());
		// One photo falls at this moment, so the pager index reads "1/1".
		assertEquals("1/1", text(player, R.id.pager_index));

		player.findViewById(R.id.snapshot_thumbnail).performClick();
		Intent pager = shadowOf(player).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		ArrayList<PhotoData> photos = pager.getParcelableArrayListExtra(PhotoData.EXTRA_NAME);
		assertEquals(photo.getFilename(), photos.get(0).getFilename());
	}

	private MovieData insert(String name, long start, int type) throws Exception {
		File file = new File(dir, name + ".mp4");
		file.createNewFile();
		// Robolectric's ShadowMediaPlayer needs media info for each data source; this gives a
		// 60000 ms duration, matching the row's end time, and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MovieData data = new MovieData(0, file.getPath(), start, start + 60000L, type, 10L);
		data.setAddress("Seoul");
		data.setIdx(db.insertTmovie(data));
		return data;
	}

	private static String text(JJangPlayer player, int id) {
		// Reads a TextView's text by id as a String for the asserts.
		return ((TextView) player.findViewById(id)).getText().toString();
	}
}
