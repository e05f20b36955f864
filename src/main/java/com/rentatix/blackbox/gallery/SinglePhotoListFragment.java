/*
 * Lists photo thumbnails in a grid and has two modes. In view mode a tap opens the pager; in edit
 * mode a tap toggles selection. Loading passes the startTime argument to GetPhotoListTask, clears
 * the adapter first, and sets the empty view after success or failure. Deletes run on AsyncTasks:
 * selected photos lose their TPHOTO row and file, or the whole table and the first photo's folder
 * are removed. The list is then pruned or reloaded and ACTION_PHOTO_ITEM_CHANGED is broadcast.
 * Thumbnail size comes from the screen width and orientation when the view is built.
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
import com.rentatix.blackbox.common.CustomAlertDialog;
import com.rentatix.blackbox.common.Util;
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

public final class SinglePhotoListFragment extends PhotoBaseFragment {
	private YWMLog logger = new YWMLog(SinglePhotoListFragment.class);
	
	private int width_thumbnail;
	private int height_thumbnail;
	private long startTime;
	
	
	private GridView mGridView;
	private PhotoAdapter mPhotoAdapter;
	private LinearLayout mEmptyView;
	
	private DBHelper mDBHelper;
	private GetPhotoListTask mGetPhotoListTask;
	
	/**
	 * 1 means view mode, where taps open the pager; any other value makes taps toggle selection.
	 */
	private int LIST_MODE = 1;
	
	/**
	 * Putting startTime in the arguments lets the framework restore it when the fragment is
	 * recreated; onCreate reads it back and leaves 0 if no arguments exist.
	 */
	public static SinglePhotoListFragment newInstance(long startTime) {
		SinglePhotoListFragment f = new SinglePhotoListFragment();

		Bundle args = new Bundle();
		args.putLong("startTime", startTime);
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			startTime = getArguments().getLong("startTime");
		}
		
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.photo_list, container, false);
		
		mGridView = (GridView) view.findViewById(R.id.gallery_view);
		mPhotoAdapter = new PhotoAdapter(getActivity());
		mGridView.setAdapter(mPhotoAdapter);
		
		mEmptyView = (LinearLayout) view.findViewById(R.id.empty_view);
		// This only wires the message and the reload button; whether the empty view shows is
		// decided by applyEmptyView.
		setEmptyView();
		
		mDBHelper = new DBHelper(getActivity());
		
		initialize(view);
		// Must run after the adapter is created, since it pushes the sizes into mPhotoAdapter.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				PhotoData photoData = mPhotoAdapter.getItem(position);
				
				if (LIST_MODE == 1) {
					Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
					// The pager receives the tapped photo's start time, not its grid position.
					intent.putExtra("startTime", photoData.getStartTime());
					startActivity(intent);
				} else {
					photoData.setSelected(!photoData.isSelected());
					mPhotoAdapter.notifyDataSetChanged();
				}
			}
		});
		
		loadData();
	}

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
	
	// load thumbnail photo data
	private void loadData() {
		if (checkSdCard()) {
			// An earlier load that is still pending or running is cancelled, so two loads do not
			// run at once.
			if(mGetPhotoListTask != null && mGetPhotoListTask.getStatus() != AsyncTask.Status.FINISHED){
				mGetPhotoListTask.cancel(true);
			}
			
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("startTime", startTime);
			
			// Clearing first means the empty view shows while loading, and it stays shown if the
			// task fails.
			mPhotoAdapter.removeItems();
			applyEmptyView();
			mGetPhotoListTask = new GetPhotoListTask(getActivity(), getFragmentManager(), mDBHelper, new GetPhotoListTask.PhotoListCallbackListener() {
				@Override
				public void onSuccess(ArrayList<PhotoData> photoList) {
					mPhotoAdapter.setData(photoList);
					mPhotoAdapter.notifyDataSetChanged();
					applyEmptyView();
				}
		
				@Override
				public void onFail() {
					applyEmptyView();
				}
			});
			mGetPhotoListTask.execute(params);
		} else {
			// Without mounted storage the adapter keeps its current items and only a toast
			// appears.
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
	
	private void setImageSize() {
		Size lcdSize = Common.getLcdSize(getActivity());
		
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Height is always half the width. A landscape width of 1920 gives 960x480 so two fit
			// across; a portrait width of 1080 gives 1080x540.
			width_thumbnail = lcdSize.getWidth() / 2;
			height_thumbnail = width_thumbnail / 2;
		} else {
			width_thumbnail = lcdSize.getWidth();
			height_thumbnail = width_thumbnail / 2;
		}
	
		mPhotoAdapter.setWidthHeight(width_thumbnail, height_thumbnail);
		mPhotoAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void deleteSelected() {
		int delCnt = 0;
		final ArrayList<PhotoData> list = mPhotoAdapter.getItems();

		for (int i = 0; i < list.size(); i++) {
			PhotoData photoData = list.get(i);
			if (photoData.isSelected()) {
				delCnt++;
			}
		}
		
		// With nothing selected the user gets only an acknowledgement dialog and no delete runs.
		if (delCnt == 0) {
			CustomAlertDialog alert = new CustomAlertDialog(getActivity(), getString(R.string.select_delete), getString(R.string.please_select_delete_photo), getString(R.string.confirm));
			alert.createDialog();
			alert.show();
		} else {
			showDeleteDialog(getString(R.string.select_delete), getString(R.string.select_delete_message_photo), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//삭제실행
					if (list != null && list.size() > 0) {
						// The task reads the adapter's items again itself and only uses list for
						// this size check.
						new DeletePhotoTask().execute();
					}
				}
			});
		}
	}

	@Override
	public void deleteAll() {
		if (mPhotoAdapter.getCount() > 0) {
			showDeleteDialog(getString(R.string.select_all), getString(R.string.select_all_message_photo), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Checked again at confirm time because the list may have been emptied, for
					// example by a reload, while the dialog was open.
					if (mPhotoAdapter.getCount() > 0) {
						new DeleteAllPhotoTask().execute();
					}
				}
			});
		}
	}
	
	@Override
	public void setEditMode(int mode) {
		LIST_MODE = mode;
		
		mPhotoAdapter.setMode(mode);
		
		ArrayList<PhotoData> list = mPhotoAdapter.getItems();
		// Returning to mode 1 clears every selection, so the next edit session starts with nothing
		// selected.
		if (list != null && mode == 1) {
			for (int i = 0; i < list.size(); i++) {
				PhotoData photoData = list.get(i);
				photoData.setSelected(false);
			}
			
			mPhotoAdapter.setData(list);
		}
		
		mPhotoAdapter.notifyDataSetChanged();
	}
	
	private class DeleteAllPhotoTask extends AsyncTask<Void, Void, AsyncTaskResult<Integer>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected AsyncTaskResult<Integer> doInBackground(Void... params) {
			try {
				// Clears the whole TPHOTO table, not only the rows shown here.
				int deleteCount = mDBHelper.deleteAll("TPHOTO");
				
				PhotoData item = mPhotoAdapter.getItem(0);
				if (item != null) {
					FileCopyUtil futil = new FileCopyUtil();
					// The folder is taken from the first item's path, e.g. "/a/b/c.jpg" gives
					// "/a/b". A filename with no "/" makes lastIndexOf return -1, so substring
					// throws and the catch reports a failure.
					String path = item.getFilename().substring(0, item.getFilename().lastIndexOf("/"));
					futil.deleteFolder(path);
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
			// If the fragment has left its activity, all UI work is skipped.
			if (getActivity() == null) {	// 화면을 떠난 뒤에 끝났다
				return;
			}
			
			if (result.existError()) {
				Common.toast(getActivity(), getString(R.string.error_message_delete_photo_fail));
			} else {
				Common.toast(getActivity(), getString(R.string.delete_all_result__photo));
				
				int deleteCount = result.getResult();
				// Reloads and broadcasts only when rows were actually removed; a zero count shows
				// the success toast and nothing else.
				if (deleteCount > 0) {
					loadData();
					getActivity().sendBroadcast(new Intent("ACTION_PHOTO_ITEM_CHANGED"));
				}
			}
		}
	}
	
	private class DeletePhotoTask extends AsyncTask<Void, Void, AsyncTaskResult<Integer>> {
		/**
		 * Holds the photos whose rows were removed, so the UI thread can take exactly those out of
		 * the adapter afterwards.
		 */
		private final ArrayList<PhotoData> mDeleted = new ArrayList<PhotoData>();	// onPostExecute에서 목록에서 뺀다

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected AsyncTaskResult<Integer> doInBackground(Void... params) {
			try {
				int delCnt = 0;
				
				ArrayList<PhotoData> list = mPhotoAdapter.getItems();
				
				for (int i = list.size() - 1; i >= 0; i--) {
					PhotoData photoData = list.get(i);
					if (photoData.isSelected()) {
						
						int deleteCount = mDBHelper.deleteRow("TPHOTO", "IDX", photoData.getIdx());
						
						// The file is deleted only when its row was removed; if no row matched,
						// both the file and the list item stay.
						if (deleteCount > 0) {
							Util.deleteFile(photoData.getFilename());
							mDeleted.add(photoData);
						}
						
						delCnt = delCnt + deleteCount;
					}
				}
				
				return new AsyncTaskResult<Integer>(delCnt);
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
			
			if (result.existError()) {
				Common.toast(getActivity(), getString(R.string.error_message_delete_photo_fail));
			} else {
				if (result.getResult() != null) {
					int delCnt = result.getResult();
					if (delCnt > 0) {
						// The count is prepended to the message text, e.g. 3 gives "3" followed by
						// the resource string.
						Common.toast(getActivity(), delCnt + getString(R.string.delete_result_count_photo));
						// The deleted items are pruned in place instead of reloading, so the
						// remaining thumbnails keep their order.
						mPhotoAdapter.getItems().removeAll(mDeleted);
						mPhotoAdapter.notifyDataSetChanged();
						applyEmptyView();
						
						getActivity().sendBroadcast(new Intent("ACTION_PHOTO_ITEM_CHANGED"));
					} else {
						Common.toast(getActivity(), getString(R.string.error_message_delete_photo_fail));
					}
				} else {
					Common.toast(getActivity(), getString(R.string.error_message_delete_photo_fail));
				}
			}
		}
	}
	
	private void showDeleteDialog(String title, String msg, DialogInterface.OnClickListener btnPositiveListener) {
		CustomAlertDialog alert = new CustomAlertDialog(getActivity(), title, msg, getString(R.string.delete), getString(R.string.cancel));
		alert.setPositiveListener_(btnPositiveListener);
		alert.createDialog();
		alert.show();
	}
	
	@Override
	public boolean onKeyDown(View view, int keyCode, KeyEvent event) {
		// Returning false leaves every key event to other handlers.
		return false;
	}
	
	private boolean checkSdCard() {
		// Only a fully mounted state passes; a read-only mount gives a different state string and
		// counts as no storage.
		boolean isSdPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		return isSdPresent;
	}

	@Override
	public void refresh() {
		loadData();
	}
	
	private void applyEmptyView() {
		if (mPhotoAdapter.getCount() == 0) {
			mGridView.setEmptyView(mEmptyView);
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			// The grid's empty view is cleared too, so it cannot show the empty view over a
			// non-empty list.
			mGridView.setEmptyView(null);
			mEmptyView.setVisibility(View.GONE);
		}
	}
}
