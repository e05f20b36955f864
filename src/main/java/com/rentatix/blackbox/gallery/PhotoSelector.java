/*
 * Shows the photo records stored in the database as a thumbnail grid, and lets the user open a
 * photo in a viewer or delete selected photos or all of them. onCreate loads the list, sizes the
 * grid for the screen and wires up the adapter and the menu buttons. The edit button toggles
 * CURRENT_MODE, which both the adapter's check icons and the item-click handler read. Each delete
 * runs from a confirmation dialog: it removes database rows and image files, reloads the list,
 * hands the new list to the adapter and redraws the grid. External storage is checked on create
 * and on resume, and the activity finishes if it is not mounted.
 */
package com.rentatix.blackbox.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.adv.AdvertizeManager;
import com.rentatix.blackbox.common.CacheImageLoader;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.CustomAlertDialog;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.common.Util;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.util.FileCopyUtil;
import com.rentatix.blackbox.vo.PhotoData;

import java.util.List;

/**
 * 기본 갤러리 Activity
 * 
 */
public class PhotoSelector extends Activity{

	/**
	 * Holds the same list object as photoList from onCreate onward; the delete listeners replace
	 * both references together.
	 */
	private ImageAdapter m_adapter;
	private Thread backgroundThread;
	private GridView gridView;

	private DBHelper dbHelper;
	/**
	 * Item clicks index into this field by grid position, so it must stay the list the adapter is
	 * showing.
	 */
	private List<PhotoData> photoList;
	
	/**
	 * Thumbnail size passed to the image loader; width is also the grid's column width in every
	 * setScale branch.
	 */
	private final int width = 160;
	private final int height = 120;
	private Display display;
	private int sdkVersion;

	private final int EDIT_MODE = 2;
	private final int NORMAL_MODE = 1;
	/**
	 * Read by setIConState to show or hide check icons and by selectPhoto to choose between
	 * opening and toggling.
	 */
	private int CURRENT_MODE = NORMAL_MODE;
	private LinearLayout emptyView;

	// 애니메이션
	private Animation media_controller_in;
	private Animation media_controller_out;

	// 메뉴관련
	private FrameLayout menu_wrapper;
	private LinearLayout topPanel;

	private ImageButton btn_edit;
	private ImageButton btn_delete_selected;
	private ImageButton btn_delete_all;
	
	private LinearLayout delete_selected;
	private LinearLayout delete_all;

	private ProgressBar logo_progress;
	private ImageButton logo;

	private TextView title_text1;
	// 배너광고 관련변수
	private AdvertizeManager advertizeManager;
	
	 // 메뉴버튼 처리
    private View.OnClickListener clickListener1 = new View.OnClickListener() {
	 	public void onClick(View v) {
	 		
	 		// The row layouts and the image buttons inside them share this listener, so tapping
	 		// either one opens the same confirmation dialog.
	 		if (v == delete_all || v == btn_delete_all) {
	 			showDeleteDialog(getString(R.string.select_all),
	 					getString(R.string.select_all_message_photo), deleteAllListener);
	 		} else if (v == delete_selected || v == btn_delete_selected) {
	 			// 선택 삭제
	 			showDeleteDialog(getString(R.string.select_delete),
	 					getString(R.string.select_delete_message_photo), selectedDeleteListener);
	 		} else if (v == btn_edit) {
	 	 		// 편집 버튼
	 			if (CURRENT_MODE == EDIT_MODE) {
	 		 		btn_edit.setBackgroundResource(R.drawable.title_button);
	 		 		hideMenu();
	 	 			CURRENT_MODE = NORMAL_MODE;
	 			} else {
	 		 		btn_edit.setBackgroundResource(R.drawable.save_button);
	 		 		showMenu();
	 	 			CURRENT_MODE = EDIT_MODE;
	 			}
	 			// Redraws the grid so that setIConState re-runs for each cell under the new mode.
	 			runOnUiThread(returnRes);
	 		}
	 	}
	};
	 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		
		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// sdcard check
		checkSdCard();
		
		// DB load
		dbHelper = new DBHelper(this);
		// The stored time-type preference selects the date type that Common.getDateType supplies
		// to the query; both delete listeners repeat the same lookup so reloaded rows get the same
		// formatting.
		final int datetype = UaTools.getValue(((GlobalApplication) this.getApplicationContext())
				.getPreferences().getString(getString(R.string.preference_timetype), null), 0);
		this.photoList = dbHelper.getPhotoDataAll(Common.getDateType(datetype));

		setContentView(R.layout.photo_selector);
		gridView = (GridView) findViewById(R.id.gallery_view);
		// 빈 뷰 구현
		emptyView = (LinearLayout) findViewById(R.id.empty);
		// The grid shows this layout whenever the adapter count is 0, for example after deleting
		// everything.
		gridView.setEmptyView(emptyView);
		TextView emptyTxt = (TextView) findViewById(R.id.id_empty_text);

		// The starting orientation is inferred from the display size: a display wider than it is
		// tall counts as landscape.
		if (display.getWidth() > display.getHeight()) {
			// Landspcape
			setScale(Configuration.ORIENTATION_LANDSCAPE);
		} else {
			setScale(Configuration.ORIENTATION_PORTRAIT);
		}

		m_adapter = new ImageAdapter(this, photoList);
		gridView.setAdapter(m_adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Log.d("AUTOBOY_BLACKBOX_APP", "pos:" + position);

				// Position maps straight into photoList, which matches the adapter's list because
				// both are always replaced together.
				selectPhoto(photoList.get(position));
			}
		});

		// 각종 애니메이션 로드
		media_controller_in = AnimationUtils.loadAnimation(this, R.anim.media_controller_in);
		media_controller_out = AnimationUtils.loadAnimation(this, R.anim.media_controller_out);

		// bottom menu
		 menu_wrapper = (FrameLayout) findViewById(R.id.menu_wrapper);
		 
		 delete_selected = (LinearLayout) findViewById(R.id.delete_selected);
		 delete_all =(LinearLayout) findViewById(R.id.delete_all);
		 
		 btn_delete_selected = (ImageButton) findViewById(R.id.btn_delete_selected);
		 btn_delete_all = (ImageButton) findViewById(R.id.btn_delete_all);
		 
		 btn_delete_selected.setOnClickListener(clickListener1);
		 btn_delete_all.setOnClickListener(clickListener1);
		 
		 btn_delete_all.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_selector_light));
		 btn_delete_selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_selector_light));
		 
		 delete_all.setOnClickListener(clickListener1);
		 delete_selected.setOnClickListener(clickListener1);
		 
		 delete_selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_selector_light));
		 delete_all.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_selector_light));
		 
		 // top menu
		 logo = (ImageButton) findViewById(R.id.logo);
		 logo.setOnClickListener(clickListener1);
		 
		 btn_edit = (ImageButton) findViewById(R.id.btn_edit);
		 btn_edit.setOnClickListener(clickListener1);
			
		 logo_progress = (ProgressBar) findViewById(R.id.logo_progress);
		 logo_progress.setVisibility(View.GONE);
		 logo.setVisibility(View.VISIBLE);
				
		 title_text1 = (TextView) findViewById(R.id.title_text1);
		 
		 // The count is read once here; for example, 12 records show the gallery title followed by
		 // (12).
		 title_text1.setText(getString(R.string.autoboy_gallery) + "(" + photoList.size() + ")");

		// 배너광고 Manager
		advertizeManager= new AdvertizeManager(this, false);
		advertizeManager.startTimer(30);
		
	}
	
	@Override
	protected void onResume() {
		
		// Runs on every return to the foreground, because the card may have been removed while the
		// activity was in the background.
		checkSdCard();
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i("AUTOBOY_BLACKBOX_APP", "=== onConfigurationChanged is called !!! ===");

		// Only portrait and landscape recompute the grid; any other orientation value leaves the
		// current layout in place.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
		// 이곳이 세로모드를 처리하는 곳입니다.
			Log.i("AUTOBOY_BLACKBOX_APP", "=== Configuration.ORIENTATION_PORTRAIT !!! ===");
			setScale(newConfig.orientation);
		} else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
		// 이곳이 가로모드를 처리하는 곳입니다.
			Log.i("AUTOBOY_BLACKBOX_APP", "=== Configuration.ORIENTATION_LANDSCAPE !!! ===");
			setScale(newConfig.orientation);
		}
	}

	// 해상도에 따른 스케일과 해상도 설정
	private void setScale(int mode) {

		// display.getWidth() is read at call time, so it reflects the current rotation. In
		// portrait, a width of 480 gives 3 columns and 720 gives 4; in landscape, 854 gives 4 and
		// 1280 gives 5. Column width stays 160 and spacing stays 5 in every case.
		if (mode == Configuration.ORIENTATION_PORTRAIT) {
			if (display.getWidth() > 480) {
				gridView.setColumnWidth(width);
				gridView.setNumColumns(4);
				gridView.setVerticalSpacing(5);
				gridView.setHorizontalSpacing(5);
			} else {
				gridView.setColumnWidth(width);
				gridView.setNumColumns(3);
				gridView.setVerticalSpacing(5);
				gridView.setHorizontalSpacing(5);
			}
		} else if (mode == Configuration.ORIENTATION_LANDSCAPE) {
			if (display.getWidth() > 854) {
				gridView.setColumnWidth(width);
				gridView.setNumColumns(5);
				gridView.setVerticalSpacing(5);
				gridView.setHorizontalSpacing(5);
			} else {
				gridView.setColumnWidth(width);
				gridView.setNumColumns(4);
				gridView.setVerticalSpacing(5);
				gridView.setHorizontalSpacing(5);
			}
		}
	}

	// 갤러리 목록 갱신
	private Runnable returnRes = new Runnable() {
		public void run() {
			// Makes the grid call getView again for the visible cells, which rebuilds each cell's
			// check icon for the current mode and selection.
			m_adapter.notifyDataSetChanged();
		}
	};
	
	/**
	 * Keeps its own reference to the list, so setData must be called whenever the activity
	 * replaces photoList. getItem and getItemId both return the position, not the PhotoData.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;
		private List<PhotoData> photoList;
		public CacheImageLoader cacheImage;

		ImageAdapter(Context _context, List<PhotoData> _photoList) {
			mContext = _context;
			this.photoList = _photoList;
			// The loader uses the imgloading drawable as a placeholder and reads from the photo
			// cache path; onDestroy stops its thread.
			cacheImage = new CacheImageLoader(_context, R.drawable.imgloading, Constants.PHOTO_CACHE_PATH);
		}

		/**
		 * 각각의 셀에 대한 값 설정.
		 * 
		 * @param photoData
		 */
		public final void setIConState(PhotoData photoData) {
			// The icon is the view stored by the most recent getView call for this item. Normal
			// mode hides it; edit mode shows the checked or unchecked image based on the selection
			// flag.
			ImageView checkIcon = photoData.getCheckIcon();
			if (CURRENT_MODE == NORMAL_MODE) {
				checkIcon.setVisibility(View.INVISIBLE);
			} else {
				if (checkIcon != null) {
					if (photoData.isSelected()) {
						checkIcon.setImageResource(R.drawable.list_ico_chk_on);
					} else {
						checkIcon.setImageResource(R.drawable.list_ico_chk);
					}
					checkIcon.setVisibility(View.VISIBLE);
				}
			}
		}

		public void removeItems() {
			// Clears the list in place; because the activity's photoList is the same object, both
			// stay empty until the reload that follows.
			this.photoList.clear();
		}
		
		public void setData(List<PhotoData> _phtoList) {
			this.photoList = _phtoList;
		}

		public boolean deleteSelected(int sIndex) {

			return true;
		}
		
		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout answerView;
			ImageView imageView;
			// Builds a fresh cell on every call and ignores convertView, so each call creates a
			// new check ImageView and stores it on the PhotoData, replacing the previous one.
			PhotoData data = photoList.get(position);

			answerView = new LinearLayout(mContext);
			// AA is the alpha byte, which makes the grey background partly transparent.
			answerView.setBackgroundColor(Color.parseColor("#AA666666"));
			// Right gravity pins the check icon to the cell's right edge.
			answerView.setGravity(Gravity.RIGHT);
			answerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, AbsListView.LayoutParams.FILL_PARENT));
			
			// 체크 이미지 설정.
			imageView = new ImageView(mContext);
			imageView.setBackgroundColor(Color.TRANSPARENT);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			imageView.setLayoutParams(params);
			imageView.setImageResource(R.drawable.list_ico_chk);
			imageView.setPadding(5, 2, 5, 0);
			
			answerView.setTag(data.getFilename());
			// The tag is set to the filename before this call, and the thumbnail is requested at
			// 160 by 120.
			cacheImage.displayImage(data.getFilename(), answerView, width, height);
			answerView.addView(imageView);
			data.setCheckIcon(imageView);
			data.setLoaded(true);
			// Runs after the icon is attached, so a new cell immediately matches the current mode
			// and selection.
			setIConState(data);

			return answerView;
		}

	}

	@Override
	protected void onDestroy() {
		// free memory from cacheimageloader
		if (m_adapter.cacheImage != null) {
			// Stops the loader's thread before the adapter is detached from the grid.
			m_adapter.cacheImage.stopThread();
		}

		gridView.setAdapter(null);
		
		if (backgroundThread != null)
			backgroundThread.interrupt();
		System.gc();
		super.onDestroy();
	}

	/**
	 * 사진 선택 처리 (일반 모드: 뷰어 실행, 편집 모드: 선택 토글)
	 * @param photoData
	 */
	public final void selectPhoto(PhotoData photoData) {

		// Normal mode opens PhotoViewer with the record as an extra. Edit mode flips the selection
		// flag and redraws so the check image updates.
		if (CURRENT_MODE == NORMAL_MODE) {
			Intent intent = new Intent(PhotoSelector.this, PhotoViewer.class);
			intent.putExtra(PhotoData.EXTRA_NAME, photoData);
			startActivity(intent);
		} else {
			if (photoData.isSelected()) {
				photoData.setSelected(false);
			} else {
				photoData.setSelected(true);
			}

			m_adapter.notifyDataSetChanged();
		}
	}

	private DialogInterface.OnClickListener selectedDeleteListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			
			// Nothing to delete, so no toast and no reload.
			if (photoList == null || photoList.size() <= 0) {
				return;
			}
			
			// A first pass only counts selections, so an empty selection shows a prompt without
			// touching the database or any files.
			int selectedCnt = 0;

			for (int i = 0; i < photoList.size(); i++) {
				PhotoData cData = photoList.get(i);
				if (cData.isSelected()) {
					selectedCnt += 1;
				}
			}

			if (selectedCnt == 0) {
				Common.toast(PhotoSelector.this, getString(R.string.please_select_delete_photo));
				return;
			}

			// The second pass deletes each selected row by IDX and its image file, and recounts
			// them for the result toast; for example, 3 yields "3" followed by the result message.
			selectedCnt = 0;
			for (int i = 0; i < photoList.size(); i++) {
				PhotoData cData = photoList.get(i);
				if (cData.isSelected()) {
					dbHelper.deleteRow("TPHOTO", "IDX", cData.getIdx());
					Util.deleteFile(cData.getFilename());
					selectedCnt += 1;
				}
			}

			if (selectedCnt > 0) {
				Common.toast(PhotoSelector.this,
						selectedCnt + getString(R.string.delete_result_count_photo));
			} else {
				return;
			}

			// The list is cleared and then reloaded from the database so the deleted rows
			// disappear; the new list goes to both the field and the adapter.
			m_adapter.removeItems();
			
			// DB에서 다시 로드
			int datetype = UaTools.getValue(((GlobalApplication) getApplicationContext())
					.getPreferences().getString(getString(R.string.preference_timetype), null), 0);
			photoList = dbHelper.getPhotoDataAll(Common.getDateType(datetype));
			m_adapter.setData(photoList);
			runOnUiThread(returnRes);
		}
	};

	private DialogInterface.OnClickListener deleteAllListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// The list is only checked for being non-empty; selection flags play no part in
			// deleting everything.
			if (photoList == null || photoList.size() <= 0) {
				return;
			}

			// 전체 DB삭제
			dbHelper.deleteAll("TPHOTO");
			// 전체 사진파일 삭제
			FileCopyUtil f_copy = new FileCopyUtil();
			// After every TPHOTO row is removed, the whole photo image folder is deleted as well.
			f_copy.deleteFolder(Constants.PHOTO_IMAGE_PATH);
			
			Common.toast(PhotoSelector.this, getString(R.string.delete_all_result__photo));
			int datetype = UaTools.getValue(((GlobalApplication) getApplicationContext())
					.getPreferences().getString(getString(R.string.preference_timetype), null), 0);
			// The reloaded list is normally empty, so the grid switches to its empty view.
			photoList = dbHelper.getPhotoDataAll(Common.getDateType(datetype));
			m_adapter.setData(photoList);
			runOnUiThread(returnRes);
		}
	};

	private void showDeleteDialog(String title, String message, DialogInterface.OnClickListener listener) {

		CustomAlertDialog alertDialog = new CustomAlertDialog(PhotoSelector.this,
				title, message,
				getString(R.string.delete), getString(R.string.cancel));
		// Only the positive button, labelled delete, runs the given listener.
		alertDialog.setPositiveListener_(listener);
		alertDialog.createDialog();
		alertDialog.show();
	}
	
	//sdcard check
	private void checkSdCard() {

		// sdcard check
		if (!Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {

			Toast.makeText(this, getString(R.string.error_message_no_sdcard), Toast.LENGTH_SHORT).show();

			finish();
			return;

		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if ( (keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

			// If the menu is showing, Back either leaves edit mode through the same handler the
			// edit button uses or just hides the menu, and the key is consumed. Otherwise the
			// default Back behaviour closes the activity.
			if (menu_wrapper.isShown()) {
				if (CURRENT_MODE == EDIT_MODE) {
					clickListener1.onClick(btn_edit);	// 편집모드를 끝낸다
				} else {
					hideMenu();
				}
				return true;
			}
            
		} else if ((keyCode == KeyEvent.KEYCODE_MENU) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

			// The Menu key toggles the bottom menu without changing CURRENT_MODE.
			if (menu_wrapper.isShown()) {
				hideMenu();
			} else {
				showMenu();
			}
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	private void hideMenu() {
		// The animation starts first and visibility changes right after, so the view is marked
		// gone while the slide-out animation is still playing.
		menu_wrapper.startAnimation(media_controller_out);
		menu_wrapper.setVisibility(View.GONE);
	}
	
	private void showMenu() {
		menu_wrapper.startAnimation(media_controller_in);
		menu_wrapper.setVisibility(View.VISIBLE);
	}
}
