/*
 * Exercises DBHelper against a real database file under Robolectric, in one test whose steps
 * depend on each other. Two movies are inserted with start times 1000 and 90000 and types 1 and 2,
 * three track points under those two start times, and one photo under start time 1000. These rows
 * are then read back by type, start time and file name. Finally the accident movie and its track
 * are deleted by row, and the test checks that the normal movie, its two points and the photo
 * remain. The start time is the value that ties a movie to its track points and photos.
 */
package com.rentatix.blackbox.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.rentatix.blackbox.vo.GpsData;
import com.rentatix.blackbox.vo.MovieData;
import com.rentatix.blackbox.vo.PhotoData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * blackbox.db keeps movies of each type with their track points and photos, and reads them back the ways
 * Main and the lists do; deleteRow removes only what it names.
 */
@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

	/**
	 * The date pattern is passed to every read, but no formatted date is compared, so it only has
	 * to be a valid pattern.
	 */
	private static final String DATE = "yyyy-MM-dd HH:mm:ss";

	@Test
	public void storesMoviesTracksAndPhotosAndReadsThemBack() {
		Application app = RuntimeEnvironment.getApplication();
		DBHelper db = new DBHelper(app);

		// The third argument is the start time (90000 comes back from getStarttime below), and the
		// fifth is the type that getMovieDataByType filters on.
		MovieData normal = new MovieData(0, "/sd/movie/normal.mp4", 1000L, 61000L, 1, 2048L);
		normal.setAddress("Seoul");
		// insertTmovie returns the new row's idx; it must be positive and must match getIdx when
		// the row is read back by file name.
		long normalIdx = db.insertTmovie(normal);
		long accidentIdx = db.insertTmovie(new MovieData(0, "/sd/movie/accident.mp4", 90000L, 120000L, 2, 4096L));
		assertTrue(normalIdx > 0 && accidentIdx > 0);
		assertTrue(app.getDatabasePath("blackbox.db").exists());

		// Two points share start time 1000 and form the normal clip's track; the third uses 90000,
		// the accident clip's start.
		db.insertLocation(point(1000L, 37.5, 127.0, 0));
		db.insertLocation(point(1000L, 37.6, 127.1, 1));
		db.insertLocation(point(90000L, 35.1, 129.0, 0));
		PhotoData photo = new PhotoData();
		photo.setFilename("/sd/photo/1.jpg");
		photo.setSavetime(2000L);
		photo.setStartTime(1000L);
		photo.setType(2);
		db.insertTphoto(photo);

		List<MovieData> normals = db.getMovieDataByType(1, DATE);
		assertEquals(1, normals.size());
		assertEquals("/sd/movie/normal.mp4", normals.get(0).getFilename());
		assertEquals("Seoul", normals.get(0).getAddress());
		assertEquals(1, db.getMovieDataByType(2, DATE).size());
		assertEquals("/sd/movie/accident.mp4", db.getMovieDataByType(2, DATE).get(0).getFilename());

		// The point read second is the one inserted second, with playtime 1 and latitude 37.6.
		List<GpsData> track = db.getGpsData(1000L);
		assertEquals(2, track.size());
		assertEquals(37.6, track.get(1).getLat(), 1e-9);
		// a clip's location is the last point of its track
		assertEquals(37.6, db.getMovieLocation(1000L).getLat(), 1e-9);
		assertEquals(1, db.getPhotoDataByStartTime(1000L, DATE, null).size());
		assertEquals("/sd/photo/1.jpg", db.getPhotoDataByStartTime(1000L, DATE, null).get(0).getFilename());

		MovieData byName = db.getMovieDataByFileName("/sd/movie/accident.mp4");
		assertEquals(accidentIdx, byName.getIdx());
		assertEquals(90000L, byName.getStarttime());

		// deleteRow removes the accident movie and its track, nothing else
		assertEquals(1, db.deleteRow("TMOVIE", "IDX", accidentIdx));
		// deleteRow returns how many rows it removed: only one point has start time 90000, so the
		// two points under 1000 must survive.
		assertEquals(1, db.deleteRow("TLOCATION", "STARTTIME", 90000L));
		assertNull(db.getMovieDataByFileName("/sd/movie/accident.mp4"));
		assertEquals(0, db.getMovieDataByType(2, DATE).size());
		assertEquals(0, db.getGpsData(90000L).size());
		assertEquals(1, db.getMovieDataByType(1, DATE).size());
		assertEquals(2, db.getGpsData(1000L).size());
		assertEquals(1, db.getPhotoDataByStartTime(1000L, DATE, null).size());
	}

	/**
	 * The point's time is the start plus playtime seconds, e.g. start 1000 with playtime 1 gives
	 * 2000.
	 */
	private GpsData point(long starttime, double lat, double lon, int playtime) {
		GpsData data = new GpsData(lat, lon, 10.0, starttime + playtime * 1000L, 12.5f, 5f, 90f);
		data.setStarttime(starttime);
		data.setPlaytime(playtime);
		return data;
	}
}
