/*
 * Drives the settings screens through their real views under Robolectric, the way a user would.
 * The helpers open SettingActivity on a chosen tab, fetch a page's fragment from the pager's
 * adapter, and either tap a preference row or pick an item from the list dialog that row opens.
 * After each step they run the main looper so that posted work finishes. Each test then reads the
 * stored values back through RecordPreferences, AutoBoyPerferernce or the shared preferences, and
 * checks the started activities and the broadcast actions the application's shadow has recorded.
 */
package com.rentatix.blackbox.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.preference.PreferenceFragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.google.gson.Gson;
import com.jfeinstein.jazzyviewpager.SmartViewPager;
import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.video.YoutubeSettingActivity;
import com.rentatix.blackbox.vo.PackageVo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

/**
 * The four settings tabs; each change is stored where RecordPreferences and AutoBoyPerferernce read it and
 * sends its broadcast; the information tab's buttons; the pro-only floating preview; the rules behind the lists.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * The application under test; its shadow records the started activities and sent broadcasts
	 * that the checks read.
	 */
	private GlobalApplication app;

	@Before
	public void setUp() {
		app = (GlobalApplication) RuntimeEnvironment.getApplication();
	}

	private static void idle() {
		// Runs every task queued on the main looper, so the dialogs, clicks and broadcasts posted
		// by a tap have happened before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SettingActivity open(int tab) {
		// The "tab_no" extra picks the page the activity opens on, and setup() takes it through
		// create, start and resume so its views and pages exist; open(1) gives a pager whose
		// current item is 1, as the first test checks.
		return Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class).putExtra("tab_no", tab)).setup().get();
	}

	private static Fragment page(SettingActivity activity, int position) {
		SmartViewPager pager = (SmartViewPager) activity.findViewById(R.id.view_pager);
		// The checks that call getView() on the result rely on getItem handing back the fragment
		// the pager shows, not a fresh one without a view.
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
	}

	/** Taps the row of the preference in the fragment's list, as a user does. */
	private static void tap(PreferenceFragment fragment, int key) {
		// The key is a string resource id, turned into the preference key with getString.
		Preference preference = fragment.findPreference(fragment.getString(key));
		ListView list = fragment.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Compares by identity, so the row found is the one whose adapter item is this very
			// Preference object.
			if (adapter.getItem(i) == preference) {
				// Clicking the ListView row goes through the list's item click listener, which is
				// how a preference screen passes clicks to its preferences; the view argument can
				// be null here.
				list.performItemClick(null, i, adapter.getItemId(i));
				idle();
				return;
			}
		}
		// Reached when no row of the fragment's list holds the preference.
		throw new AssertionError("no row for " + preference.getKey());
	}

	/** Taps the row, then the choice in the list dialog that opens. */
	private static void choose(PreferenceFragment fragment, int key, int index) {
		tap(fragment, key);
		// The list dialog the tap opened is the latest alert dialog; clicking item index picks
		// that entry, which the ListPreference stores as its value before the dialog closes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		// The shadow keeps every broadcast sent during this test, so the list holds all actions so
		// far, in order and with repeats.
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	@Test
	public void eachTabOpensAndEachChangeIsStoredAndBroadcast() {
		SettingActivity activity = open(1);
		SmartViewPager pager = (SmartViewPager) activity.findViewById(R.id.view_pager);
		ActionBar bar = activity.getSupportActionBar();
		// Four tabs, with the pager starting on the tab passed to open.
		assertEquals(4, bar.getTabCount());
		assertEquals(1, pager.getCurrentItem());
		for (int i = 0; i < 4; i++) {
			// Selecting each tab must move the pager to the same position and leave that page with
			// a built view.
			bar.getTabAt(i).select();
			idle();
			assertEquals(i, pager.getCurrentItem());
			assertNotNull(page(activity, i).getView());
		}

		PreferenceFragment1 general = (PreferenceFragment1) page(activity, 0);
		// Index 4 of the sensor list is stored as 4, and the row's summary becomes the fifth entry
		// of the same array.
		choose(general, R.string.preference_sensorcontroll, 4);
		assertEquals(4, RecordPreferences.getSensorControl(app));
		assertEquals(app.getResources().getStringArray(R.array.select_sensorcontroll)[4],
				general.findPreference(app.getString(R.string.preference_sensorcontroll)).getSummary().toString());
		// Usesensor and usegps start switched on, so one tap turns each off; the status bar time
		// and car dock options further down start off, so one tap turns each on.
		tap(general, R.string.preference_usesensor);
		assertFalse(RecordPreferences.isUseSensor(app));
		tap(general, R.string.preference_usegps);
		assertFalse(RecordPreferences.isUseGps(app));
		tap(general, R.string.preference_account);
		// The account row starts YoutubeSettingActivity; the test reads it from the application's
		// queue of started activities.
		assertEquals(YoutubeSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		PreferenceFragment2 recording = (PreferenceFragment2) page(activity, 1);
		choose(recording, R.string.preference_recordinterval, 0);
		// The first interval entry is stored as index 0 and read back as 60 seconds.
		assertEquals(60, RecordPreferences.getRecordInterval(app));
		choose(recording, R.string.preference_screen_orientation_value, 1);
		assertEquals(1, RecordPreferences.getScreenOrientation(app));

		PreferenceFragment3 advanced = (PreferenceFragment3) page(activity, 2);
		choose(advanced, R.string.prefkey_power_stop_seconds, 1);
		// Index 1 of the power stop list maps to a stop time of 0.
		assertEquals(0, RecordPreferences.getStopTimeValue(app, RecordPreferences.getPowerStopSeconds(app)));
		tap(advanced, R.string.preference_show_recording_time_statusbar);
		assertTrue(RecordPreferences.isShowRecordingTimeInStatusbar(app));
		tap(advanced, R.string.prefkey_detect_cardoct);
		assertTrue(RecordPreferences.isUseCardock(app));

		// containsAll only checks that each action was sent at least once during the changes
		// above; it does not check their order or count.
		assertTrue(broadcasts().containsAll(Arrays.asList("ACTION_SENSOR_VALUE_CHANGED", "ACTION_SENSOR_SETTING_CHANGED",
				"ACTION_GPS_SETTING_CHANGED", "ACTION_ORIENTATION_CHANGED", "ACTION_RECORDING_TIME_CHANGED")));
	}

	@Test
	public void moreVideoOptionsBluetoothDevicesAndMultitaskApp() {
		// The permission lets the code read bonded devices and their names on the platform levels
		// that require it.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice car = adapter.getRemoteDevice("00:11:22:33:44:66");
		shadowOf(car).setName("My car");
		BluetoothDevice headset = adapter.getRemoteDevice("00:11:22:33:44:77");
		shadowOf(headset).setName("Headset");
		// The bonded devices are a HashSet, so the order of the two names in the dialog is not
		// fixed; the test ticks both rows and compares the results as sets.
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(car, headset)));

		ResolveInfo navi = new ResolveInfo();
		navi.activityInfo = new ActivityInfo();
		navi.activityInfo.packageName = "com.example.navi";
		navi.activityInfo.name = "com.example.navi.Main";
		navi.nonLocalizedLabel = "Navi";
		// A launcher app for the multitask dialog, which the test expects as item 0 of that
		// dialog.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), navi);

		SettingActivity activity = open(1);

		// "more video options" is for the user-defined quality only, and opens VideoSettingActivity
		PreferenceFragment2 recording = (PreferenceFragment2) page(activity, 1);
		// Quality index 0 leaves the more options row disabled; index 3 is the user-defined
		// quality that enables it.
		choose(recording, R.string.preference_quality, 0);
		assertFalse(recording.findPreference(app.getString(R.string.prefkey_video_more_options)).isEnabled());
		choose(recording, R.string.preference_quality, 3);
		tap(recording, R.string.prefkey_video_more_options);
		Intent more = shadowOf(app).getNextStartedActivity();
		assertEquals(VideoSettingActivity.class.getName(), more.getComponent().getClassName());
		// Robolectric only records the started intent, so the test builds VideoSettingActivity
		// from that intent itself.
		VideoSettingActivity video = Robolectric.buildActivity(VideoSettingActivity.class, more).setup().get();
		// The options fragment is placed in the content view, so it is found by
		// android.R.id.content.
		RecorderPreferenceFragment options = (RecorderPreferenceFragment) video.getSupportFragmentManager().findFragmentById(android.R.id.content);
		choose(options, R.string.prefkey_video_bitrate, 2);
		assertEquals(2, RecordPreferences.getVideoEncordingBitrate(app));
		// no sizes stored yet (the camera never opened): the default sizes are the resolution's entries
		choose(options, R.string.prefkey_selectedvideo_size_value, 1);
		ListPreference resolution = (ListPreference) options.findPreference(app.getString(R.string.prefkey_selectedvideo_size_value));
		// Unlike the lists above, which store their index, this one stores the entry value string
		// at index 1.
		assertEquals(resolution.getEntryValues()[1].toString(), RecordPreferences.getSelectedVideoSizeValue(app));

		// the paired devices to start with, kept as one String
		PreferenceFragment3 advanced = (PreferenceFragment3) page(activity, 2);
		tap(advanced, R.string.prefkey_detect_bluetooth);
		AlertDialog devices = ShadowAlertDialog.getLatestAlertDialog();
		// In the multi-choice dialog each click toggles one row; the positive button then saves
		// the ticked names.
		shadowOf(devices).clickOnItem(0);
		shadowOf(devices).clickOnItem(1);
		devices.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(new HashSet<String>(Arrays.asList("My car", "Headset")),
				new HashSet<String>(Arrays.asList(RecordPreferences.getBluetoothDeviceList(app).split(Common.BLUETOOTH_SEPARATOR))));
		// AutoBoyPerferernce keeps the same names as a JSON array, which Gson reads back as a
		// List.
		assertEquals(new HashSet<Object>(Arrays.asList("My car", "Headset")), new HashSet<Object>(new Gson().fromJson(AutoBoyPerferernce.getBluetoothList(app), List.class)));
		// opened again, both are ticked
		tap(advanced, R.string.prefkey_detect_bluetooth);
		// The reopened dialog ticks its rows from what was stored.
		ListView ticked = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertTrue(ticked.isItemChecked(0) && ticked.isItemChecked(1));

		// the app started with background recording, kept as PackageVo JSON
		tap(advanced, R.string.prefkey_multi_task_app);
		// A single click picks the app and saves it at once; no confirm button is pressed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		PackageVo chosen = new Gson().fromJson(AutoBoyPerferernce.getBackgroundMultitaskPackageName(app), PackageVo.class);
		assertEquals("com.example.navi", chosen.getPackageName());
		// The summary shows the chosen app's label.
		assertEquals("Navi", advanced.findPreference(app.getString(R.string.prefkey_multi_task_app)).getSummary().toString());
		tap(advanced, R.string.prefkey_multi_task_app);
		// The neutral button clears the choice, after which the getter returns null.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertNull(AutoBoyPerferernce.getBackgroundMultitaskPackageName(app));
	}

	@Test
	public void informationTabButtonsStartTheirIntents() {
		// open(3) starts on the information page, so its fragment already has a view.
		Information information = (Information) page(open(3), 3);
		View view = information.getView();
		view.findViewById(R.id.btn_email).performClick();
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The email intent carries the developer address as the first entry of EXTRA_EMAIL.
		assertEquals(app.getString(R.string.developer_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		view.findViewById(R.id.btn_rating).performClick();
		// The rating button opens the store details page for this app's own package; the pro
		// button opens the pro app's page.
		assertEquals("market://details?id=com.rentatix.blackbox", shadowOf(app).getNextStartedActivity().getDataString());
		view.findViewById(R.id.btn_pro).performClick();
		assertEquals("market://details?id=com.autoboy.blackbox", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void floatingPreviewIsProOnly() {
		// the free version: the pro dialog, which leads to the pro app's page
		PreferenceFragment3 advanced = (PreferenceFragment3) page(open(2), 2);
		// Without the pro package installed, the tap shows the free-version message instead of
		// turning the preview on.
		tap(advanced, R.string.preference_show_background_preview);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.free_app_message), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("market://details?id=com.autoboy.blackbox", shadowOf(app).getNextStartedActivity().getDataString());

		// the pro app installed with the same signature: no dialog, and the information tab says pro
		Signature signature = new Signature("0102");
		// The app's own package and the pro package are given the same signature, as the comment
		// above states.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] { signature };
		PackageInfo pro = new PackageInfo();
		pro.packageName = "com.autoboy.blackbox";
		pro.signatures = new Signature[] { signature };
		shadowOf(app.getPackageManager()).installPackage(pro);
		// Clears the dialog recorded in the first half, so a null latest dialog means the second
		// tap opened none.
		ShadowAlertDialog.reset();
		// A fresh activity, so the pro check runs again now that the package is installed.
		SettingActivity activity = open(2);
		advanced = (PreferenceFragment3) page(activity, 2);
		// Drops earlier broadcasts so that the floating action found below comes from this tap.
		shadowOf(app).clearBroadcastIntents();
		tap(advanced, R.string.preference_show_background_preview);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(broadcasts().contains("ACTION_FLOATING_CHANGED"));
		// The information tab's pro button then shows the pro user text.
		assertEquals(app.getString(R.string.get_pro_user), ((TextView) page(activity, 3).getView().findViewById(R.id.btn_pro)).getText().toString());
	}

	@Test
	public void eachChoiceShowsItsEntryAndTheRecorderReadsTheValueShown() {
		SettingActivity activity = open(0);
		// Each pair is a page index and the key of a list preference on that page.
		int[][] lists = { { 0, R.string.preference_sensorcontroll }, { 0, R.string.preference_speedtype }, { 0, R.string.preference_timetype },
				{ 1, R.string.preference_recordinterval }, { 1, R.string.preference_recordtime_afteraccident }, { 1, R.string.preference_maxfileamount },
				{ 1, R.string.preference_minvideosize }, { 1, R.string.preference_autofocus_interval }, { 1, R.string.preference_quality },
				{ 1, R.string.preference_snapshot_resolution }, { 1, R.string.preference_snapshot_interval }, { 1, R.string.preference_snapshot_quality },
				{ 2, R.string.prefkey_power_stop_seconds }, { 2, R.string.prefkey_battery_stop_seconds } };
		for (int[] list : lists) {
			PreferenceFragment fragment = (PreferenceFragment) page(activity, list[0]);
			ListPreference preference = (ListPreference) fragment.findPreference(app.getString(list[1]));
			CharSequence[] entries = preference.getEntries();
			// Entries and values must match in number; the key is the assertion message, so a
			// failure names the list.
			assertEquals(preference.getKey(), entries.length, preference.getEntryValues().length);
			for (int i = 0; i < entries.length; i++) {
				// The values are taken to be "0", "1" and so on, so value i must show entry i as
				// its summary.
				preference.setValue(String.valueOf(i));
				assertEquals(preference.getKey(), entries[i], preference.getSummary().toString());
			}
		}

		// the value the recorder uses is the one the entry names
		String[] intervals = app.getResources().getStringArray(R.array.select_recordinterval);
		for (int i = 0; i < intervals.length; i++) {
			// Each interval entry names minutes, so index i must give that many minutes in
			// seconds; an entry reading 3 minutes would have to give 180.
			assertEquals(intervals[i], minutes(intervals[i]) * 60, RecordPreferences.getRecordInterval(i));
		}
		String[] stops = app.getResources().getStringArray(R.array.select_power_stop_seconds);
		// The first two stop choices have their own values, -1 and 0, and are checked separately;
		// the loop starts at 2.
		assertEquals(-1, RecordPreferences.getStopTimeValue(app, 0));
		assertEquals(0, RecordPreferences.getStopTimeValue(app, 1));
		for (int i = 2; i < stops.length; i++) {
			int n = Integer.parseInt(stops[i].replaceAll("\\D", ""));
			// The entry's digits are the amount; entries naming minutes are multiplied by 60 and
			// the rest are taken as seconds, so "5 seconds" gives 5 and "2 minutes" gives 120.
			assertEquals(stops[i], stops[i].contains("minute") ? n * 60 : n, RecordPreferences.getStopTimeValue(app, i));
		}
		String[] amounts = app.getResources().getStringArray(R.array.select_maxfileamount);
		for (int i = 0; i < amounts.length; i++) {
			int n = Integer.parseInt(amounts[i].replaceAll("\\D", ""));
			// Entries ending in GB count 1024 units per GB and the rest are taken as they read, so
			// "2GB" must give 2048.
			assertEquals(amounts[i], amounts[i].endsWith("GB") ? n * 1024L : n, RecordPreferences.getMaxFileAmount(i));
		}
		String[] dates = app.getResources().getStringArray(R.array.select_timetype);
		for (int i = 0; i < dates.length; i++) {
			// The date format for index i is the entry text itself.
			assertEquals(dates[i], Common.getDateType(i));
		}
		// Sensitivity index i maps to 2000 plus 500 per step, so index 4, chosen in the first
		// test, gives 4000.
		String[] levels = { "2000", "2500", "3000", "3500", "4000" };
		for (int i = 0; i < levels.length; i++) {
			// The index string is written straight to the shared preferences and committed, so the
			// getter reads it at once.
			app.getPreferences().edit().putString(app.getString(R.string.preference_sensorcontroll), String.valueOf(i)).commit();
			assertEquals(Integer.parseInt(levels[i]), RecordPreferences.getSensorControlValue(app));
		}
	}

	@Test
	public void settingsTabOfTheOtherVersionOpensItsPreferenceTabs() {
		// SettingsTab hosts preference activities in a TabHost, and each tab's content is an
		// intent.
		SettingsTab tabs = Robolectric.buildActivity(SettingsTab.class).setup().get();
		ShadowTabHost host = shadowOf(tabs.getTabHost());
		// The general tab's intent, built into its activity, must show the sensor list; the
		// advanced tab's must show the power stop list.
		Intent general = shadowOf(host.getSpecByTag("tab_test1")).getContentAsIntent();
		assertNotNull(((PreferenceActivity1) Robolectric.buildActivity(PreferenceActivity1.class, general).setup().get())
				.findPreference(app.getString(R.string.preference_sensorcontroll)));
		Intent advanced = shadowOf(host.getSpecByTag("tab_test3")).getContentAsIntent();
		assertNotNull(((PreferenceActivity3) Robolectric.buildActivity(PreferenceActivity3.class, advanced).setup().get())
				.findPreference(app.getString(R.string.prefkey_power_stop_seconds)));
	}

	/**
	 * Keeps only the digits of an entry, so one reading "10 minutes" gives 10.
	 */
	private static int minutes(String entry) {
		return Integer.parseInt(entry.replaceAll("\\D", ""));
	}
}
