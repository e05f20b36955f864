/*
 * Lists the videos of one YouTube playlist and lets the user open a video or blacklist it. All
 * loading goes through reload, which runs once the activity is created and again whenever the
 * account changes. It cancels any running LoadVideoTask, then either fills the empty view with an
 * explanation or starts a new task. The task gets a token, the id from getPlaylistId and up to
 * MAX_RESULTS items off the main thread. Back on the main thread it hands the items to
 * VideoAdapter, starts an authorization screen, or shows an error in the empty view.
 */
package com.rentatix.blackbox.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.UserRecoverableAuthException;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.preference.AutoBoyPerferernce;
import com.rentatix.blackbox.support.BaseFragmentYoutubeActivity;
import com.rentatix.blackbox.support.BaseYoutubeFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Autoboy 재생목록의 영상 목록
 */
public class AutoboyVideoFragment extends BaseYoutubeFragment {

	private final YWMLog logger = new YWMLog(AutoboyVideoFragment.class);

	private static final int MAX_RESULTS = 50;

	private ListView listView;
	private TextView emptyView;
	private VideoAdapter adapter;
	/**
	 * Holds the task started by the latest reload, so that a newer reload or onDestroy can cancel
	 * it.
	 */
	private LoadVideoTask loadVideoTask;

	public static AutoboyVideoFragment newInstance() {
		return new AutoboyVideoFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.youtube_video_list, container, false);
		initialize(view);
		listView = (ListView) view.findViewById(R.id.youtube_list);
		emptyView = (TextView) view.findViewById(R.id.empty);
		// The list shows emptyView whenever the adapter has no rows, so every empty outcome of
		// reload and of the task sets the text of that view.
		listView.setEmptyView(emptyView);
		// 계정이 없을 때 빈 목록을 누르면 로그인을 요청한다
		emptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AutoBoyPerferernce.getAccountName(getActivity()) == null) {
					((YoutubeSettingActivity) getActivity()).requestLogin();
				}
			}
		});
		adapter = new VideoAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				YoutubeHelper.VideoItem item = (YoutubeHelper.VideoItem) adapter.getItem(position);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + item.videoId)));
			}
		});
		// 길게 누르면 서버의 블랙리스트에 올린다
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				// Passes the video id of the long-pressed row; returning true consumes the long
				// press, so the normal item click does not also fire.
				new AddBlackListTask(getActivity()).execute(((YoutubeHelper.VideoItem) adapter.getItem(position)).videoId);
				return true;
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reload();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loadVideoTask != null) {
			loadVideoTask.cancel(true);
		}
	}

	@Override
	public boolean onKeyDown(View v, int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	public void onAccountChanged() {
		reload();
	}

	@Override
	public void reload() {
		// Before onCreateView has set listView, or once the fragment is detached, there is nothing
		// to fill, so the call is ignored.
		if (getActivity() == null || listView == null) {
			return;
		}
		if (loadVideoTask != null) {
			// A cancelled task does not deliver its result to the list, so a slower earlier load
			// cannot overwrite newer results.
			loadVideoTask.cancel(true);
		}
		// With no account saved, the empty view asks the user to sign in; with an account but no
		// linked channel, it says there is no channel.
		if (AutoBoyPerferernce.getAccountName(getActivity()) == null || !AutoBoyPerferernce.isYoutubeChannelLinked(getActivity())) {
			adapter.setItems(new ArrayList<YoutubeHelper.VideoItem>());
			emptyView.setText(AutoBoyPerferernce.getAccountName(getActivity()) == null ? R.string.pref_summary_google_account
				: R.string.message_no_channel);
			setProgressBarVisibility(false, null);
			return;
		}
		setProgressBarVisibility(true, getString(R.string.loading));
		loadVideoTask = new LoadVideoTask(getActivity().getApplicationContext(), AutoBoyPerferernce.getAccountName(getActivity()));
		loadVideoTask.execute();
	}

	/**
	 * 이 탭이 보여줄 재생목록
	 */
	protected String getPlaylistId(Context context, String token) throws IOException {
		// Returns the playlist id saved in preferences; a null id makes the task return an empty
		// list, which shows as no videos.
		return AutoBoyPerferernce.getYoutubePlaylistId(context);
	}

	private class LoadVideoTask extends AsyncTask<Void, Void, List<YoutubeHelper.VideoItem>> {
		private final Context context;
		private final String accountName;
		/**
		 * Set on the background thread when the user must grant consent, and read in
		 * onPostExecute, which AsyncTask runs after doInBackground.
		 */
		private Intent authIntent;

		LoadVideoTask(Context context, String accountName) {
			this.context = context;
			this.accountName = accountName;
		}

		@Override
		protected List<YoutubeHelper.VideoItem> doInBackground(Void... params) {
			try {
				String token = YoutubeHelper.getToken(context, accountName);
				String playlistId = getPlaylistId(context, token);
				if (playlistId == null) {
					return new ArrayList<YoutubeHelper.VideoItem>();
				}
				return YoutubeHelper.getPlaylistItems(context, token, playlistId, MAX_RESULTS);
			} catch (UserRecoverableAuthException e) {
				// 사용자의 허가가 필요하다
				authIntent = e.getIntent();
				// A null result with authIntent set means authorization is needed, not a network
				// failure; onPostExecute checks authIntent first.
				return null;
			} catch (Exception e) {
				logger.e("load videos fail : " + e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<YoutubeHelper.VideoItem> result) {
			// Skips the update once the fragment is detached, because getActivity returns null
			// then.
			if (isCancelled() || getActivity() == null) {
				return;
			}
			setProgressBarVisibility(false, null);
			if (authIntent != null) {
				((YoutubeSettingActivity) getActivity()).startAuthActivity(authIntent);
				return;
			}
			// A null result stands for every exception other than the authorization case, and is
			// reported as a network error.
			if (result == null) {
				adapter.setItems(new ArrayList<YoutubeHelper.VideoItem>());
				emptyView.setText(R.string.error_message_network);
			} else {
				adapter.setItems(result);
				emptyView.setText(R.string.no_videos);
			}
		}
	}

	private class VideoAdapter extends BaseAdapter {
		private List<YoutubeHelper.VideoItem> items = new ArrayList<YoutubeHelper.VideoItem>();

		void setItems(List<YoutubeHelper.VideoItem> items) {
			// The given list replaces the current one by reference; it is not copied.
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			VideoItemHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.youtube_video_item, parent, false);
				holder = new VideoItemHolder();
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.youtube_thumbnail);
				holder.title = (TextView) convertView.findViewById(R.id.youtube_title);
				holder.text_publishedAt = (TextView) convertView.findViewById(R.id.text_publishedAt);
				holder.btn_status = (ImageButton) convertView.findViewById(R.id.btn_status);
				convertView.setTag(holder);
			} else {
				holder = (VideoItemHolder) convertView.getTag();
			}

			YoutubeHelper.VideoItem item = items.get(position);
			holder.title.setText(item.title);
			// Turns a timestamp such as YYYY-MM-DDThh:mm:ss.fffZ into YYYY-MM-DD hh:mm:ss; a value
			// without fractional seconds keeps its trailing Z.
			holder.text_publishedAt.setText(item.publishedAt == null ? "" : item.publishedAt.replace('T', ' ').replaceAll("\\.\\d+Z$", ""));
			if ("private".equals(item.privacyStatus)) {
				holder.btn_status.setImageResource(android.R.drawable.ic_lock_lock);
				holder.btn_status.setVisibility(View.VISIBLE);
			} else {
				holder.btn_status.setVisibility(View.GONE);
			}
			// Clearing the image first keeps a recycled row from showing the previous video's
			// thumbnail until the new one loads; if the activity is not a
			// BaseFragmentYoutubeActivity, the row stays blank.
			holder.thumbnail.setImageDrawable(null);
			if (getActivity() instanceof BaseFragmentYoutubeActivity) {
				((BaseFragmentYoutubeActivity) getActivity()).ensureFetcher().loadImage(item.thumbnailUrl, holder.thumbnail);
			}
			return convertView;
		}
	}
}
