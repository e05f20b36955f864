/*
 * Runs the Google account flow for a fragment: picking an account, getting consent, and confirming
 * the account has a YouTube channel and an Autoboy playlist. Activity results arrive in the
 * fragment and must be forwarded to onActivityResult here. The final AuthInfo reaches the
 * AccountChangeListener on the main thread. The chosen account name survives recreation through
 * onSaveInstanceState and the constructor, with the stored preference as a fallback. At most one
 * CheckChannelTask is live, because a new check or onDestroy cancels the previous one.
 */
package com.rentatix.blackbox.video.youtube;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.JsonObject;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.preference.AutoBoyPerferernce;
import com.rentatix.blackbox.video.YoutubeHelper;

/**
 * 구글 계정 선택, 인증, 유튜브 채널/재생목록 확인
 */
public class YoutubeAccount {

	private final YWMLog logger = new YWMLog(YoutubeAccount.class);

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult; they must differ from
	 * any other codes the host fragment uses.
	 */
	public static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;
	public static final int REQUEST_ACCOUNT_PICKER = 2;
	public static final int REQUEST_AUTHORIZATION = 3;
	private static final String ACCOUNT_KEY = "accountName";

	private final Fragment fragment;
	private final AccountChangeListener listener;
	private String mChosenAccountName;
	private CheckChannelTask checkChannelTask;

	public interface AccountChangeListener {
		void onAccountChanged(AuthInfo authInfo);
	}

	public static class AuthInfo {
		private final String accountName;
		private final boolean linked;
		private final String channelId;
		private final String playListId;

		public AuthInfo(String accountName, boolean linked, String channelId, String playListId) {
			this.accountName = accountName;
			this.linked = linked;
			this.channelId = channelId;
			this.playListId = playListId;
		}

		public String getAccountName() {
			return accountName;
		}

		public boolean isLinked() {
			return linked;
		}

		public String getChannelId() {
			return channelId;
		}

		public String getPlayListId() {
			return playListId;
		}
	}

	public YoutubeAccount(Fragment fragment, Bundle savedInstanceState, AccountChangeListener listener) {
		this.fragment = fragment;
		this.listener = listener;
		if (savedInstanceState != null) {
			mChosenAccountName = savedInstanceState.getString(ACCOUNT_KEY);
		} else {
			// Without saved state the stored account name is used, which may be null.
			mChosenAccountName = AutoBoyPerferernce.getAccountName(fragment.getActivity());
		}
	}

	public Bundle onSaveInstanceState(Bundle outState) {
		outState.putString(ACCOUNT_KEY, mChosenAccountName);
		return outState;
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		if (checkChannelTask != null) {
			checkChannelTask.cancel(true);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_GOOGLE_PLAY_SERVICES:
			// On OK the account picker opens; otherwise availability is checked again, which shows
			// the error dialog once more if Play services are still unavailable.
			if (resultCode == Activity.RESULT_OK) {
				haveGooglePlayServices();
			} else {
				checkGooglePlayServicesAvailable();
			}
			break;
		case REQUEST_ACCOUNT_PICKER:
			// The picked name is saved to preferences before the check runs, so it persists even
			// if the check fails.
			if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
				String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
				if (accountName != null) {
					mChosenAccountName = accountName;
					AutoBoyPerferernce.setAccountName(fragment.getActivity(), accountName);
					checkChannel(accountName);
				}
			}
			break;
		case REQUEST_AUTHORIZATION:
			// After consent is granted the check is retried for the same account. On cancel the
			// account picker reopens so another account can be chosen.
			if (resultCode == Activity.RESULT_OK && mChosenAccountName != null) {
				checkChannel(mChosenAccountName);
			} else {
				haveGooglePlayServices();
			}
			break;
		}
	}

	public boolean checkGooglePlayServicesAvailable() {
		final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(fragment.getActivity());
		if (connectionStatusCode != ConnectionResult.SUCCESS) {
			// The dialog's result comes back as REQUEST_GOOGLE_PLAY_SERVICES.
			GooglePlayServicesUtil.getErrorDialog(connectionStatusCode, fragment.getActivity(), REQUEST_GOOGLE_PLAY_SERVICES).show();
			return false;
		}
		return true;
	}

	/**
	 * 계정 선택 화면을 띄운다.
	 */
	public void haveGooglePlayServices() {
		// Limited to Google accounts; the true argument (alwaysPromptForAccount) shows the picker
		// even when only one account exists.
		Intent intent = AccountPicker.newChooseAccountIntent(null, null, new String[] { GoogleAuthUtil.GOOGLE_ACCOUNT_TYPE }, true,
			null, null, null, null);
		fragment.startActivityForResult(intent, REQUEST_ACCOUNT_PICKER);
	}

	/**
	 * 계정의 채널과 Autoboy 재생목록을 확인한다.
	 */
	public void checkChannel(String accountName) {
		// Cancelling the earlier task keeps an outdated account's result from reaching the
		// listener.
		if (checkChannelTask != null) {
			checkChannelTask.cancel(true);
		}
		mChosenAccountName = accountName;
		// The application context keeps the background work from holding the activity.
		checkChannelTask = new CheckChannelTask(fragment.getActivity().getApplicationContext(), accountName);
		checkChannelTask.execute();
	}

	public void startAuthActivity(Intent intent) {
		fragment.startActivityForResult(intent, REQUEST_AUTHORIZATION);
	}

	private class CheckChannelTask extends AsyncTask<Void, Void, AuthInfo> {
		private final Context context;
		private final String accountName;
		/**
		 * Set on the background thread and read in onPostExecute; AsyncTask orders these two
		 * steps.
		 */
		private Intent authIntent;

		CheckChannelTask(Context context, String accountName) {
			this.context = context;
			this.accountName = accountName;
		}

		@Override
		protected AuthInfo doInBackground(Void... params) {
			try {
				String token = YoutubeHelper.getToken(context, accountName);
				JsonObject channel = YoutubeHelper.getMyChannel(context, token);
				if (channel == null) {
					// No channel is reported as not linked with null ids, and no playlist lookup
					// is made.
					return new AuthInfo(accountName, false, null, null);
				}
				// Finds or creates the Autoboy playlist, so a check may create a playlist on the
				// user's account.
				String playlistId = YoutubeHelper.getAutoboyPlaylistId(context, token);
				return new AuthInfo(accountName, true, channel.get("id").getAsString(), playlistId);
			} catch (UserRecoverableAuthException e) {
				// 사용자의 허가가 필요하다
				authIntent = e.getIntent();
				return null;
			} catch (Exception e) {
				logger.e("checkChannel fail : " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(AuthInfo authInfo) {
			// The result is dropped if the task was cancelled or the fragment is no longer
			// attached.
			if (isCancelled() || fragment.getActivity() == null) {
				return;
			}
			if (authIntent != null) {
				startAuthActivity(authIntent);
				return;
			}
			// A null result without an auth intent means the check failed. A network error toast
			// is shown and the listener is not called.
			if (authInfo == null) {
				Common.toast(fragment.getActivity(), fragment.getString(R.string.error_message_network));
				return;
			}
			listener.onAccountChanged(authInfo);
		}
	}
}
