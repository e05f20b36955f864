/*
 * Shows three VideoListFragment pages in a SmartViewPager and keeps the action bar's navigation in
 * step with it: a drop-down list in portrait, tabs otherwise. Swiping a page selects the matching
 * navigation entry, and picking an entry or tab moves the pager. The delete menu item puts the
 * current page into edit mode 2 and opens an action mode whose items delete the selected or all
 * entries on the page being shown. Closing that mode, or swiping while it is open, returns pages
 * to edit mode 1. A broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.rentatix.blackbox.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.ActionBar.OnNavigationListener;
import com.actionbarsherlock.app.ActionBar.Tab;
import com.actionbarsherlock.app.ActionBar.TabListener;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.adv.AdvertizeManager;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.YWM;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.support.BaseFragmentActivity;
import com.rentatix.blackbox.vo.MovieData;
import com.jfeinstein.jazzyviewpager.SmartViewPager;

import java.util.ArrayList;
import java.util.List;

public class VideoListActivity extends BaseFragmentActivity {

	private final YWMLog logger = new YWMLog(VideoListActivity.class);

	/**
	 * Page order in this list is the index order used everywhere else: index 0, 1 and 2 line up
	 * with the general, archive and accident titles built for tabs and the drop-down list.
	 */
	private List<Fragment> mFragmentList;
	private ActionBar actionBar;
	private SmartViewPager viewPager;
	/**
	 * Set when the delete action mode starts and checked on page change so that a swipe ends the
	 * mode.
	 */
	private ActionMode mMode;
	private AdvertizeManager advertizeManager;

	private SimpleOnPageChangeListener onPageChangeListener = new SimpleOnPageChangeListener() {

		public void onPageSelected(int position) {
			super.onPageSelected(position);
			// Mirrors the page onto the action bar; the navigation and tab listeners below do the
			// reverse by moving the pager.
			actionBar.setSelectedNavigationItem(position);

			// Ending the mode on a swipe keeps delete actions from applying to a page other than
			// the one being edited; the newly shown page is then forced back to edit mode 1.
			if (mMode != null) {
				mMode.finish();
				VideoListFragment fragment = (VideoListFragment) viewPager.getAdapter().instantiateItem(viewPager,
								viewPager.getCurrentItem());
				fragment.setEditMode(1);
			}
		}
	};

	private OnNavigationListener onNavigationListener = new OnNavigationListener() {

		public boolean onNavigationItemSelected(int itemPosition, long itemId) {
			viewPager.setCurrentItem(itemPosition);
			return true;
		}
	};

	private TabListener tabListener = new TabListener() {
		public void onTabSelected(Tab tab, FragmentTransaction ft) {
			viewPager.setCurrentItem(tab.getPosition());
		}

		public void onTabUnselected(Tab tab, FragmentTransaction ft) {
		}

		// Tapping the tab that is already showing reloads that page's data through the adapter.
		public void onTabReselected(Tab tab, FragmentTransaction ft) {
			if (viewPager.getCurrentItem() == tab.getPosition()) {
				((ViewPagerAdapter) viewPager.getAdapter()).reload(tab.getPosition());
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set; this enables the progress
		// spinner that is hidden again further down.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		if (RecordPreferences.isFullScreen(getApplicationContext())) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setTitle(R.string.video_list);

		View root = LayoutInflater.from(this).inflate(R.layout.fragment_view_pager, null);

		initialize(root);

		setContentView(root);

		mFragmentList = new ArrayList<Fragment>();
		// Because pages follow list order, the fragment made with 3 sits at index 1 under the
		// archive title, and the one made with 2 sits at index 2 under the accident title.
		mFragmentList.add(VideoListFragment.newInstance(1));
		mFragmentList.add(VideoListFragment.newInstance(3));
		mFragmentList.add(VideoListFragment.newInstance(2));

		actionBar = getSupportActionBar();

		viewPager = (SmartViewPager) root.findViewById(R.id.view_pager);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		// With a limit of 3 and only three pages, every page stays alive, so instantiateItem on
		// any index hands back the existing fragment. The action mode callback and
		// refreshArchiveList reach pages this way.
		viewPager.setOffscreenPageLimit(3);

		viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), mFragmentList));

		setSupportProgressBarIndeterminateVisibility(false);

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		// Runs after the adapter is set because the navigation callbacks call
		// viewPager.setCurrentItem.
		setNavigation();

		regReceiver();
		
		advertizeManager = YWM.addAdvertisement(this);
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

		// Pairs with regReceiver in onCreate; a receiver left registered after destroy would leak
		// the activity.
		unregisterReceiver(receiver);
		
		if (advertizeManager != null) {
			advertizeManager.destory();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Rebuilds the navigation whenever this callback is delivered, switching between list and
		// tab mode to match the new orientation.
		setNavigation();
	}

	private void setNavigation() {
		if (Common.isPortraitMode(this)) {
			changeListMode();
		} else {
			changeTabMode();
		}
	}

	private void changeTabMode() {
		// Tabs are cleared first so repeated orientation changes do not stack duplicate tabs.
		actionBar.removeAllTabs();
		addActionBarTabs();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	}

	private void changeListMode() {
		// Tabs left from a previous landscape layout are removed before switching to list
		// navigation.
		actionBar.removeAllTabs();
		addActionBarList();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("position", viewPager.getCurrentItem());
	}

	private void addActionBarTabs() {
		// Title order must match the page order in mFragmentList, since a tab's position is used
		// directly as the pager index.
		int[] tabTextIdArray = { R.string.general_movie, R.string.archive_movie, R.string.accident_movie };
		for (int tabTextId : tabTextIdArray) {
			Tab tab = actionBar.newTab().setText(getString(tabTextId)).setTabListener(tabListener);
			actionBar.addTab(tab);
		}
	}

	private void addActionBarList() {
		int[] tabTextIdArray = { R.string.general_movie, R.string.archive_movie, R.string.accident_movie };

		String[] tabTitleArray = new String[tabTextIdArray.length];

		for (int i = 0; i < tabTitleArray.length; i++) {
			tabTitleArray[i] = getString(tabTextIdArray[i]);
		}

		ArrayAdapter<String> list = new ArrayAdapter<String>(this, R.layout.actionbar_list_spinner_item, tabTitleArray);

		list.setDropDownViewResource(R.layout.actionbar_spinner_dropdown_item);

		// The list adapter's positions map straight to pager pages through onNavigationListener.
		actionBar.setListNavigationCallbacks(list, onNavigationListener);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add(Menu.NONE, R.id.menu_delete, Menu.NONE, getText(R.string.delete));
		item.setIcon(R.drawable.icon_waste_basket)
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// Looked up before the switch, but only the delete branch uses it.
		VideoListFragment fragment = (VideoListFragment) viewPager.getAdapter().instantiateItem(viewPager,
						viewPager.getCurrentItem());

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		case R.id.menu_delete:
			// The fragment enters selection mode before the action mode opens, and mMode is kept
			// so a page swipe can end it.
			fragment.setEditMode(2);
			mMode = startActionMode(new AnActionModeOfEpicProportions());
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Wraps the same list object the activity built, so addFragment, setFragment and remove change
	 * that shared list. getItemPosition reports POSITION_NONE for any fragment no longer in it,
	 * which makes a later notifyDataSetChanged drop that page.
	 */
	public class ViewPagerAdapter extends FragmentStatePagerAdapter {

		private List<Fragment> fragmentList;

		public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		public void setFragmentList(List<Fragment> fragmentList) {
			this.fragmentList = fragmentList;
		}

		@Override
		public int getItemPosition(Object object) {
			return fragmentList.contains(object) ? POSITION_UNCHANGED : POSITION_NONE;
		}

		@Override
		public Fragment getItem(int item) {
			// Returns null for an index past the end instead of letting List.get throw.
			return item >= fragmentList.size() ? null : fragmentList.get(item);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		public void addFragment(int position, Fragment fragment) {
			fragmentList.add(position, fragment);
		}

		public void setFragment(int position, Fragment fragment) {
			fragmentList.set(position, fragment);
		}

		public void remove(int position) {
			fragmentList.remove(position);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			super.destroyItem(container, position, object);
		}

		private void reload(int position) {
			// Only VideoListFragment pages can reload, so other fragment types are skipped;
			// instanceof is also false for a null entry.
			if (fragmentList.get(position) instanceof VideoListFragment) {
				VideoListFragment fragment = (VideoListFragment) fragmentList.get(position);
				if (fragment != null) {
					fragment.loadData();
				}
			}
		}
	}

	private final class AnActionModeOfEpicProportions implements ActionMode.Callback {

		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			// Two actions are offered: delete the checked entries, or delete every entry on the
			// current page.
			MenuItem item = menu.add(Menu.NONE, R.id.menu_delete_selected, Menu.NONE, getText(R.string.select_delete));
			item.setIcon(R.drawable.icon_waste_basket_select)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

			item = menu.add(Menu.NONE, R.id.menu_delete_all, Menu.NONE, getText(R.string.select_all));
			item.setIcon(R.drawable.icon_waste_basket)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the action mode that the menu built in onCreateActionMode did
			// not change.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			switch (item.getItemId()) {
			case R.id.menu_delete_selected:
				// Each index branch fetches the current page and makes the same call, so an index
				// outside 0 to 2 does nothing.
				if (viewPager.getCurrentItem() == 0) {
					VideoListFragment normal = (VideoListFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
					normal.deleteSelected();
				} else if (viewPager.getCurrentItem() == 1) {
					VideoListFragment saved = (VideoListFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
					saved.deleteSelected();
				} else if (viewPager.getCurrentItem() == 2) {
					VideoListFragment accident = (VideoListFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
					accident.deleteSelected();
				}
				break;

			case R.id.menu_delete_all:
				if (viewPager.getCurrentItem() == 0) {
					VideoListFragment normal = (VideoListFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
					normal.deleteAll();
				} else if (viewPager.getCurrentItem() == 1) {
					VideoListFragment saved = (VideoListFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
					saved.deleteAll();
				} else if (viewPager.getCurrentItem() == 2) {
					VideoListFragment accident = (VideoListFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
					accident.deleteAll();
				}
				break;

			}
			// Returns true for any item, so every click counts as handled and the mode stays open.
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			// 삭제모드를 시작한 페이지가 지금 페이지가 아닐 수 있다
			for (int i = 0; i < viewPager.getAdapter().getCount(); i++) {
				// Every page is reset to mode 1, and the cast assumes each page is a
				// VideoListFragment.
				VideoListFragment fragment = (VideoListFragment) viewPager.getAdapter().instantiateItem(viewPager, i);
				fragment.setEditMode(1);
			}
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.UPDATE_MOVIE_DATA.equals(intent.getAction())) {
				MovieData movieData = intent.getParcelableExtra("EXT_MOVIEDATA");
			}
		}
	};

	private void regReceiver() {
		IntentFilter intentFilter = new IntentFilter(Constants.UPDATE_MOVIE_DATA);
		registerReceiver(receiver, intentFilter);
	}

	public void refreshArchiveList() {
		// Index 1 is the page made with 3, shown under the archive title; it is fetched from the
		// pager so the reload reaches the live fragment.
		VideoListFragment fragment = (VideoListFragment) viewPager.getAdapter().instantiateItem(viewPager, 1);
		fragment.loadData();
	}
}
