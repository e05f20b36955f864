/*
 * Lists recorded videos of one data type, lets the user play, inspect, archive, share or delete
 * them, and keeps the list and its empty view in step with the database. The type comes in as a
 * fragment argument from newInstance and is read in onActivityCreated, just before loadData starts
 * a background GetVideoListTask that fills the adapter. Context menu picks become Messages whose
 * what code (2 info, 3 archive, 4 share, 5 delete) and adapter position in arg1 go to one Handler,
 * which opens dialogs or starts AsyncTasks. LIST_MODE switches between normal mode 1, where a tap
 * plays a video, and edit mode 2, where a tap toggles its selection for deleteSelected. Each
 * delete or move task does its database and file work in doInBackground, then updates the adapter,
 * calls applyEmptyView and, for deletes, broadcasts ACTION_VIDEO_ITEM_CHANGED.
 */
package com.rentatix.blackbox.history;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.CustomAlertDialog;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.common.Util;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.net.AsyncTaskResult;
import com.rentatix.blackbox.support.BaseFragment;
import com.rentatix.blackbox.support.BaseFragmentActivity;
import com.rentatix.blackbox.util.DateUtil;
import com.rentatix.blackbox.video.YoutubeSettingActivity;
import com.rentatix.blackbox.video.youtube.UploadService;
import com.rentatix.blackbox.vo.MovieData;
import com.rentatix.blackbox.widget.ABListDialog;
import com.rentatix.blackbox.widget.ABProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * video list fragment
 */
public class VideoListFragment extends BaseFragment implements View.OnClickListener, MenuItem.OnMenuItemClickListener {

	/**
	 * Used by shareMovie to log the path of the file being shared.
	 */
	private final YWMLog logger = new YWMLog(VideoListFragment.class);

	/**
	 * Read from the arguments in onActivityCreated and stays 0 if they are absent; it is handed to
	 * the adapter, the list task and the player, and is the group id of every context menu item,
	 * where the value 3 hides the archive entry.
	 */
	private int DATA_TYPE;
	/**
	 * Created in onCreateView and shared by the list task, deleteMovie and MoveVideoTask, so none
	 * of them may run before the view exists.
	 */
	private DBHelper mDBHelper;

	private HistoryListAdapter mListAdapter;

	private LinearLayout mLayoutDelete;

	/**
	 * 1 means normal mode (a tap plays), 2 means edit mode (a tap toggles selection); only
	 * setEditMode should change it so the adapter mode stays the same.
	 */
	public int LIST_MODE = 1;

	private ListView mListView;

	private LinearLayout mEmptyView;

	/**
	 * Made in onCreateView with the loading text; DeleteVideoTask, DeleteOneVideoTask and
	 * MoveVideoTask assign their own progress dialog to this field in onPreExecute and dismiss it
	 * in onPostExecute.
	 */
	private ABProgressDialog mABProgressDialog;

	/**
	 * Holds the most recent list task so a new loadData call or onDestroy can cancel it.
	 */
	private GetVideoListTask mGetVideoListTask;

	/**
	 * new instance
	 * @param type
	 * @return
	 */
	public static VideoListFragment newInstance(int type) {
		// The type travels in the arguments Bundle, which Android keeps when it recreates the
		// fragment, rather than in a constructor parameter.
		VideoListFragment fragment = new VideoListFragment();

		Bundle bundle = new Bundle();
		bundle.putInt(Constants.MOVIE_DATA_TYPE, type);
		fragment.setArguments(bundle);

		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onOptionsItemSelected receives the menu_delete item that toggles edit mode.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.history_list, container, false);

		mListView = (ListView) view.findViewById(R.id.listview);

		mEmptyView = (LinearLayout) view.findViewById(R.id.empty_view);

		// Must follow the lookup of mEmptyView; it only sets the text and reload button, while
		// applyEmptyView decides whether the view is shown.
		setEmptyView();

		// The adapter gets the same handler that onMenuItemClick posts its messages to.
		mListAdapter = new HistoryListAdapter(getActivity(), handler);

		mListView.setAdapter(mListAdapter);

		mABProgressDialog = ABProgressDialog.newInstance(getActivity().getString(R.string.loading));

		mDBHelper = new DBHelper(getActivity());

		initialize(view);

		// context menu
		registerForContextMenu(mListView);

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Without arguments DATA_TYPE keeps its default of 0.
		if (getArguments() != null) {
			DATA_TYPE = getArguments().getInt(Constants.MOVIE_DATA_TYPE, 0);
		}

		// The type is set on the adapter before loadData so the first fill already uses it.
		mListAdapter.setType(DATA_TYPE);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MovieData movieData = mListAdapter.getItem(position);

				if (movieData != null) {
					// Normal mode opens the player by the video's start time and type; any other
					// mode toggles the row's selection and redraws the list.
					if (LIST_MODE == 1) {
						Common.startPlayer(getActivity(), movieData.getStarttime(), DATA_TYPE);
					} else {
						movieData.setSelected(movieData.isSelected() ? false : true);
						mListAdapter.notifyDataSetChanged();
					}
				}
			}
		});

		// load data
		loadData();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * refresh 1 item
	 *
	 * @param vo
	 */
	public void refresh(MovieData vo) {
		// Hands one changed item to the adapter and redraws, without querying the database again.
		mListAdapter.setItem(vo);
		mListAdapter.notifyDataSetChanged();
	}

	/**
	 * load list
	 */
	public void loadData() {

		// sdcard check
		if (checkSdCard()) {

			// canceling old async task
			if (mGetVideoListTask != null && mGetVideoListTask.getStatus() != AsyncTask.Status.FINISHED) {
				// A load that is still pending or running is cancelled with interruption before a
				// new one is started, so two loads do not run side by side.
				mGetVideoListTask.cancel(true);
			}

			// The data type is passed to the task inside a map keyed by Constants.MOVIE_DATA_TYPE.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(Constants.MOVIE_DATA_TYPE, DATA_TYPE);

			mGetVideoListTask = new GetVideoListTask(getActivity(), getFragmentManager(), mDBHelper,
					new GetVideoListTask.VideoListCallbackListener() {
				@Override
				public void onSuccess(List<MovieData> result) {
					// Success replaces the adapter items with the query result and failure clears
					// them; both cases then show or hide the empty view by the new count.
					mListAdapter.setItems(result);
					mListAdapter.notifyDataSetChanged();
					applyEmptyView();
				}

				@Override
				public void onFail() {
					mListAdapter.removeItems();
					applyEmptyView();
				}
			});

			mGetVideoListTask.execute(map);
		} else {
			// Without mounted storage nothing is queried and the current list stays as it is.
			Toast.makeText(getActivity(), getString(R.string.error_message_no_sdcard), Toast.LENGTH_SHORT).show();
		}
	}



	/**
	 * sdcard check
	 *
	 * @return
	 */
	private boolean checkSdCard() {
		// True only for the exact state MEDIA_MOUNTED, so storage mounted read-only
		// (MEDIA_MOUNTED_READ_ONLY) counts as missing.
		return (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
	}

	@Override
	public void onClick(View v) {

	}

	public void setEmptyView() {
		// empty view
		TextView messageView = (TextView) mEmptyView.findViewById(R.id.text_empty);
		messageView.setText(getString(R.string.no_videos));
		Button btn_reload = (Button) mEmptyView.findViewById(R.id.btn_reload);
		btn_reload.setText(getString(R.string.text_reload));
		btn_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reload goes through loadData, so it repeats the storage check and cancels any
				// running load.
				loadData();
			}
		});
	}

	/**
	 * handler
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 is already corrected for header views in onMenuItemClick, so it indexes the
			// adapter directly.
			int position = msg.arg1;

			final MovieData movieData = mListAdapter.getItem(position);

			// A position with no item ends the message with no dialog or task.
			if (movieData == null) {
				return;
			}

			switch (msg.what) {
			case 2: {
				// application pref.
				int type = UaTools.getValue(((GlobalApplication) getActivity().getApplicationContext()).getPreferences()
						.getString(getString(R.string.preference_timetype), null), 0);

				String dateType = Common.getDateType(type);

				String content = Common.makeSmsText(getActivity(), movieData, dateType);

				// The info dialog shows the same text built for SMS and email sharing; its
				// positive button plays the video.
				CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity(), movieData.getTitle(),
						content, getString(R.string.show_movie), null);

				customAlertDialog.setPositiveListener_(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// start player
						Common.startPlayer(getActivity(), movieData.getStarttime(), DATA_TYPE);

					}
				});
				customAlertDialog.createDialog();
				customAlertDialog.show();

				break;
			}
			case 3:

				// Archiving is only confirmed here; the database update runs later in
				// MoveVideoTask.
				moveItem(position);
				break;

			case 4: {

				// The chosen string is compared with the share label; any other choice is treated
				// as the YouTube upload.
				String[] shareOptions = { getString(R.string.share), getString(R.string.uploaded_on_youtube) };

				ABListDialog listDialog = ABListDialog.newInstance(getString(R.string.share), shareOptions);

				listDialog.setListener(new ABListDialog.OnListDialogItemSelect() {
					@Override
					public void onListItemSelected(String selected) {
						if (getString(R.string.share).equals(selected)) {
							shareMovie(movieData);
						} else {
							shareYoutube(movieData);
						}
					}
				});

				listDialog.show(getFragmentManager(), "listDialog");

				break;
			}

			case 5: {

				// Single delete starts at once with no confirmation; the position is stored in the
				// task so onPostExecute removes that same row.
				new DeleteOneVideoTask().execute(position);

				break;
			}

			default:
				break;
			}
		}
	};

	/**
	 * delete selected
	 */
	public void deleteSelected() {

		// Counts selected non-null items; for example, three rows with two selected give delCnt 2
		// and lead to the confirmation dialog.
		int delCnt = 0;

		final List<MovieData> list = mListAdapter.getItems();

		for (int i = 0; i < list.size(); i++) {
			final MovieData movieData = list.get(i);

			if (movieData == null) {
				continue;
			}

			if (movieData.isSelected()) {
				delCnt++;
			}
		}

		// selected item count> 0
		if (delCnt == 0) {
			// With nothing selected only an information dialog appears and no task starts.
			CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity(),
					getString(R.string.select_delete),
					getString(R.string.please_select_delete_movie), getString(R.string.confirm));
			customAlertDialog.createDialog();
			customAlertDialog.show();
		} else {
			showDeleteDialog(getString(R.string.select_delete),
					getString(R.string.select_delete_message), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (list == null || list.size() <= 0) {
						return;
					}

					// DeleteVideoTask rescans the adapter items for selections itself; this list
					// is used only for the empty check.
					new DeleteVideoTask().execute();
				}
			});
		}
	}

	/**
	 * all delete
	 */
	public void deleteAll() {

		showDeleteDialog(getString(R.string.select_all),
				getString(R.string.select_all_message), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Deletes every item in the adapter, selected or not, once the user confirms.
				new DeleteAllVideoTask().execute();

			}
		});

	}

	/**
	 * Keeps its own progress dialog field, separate from the fragment's one, and reloads the whole
	 * list from the database when it finishes.
	 */
	private class DeleteAllVideoTask extends AsyncTask<Void, Void, AsyncTaskResult<Integer>> {

		ABProgressDialog mABProgressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// When the activity is finishing no dialog is shown and the field stays null, which
			// onPostExecute checks before dismissing.
			if (!getActivity().isFinishing()) {
				mABProgressDialog = ABProgressDialog.newInstance(getString(R.string.progress_in_deleting));
				mABProgressDialog.show(getFragmentManager(), "progress");
			}
		}

		@Override
		protected AsyncTaskResult<Integer> doInBackground(Void... params) {

			try {
				int deleteCount = 0;

				final List<MovieData> list = mListAdapter.getItems();

				if (list != null && list.size() > 0) {

					for (int i = 0; i < list.size(); i++) {
						MovieData movieData = list.get(i);

						if (movieData == null) {
							continue;
						}

						// Sums the TMOVIE rows removed per item; for example, five items with one
						// row each give 5.
						int cnt = deleteMovie(movieData);
						deleteCount += cnt;
					}

				}

				return new AsyncTaskResult<Integer>(deleteCount);

			} catch (Exception e) {
				e.printStackTrace();
				return new AsyncTaskResult<Integer>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<Integer> result) {
			super.onPostExecute(result);
			if (getActivity() == null) {	// 화면을 떠난 뒤에 끝났다
				return;
			}

			if (!getActivity().isFinishing() && mABProgressDialog != null) {
				mABProgressDialog.getDialog().dismiss();
			}

			if (result.existError()) {
				Common.toast(getActivity(), getString(R.string.error_message_delete_video_fail));
			} else {
				// The toast puts the count before the message text, e.g. 5 followed by the delete
				// result message.
				int count = result.getResult().intValue();

				if (count > 0) {
					Common.toast(getActivity(), count
							+ getString(R.string.delete_result_count_message));

					// After a bulk delete the list is rebuilt from the database rather than edited
					// in place.
					loadData();

					// broadcast send to notify
					getActivity().sendBroadcast(new Intent("ACTION_VIDEO_ITEM_CHANGED"));
				} else {
					// A count of 0 is reported as a failure even without an exception.
					Common.toast(getActivity(), getString(R.string.error_message_delete_video_fail));
				}
			}

		}
	}

	/**
	 * Deletes only the selected items and then edits the adapter list in place instead of
	 * reloading it.
	 */
	private class DeleteVideoTask extends AsyncTask<Void, Void, AsyncTaskResult<Integer>> {

		ABProgressDialog mABAbProgressDialog;

		final List<MovieData> mDeleted = new ArrayList<MovieData>();	// onPostExecute에서 목록에서 뺀다

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (!getActivity().isFinishing()) {
				mABProgressDialog = ABProgressDialog.newInstance(getString(R.string.progress_in_deleting));
				mABProgressDialog.show(getFragmentManager(), "progress");
			}
		}

		@Override
		protected AsyncTaskResult<Integer> doInBackground(Void... params) {

			try {

				int deleteCount = 0;

				final List<MovieData> list = mListAdapter.getItems();

				int n = list.size();

				// the deleted items leave the list on the UI thread, in onPostExecute
				for (int i = n - 1; i >= 0; i--) {
					MovieData movieData = list.get(i);

					if (movieData == null) {
						continue;
					}

					if (movieData.isSelected() == false) {
						continue;
					}

					int cnt = deleteMovie(movieData);

					// Only items whose TMOVIE row was actually removed are collected, so an item
					// that failed stays in the list and stays selected.
					if (cnt > 0) {
						mDeleted.add(movieData);
						deleteCount += cnt;
					}
				}

				return new AsyncTaskResult<Integer>(deleteCount);

			} catch (Exception e) {
				e.printStackTrace();
				return new AsyncTaskResult<Integer>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<Integer> result) {
			super.onPostExecute(result);
			if (getActivity() == null) {	// 화면을 떠난 뒤에 끝났다
				return;
			}

			if (mABProgressDialog != null && !getActivity().isFinishing()) {
				mABProgressDialog.getDialog().dismiss();
			}

			if (result.existError()) {
				Common.toast(getActivity(), getString(R.string.error_message_delete_video_fail));
			} else {

				// A missing count is treated the same as an error.
				if (result.getResult() == null) {
					Common.toast(getActivity(), getString(R.string.error_message_delete_video_fail));
					return;
				}

				int count = result.getResult().intValue();

				if (count > 0) {

					Common.toast(getActivity(), count
							+ getString(R.string.delete_result_count_message));

					// noti. to list
					mListAdapter.getItems().removeAll(mDeleted);
					mListAdapter.notifyDataSetChanged();

					applyEmptyView();

					getActivity().sendBroadcast(new Intent("ACTION_VIDEO_ITEM_CHANGED"));

				} else {
					Common.toast(getActivity(), getString(R.string.error_message_delete_video_fail));
				}

			}

		}
	}

	/**
	 * Deletes the item at one adapter position; the position is stored in a field so onPostExecute
	 * removes the same row.
	 */
	private class DeleteOneVideoTask extends AsyncTask<Integer, Void, AsyncTaskResult<Integer>> {

		ABProgressDialog mABAbProgressDialog;

		int position;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (!getActivity().isFinishing()) {
				mABProgressDialog = ABProgressDialog.newInstance(getString(R.string.progress_in_deleting));
				mABProgressDialog.show(getFragmentManager(), "progress");
			}
		}

		@Override
		protected AsyncTaskResult<Integer> doInBackground(Integer... params) {

			try {
				// Set in the background and read afterwards in onPostExecute.
				position = params[0].intValue();

				MovieData movieData = mListAdapter.getItem(position);

				int deleteCount = 0;
				if (movieData != null) {
					deleteCount = deleteMovie(movieData);
				}

				return new AsyncTaskResult<Integer>(deleteCount);

			} catch (Exception e) {
				e.printStackTrace();
				return new AsyncTaskResult<Integer>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<Integer> result) {
			super.onPostExecute(result);
			if (getActivity() == null) {	// 화면을 떠난 뒤에 끝났다
				return;
			}

			if (mABProgressDialog != null && !getActivity().isFinishing()) {
				mABProgressDialog.getDialog().dismiss();
			}

			if (result.existError()) {
				Common.toast(getActivity(), getString(R.string.error_message_delete_video_fail));
			} else {

				if (result.getResult() == null) {
					Common.toast(getActivity(), getString(R.string.error_message_delete_video_fail));
					return;
				}

				int count = result.getResult().intValue();

				if (count > 0) {

					Common.toast(getActivity(), count
							+ getString(R.string.delete_result_count_message));

					// Removal is by the position captured in doInBackground, not by looking the
					// item up again.
					mListAdapter.removeItem(position);
					mListAdapter.notifyDataSetChanged();
					applyEmptyView();

					// broadcast send to notify
					getActivity().sendBroadcast(new Intent("ACTION_VIDEO_ITEM_CHANGED"));

				} else {
					Common.toast(getActivity(), getString(R.string.error_message_delete_video_fail));
				}

			}

		}
	}

	/**
	 * 1 file delete
	 *
	 * @param movieData
	 */
	private int deleteMovie(MovieData movieData) {

		// A null item counts as zero deleted rows, which the callers report as a failure.
		if (movieData == null) {
			return 0;
		}

		// 로케이션파일 삭제
		mDBHelper.deleteRow("TLOCATION", "STARTTIME", movieData.getStarttime());

		// movie file delete.
		int deleteCount = mDBHelper.deleteRow("TMOVIE", "IDX", movieData.getIdx());

		// delete file
		if (deleteCount > 0) {
			Util.deleteFile(movieData.getFilename());

			// srt file delete
			Util.deleteSrtFile(movieData.getFilename());

		}

		return deleteCount;
	}

	/**
	 * email to sharing
	 *
	 * @param movieData
	 */
	private void shareMovie(MovieData movieData) {
		if (movieData != null) {

			// The stored file name is used as a full path and shared as a file Uri.
			String fileUrl = movieData.getFilename();

			File file = new File(fileUrl);
			logger.d(fileUrl);
			Uri uri = Uri.fromFile(file);

			final Intent sendIntent = new Intent(Intent.ACTION_SEND);
			// Sends the video as video/3gp with the app name as subject and the same formatted
			// text as the info dialog.
			sendIntent.setType("video/3gp");
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
			sendIntent.putExtra(Intent.EXTRA_STREAM, uri);

			// application pref.
			int type = UaTools.getValue(((GlobalApplication) getActivity().getApplicationContext()).getPreferences()
					.getString(getString(R.string.preference_timetype), null), 0);

			String dateType = Common.getDateType(type);

			String text = Common.makeSmsText(getActivity(), movieData, dateType);

			sendIntent.putExtra(Intent.EXTRA_TEXT, text);

			// The chooser lets the user pick any app that accepts ACTION_SEND; "Email:" is only
			// its title.
			startActivity(Intent.createChooser(sendIntent, "Email:"));
		}
	}

	/**
	 * youtube share
	 *
	 * @param movieData
	 */
	private void shareYoutube(MovieData movieData) {
		if (movieData != null) {

			// If force upload is available, the item is flagged and handed to UploadService in the
			// ADD_MOVIE_DATA extra; otherwise a dialog offers to open the YouTube settings.
			if (Common.isForceUploadAvaliable(getActivity())) {

				movieData.setForceUpload(true);

				Intent i = new Intent(getActivity(), UploadService.class);
				i.putExtra("ADD_MOVIE_DATA", movieData);
				getActivity().startService(i);
			} else {

				// The positive button opens YoutubeSettingActivity with isAuthRequeset set to
				// true; cancel has no listener and only closes the dialog.
				Common.showMessageDialog(getActivity(), "", getString(R.string.message_no_channel),
						getString(R.string.right_now_create), getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						// start youtube setting activity
						Intent intent = new Intent(getActivity(), YoutubeSettingActivity.class);
						intent.putExtra("isAuthRequeset", true);
						startActivity(intent);

					}
				}, null);
			}

		}
	}

	/**
	 * move to archive
	 *
	 * @param position
	 */
	private void moveItem(final int position) {

		// Asks for confirmation and starts MoveVideoTask only from the positive button.
		final CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity(),
				getString(R.string.move_to_archive), getString(R.string.move_to_archive_message),
				getString(R.string.move_to), getString(R.string.cancel));

		customAlertDialog.setPositiveListener_(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				new MoveVideoTask().execute(position);
			}
		});

		customAlertDialog.createDialog();

		customAlertDialog.show();
	}

	/**
	 * Marks one row as archived in the database and moves it from this list to the archive list.
	 */
	private class MoveVideoTask extends AsyncTask<Integer, Void, AsyncTaskResult<Integer>> {

		ABProgressDialog mABAbProgressDialog;

		int position;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (!getActivity().isFinishing()) {
				mABProgressDialog = ABProgressDialog.newInstance(getString(R.string.progress_in_deleting));
				mABProgressDialog.show(getFragmentManager(), "progress");
			}
		}

		@Override
		protected AsyncTaskResult<Integer> doInBackground(Integer... params) {

			try {
				position = params[0].intValue();

				MovieData movieData = mListAdapter.getItem(position);

				int updatcCount = 0;
				if (movieData != null) {
					ContentValues values = new ContentValues();
					// arc move
					values.put("issave", 1);
					values.put("savetime", DateUtil.getTimeInMillis());

					// The number of rows updated decides the outcome: 0 means nothing was moved
					// and is reported as a failure.
					updatcCount = mDBHelper.updateField("TMOVIE", "IDX",
							movieData.getIdx(), values);

				}

				return new AsyncTaskResult<Integer>(updatcCount);

			} catch (Exception e) {
				e.printStackTrace();
				return new AsyncTaskResult<Integer>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<Integer> result) {
			super.onPostExecute(result);
			if (getActivity() == null) {	// 화면을 떠난 뒤에 끝났다
				return;
			}

			if (mABProgressDialog != null && !getActivity().isFinishing()) {
				mABProgressDialog.getDialog().dismiss();
			}

			if (result.existError()) {
				Common.toast(getActivity(), getString(R.string.move_to_archive_fail));
			} else {

				if (result.getResult() == null) {
					Common.toast(getActivity(), getString(R.string.move_to_archive_fail));
				} else {
					// show message
					int updatcCount = result.getResult().intValue();
					if (updatcCount > 0) {
						Common.toast(getActivity(), getString(R.string.move_to_archive_success), Toast.LENGTH_SHORT);

						// list update invoke
						mListAdapter.removeItem(position);

						mListAdapter.notifyDataSetChanged();

						// archive refresh
						((VideoListActivity) getActivity()).refreshArchiveList();

						applyEmptyView();

					} else {
						Common.toast(getActivity(), getString(R.string.move_to_archive_fail));
					}
				}

			}

		}
	}

	/**
	 * 장치 키 누를때 이벤트 처리
	 */
	@Override
	public boolean onKeyDown(View v, int keyCode, KeyEvent event) {
		// Returns true for every key.
		return true;
	}

	private BaseFragmentActivity getParentActivity() {
		return (BaseFragmentActivity) getActivity();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final com.actionbarsherlock.view.MenuItem item) {

		// Stays true for the handled item; other items get the value returned by the superclass.
		boolean ret = true;

		switch (item.getItemId()) {

		// The same menu item toggles the mode: from edit mode 2 it goes back to 1, from any other
		// mode it goes to 2.
		case R.id.menu_delete:

			// 리스트 편집이면
			if (LIST_MODE == 2) {
				// 어드멥터에 세팅
				setEditMode(1);
			} else {
				setEditMode(2);
			}

			break;

		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}

		return ret;
	}

	/**
	 * delete dialog
	 *
	 * @param title
	 * @param msg
	 * @param l
	 */
	private void showDeleteDialog(String title, String msg, DialogInterface.OnClickListener l) {

		// The dialog shows delete and cancel buttons, and only the delete button gets the
		// listener.
		CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity(), title, msg,
				getString(R.string.delete), getString(R.string.cancel));

		customAlertDialog.setPositiveListener_(l);
		customAlertDialog.createDialog();
		customAlertDialog.show();
	}

	/**
	 * video item delete mode set
	 *
	 * @param listMode
	 */
	public void setEditMode(int listMode) {

		// Field and adapter mode are set together so tap handling and row drawing agree.
		LIST_MODE = listMode;

		// 어댑터 모드를 설정
		mListAdapter.setMode(listMode);

		// 일반 모드 진입시 이전 선택 항목을 해제
		List<MovieData> list = mListAdapter.getItems();
		// Going back to normal mode clears every selection, so the next edit session starts with
		// none selected; entering edit mode keeps them.
		if (list != null && listMode == 1) {

			for (int i = 0; i < list.size(); i++) {
				list.get(i).setSelected(false);
			}

			mListAdapter.setItems(list);
		}

		mListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// order counts up so the items appear in the order they are added.
		int order = 0;

		menu.add(DATA_TYPE, R.id.menu_more, order++, R.string.setting_title_information).setOnMenuItemClickListener(
				this);

		// 아카이브가 아닌 경우에만 추가 .i.e. 아카이브로 이동가능
		if (DATA_TYPE != 3) {
			menu.add(DATA_TYPE, R.id.menu_move_to_storage, order++, R.string.move_to_archive).setOnMenuItemClickListener(
					this);
		}

		// The archive type 3 gets three items (info, share, delete) and every other type gets
		// four.
		menu.add(DATA_TYPE, R.id.menu_share_video, order++, R.string.share).setOnMenuItemClickListener(this);

		menu.add(DATA_TYPE, R.id.menu_delete_video, order++, R.string.delete).setOnMenuItemClickListener(this);
	}

	@Override
	public boolean onMenuItemClick(android.view.MenuItem item) {

		boolean ret = true;

		// The menu position counts header views; subtracting them gives the adapter index, e.g.
		// with one header a press on row 3 gives position 2.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		int position = info.position - mListView.getHeaderViewsCount();

		// Each menu item only posts a code and a position; the handler does the work.
		Message msg = new Message();
		msg.arg1 = position;

		switch (item.getItemId()) {

		case R.id.menu_more:
			// view info
			msg.what = 2;
			handler.sendMessage(msg);
			break;

		case R.id.menu_move_to_storage:
			msg.what = 3;
			handler.sendMessage(msg);
			break;

		case R.id.menu_share_video:
			msg.what = 4;
			handler.sendMessage(msg);
			break;

		case R.id.menu_delete_video:
			// delete
			msg.what = 5;
			handler.sendMessage(msg);
			break;

		default:
			// Returns false for items it does not know so others can handle them.
			ret = false;
		}

		return ret;
	}

	private void applyEmptyView() {
		// With 0 items the empty view is attached and shown; otherwise it is detached and hidden.
		if (mListAdapter.getCount() == 0) {
			mListView.setEmptyView(mEmptyView);
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mListView.setEmptyView(null);
			mEmptyView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy(){

		super.onDestroy();

		// clear resource
		if (mListAdapter.imageLoader != null) {
			mListAdapter.imageLoader.stopThread();
		}

		mListView.setAdapter(null);

		if (mGetVideoListTask != null) {
			mGetVideoListTask.cancel(true);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Public entry to reload the list, with the same storage check and cancel as loadData.
	 */
	public void refresh() {
		loadData();
	}

}
