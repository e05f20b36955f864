/*
 * Tests the YouTube settings screen against a local YoutubeDataServer, which is started before
 * each test on the port of youtube_api_url and stopped after it. Accounts are added to the shadow
 * AccountManager. The account picker is played by building AccountPickerActivity from the request
 * the screen started and passing its result back, and dialogs are answered through
 * ShadowAlertDialog. Results are checked in AutoBoyPerferernce and RecordPreferences as well as on
 * the preference summaries and on the first tab's empty-list text. Sign-in, linking and list
 * loading finish outside the main thread, so waitFor idles the looper and polls for up to about
 * ten seconds.
 */
package com.rentatix.blackbox.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.AccountPickerActivity;
import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.preference.AutoBoyPerferernce;
import com.rentatix.blackbox.recode.RecordPreferences;

import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import youtube.server.YoutubeDataServer;

/**
 * On the YouTube screen's settings tab the user signs in with a device account, the channel and the Autoboy
 * playlist are linked, the public / auto-upload / network options are stored, and the user logs out;
 * ACTION_ACCOUNT_CHANGED reaches GlobalApplication and the list tabs. An account without a channel is offered
 * the channel creation page and is linked once it returns. AutoBoy is allowed once per account (Google's consent).
 */
@RunWith(RobolectricTestRunner.class)
public class YoutubeSettingTest {

	private GlobalApplication app;
	private YoutubeDataServer server;

	@Before
	public void setUp() throws Exception {
		app = (GlobalApplication) RuntimeEnvironment.getApplication();
		// The server listens on the port taken from the configured API URL, so the app's requests
		// reach it.
		server = YoutubeDataServer.start(new URL(app.getString(R.string.youtube_api_url)).getPort());
	}

	@After
	public void tearDown() {
		// Stopping the server after each test frees its port for the next setUp.
		server.stop();
	}

	@Test
	public void signInLinksChannelAndPlaylistStoresOptionsAndLogsOut() throws Exception {
		String account = "developer1@mail.example";
		// The server gets a channel for the account, and its id is what the linking is expected to
		// store.
		String channelId = server.addChannel(account);
		shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));

		YoutubeSettingActivity activity = Robolectric.buildActivity(YoutubeSettingActivity.class).setup().get();
		// Pager item 2 is the preference fragment and item 0 is the AutoBoy list, whose empty text
		// asks for an account until the user signs in.
		YoutubePreferenceFragment pref = (YoutubePreferenceFragment) page(activity, 2);
		TextView autoboyEmpty = (TextView) page(activity, 0).getView().findViewById(R.id.empty);
		assertEquals(app.getString(R.string.pref_summary_google_account), autoboyEmpty.getText().toString());

		Preference accountPref = find(pref, R.string.preference_account);
		// a tap on the list's empty text asks for the account on the settings tab; AutoBoy is then allowed once
		autoboyEmpty.performClick();
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
		// Two account requests are answered, both with row 0, before the channel gets linked.
		pickAccount(activity, 0);
		pickAccount(activity, 0);

		waitFor(() -> AutoBoyPerferernce.isYoutubeChannelLinked(app));
		assertEquals(account, AutoBoyPerferernce.getAccountName(app));
		assertEquals(channelId, AutoBoyPerferernce.getYoutubeChannelId(app));
		String playlistId = AutoBoyPerferernce.getYoutubePlaylistId(app);
		// The stored playlist id must match the one YoutubeHelper resolves with the account's
		// token.
		assertEquals(playlistId, YoutubeHelper.getAutoboyPlaylistId(app, YoutubeHelper.getToken(app, account)));
		// The linked summary is the account, then " :", then the connected text.
		assertEquals(account + " :" + app.getString(R.string.connected), accountPref.getSummary().toString());
		assertEquals(playlistId, find(pref, R.string.preference_youtube_playlist_id).getSummary().toString());
		// the broadcast reached GlobalApplication (developer log level) and the list tabs
		assertEquals(3, YWMLog.logLevel);
		waitFor(() -> app.getString(R.string.no_videos).equals(autoboyEmpty.getText().toString()));

		// The public option is enabled only while an account is linked; after logout it is
		// disabled.
		CheckBoxPreference isPublic = (CheckBoxPreference) find(pref, R.string.preference_youtube_is_public);
		assertTrue(isPublic.isEnabled());
		// Each setChecked call persists its value, which RecordPreferences then reads back.
		isPublic.setChecked(true);
		((CheckBoxPreference) find(pref, R.string.preference_youtube_auto_upload)).setChecked(true);
		((CheckBoxPreference) find(pref, R.string.preference_youtube_network)).setChecked(true);
		assertTrue(RecordPreferences.isYoutubeIsPublic(app));
		assertTrue(RecordPreferences.isYoutubeAutoUpload(app));
		assertTrue(RecordPreferences.isYoutubeIsUse3G(app));
		assertEquals(app.getString(R.string.pref_summary_youtube_public), isPublic.getSummary().toString());
		assertEquals(app.getString(R.string.pref_summary_youtube_network_all),
				find(pref, R.string.preference_youtube_network).getSummary().toString());

		// log out
		pref.onPreferenceTreeClick(pref.getPreferenceScreen(), accountPref);
		clickDialog(DialogInterface.BUTTON_POSITIVE);
		assertNull(AutoBoyPerferernce.getAccountName(app));
		assertFalse(AutoBoyPerferernce.isYoutubeChannelLinked(app));
		assertNull(AutoBoyPerferernce.getYoutubePlaylistId(app));
		assertFalse(isPublic.isEnabled());
		assertEquals(app.getString(R.string.pref_summary_google_account), accountPref.getSummary().toString());
		// Idling lets the account-changed broadcast arrive, after which the log level is 15 and
		// the list asks for an account again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(15, YWMLog.logLevel);
		assertEquals(app.getString(R.string.pref_summary_google_account), autoboyEmpty.getText().toString());
	}

	@Test
	public void accountWithoutChannelCreatesOneThenIsLinked() throws Exception {
		String account = "newcomer@example.com";
		shadowOf(AccountManager.get(app)).addAccount(new Account("other@example.com", "com.google"));
		shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));

		// VideoListFragment.shareYoutube without a channel opens the screen with isAuthRequeset
		Intent intent = new Intent(app, YoutubeSettingActivity.class).putExtra("isAuthRequeset", true);
		YoutubeSettingActivity activity = Robolectric.buildActivity(YoutubeSettingActivity.class, intent).setup().get();
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
		// The first picker round takes row 1 and the second row 0; after both, the stored account
		// is the one without a channel.
		pickAccount(activity, 1);
		pickAccount(activity, 0);

		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(account, AutoBoyPerferernce.getAccountName(app));
		assertFalse(AutoBoyPerferernce.isYoutubeChannelLinked(app));
		YoutubePreferenceFragment pref = (YoutubePreferenceFragment) page(activity, 2);
		// Without a channel, the summary is the account, then " : ", then the no-channel text, and
		// a dialog offers to create one.
		assertEquals(account + " : " + app.getString(R.string.no_channel), find(pref, R.string.preference_account).getSummary().toString());

		clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The dialog's positive button starts CreateChannelActivity for a result.
		ShadowActivity.IntentForResult create = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(CreateChannelActivity.class.getName(), create.intent.getComponent().getClassName());

		// the channel is made on the creation page, which then goes to channel_creation_done
		server.addChannel(account);
		// The channel is added to the server before the creation page is built, so the link made
		// after the page returns finds it.
		CreateChannelActivity page = Robolectric.buildActivity(CreateChannelActivity.class, create.intent).setup().get();
		WebView webView = (WebView) page.findViewById(R.id.webview1);
		// A finished page whose URL is channel_creation_done makes the creation page finish; its
		// result is then handed back to the settings screen.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://m.youtube.com/channel_creation_done");
		assertTrue(page.isFinishing());
		shadowOf(activity).receiveResult(create.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

		waitFor(() -> AutoBoyPerferernce.isYoutubeChannelLinked(app));
		assertEquals(account, AutoBoyPerferernce.getAccountName(app));
		assertTrue(AutoBoyPerferernce.getYoutubePlaylistId(app) != null);
	}

	/** Google's consent that an account still lacks, asked by the list that needs its token */
	@Test
	public void aListAsksForTheConsentTheAccountLacksThenLoads() throws Exception {
		String account = "viewer@example.com";
		server.addChannel(account);
		shadowOf(AccountManager.get(app)).addAccount(new Account(account, "com.google"));
		// The preferences already name a linked account, so only one picker round is answered
		// before the playlist id is fetched and the list loads.
		AutoBoyPerferernce.setAccountName(app, account);
		AutoBoyPerferernce.setYoutubeChannelLinked(app, true);

		YoutubeSettingActivity activity = Robolectric.buildActivity(YoutubeSettingActivity.class).setup().get();
		pickAccount(activity, 0);
		TextView autoboyEmpty = (TextView) page(activity, 0).getView().findViewById(R.id.empty);
		waitFor(() -> AutoBoyPerferernce.getYoutubePlaylistId(app) != null);
		waitFor(() -> app.getString(R.string.no_videos).equals(autoboyEmpty.getText().toString()));
	}

	/** the screen made again (e.g. on a language change): the empty list's tap reaches the settings tab shown */
	@Test
	public void afterTheScreenIsMadeAgainTheEmptyListAsksForTheAccount() throws Exception {
		shadowOf(AccountManager.get(app)).addAccount(new Account("someone@example.com", "com.google"));
		ActivityController<YoutubeSettingActivity> controller = Robolectric.buildActivity(YoutubeSettingActivity.class).setup();
		// After recreate(), page 0 is added to the new activity, and tapping its empty text still
		// switches to the settings tab and starts the picker.
		controller.recreate();
		YoutubeSettingActivity activity = controller.get();
		assertTrue(page(activity, 0).isAdded());
		page(activity, 0).getView().findViewById(R.id.empty).performClick();
		assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
		pickAccount(activity, 0);
	}

	private void pickAccount(YoutubeSettingActivity activity, int position) throws InterruptedException {
		// Waits until the screen has started an activity for a result (peek leaves the request
		// queued), then takes that request and checks that it targets the picker. It clicks the
		// row at position, asserts that the picker finishes, and returns the picker's result to
		// the screen.
		waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AccountPickerActivity.class.getName(), request.intent.getComponent().getClassName());
		Activity picker = Robolectric.buildActivity(AccountPickerActivity.class, request.intent).setup().get();
		ListView list = (ListView) shadowOf(picker).getContentView();
		list.performItemClick(null, position, position);
		assertTrue(picker.isFinishing());
		shadowOf(activity).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	private static void clickDialog(int which) {
		// Clicks the given button of the newest alert dialog and idles the main looper so its
		// handler runs.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static android.support.v4.app.Fragment page(YoutubeSettingActivity activity, int position) {
		// Returns the fragment that the pager's adapter gives for that position.
		return ((YoutubeSettingActivity.ViewPagerAdapter) ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter()).getItem(position);
	}

	private Preference find(YoutubePreferenceFragment pref, int key) {
		return pref.getPreferenceScreen().findPreference(app.getString(key));
	}

	/**
	 * Runs up to 500 rounds of idling the main looper, checking the condition and sleeping 20 ms,
	 * which is about ten seconds in all; each idle lets callbacks posted from background work run,
	 * and it throws an AssertionError when time runs out.
	 */
	private static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}
}
