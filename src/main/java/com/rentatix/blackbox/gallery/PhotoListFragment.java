/*
 * Shows photo folders as a grid: GetPhotoListTask loads the folder list into PhotoAdapter, and an
 * empty view with a reload button appears when nothing is found. LIST_MODE, set by the host
 * activity through setEditMode, decides whether tapping a folder opens ImagePagerActivity or
 * toggles its selection. Deletions first go through a confirmation dialog. DeletePhotoTask then
 * removes the selected rows and their folders, and DeleteAllPhotoTask clears the TPHOTO table and
 * the photo image folder. Each task updates the grid when it succeeds and broadcasts
 * ACTION_PHOTO_ITEM_CHANGED.
 */
package com.rentatix.blackbox.gallery;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.CustomAlertDialog;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.net.AsyncTaskResult;
import com.rentatix.blackbox.support.PhotoBaseFragment;
import com.rentatix.blackbox.util.FileCopyUtil;
import com.rentatix.blackbox.vo.PhotoData;
import com.rentatix.blackbox.vo.Size;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class PhotoListFragment extends PhotoBaseFragment {
	private YWMLog logger = new YWMLog(PhotoListFragment.class);
	private GridView mGridView;
	private PhotoAdapter mPhotoAdapter;
	private int width_thumbnail;
	private int height_thumbnail;
	private DBHelper mDBHelper;
	private GetPhotoListTask mGetPhotoListTask;
	private LinearLayout mEmptyView;
	/**
	 * 1 means normal mode and 2 delete mode, as set by the activity. Any value other than 1 makes
	 * a tap toggle selection.
	 */
	private int LIST_MODE = 1;      // 기본은 일반모드

	public static PhotoListFragment newInstance() {
		PhotoListFragment fragmnt = new PhotoListFragment();
		return fragmnt;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The adapter must exist before setImageSize runs, and mEmptyView must be found before
		// setEmptyView runs, because both methods use those fields.
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.photo_list, container, false);
		mGridView = (GridView) view.findViewById(R.id.gallery_view);
		mPhotoAdapter = new PhotoAdapter(getActivity());
		mGridView.setAdapter(mPhotoAdapter);

		mEmptyView = (LinearLayout) view.findViewById(R.id.empty_view);
		setEmptyView();
		mDBHelper = new DBHelper(getActivity());
		initialize(view);
		setImageSize();
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				boolean isHandled = true;

				// In normal mode the folder's start time is the key ImagePagerActivity receives.
				// In any other mode the tap only flips the selection that deleteSelected later
				// counts.
				PhotoData photoData = mPhotoAdapter.getItem(position);
				if (LIST_MODE == 1) {
					Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
					intent.putExtra("startTime", photoData.getStartTime());
					startActivity(intent);
				} else {
					photoData.setSelected(!photoData.isSelected());    // 선택한 상태로 갱신한다.
					mPhotoAdapter.notifyDataSetChanged();                // UI를 갱신한다.
				}
			}
		});

		// The first load starts only after the click listener is set.
		loadData();
	}

	/**
	 * Sets the empty view's message and wires its reload button to loadData.
	 */
	public void setEmptyView() {
		TextView messageView = (TextView) mEmptyView.findViewById(R.id.text_empty);
		messageView.setText(getString(R.string.exist_not_photo_gallery));

		Button btn_reload = (Button) mEmptyView.findViewById(R.id.btn_reload);
		btn_reload.setText(getString(R.string.text_reload));
		btn_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
	}

	/**
	 * An unfinished previous load is cancelled with interrupt, so that only the newest task
	 * reports back. onSuccess replaces the adapter data; onFail clears it. In both cases the empty
	 * view is updated afterwards.
	 */
	private void loadData() {
		if (checkSdCard()) {
			if (mGetPhotoListTask != null) {
				if (mGetPhotoListTask.getStatus() != AsyncTask.Status.FINISHED)
					mGetPhotoListTask.cancel(true);
			}
			Map<String, Object> map = new HashMap<String, Object>();
			mGetPhotoListTask = new GetPhotoListTask(getActivity(), getFragmentManager(), mDBHelper,
					new GetPhotoListTask.PhotoListCallbackListener() {
						@Override
						public void onSuccess(ArrayList<PhotoData> list) {
							mPhotoAdapter.setData(list);
							applyEmptyView();
							mPhotoAdapter.notifyDataSetChanged();
						}

						@Override
						public void onFail() {
							mPhotoAdapter.removeItems();
							applyEmptyView();
						}
					});
			mGetPhotoListTask.execute(map);
		} else {
			// If storage is not mounted, the adapter keeps its current items and only a toast is
			// shown.
			Toast.makeText(getActivity(), getString(R.string.error_message_no_sdcard), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		setHasOptionsMenu(false);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * The thumbnail height is always half the width. For example, a width of 1080 in portrait
	 * gives 1080 by 540, and a width of 1920 in landscape gives 960 by 480, so two fit across.
	 */
	private void setImageSize() {
		Size size = Common.getLcdSize(getActivity());
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			width_thumbnail = size.getWidth() / 2;
			height_thumbnail = width_thumbnail / 2;
		} else {
			width_thumbnail = size.getWidth();
			height_thumbnail = width_thumbnail / 2;
		}
		mPhotoAdapter.setWidthHeight(width_thumbnail, height_thumbnail);
		mPhotoAdapter.notifyDataSetChanged();
	}

	/**
	 * Counts the selected items first. If none are selected, a plain alert with only a confirm
	 * button appears; otherwise a confirmation dialog runs DeletePhotoTask when its positive
	 * button is pressed.
	 */
	@Override
	public void deleteSelected() {
		int delCnt = 0;
		final ArrayList<PhotoData> list = mPhotoAdapter.getItems();
		for (int i = 0; i < list.size(); ++i) {    // 선택된 항목 갯수를 센다.
			PhotoData photoData = list.get(i);
			if (photoData.isSelected()) {
				delCnt++;
			}
		}

		if (delCnt == 0) {    // 선택된 항목이 하나도 없다면 경고문을 보여준다.
			CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity(),
					getString(R.string.select_delete),
					getString(R.string.please_select_delete_photo),
					getString(R.string.confirm));

			customAlertDialog.createDialog();
			customAlertDialog.show();

		} else {
			showDeleteDialog(getString(R.string.select_delete),
					getString(R.string.select_delete_message_photo),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int which) {
							// The list is the adapter's own list, captured when the dialog opened,
							// and it is checked again at click time.
							if (list != null && list.size() > 0) {
								(new DeletePhotoTask()).execute();  // 선택된 항목 삭제한다.
							}
						}
					}
			);
		}
	}

	@Override
	public void deleteAll() {
		// No dialog appears for an empty grid. The count is checked again on click, in case a
		// reload emptied the grid while the dialog was open.
		if (mPhotoAdapter.getCount() > 0) {
			showDeleteDialog(getString(R.string.select_all),
					getString(R.string.select_all_message_photo),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
											int which) {
							if (mPhotoAdapter.getCount() > 0) {
								(new DeleteAllPhotoTask()).execute();
							}
						}
					}
			);

		}
	}

	@Override
	public void setEditMode(int mode) {
		// Returning to mode 1 clears every selection, so the next delete mode starts with nothing
		// selected. The same list is then handed back to the adapter.
		LIST_MODE = mode;
		mPhotoAdapter.setMode(mode);
		ArrayList<PhotoData> list = mPhotoAdapter.getItems();

		// 기본모드로 넘어갈 때에는 이전에 선택한 항목을 모두 선택해제된 상태로 설정한다
		if (list != null && mode == 1) {
			for (int i = 0; i < list.size(); ++i) {
				PhotoData photoData = list.get(i);
				photoData.setSelected(false);
			}

			mPhotoAdapter.setData(list);      // 데이터를 다시 설정한다.
		}

		mPhotoAdapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(View v, int keyCode, KeyEvent event) {
		// Returns false, so key events are never consumed here.
		return false;
	}


	/**
	 * Only MEDIA_MOUNTED counts as usable; a read-only mount or a missing card fails the check.
	 */
	private boolean checkSdCard() {
		boolean state = false;
		String sd = Environment.getExternalStorageState();
		if (sd.equals(Environment.MEDIA_MOUNTED)) {
			state = true;
		}
		return state;
	}

	@Override
	public void refresh() {
		loadData();
	}

	/**
	 * Attaches the empty view to the grid only while the adapter has no items, and detaches and
	 * hides it otherwise.
	 */
	private void applyEmptyView() {
		if (mPhotoAdapter.getCount() == 0) {
			mGridView.setEmptyView(mEmptyView);
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mGridView.setEmptyView(null);
			mEmptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * The given listener is attached to the positive button, which is labelled with the delete
	 * string.
	 */
	private void showDeleteDialog(String title, String msg, DialogInterface.OnClickListener clickListener) {
		CustomAlertDialog customAlertDialog = new CustomAlertDialog(getActivity(),
				title,
				msg,
				getString(R.string.delete),
				getString(R.string.cancel));

		customAlertDialog.setPositiveListener_(clickListener);
		customAlertDialog.createDialog();
		customAlertDialog.show();
	}

	/**
	 * 디비에서 모든 포토 파일들을 삭제화면서 Fragment UI에서도 갱신시켜준다.
	 */
	private class DeleteAllPhotoTask extends AsyncTask<Void, Void, AsyncTaskResult<Integer>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected AsyncTaskResult<Integer> doInBackground(Void... params) {

			AsyncTaskResult<Integer> result;
			try {
				// Database rows are removed first, then the whole Constants.PHOTO_IMAGE_PATH
				// folder. An exception from either step turns the result into an error.
				int delCnt = mDBHelper.deleteAll("TPHOTO");
				FileCopyUtil fileCopyUtil = new FileCopyUtil();
				fileCopyUtil.deleteFolder(Constants.PHOTO_IMAGE_PATH);
				result = new AsyncTaskResult<Integer>(delCnt);
			} catch (Exception e) {
				e.printStackTrace();
				result = new AsyncTaskResult<Integer>(e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<Integer> result) {
			super.onPostExecute(result);
			// A null activity means the fragment was detached before the task ended, so no toast
			// or reload is attempted.
			if (getActivity() == null) {	// 화면을 떠난 뒤에 끝났다
				return;
			}

			// 예외가 존재합니다
			if (result.existError()) {
				Common.toast(getActivity(), getString(R.string.error_message_delete_photo_fail));
			} else {
				Common.toast(getActivity(), getString(R.string.delete_all_result__photo));
				// The success toast is shown even when 0 rows were removed, but the reload and
				// broadcast happen only when at least one row was removed.
				int deleteCount = result.getResult();
				if (deleteCount > 0) {
					// UI를 갱신한다.
					loadData();
					getActivity().sendBroadcast(new Intent("ACTION_PHOTO_ITEM_CHANGED"));
				}

			}
		}

	}

	/**
	 * UI에서 선택한 로우를 디비에서도 삭제화면서 UI에서도 갱신시켜준다.
	 */
	private class DeletePhotoTask extends AsyncTask<Void, Void, AsyncTaskResult<Integer>> {
		/**
		 * Filled on the background thread with each item whose row was deleted, then removed from
		 * the adapter list on the UI thread.
		 */
		private final ArrayList<PhotoData> mDeleted = new ArrayList<PhotoData>();	// onPostExecute에서 목록에서 뺀다

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected AsyncTaskResult<Integer> doInBackground(Void... params) {

			AsyncTaskResult<Integer> result;
			try {
				int delCnt = 0;
				FileCopyUtil fileCopyUtil = new FileCopyUtil();
				ArrayList<PhotoData> list = mPhotoAdapter.getItems();
				for(int i=list.size() -1; i >= 0; i--) {
					PhotoData photoData = list.get(i);
					if (photoData.isSelected()) {	// 선택한 로우를 파일과 디비에서 삭제한다.
						int deleteRow = mDBHelper.deleteRow("TPHOTO", "STARTTIME",
								photoData.getStartTime());
						if (deleteRow > 0) {
							// The folder is the filename up to its last slash, so "/x/y/a.jpg"
							// deletes "/x/y". A filename with no slash makes substring throw,
							// which the catch turns into an error result.
							String folderPath = photoData.getFilename().substring(0, photoData.getFilename().lastIndexOf("/"));
							fileCopyUtil.deleteFolder(folderPath);
							mDeleted.add(photoData);
						}
						// A row count of 0 does not delete the folder or mark the item, but it is
						// still added, which leaves the sum unchanged.
						delCnt += deleteRow;
					}
				}

				result = new AsyncTaskResult<Integer>(delCnt);
			} catch (Exception e) {
				e.printStackTrace();
				result = new AsyncTaskResult<Integer>(e);
			}

			return result;
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<Integer> result) {
			super.onPostExecute(result);
			if (getActivity() == null) {	// 화면을 떠난 뒤에 끝났다
				return;
			}

			// 예외가 존재합니다
			if (result.existError()) {
				Common.toast(getActivity(), getString(R.string.error_message_delete_photo_fail));
			} else {
				// A result of 0 or null means no row was deleted, and both show the failure toast.
				// Only a positive count edits the list, refreshes the empty view and broadcasts.
				if (result.getResult() != null) {
					int delCnt = result.getResult();

					if (delCnt > 0) {	// 디비에서 삭제가 성공하면 결과를 알리고 UI를 갱신한다.
						Common.toast(getActivity(), delCnt + getString(R.string.delete_result_count_photo));
						// UI를 갱신한다
						mPhotoAdapter.getItems().removeAll(mDeleted);
						mPhotoAdapter.notifyDataSetChanged();
						applyEmptyView();
						getActivity().sendBroadcast(new Intent("ACTION_PHOTO_ITEM_CHANGED"));
					}
					else {	// 디비에서 삭제가 실패이면
						Common.toast(getActivity(), getString(R.string.error_message_delete_photo_fail));
					}
				}
				else {	// 디비에서 삭제가 실패이면
					Common.toast(getActivity(), getString(R.string.error_message_delete_photo_fail));
				}
			}
		}
	}
}
