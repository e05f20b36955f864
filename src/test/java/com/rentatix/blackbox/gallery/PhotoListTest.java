/*
 * Three tests of PhotoListActivity over photo files under a root in the app's files folder. The
 * photo helper writes one empty file per photo in a folder named after its recording and inserts a
 * matching row. The tests expect two recordings to give a PhotoListFragment with one grid item per
 * recording, and one recording to give a SinglePhotoListFragment with one item per photo. Deletes
 * go through a confirm dialog and an AsyncTask. hold and release split a task's background part
 * from the delivery of its result, so the tests can check that the grid changes only when the main
 * looper idles, and that a delete or a load finishing after the screen stopped or closed still
 * completes.
 */
package com.rentatix.blackbox.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.GridView;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.recode.RecorderHost;
import com.rentatix.blackbox.support.PhotoBaseFragment;
import com.rentatix.blackbox.vo.PhotoData;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * PhotoListActivity shows the photos grouped by recording (several recordings) or as one list (one recording);
 * refresh; delete selected and all, files and rows; a tapped item opens the pager.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoListTest {

	/**
	 * The root path is static and shared, so it is saved here and restored after each test.
	 */
	private String oldRoot;
	private DBHelper db;

	@Before
	public void setUp() {
		RecorderHost.listScreens();
		oldRoot = Constants.getRootPath();
		// The photo files of the tests go under this root, inside the app's files folder.
		Constants.setRootPath(new File(RuntimeEnvironment.getApplication().getFilesDir(), "sd").getPath());
		db = new DBHelper(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		Constants.setRootPath(oldRoot);
	}

	@Test
	public void groupsByRecordingRefreshesAndDeletesGroupsThenAll() throws Exception {
		// a1 and a2 share start time 1000 and so form one recording; b is a second one, giving two
		// grid items.
		PhotoData a1 = photo("rec_a", 1000L, 1100L);
		PhotoData a2 = photo("rec_a", 1000L, 1200L);
		PhotoData b = photo("rec_b", 2000L, 2100L);
		PhotoListActivity activity = start();
		PhotoBaseFragment fragment = content(activity);
		assertTrue(fragment instanceof PhotoListFragment);
		GridView grid = grid(fragment);
		assertEquals(2, grid.getAdapter().getCount());

		// tap a recording: the pager of its photos
		int posA = position(grid, 1000L);
		// Outside edit mode, a tap on a recording opens the pager for that recording's start time.
		grid.performItemClick(grid.getAdapter().getView(posA, null, grid), posA, 0);
		Intent pager = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(1000L, pager.getLongExtra("startTime", -1));

		// refresh shows a new recording
		PhotoData c = photo("rec_c", 3000L, 3100L);
		// Refresh reloads from the database; idling delivers the new list, which now has three
		// recordings.
		activity.onOptionsItemSelected(menuItem(R.id.menu_refresh));
		idle();
		assertEquals(3, grid.getAdapter().getCount());

		// delete selected: the whole recording, its folder and rows
		activity.onOptionsItemSelected(menuItem(R.id.menu_delete));
		// The position is looked up again because the refresh may have changed the order.
		posA = position(grid, 1000L);
		grid.performItemClick(grid.getAdapter().getView(posA, null, grid), posA, 0);
		// This only opens the confirm dialog; nothing is removed until it is confirmed.
		fragment.deleteSelected();
		confirmInBackground();
		assertEquals(3, grid.getAdapter().getCount());	// the grid's list changes on the UI thread only
		// Delivering the result must have removed rec_a's folder and rows, kept b, and left two
		// items in the grid.
		idle();
		assertFalse(new File(a1.getFilename()).getParentFile().exists());
		// Only the count matters here, so the date pattern is arbitrary.
		assertEquals(0, db.getPhotoDataByStartTime(1000L, "yyyy", null).size());
		assertTrue(new File(b.getFilename()).exists());
		assertEquals(2, grid.getAdapter().getCount());

		// delete all: every row and the photo folder
		fragment.deleteAll();
		// With the inline executor back in place, confirming runs the whole delete before the idle
		// returns.
		confirm();
		// The photo folder may remain, but only if it is empty.
		assertFalse(new File(Constants.PHOTO_IMAGE_PATH).exists() && new File(Constants.PHOTO_IMAGE_PATH).list().length > 0);
		assertEquals(0, db.getPhotoFolderCount().size());
		assertFalse(new File(c.getFilename()).exists());
		assertFalse(new File(a2.getFilename()).exists());
	}

	@Test
	public void oneRecordingIsOneListWhoseDeleteRemovesOnlyThePhoto() throws Exception {
		// Both photos share one start time, so the screen shows one flat list of two photos.
		PhotoData first = photo("rec_a", 1000L, 1100L);
		PhotoData second = photo("rec_a", 1000L, 1200L);
		PhotoListActivity activity = start();
		PhotoBaseFragment fragment = content(activity);
		assertTrue(fragment instanceof SinglePhotoListFragment);
		GridView grid = grid(fragment);
		assertEquals(2, grid.getAdapter().getCount());

		// Enters selection directly rather than through the delete menu, so the click below
		// selects the photo instead of opening the pager.
		fragment.setEditMode(2);
		int pos = position(grid, first.getFilename());
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, 0);
		fragment.deleteSelected();
		confirmInBackground();
		assertEquals(2, grid.getAdapter().getCount());	// the grid's list changes on the UI thread only
		idle();
		assertFalse(new File(first.getFilename()).exists());
		assertTrue(new File(second.getFilename()).exists());
		// Only the selected photo's row is gone; the other row for start time 1000 remains.
		assertEquals(1, db.getPhotoDataByStartTime(1000L, "yyyy", null).size());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("1 photo(s) deleted.", ShadowToast.getTextOfLatestToast());

		// Delete all must remove the last file and leave no photo folders in the database.
		fragment.deleteAll();
		confirm();
		assertFalse(new File(second.getFilename()).exists());
		assertEquals(0, db.getPhotoFolderCount().size());
	}

	@Test
	public void theScreenWaitsForItsLoadAndOutlivesADelete() throws Exception {
		// Two recordings, so the restored screen must still be the grouped list.
		PhotoData a = photo("rec_a", 1000L, 1100L);
		photo("rec_b", 2000L, 2100L);
		// the folders still loading: the menu does nothing; the screen goes to the background and comes back
		List<Runnable> load = hold();
		// hold is active, so the first folder load's background part waits in the list.
		ActivityController<PhotoListActivity> controller = Robolectric.buildActivity(PhotoListActivity.class).setup();
		controller.get().onOptionsItemSelected(menuItem(R.id.menu_refresh));
		controller.get().onOptionsItemSelected(menuItem(R.id.menu_delete));
		// The activity is stopped, with its state saved, before the held load finishes.
		controller.pause().stop().saveInstanceState(new Bundle());
		// The held load runs and posts its result, which idle() then hands to the stopped
		// activity.
		release(load);
		idle();
		// After coming back, the grouped fragment must be in place with its grid filled.
		controller.restart().resume();
		idle();
		PhotoBaseFragment fragment = content(controller.get());
		assertTrue(fragment instanceof PhotoListFragment);

		// a delete that ends after the screen was closed
		fragment.setEditMode(2);
		GridView grid = grid(fragment);
		int pos = position(grid, 1000L);
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, 0);
		fragment.deleteSelected();
		confirmInBackground();
		// The screen is destroyed while the delete's result is still pending; idle() then delivers
		// it to the destroyed activity.
		controller.pause().stop().destroy();
		idle();
		// The file is gone because the background part, run in confirmInBackground, already
		// deleted it.
		assertFalse(new File(a.getFilename()).exists());
	}

	/**
	 * Writes an empty file named after the save time in the recording's folder, then stores its
	 * row; idx is the value insertTphoto returns.
	 */
	private PhotoData photo(String folder, long start, long save) throws Exception {
		File dir = new File(Constants.PHOTO_IMAGE_PATH, folder);
		dir.mkdirs();
		File file = new File(dir, save + ".jpg");
		file.createNewFile();
		PhotoData data = new PhotoData();
		data.setFilename(file.getPath());
		data.setStartTime(start);
		data.setSavetime(save);
		data.setType(2);
		data.setIdx(db.insertTphoto(data));
		return data;
	}

	/**
	 * Idles after setup so the first load's posted result fills the grid.
	 */
	private PhotoListActivity start() {
		PhotoListActivity activity = Robolectric.buildActivity(PhotoListActivity.class).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clicks the positive button of the latest alert dialog, then idles so the started task
	 * finishes under whichever executor is set.
	 */
	private void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** confirms the dialog and runs its task's background part: the result is not handed back yet */
	private void confirmInBackground() {
		// hold must come before the click, so that the task started by the click queues its
		// background part. idle() runs the click's main-thread work, and release runs the
		// background part, which posts a result the caller has not yet idled.
		List<Runnable> background = hold();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		release(background);
	}

	/** the tasks started from now on wait with their background parts */
	private static List<Runnable> hold() {
		List<Runnable> background = new ArrayList<Runnable>();
		// An executor that only collects the runnables, so no background part runs until release.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		return background;
	}

	/** runs the waiting background parts (their results are posted), later tasks inline again */
	private static void release(List<Runnable> background) {
		// The inline executor is restored first, so any task started from now on runs at once.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		for (Runnable part : background) {
			part.run();
		}
	}

	/**
	 * Both fragment types are placed in content_frame.
	 */
	private PhotoBaseFragment content(PhotoListActivity activity) {
		Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		return (PhotoBaseFragment) fragment;
	}

	private GridView grid(PhotoBaseFragment fragment) {
		return (GridView) fragment.getView().findViewById(R.id.gallery_view);
	}

	/**
	 * Returns the first item with this start time, which in the grouped grid is the recording's
	 * item; it throws so the test fails with the missing value.
	 */
	private int position(GridView grid, long startTime) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((PhotoData) grid.getAdapter().getItem(i)).getStartTime() == startTime) {
				return i;
			}
		}
		throw new AssertionError("no group " + startTime);
	}

	/**
	 * Matches an item by its file name, as in the single-recording list.
	 */
	private int position(GridView grid, String filename) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((PhotoData) grid.getAdapter().getItem(i)).getFilename().equals(filename)) {
				return i;
			}
		}
		throw new AssertionError("no photo " + filename);
	}

	/**
	 * A proxy MenuItem whose getItemId returns the given id; every other method returns null. The
	 * activity can therefore call only getItemId or methods returning objects, since a primitive
	 * return of null would throw when unboxed.
	 */
	private com.actionbarsherlock.view.MenuItem menuItem(final int id) {
		return (com.actionbarsherlock.view.MenuItem) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { com.actionbarsherlock.view.MenuItem.class },
				(proxy, method, args) -> method.getName().equals("getItemId") ? (Object) id : null);
	}
}
