/*
 * Runs the photo gallery screen. On creation it may switch to fullscreen, then either reattaches a
 * fragment saved in the instance state or runs a background folder query to choose which photo
 * fragment to attach. The attached fragment is kept in mContent. The options menu and the delete
 * action mode cast it to PhotoBaseFragment to refresh it, switch its edit mode (2 for delete, 1
 * for normal) and start deletions. The startup task is cancelled in onStop and run again in
 * onRestart while no fragment has been attached.
 */
package com.rentatix.blackbox.gallery;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.adv.AdvertizeManager;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.YWM;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.support.BaseFragmentActivity;
import com.rentatix.blackbox.support.PhotoBaseFragment;
import com.rentatix.blackbox.vo.MovieData;
import com.rentatix.blackbox.vo.PhotoData;

import java.util.List;

public class PhotoListActivity extends BaseFragmentActivity {
	private final YWMLog logger = new YWMLog(PhotoListActivity.class);
	private DBHelper mDBHelper;
	private ActionBar actionBar;

	private AdvertizeManager advertizeManager;
	/**
	 * The single fragment shown in content_frame. It stays null until a saved state or the startup
	 * task supplies it, and onRestart uses that null to decide whether to run startup again.
	 */
	private Fragment mContent;
	private ActionMode mMode;
	private int mOldPosition;
	private boolean isVisibleMenu;
	/**
	 * Kept so that onStop can cancel a folder query that is still running.
	 */
	private AsyncTask<Void, Void, List<PhotoData>> mStartupTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mDBHelper = new DBHelper(this);

		boolean isFullScreen = RecordPreferences.isFullScreen(getApplicationContext());

		if (isFullScreen) {
		    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setTitle(R.string.gallery);

		// The key "mContent" must match the one used in onSaveInstanceState, or the restored
		// fragment is lost and startup queries again.
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}

		View main_content_view = getLayoutInflater().inflate(R.layout.main_content, null);

		setContentView(main_content_view);

		initialize(main_content_view);

		// A restored fragment goes back into the frame with replace, so no folder query is run.
		// Only a fresh start goes through startup.
		if (mContent != null) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.content_frame, mContent, mContent.getTag())
					.commit();
		} else {
			startup();
		}

		actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		actionBar.setDisplayHomeAsUpEnabled(true);

		// Kept so that onDestroy can release the advertisement.
		advertizeManager = YWM.addAdvertisement(this);

	}

	/**
	 * Queries the photo folders off the UI thread, with a progress indicator shown, and attaches
	 * the fragment that fits the result.
	 */
	private void startup() {
		// 사진 폴더 수에 따라 표시할 Fragment를 결정한다.
		mStartupTask = new AsyncTask<Void, Void, List<PhotoData>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				getProgressIndicator().show(getString(R.string.loading));
			}

			@Override
			protected List<PhotoData> doInBackground(Void... params) {
				List<PhotoData> list = mDBHelper.getPhotoFolderCount();
				return list;
			}

			@Override
			protected void onPostExecute(List<PhotoData> result) {
				super.onPostExecute(result);
				getProgressIndicator().dismiss();

				// A null or empty result still gets the grid fragment, which shows its own empty
				// view. For example, three folders also give the grid, while exactly one folder
				// gives SinglePhotoListFragment opened at that folder's start time.
				if (result == null || result.size() == 0) {
					PhotoBaseFragment fragment = PhotoListFragment.newInstance();
					addFolderTypeFragment(fragment, PhotoListFragment.class.getCanonicalName());
				} else {
					if (result.size() > 1) {
						PhotoBaseFragment fragment = PhotoListFragment.newInstance();
						addFolderTypeFragment(fragment, PhotoListFragment.class.getCanonicalName());
					} else {
						PhotoBaseFragment fragment = SinglePhotoListFragment.newInstance(result.get(0).getStartTime());
						addFolderTypeFragment(fragment, SinglePhotoListFragment.class.getCanonicalName());
					}
				}
			}
		}.execute();
	}

	/**
	 * Uses add with the class name as tag, so this assumes the frame is still empty. Setting
	 * mContent here is what stops onRestart from running startup again.
	 */
	private void addFolderTypeFragment(PhotoBaseFragment fragment, String tag) {
		mContent = fragment;
		getSupportFragmentManager().beginTransaction()
				.add(R.id.content_frame, mContent, tag)
				.commit();

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (mContent == null) {
			startup();	// 멈출 때 취소한 폴더 읽기를 다시 한다
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mStartupTask != null) {
			// Cancelling with false lets doInBackground finish, but AsyncTask then skips
			// onPostExecute. This way no fragment transaction runs after the state has been saved.
			mStartupTask.cancel(false);	// 상태 저장 뒤나 종료 뒤에는 Fragment를 붙일 수 없다
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (advertizeManager != null) {
			advertizeManager.destory();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The fragment is stored only once it exists, and the stored copy is what onCreate
		// restores under the same key.
		if (mContent != null) {
			getSupportFragmentManager().putFragment(outState, "mContent", mContent);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, R.id.menu_refresh, 0, getText(R.string.refresh))
				.setIcon(R.drawable.ic_action_navigation_refresh)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		menu.add(0, R.id.menu_delete, 1, getText(R.string.delete))
				.setIcon(R.drawable.icon_waste_basket)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = true;
		// mContent is null until startup finishes, which is why refresh and delete check for null
		// first.
		PhotoBaseFragment fragment = (PhotoBaseFragment) mContent;
		switch ((item.getItemId())) {
			case android.R.id.home:
				finish();
				break;
			case R.id.menu_refresh:
				if (fragment != null) {
					fragment.refresh();
				}
				break;
			case R.id.menu_delete:
				if (fragment == null) {
					break;
				}
				// Puts the fragment into delete mode before opening the action mode, so taps
				// select items instead of opening them. onDestroyActionMode switches it back to 1.
				fragment.setEditMode(2); // 삭제모드
				mMode = startActionMode(new AnActionModeOfEpicProportions());
				break;
			default:
				isHandled = super.onOptionsItemSelected(item);
				break;
		}

		return isHandled;
	}

	/**
	 * Action mode callback for delete mode. Its two items send the work to the current fragment,
	 * and its end restores normal mode.
	 */
	private final class AnActionModeOfEpicProportions implements ActionMode.Callback {

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			menu.add(0, R.id.menu_delete_selected, 0, getText(R.string.select_delete))
					.setIcon(R.drawable.icon_waste_basket_select)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

			menu.add(0, R.id.menu_delete_all, 0, getText(R.string.select_all))
					.setIcon(R.drawable.icon_waste_basket)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the action mode that the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			PhotoBaseFragment fragment = (PhotoBaseFragment) mContent;
			switch ((item.getItemId())) {
				case R.id.menu_delete_selected:
					// Deleting the selection keeps delete mode open. Delete-all finishes the mode
					// right after the fragment opens its confirmation dialog, and that runs
					// onDestroyActionMode, which calls setEditMode(1).
					fragment.deleteSelected();
					break;
				case R.id.menu_delete_all:
					fragment.deleteAll();
					mode.finish();
					break;
				default:
					break;
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			((PhotoBaseFragment) mContent).setEditMode(1); // 일반모드로 전환
		}
	}

	/**
	 * The flag is only stored and returned here; nothing else in this class reads it.
	 */
	public boolean isVisibleMenu() {
		return isVisibleMenu;
	}

	public void setVisibleMenu(boolean isVisibleMenu) {
		this.isVisibleMenu = isVisibleMenu;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Reads the MovieData extra only when the intent action equals Constants.UPDATE_MOVIE_DATA,
	 * and ignores every other action.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			MovieData movieData;

			String action =intent.getAction();
			if(Constants.UPDATE_MOVIE_DATA.equals(action)) {
				movieData = intent.getParcelableExtra("EXT_MOVIEDATA");
			}

		}
	};

	/**
	 * The filter matches only Constants.UPDATE_MOVIE_DATA, the one action the receiver checks.
	 */
	private void regReceiver() {
		IntentFilter intentFilter = new IntentFilter(Constants.UPDATE_MOVIE_DATA);
		registerReceiver(receiver, intentFilter);
	}
}
