package com.rentatix.blackbox.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v4.preference.PreferenceFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.preference.AutoBoyPerferernce;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.video.youtube.YoutubeAccount;

public class YoutubePreferenceFragment extends PreferenceFragment implements
	SharedPreferences.OnSharedPreferenceChangeListener, YoutubeAccount.AccountChangeListener {
	private final YWMLog logger = new YWMLog(YoutubePreferenceFragment.class);
	private YoutubeAccount mYoutubeAccount;
	private final int REQUEST_CODE_CREATE_CHANNEL = 1001;
	private boolean isAuthRequeset;

	public static YoutubePreferenceFragment newInstance(final boolean isAuthRequeset) {
		final YoutubePreferenceFragment fragment = new YoutubePreferenceFragment();
		final Bundle args = new Bundle();
		args.putBoolean("isAuthRequeset", isAuthRequeset);
		fragment.setArguments(args);
		return fragment;
	}

	public YoutubePreferenceFragment() {
		setRetainInstance(false);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.youtube_setting);

		final Bundle bundle = getArguments();
		if (bundle != null) {
			isAuthRequeset = getArguments().getBoolean("isAuthRequeset");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
		final Bundle savedInstanceState) {
		changeNetwork();
		changeAutoUpload();
		changeIsPublic();
		onYoutubePlaylistChanged();
		onYoutubeChannelIdChanged();
		final boolean isLinked = AutoBoyPerferernce.isYoutubeChannelLinked(getActivity());
		setCreateChannel(isLinked);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(mYoutubeAccount.onSaveInstanceState(outState));
	}

	@Override
	public void onResume() {
		super.onResume();
		mYoutubeAccount.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mYoutubeAccount.onPause();
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getListView().setSelector(R.drawable.selector_list_row_setting);
		mYoutubeAccount = new YoutubeAccount(this, savedInstanceState, this);
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);

		if (isAuthRequeset) {
			requestAuth();
		}
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);

		if (mYoutubeAccount != null) {
			mYoutubeAccount.onDestroy();
		}
	}

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {
		if (key.equals(getString(R.string.preference_youtube_is_public))) {
			changeIsPublic();
		} else if (key.equals(getString(R.string.preference_youtube_auto_upload))) {
			changeAutoUpload();
		} else if (key.equals(getString(R.string.preference_youtube_network))) {
			changeNetwork();
		}
	}

	private void changeIsPublic() {
		final boolean isPublic = RecordPreferences.isYoutubeIsPublic(getActivity().getApplicationContext());
		if (isPublic) {
			getPreferenceScreen().findPreference(getString(R.string.preference_youtube_is_public)).setSummary(
				getString(R.string.pref_summary_youtube_public));
		} else {
			getPreferenceScreen().findPreference(getString(R.string.preference_youtube_is_public)).setSummary(
				getString(R.string.pref_summary_youtube_private));
		}
	}

	private void changeAutoUpload() {
		final boolean isAutoUpload = RecordPreferences.isYoutubeAutoUpload(getActivity().getApplicationContext());
		if (isAutoUpload) {
			getPreferenceScreen().findPreference(getString(R.string.preference_youtube_auto_upload)).setSummary(
				getString(R.string.pref_summary_youtube_auto_upload));
		} else {
			getPreferenceScreen().findPreference(getString(R.string.preference_youtube_auto_upload)).setSummary(
				getString(R.string.pref_summary_youtube_not_auto_upload));
		}
	}

	private void changeNetwork() {
		final boolean isUse3G = RecordPreferences.isYoutubeIsUse3G(getActivity().getApplicationContext());
		if (isUse3G) {
			getPreferenceScreen().findPreference(getString(R.string.preference_youtube_network)).setSummary(
				getString(R.string.pref_summary_youtube_network_all));
		} else {
			getPreferenceScreen().findPreference(getString(R.string.preference_youtube_network)).setSummary(
				getString(R.string.pref_summary_youtube_network_wifi));
		}
	}

	@Override
	public boolean onPreferenceTreeClick(final PreferenceScreen preferenceScreen, final Preference preference) {
		if (preference.getKey().equals(getString(R.string.preference_account))) {
			requestkLogin();
		}

		return true;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			if (requestCode == REQUEST_CODE_CREATE_CHANNEL) {
				if (resultCode == Activity.RESULT_OK) {
					Common.toast(getActivity(), getString(R.string.message_create_channel_success));
					requestAuth();
				} else {
					Common.toast(getActivity(), getString(R.string.message_create_channel_failed));
				}
			} else {
				mYoutubeAccount.onActivityResult(requestCode, resultCode, data);
			}
		} catch (final Exception e) {}
	}

	@Override
	public void onAccountChanged(final YoutubeAccount.AuthInfo authInfo) {
		try {
			if (authInfo.getAccountName() != null) {

				final boolean isLinked = authInfo.isLinked();

				AutoBoyPerferernce.setYoutubeChannelLinked(getActivity(), authInfo.isLinked());

				String summary;
				if (isLinked) {
					summary = authInfo.getAccountName() + " :" + getString(R.string.connected);
				} else {
					summary = authInfo.getAccountName() + " : " + getString(R.string.no_channel);
				}
				getPreferenceScreen().findPreference(getString(R.string.preference_account)).setSummary(summary);

				AutoBoyPerferernce.setYoutubeChannelId(getActivity(), authInfo.getChannelId());
				AutoBoyPerferernce.setYoutubePlaylistId(getActivity(), authInfo.getPlayListId());
				onYoutubeChannelIdChanged();
				onYoutubePlaylistChanged();
				setEnableSubArea(isLinked);

				if (!isLinked) {
					showCreateChannelDialog();
				}
				YoutubeHelper.addLog(getActivity(), 1, null);
			}

			getActivity().sendBroadcast(new Intent("ACTION_ACCOUNT_CHANGED"));
		} catch (final Exception e) {}
	}

	public void onYoutubeChannelIdChanged() {
		try {
			final String youtubeChannelId = AutoBoyPerferernce.getYoutubeChannelId(getActivity());
			logger.e("youtubeChannelId-->" + youtubeChannelId);
			String summary;
			if (youtubeChannelId != null) {
				summary = youtubeChannelId;
			} else {
				summary = getString(R.string.disconnected);
			}
			getPreferenceScreen().findPreference(getString(R.string.preference_youtube_channel_id)).setSummary(summary);
		} catch (final Exception e) {}
	}

	public void onYoutubePlaylistChanged() {
		try {
			final String playlistId = AutoBoyPerferernce.getYoutubePlaylistId(getActivity());
			logger.e("playlistId-->" + playlistId);
			String summary;
			if (playlistId != null) {
				summary = playlistId;
			} else {
				summary = getString(R.string.disconnected);
			}
			getPreferenceScreen().findPreference(getString(R.string.preference_youtube_playlist_id)).setSummary(summary);
		} catch (final Exception e) {}
	}

	private void setCreateChannel(final boolean isLinked) {
		try {
			final String accountName = AutoBoyPerferernce.getAccountName(getActivity());
			if (accountName != null) {

				String summary;
				if (isLinked) {
					summary = accountName + " :" + getString(R.string.connected);
				} else {
					summary = accountName + " : " + getString(R.string.no_channel);
				}
				getPreferenceScreen().findPreference(getString(R.string.preference_account)).setSummary(summary);
			}

			setEnableSubArea(isLinked);
		} catch (final Exception e) {}
	}

	private void showCreateChannelDialog() {

		Common.showMessageDialog(getActivity(), getString(R.string.no_channel),
			getString(R.string.message_no_channel), getString(R.string.ok), getString(R.string.no_thanks),
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface arg0, final int arg1) {
					final Intent intent = new Intent(getActivity(), CreateChannelActivity.class);
					startActivityForResult(intent, REQUEST_CODE_CREATE_CHANNEL);
				}
			}, null);
	}

	private void showCreateChannelLogoutDialog() {

		Common.showMessageDialog(getActivity(), getString(R.string.no_channel),
			getString(R.string.message_no_channel), getString(R.string.ok), getString(R.string.title_logout),
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface arg0, final int arg1) {
					final Intent intent = new Intent(getActivity(), CreateChannelActivity.class);
					startActivityForResult(intent, REQUEST_CODE_CREATE_CHANNEL);
				}
			}, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface arg0, final int arg1) {
					arg0.dismiss();
					logout();
				}
			});
	}

	private void showLogoutDialog() {
		Common.showMessageDialog(getActivity(), getString(R.string.title_logout),
			getString(R.string.message_logout), getString(R.string.ok), getString(R.string.cancel),
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface arg0, final int arg1) {
					arg0.dismiss();
					logout();
				}
			}, null);
	}

	private void setEnableSubArea(final boolean isEnable) {
		try {
			Preference preference = getPreferenceScreen().findPreference(getString(R.string.preference_youtube_is_public));
			if (preference != null) {
				preference.setEnabled(isEnable);
			}

			preference = getPreferenceScreen().findPreference(getString(R.string.preference_youtube_auto_upload));
			if (preference != null) {
				preference.setEnabled(isEnable);
			}

			preference = getPreferenceScreen().findPreference(getString(R.string.preference_youtube_network));
			if (preference != null) {
				preference.setEnabled(isEnable);
			}

			preference = getPreferenceScreen().findPreference(getString(R.string.preference_youtube_channel_id));
			if (preference != null) {
				preference.setEnabled(isEnable);
			}

			preference = getPreferenceScreen().findPreference(getString(R.string.preference_youtube_playlist_id));
			if (preference != null) {
				preference.setEnabled(isEnable);
			}

		} catch (final Exception e) {}
	}

	private void requestAuth() {
		try {
			if (mYoutubeAccount.checkGooglePlayServicesAvailable()) {
				final String accountName = AutoBoyPerferernce.getAccountName(getActivity());
				if (accountName == null) {
					mYoutubeAccount.haveGooglePlayServices();
				} else {
					mYoutubeAccount.checkChannel(accountName);
				}
			}
		} catch (final Exception e) {}
	}

	@SuppressWarnings("deprecation")
	private void logout() {
		getPreferenceScreen().findPreference(getString(R.string.preference_account)).setSummary(
			getString(R.string.pref_summary_google_account));
		AutoBoyPerferernce.setAccountName(getActivity(), null);
		AutoBoyPerferernce.setYoutubeChannelLinked(getActivity(), false);
		AutoBoyPerferernce.setYoutubeChannelId(getActivity(), null);
		AutoBoyPerferernce.setYoutubePlaylistId(getActivity(), null);
		onYoutubePlaylistChanged();
		onYoutubeChannelIdChanged();

		setEnableSubArea(false);
		getActivity().sendBroadcast(new Intent("ACTION_ACCOUNT_CHANGED"));
	}

	public void requestkLogin() {
		final String accountName = AutoBoyPerferernce.getAccountName(getActivity());
		if (accountName == null) {
			requestAuth();
		} else {
			final boolean isLinked = AutoBoyPerferernce.isYoutubeChannelLinked(getActivity());
			if (isLinked) {
				showLogoutDialog();
			} else {
				showCreateChannelLogoutDialog();
			}
		}
	}

	@Override
	public boolean onKeyDown(final View v, final int keyCode, final KeyEvent event) {
		return false;
	}

	public void startAuthActivity(final Intent intent) {
		if (mYoutubeAccount != null)
			mYoutubeAccount.startAuthActivity(intent);
	}

}
