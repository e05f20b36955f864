/*
 * Two Robolectric tests of the photo screens' parts. The first stores three photos that share
 * start time 1000, with save times 2000, 3000 and 4000 and addresses "Seoul 1" to "Seoul 3". It
 * opens ImagePagerActivity on that start time and drives the pager, the gestures on one page's
 * GestureImageView and the play button. The second drives UrlImageLoader twice: once with a local
 * PNG shown at a reduced size, then with a one-shot local HTTP server that cuts its reply short.
 * AsyncTask work runs inline, and the main looper is idled by hand so that posted results arrive
 * before each assertion.
 */
package com.rentatix.blackbox.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.core.UrlImageLoader;
import com.rentatix.blackbox.common.core.GestureImageView;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.player.JJangPlayer;
import com.rentatix.blackbox.vo.PhotoData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * ImagePagerActivity shows the photos of one recording full screen; a swipe goes to the next; a double tap
 * zooms (up to the maximum), a single tap shows or hides the info; "play" opens the clip at the photo's moment.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePagerTest {

	@Test
	public void swipesZoomsAndPlaysFromThePhoto() throws Exception {
		// With the inline executor, a task's background part runs at once on the calling thread,
		// so a single idle() delivers its posted result.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo");
		dir.mkdirs();
		// The files are empty; the pages come from the three rows. The photo with i = 2 gets save
		// time 3000, which the play intent must carry.
		for (int i = 1; i <= 3; i++) {
			File file = new File(dir, i + ".jpg");
			file.createNewFile();
			PhotoData data = new PhotoData();
			data.setFilename(file.getPath());
			data.setStartTime(1000L);
			data.setSavetime(1000L + i * 1000L);
			data.setAddress("Seoul " + i);
			db.insertTphoto(data);
		}

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class);
		intent.putExtra("startTime", 1000L);
		ImagePagerActivity activity = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		idle();

		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// Three rows give three pages, and the index reads current page plus one over the count.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("1/3", text(activity, R.id.pager_index));
		assertEquals("Seoul 1", text(activity, R.id.title_text2));

		// Moving to the second page must update both the index and the address to that photo's.
		pager.setCurrentItem(1);
		idle();
		assertEquals("2/3", text(activity, R.id.pager_index));
		assertEquals("Seoul 2", text(activity, R.id.title_text2));

		// the page's image: double tap zooms, a single tap toggles the info panel
		GestureImageView image = (GestureImageView) pager.findViewWithTag(new File(dir, "2.jpg").getPath());
		// The empty file gives no picture, so the page gets a 40x30 bitmap and a 400x300 frame for
		// the zoom to have sizes to work with.
		image.setImageDrawable(new BitmapDrawable(activity.getResources(), Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		image.layout(0, 0, 400, 300);
		// The two taps are 100 ms apart in event time, which makes them a double tap; the image
		// must then reach scale 2 and be scrollable to the right.
		tap(image, 0);
		tap(image, 100);
		assertEquals(2f, image.getScale(), 0.01f);
		assertTrue(image.canScrollHorizontally(1));
		// This tap is 1000 ms after the others, so it is a single tap; the 500 ms idle lets its
		// delayed confirmation run.
		tap(image, 1000);
		idle(Duration.ofMillis(500));
		View info = activity.findViewById(R.id.layout_info);
		// The panel state is read after a first single tap, so the check holds whichever way the
		// panel starts.
		int before = info.getVisibility();
		tap(image, 2000);
		idle(Duration.ofMillis(500));
		assertTrue(info.getVisibility() != before);

		// The current page is the second photo, so the player gets start time 1000 and that
		// photo's save time, 3000.
		activity.findViewById(R.id.btn_play_video).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(JJangPlayer.class.getName(), play.getComponent().getClassName());
		assertEquals(1000L, play.getLongExtra("startTime", 0));
		assertEquals(3000L, play.getLongExtra("saveTime", 0));
	}

	/** UrlImageLoader: a second display shows the image as the first did (resized); a download cut off is not kept */
	@Test
	public void urlImageLoaderKeepsTheResizedImageAndNoCutDownload() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File png = File.createTempFile("photo", ".png");
		FileOutputStream out = new FileOutputStream(png);
		// An 8x8 PNG in a temporary file, loaded through its file URL.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		String url = png.toURI().toString();
		UrlImageLoader loader = new UrlImageLoader(activity);
		// The array lets the listener lambda set a flag the test thread can read.
		final boolean[] done = new boolean[1];
		loader.setLoadCompleteImageListener(view -> done[0] = true);
		ImageView first = new ImageView(activity);
		first.setTag(url);
		loader.displayImage(url, first, 8, 8, 4, 4);
		waitFor(done);
		ImageView second = new ImageView(activity);
		second.setTag(url);
		// The second display is checked without waiting, so the resized bitmap must be set on that
		// view during the call itself.
		loader.displayImage(url, second, 8, 8, 4, 4);
		assertEquals(4, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());
		assertEquals(4, ((BitmapDrawable) second.getDrawable()).getBitmap().getWidth());

		// the server sends 10 of 1000 bytes and closes
		final ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// The body is chunked with a declared chunk of 1000 bytes, but only 10 follow before the
		// socket closes. Errors are ignored because the test only checks the cache afterwards.
		new Thread(() -> {
			try (Socket socket = server.accept()) {
				socket.getInputStream().read(new byte[4096]);
				socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n3e8\r\n0123456789".getBytes());
			} catch (IOException e) {
			}
		}).start();
		String cut = "http://127.0.0.1:" + server.getLocalPort() + "/cut.png";
		ImageView third = new ImageView(activity);
		third.setTag(cut);
		done[0] = false;
		loader.displayImage(cut, third, 8, 8);
		// The listener must still fire for the failed download, or waitFor fails.
		waitFor(done);
		server.close();
		loader.stopThread();
		// no card here: the loader keeps its files in the app's cache folder
		assertFalse(new File(activity.getCacheDir(), String.valueOf(cut.hashCode())).exists());
	}

	/**
	 * Polls up to 100 times, 50 ms apart (about 5 s), idling the main looper each time so a posted
	 * completion can run. It fails if the flag never sets.
	 */
	private static void waitFor(boolean[] done) throws InterruptedException {
		for (int i = 0; i < 100 && !done[0]; i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done[0]);
	}

	/**
	 * Down and up 50 ms apart at the middle of the 400x300 frame. The offset spaces taps apart in
	 * event time without sleeping.
	 */
	private static void tap(View view, long offset) {
		long t = SystemClock.uptimeMillis() + offset;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 150, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 200, 150, 0));
	}

	/**
	 * Runs every task now due on the main looper.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Advances the main looper's clock by the given time, running the tasks that fall due on the
	 * way, such as delayed gesture callbacks.
	 */
	private static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	private static String text(ImagePagerActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
