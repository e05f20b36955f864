/*
 * Drives VideoListActivity under Robolectric against a real DBHelper database and empty clip files
 * in the directory RecorderHost.listScreens returns. Each test seeds clips with insert, may flag
 * some as archived with archive, and starts the activity with start. It then reaches each tab's
 * fragment and ListView through the pager adapter and acts on them either by clicking row and
 * dialog buttons or by calling fragment handlers with proxy menu items. An idle call after each
 * action runs the work posted to the main looper before anything is asserted.
 */
package com.rentatix.blackbox.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jfeinstein.jazzyviewpager.SmartViewPager;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.player.JJangPlayer;
import com.rentatix.blackbox.recode.RecorderHost;
import com.rentatix.blackbox.util.StringUtil;
import com.rentatix.blackbox.video.YoutubeSettingActivity;
import com.rentatix.blackbox.vo.GpsData;
import com.rentatix.blackbox.vo.MovieData;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The clips in the three tabs of VideoListActivity (general, archive, accident); a clip's info opens the
 * player; share; move to the archive; delete one, several, all (file, rows and .srt).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final DBHelper db = new DBHelper(app);
	/**
	 * A fresh instance is built for every test, so these are per test; dir is where insert creates
	 * the .mp4 and .srt files and where the share check expects the streamed file.
	 */
	private final File dir = RecorderHost.listScreens();

	@Test
	public void tabsShowEachTypeAndInfoOpensThePlayer() throws Exception {
		// The tabs split by type as the asserts show: type 1 goes to tab 0, type 2 to tab 2, and
		// any row with issave set to 1 goes to tab 1; distinct start times keep the rows apart.
		insert("general", 1000L, 1);
		insert("accident", 2000L, 2);
		archive(insert("saved", 3000L, 1));

		VideoListActivity activity = start();
		// titles compares full file paths in adapter order, so this also checks that the archived
		// type-1 clip stays out of tab 0.
		assertEquals(titles("general"), titles(list(activity, 0)));
		assertEquals(titles("saved"), titles(list(activity, 1)));
		assertEquals(titles("accident"), titles(list(activity, 2)));

		// info: the clip's text, then "show movie" plays it from its start
		View row = row(list(activity, 0), 0);
		// A row built by row is used only for its buttons; the click shows a dialog, which idle
		// lets appear.
		row.findViewById(R.id.go_info).performClick();
		idle();
		AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
		info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(JJangPlayer.class.getName(), play.getComponent().getClassName());
		// The player gets the clip's own start (1000) and type (1); a default of 0 on each getter
		// makes a missing extra fail.
		assertEquals(1000L, play.getLongExtra("startTime", 0));
		assertEquals(1, play.getIntExtra("movieType", 0));

		// share: the list dialog, then a SEND of the file with the clip's text
		row.findViewById(R.id.go_email).performClick();
		idle();
		// Item 0 of the share list leads to a chooser, whose EXTRA_INTENT holds the SEND intent
		// checked below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(new File(dir, "general.mp4").getPath(), ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertNotNull(send.getStringExtra(Intent.EXTRA_TEXT));

		// YouTube with no linked channel: the dialog offers the YouTube settings
		row.findViewById(R.id.go_email).performClick();
		idle();
		// Item 1 is YouTube; with no linked channel a confirm dialog follows, and its positive
		// button opens the settings screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent youtube = shadowOf(activity).getNextStartedActivity();
		assertEquals(YoutubeSettingActivity.class.getName(), youtube.getComponent().getClassName());
		// The extra key is spelled isAuthRequeset, exactly as the activity reads it.
		assertTrue(youtube.getBooleanExtra("isAuthRequeset", false));
	}

	@Test
	public void moveToArchiveLeavesTheTabAndShowsInTheArchive() throws Exception {
		insert("accident", 2000L, 2);
		VideoListActivity activity = start();

		// The move button on the only row of the accident tab asks first; the positive button
		// performs the move.
		row(list(activity, 2), 0).findViewById(R.id.go_saveitem).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals(0, list(activity, 2).getAdapter().getCount());
		assertEquals(titles("accident"), titles(list(activity, 1)));
		// After the move no type-2 row is returned for that type while getSavedMovie finds it, so
		// saved rows leave the by-type query.
		assertEquals(0, db.getMovieDataByType(2, "yyyy").size());
		assertEquals(1, db.getSavedMovie("yyyy").size());
	}

	@Test
	public void archiveTabOffersNoMove() throws Exception {
		archive(insert("saved", 3000L, 1));
		VideoListActivity activity = start();

		// The archive tab must not offer the move item, while the general tab does and the
		// accident tab still offers delete.
		assertFalse(contextMenu(activity, 1).contains(R.id.menu_move_to_storage));
		assertTrue(contextMenu(activity, 0).contains(R.id.menu_move_to_storage));
		assertTrue(contextMenu(activity, 2).contains(R.id.menu_delete_video));
	}

	@Test
	public void deleteOneSeveralAllRemoveFilesRowsAndSrt() throws Exception {
		MovieData one = insert("one", 1000L, 1);
		MovieData two = insert("two", 2000L, 1);
		MovieData three = insert("three", 3000L, 1);
		MovieData four = insert("four", 4000L, 1);
		// Four general clips and one accident clip; the accident one checks that deleting all in
		// tab 0 leaves other types.
		MovieData accident = insert("accident", 5000L, 2);
		VideoListActivity activity = start();
		VideoListFragment general = fragment(activity, 0);
		ListView list = list(activity, 0);

		// one, from the context menu (list is newest first: four, three, two, one)
		general.onMenuItemClick(menuItem(R.id.menu_delete_video, list, 0));
		idle();
		assertGone(four);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("1 video(s) deleted.", ShadowToast.getTextOfLatestToast());

		// several: nothing selected only warns; then select three and one in the edit mode
		activity.onOptionsItemSelected(sherlockItem(R.id.menu_delete));
		assertEquals(2, general.LIST_MODE);
		// With nothing selected, deleteSelected only shows the please_select_delete_movie message;
		// the three rows left below prove nothing was deleted.
		general.deleteSelected();
		assertEquals(app.getString(R.string.please_select_delete_movie),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(3, db.getMovieDataByType(1, "yyyy").size());
		// The list is now three, two, one, so positions 0 and 2 select three and one and leave
		// two.
		list.performItemClick(row(list, 0), 0, 0);
		list.performItemClick(row(list, 2), 2, 0);
		general.deleteSelected();
		// The background part of the delete has run but its result is not delivered yet, so the
		// adapter still shows 3 rows until idle.
		confirmInBackground();
		assertEquals(3, list.getAdapter().getCount());	// the list changes on the UI thread only
		idle();
		assertGone(three);
		assertGone(one);
		assertKept(two);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("2 video(s) deleted.", ShadowToast.getTextOfLatestToast());

		// all: only this tab's clips
		general.deleteAll();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertGone(two);
		assertKept(accident);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("1 video(s) deleted.", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Target for StringUtil.fixNullAll; the test points next at the item itself, so the call must
	 * end on a cycle and still turn the null title into "".
	 */
	public static class Item {
		public String title;
		public Boolean shown = Boolean.TRUE;
		public Item next;
	}

	/** StringUtil, which the history lists use for file names and texts */
	@Test
	public void stringUtilGivesWholeResults() throws Exception {
		// Each line is a worked case: "C:\clips\a.mp4" gives "a.mp4", "12.mp4" padded to 4 with
		// "0" gives "0012.mp4", and getB("abcdef", 1, 3) gives "bc", the characters at indexes 1
		// and 2.
		assertEquals("a.mp4", StringUtil.getFileNameFromPath("C:\\clips\\a.mp4"));
		assertEquals("0012.mp4", StringUtil.fillChar("12.mp4", 4, "0"));
		assertEquals("bc", StringUtil.getB("abcdef", 1, 3));
		assertTrue(StringUtil.getBinaryHexDump("ABCDEFGH".getBytes(), 4, 4).contains("EFGH"));
		// "ab*c" needs a trailing c, so "ab" fails, while "ab*" matches "abc".
		assertFalse(StringUtil.isMatchWildCard("ab", "ab*c"));
		assertTrue(StringUtil.isMatchWildCard("abc", "ab*"));
		assertNull(StringUtil.replaceIgnoreCase(null, "a", "b"));
		assertEquals("line\r", StringUtil.convertHtmlBr("line\r"));
		// alignFloat rounds to the given decimals: 1.96 to one place is "2.0", and 2.5 to none is
		// "3." with its dot kept.
		assertEquals("2.0", StringUtil.alignFloat("1.96", 1));
		assertEquals("3.", StringUtil.alignFloat("2.5", 0));
		Item item = new Item();
		item.next = item;
		StringUtil.fixNullAll(item);
		assertEquals("", item.title);
	}

	@Test
	public void aDeleteEndingAfterTheScreenClosedKeepsItsWork() throws Exception {
		MovieData one = insert("one", 1000L, 1);
		ActivityController<VideoListActivity> controller = Robolectric.buildActivity(VideoListActivity.class).setup();
		idle();
		fragment(controller.get(), 0).deleteAll();
		confirmInBackground();
		controller.pause().stop().destroy();
		idle();
		assertGone(one);
	}

	/**
	 * Creates an empty .mp4 and .srt, a movie row ending 60000 ms after start, and one GPS point
	 * whose start time equals the clip's, so getGpsData(start) finds exactly one point for
	 * assertKept.
	 */
	private MovieData insert(String name, long start, int type) throws Exception {
		File file = new File(dir, name + ".mp4");
		file.createNewFile();
		new File(dir, name + ".srt").createNewFile();
		MovieData data = new MovieData(0, file.getPath(), start, start + 60000L, type, 10L);
		data.setIdx(db.insertTmovie(data));
		GpsData point = new GpsData(37.5, 127.0, 10.0, start, 10f, 5f, 0f);
		point.setStarttime(start);
		db.insertLocation(point);
		return data;
	}

	private void archive(MovieData data) {
		android.content.ContentValues values = new android.content.ContentValues();
		values.put("issave", 1);
		// Sets issave to 1 on the TMOVIE row with this IDX, which moves the clip into the archive
		// tab.
		db.updateField("TMOVIE", "IDX", data.getIdx(), values);
	}

	private void assertGone(MovieData data) {
		assertFalse(new File(data.getFilename()).exists());
		// The .srt path comes from the clip path, so dir/one.mp4 is checked as dir/one.srt.
		assertFalse(new File(data.getFilename().replace(".mp4", ".srt")).exists());
		assertEquals(null, db.getMovieDataByFileName(data.getFilename()));
		assertEquals(0, db.getGpsData(data.getStarttime()).size());
	}

	private void assertKept(MovieData data) {
		assertTrue(new File(data.getFilename()).exists());
		assertNotNull(db.getMovieDataByFileName(data.getFilename()));
		assertEquals(1, db.getGpsData(data.getStarttime()).size());
	}

	private VideoListActivity start() {
		// setup runs create, start and resume; idle then runs the list loading the activity
		// posted.
		VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
		idle();
		return activity;
	}

	private static void idle() {
		// Runs every task already due on the main looper, including dialog shows and AsyncTask
		// results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** confirms the dialog and runs its task's background part: the result is not handed back yet */
	private void confirmInBackground() {
		List<Runnable> background = new ArrayList<Runnable>();
		// AsyncTasks started during the click are captured here instead of run, so the background
		// part can be run by hand.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// The executor is set back to inline before the captured task runs, so later tasks in the
		// test run at once; get(0) expects the click to have started exactly one task.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// Runs the captured background work; its result is posted to the main looper and handled
		// only at the next idle.
		background.get(0).run();
	}

	private VideoListFragment fragment(VideoListActivity activity, int tab) {
		SmartViewPager pager = (SmartViewPager) activity.findViewById(R.id.view_pager);
		// getItem(tab) gives the fragment for that tab index: 0 general, 1 archive, 2 accident.
		return (VideoListFragment) ((VideoListActivity.ViewPagerAdapter) pager.getAdapter()).getItem(tab);
	}

	private ListView list(VideoListActivity activity, int tab) {
		return (ListView) fragment(activity, tab).getView().findViewById(R.id.listview);
	}

	private View row(ListView list, int position) {
		// A new row view is built each time (convertView null), not the one on screen, so it
		// serves for button clicks and as the view passed to performItemClick.
		return list.getAdapter().getView(position, null, list);
	}

	private List<String> titles(String... names) {
		List<String> list = new ArrayList<String>();
		for (String name : names) {
			// Expected names are full paths, matching what MovieData.getFilename returns for
			// inserted clips.
			list.add(new File(dir, name + ".mp4").getPath());
		}
		return list;
	}

	private List<String> titles(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((MovieData) list.getAdapter().getItem(i)).getFilename());
		}
		return names;
	}

	/** the ids of the items the tab's context menu offers */
	private List<Integer> contextMenu(VideoListActivity activity, int tab) {
		final List<Integer> ids = new ArrayList<Integer>();
		// Every call on this MenuItem returns the item itself, so chained setter calls on an added
		// item keep working.
		final MenuItem item = (MenuItem) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MenuItem.class }, (proxy, method, args) -> proxy);
		ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ContextMenu.class }, (proxy, method, args) -> {
					// Only the four-argument add(groupId, itemId, order, title) is recorded,
					// taking the itemId; every other menu call returns null.
					if (method.getName().equals("add") && args.length == 4) {
						ids.add((Integer) args[1]);
						return item;
					}
					return null;
				});
		ListView list = list(activity, tab);
		// The fragment fills the recording menu with a null menuInfo.
		fragment(activity, tab).onCreateContextMenu(menu, list, null);
		return ids;
	}

	private com.actionbarsherlock.view.MenuItem sherlockItem(final int id) {
		return (com.actionbarsherlock.view.MenuItem) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { com.actionbarsherlock.view.MenuItem.class },
				(proxy, method, args) -> method.getName().equals("getItemId") ? (Object) id : null);
	}

	private MenuItem menuItem(final int id, ListView list, int position) {
		// The menu info names the row at position with id 0, which the fragment reads to pick the
		// clip.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row(list, position), position, 0);
		return (MenuItem) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { MenuItem.class },
				(proxy, method, args) -> method.getName().equals("getItemId") ? (Object) id
						: method.getName().equals("getMenuInfo") ? info : null);
	}
}
