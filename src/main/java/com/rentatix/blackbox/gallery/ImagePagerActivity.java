/*
 * Shows a full-screen, swipeable viewer of photos, with a page counter, a title and address line,
 * and a button that starts playback for the current photo. The photo list comes either straight
 * from the launching intent or saved state, or, when a start time is supplied, from a background
 * database query in LoadPhotoTask. Both paths end in setData, which fills the inner pager adapter
 * and jumps to the requested position. A progress bar is shown while loading and is hidden when
 * the image loader reports completion through loadComplete.
 */
package com.rentatix.blackbox.gallery;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.CacheImageLoader;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.common.core.GestureImageView;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.net.AsyncTaskResult;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.vo.PhotoData;
import com.jfeinstein.jazzyviewpager.SmartViewPager;

import java.util.ArrayList;

public class ImagePagerActivity extends Activity implements ImageLoadCompleteListener ,View.OnClickListener{

	private final YWMLog logger = new YWMLog(ImagePagerActivity.class);

	private DBHelper dbHelper;

	private SmartViewPager pager;
	private ImagePagerAdapter imagePagerAdapter;
	private CacheImageLoader imageLoader;
	private TextView pager_index;
	private ProgressBar loading_progress;
	private LoadPhotoTask mLoadPhotoTask;

	private TextView title_text1;
	private TextView title_text2;
	private LinearLayout mLayoutInfo;

	/**
	 * -1 means no start time was given, so the photo list must arrive ready-made rather than be
	 * queried from the database.
	 */
	private long startTime = -1;
	private int pagerPosition= 0;
	private static final String STATE_POSITION = "STATE_POSITION"; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (RecordPreferences.isFullScreen(getApplicationContext())) {      
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.ac_image_pager);


		ArrayList<PhotoData> photoDataList = null;

		// A recreated activity takes its position, start time and list from the bundle written in
		// onSaveInstanceState, not from the intent.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
			startTime = savedInstanceState.getLong("startTime", -1);
			photoDataList = savedInstanceState.getParcelableArrayList(PhotoData.EXTRA_NAME);
		} else {
			Bundle bundle = getIntent().getExtras(); 
			assert bundle != null;

			startTime = bundle.getLong("startTime", -1);
			pagerPosition = bundle.getInt("com.rentatix.blackbox.IMAGE_POSITION", 0);
			photoDataList = bundle.getParcelableArrayList(PhotoData.EXTRA_NAME);
		}

		mLayoutInfo = (LinearLayout) findViewById(R.id.layout_info);
		title_text1 = (TextView) findViewById(R.id.title_text1);
		title_text2 = (TextView) findViewById(R.id.title_text2);
		pager_index = (TextView) findViewById(R.id.pager_index);

		findViewById(R.id.btn_play_video).setOnClickListener(clickListener1);

		loading_progress = ((ProgressBar)findViewById(R.id.loading));
		dbHelper = new DBHelper(this);

		pager = (SmartViewPager) findViewById(R.id.pager);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				setPositionText(arg0);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

		imagePagerAdapter = new ImagePagerAdapter();


		// This activity is passed as the completion listener, which is how loadComplete gets
		// called to hide the spinner.
		imageLoader = new CacheImageLoader(this, R.drawable.icon_photo, Constants.PHOTO_LARGE_CACHE_PATH,this);
		imageLoader.setImageType(1);

		// With a start time, any passed list is ignored and the database result replaces it, even
		// after a state restore; without one, a missing list ends the screen with an error toast.
		if(startTime != -1){
			mLoadPhotoTask = new LoadPhotoTask();
			mLoadPhotoTask.execute();
			startLoading();

		}else{
			if(photoDataList != null){
				setData(photoDataList);
				startLoading();
				return;
			}else{
				Common.toast(this, getString(R.string.ywm_error_message_for_data_is_null));
				finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Only the play button is wired to this listener in onCreate; it plays from the current
	 * photo's start time and save time.
	 */
	private View.OnClickListener clickListener1 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(v.getId() ==  R.id.btn_close){
				finish();
			}else if(v.getId() ==  R.id.logo){
				finish();
			}else if(v.getId() ==  R.id.btn_play_video){
				PhotoData photoData = imagePagerAdapter.getItem(pager.getCurrentItem());
				if(photoData != null){
					Common.startPlayer(ImagePagerActivity.this, photoData.getStartTime(),0,photoData.getSavetime());
				}
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saving the adapter's list lets recreation skip the database query whenever startTime is
		// -1.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
		outState.putLong("startTime", startTime);
		outState.putParcelableArrayList(PhotoData.EXTRA_NAME,imagePagerAdapter.getItems());
	}

	@Override
	public void loadComplete() {

		endLoading();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the task keeps onPostExecute, and with it setData or finish, from running
		// after the activity is gone.
		super.onDestroy();

		if(imageLoader != null){
			imageLoader.stopThread();
		}
		if(mLoadPhotoTask != null){
			mLoadPhotoTask.cancel(true);
		}
	}

	private void startLoading(){
		loading_progress.setVisibility(View.VISIBLE);
	}
	private void endLoading(){
		loading_progress.setVisibility(View.GONE);
	}

	/**
	 * Items must be set before setAdapter so that getCount is right when the pager first lays out.
	 * The label is set explicitly because jumping to the initial item need not fire
	 * onPageSelected.
	 */
	private void setData(ArrayList<PhotoData> photoDataList){
		imagePagerAdapter.setItems(photoDataList);
		pager.setAdapter(imagePagerAdapter);
		pager.setCurrentItem(pagerPosition);
		setPositionText(pagerPosition);
	}

	/**
	 * Position is zero-based, so page 0 of 5 shows "1/5"; the address falls back to the no-GPS
	 * string.
	 */
	private void setPositionText(int position){
		pager_index.setText(String.format("%d/%d", position+1, imagePagerAdapter.getCount()));
		PhotoData photoData = imagePagerAdapter.getItem(position);
		if(photoData != null){
			title_text1.setText(photoData.getTitle());
			title_text2.setText(UaTools.getString(photoData.getAddress(), getString(R.string.no_gps_data)));
		}
	}

	/**
	 * Builds one gesture-zoomable page per photo and keeps no state of its own across restores;
	 * the activity saves the list instead.
	 */
	private class ImagePagerAdapter extends PagerAdapter {

		private ArrayList<PhotoData> images;
		private LayoutInflater inflater = getLayoutInflater();
		private Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public void setItems(ArrayList<PhotoData> photoDataList){
			images = photoDataList;
		}

		@Override
		public int getCount() {
			return images == null ? 0 : images.size();
		}

		/**
		 * Each page inflates a new layout; tapping the image toggles the title overlay, and the
		 * spinner is shown again until the loader reports completion.
		 */
		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			PhotoData photoData = images.get(position);

			View imageLayout = inflater.inflate(R.layout.item_pager_image, view, false);
			GestureImageView  imageView = (GestureImageView) imageLayout.findViewById(R.id.image);
			imageView.setImageTouchListener(new GestureImageView.ImageTouchListener() {

				@Override
				public void onClick(View view, MotionEvent event) {
					mLayoutInfo.setVisibility(mLayoutInfo.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);

				}
			});

			final String path = photoData.getFilename();

			imageView.setMaxZoom(4);
			imageView.setTag(path);
			startLoading();

			// The larger screen side is always passed first, so on a 1080x1920 portrait display
			// the loader gets 1920 then 1080, the same as in landscape.
			if(display.getWidth() > display.getHeight()){
				imageLoader.displayImage(path, imageView, display.getWidth(), display.getHeight());
			}else{
				imageLoader.displayImage(path, imageView, display.getHeight(), display.getWidth());
			}

			// The returned view is the page key, matched by isViewFromObject and removed again in
			// destroyItem.
			view.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		/**
		 * Returns null for a missing or empty list, so callers such as setPositionText and the
		 * play button can run before data arrives.
		 */
		public PhotoData getItem(int position) {
			return images != null && images.size() > 0 ? images.get(position) : null;
		}

		public ArrayList<PhotoData> getItems() {
			return images;
		}
	}

	/**
	 * Queries the photos for startTime off the main thread; any exception is wrapped in the result
	 * so onPostExecute can report it on the UI thread.
	 */
	private class LoadPhotoTask extends AsyncTask<Void, Void, AsyncTaskResult<ArrayList<PhotoData>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected AsyncTaskResult<ArrayList<PhotoData>> doInBackground(Void... params) {
			AsyncTaskResult<ArrayList<PhotoData>> result = null;
			try {
				SharedPreferences sp = ((GlobalApplication) getApplicationContext()).getPreferences();
				// The time-type preference is stored as a string, and 0 is passed as the fallback
				// when it is absent.
				int timeType = UaTools.getValue(sp.getString(
						getString(R.string.preference_timetype), null), 0);

				// A start time of 0 lists the newest photos first; any other start time lists them
				// in save order.
				String orderBy = (startTime == 0 ? "savetime desc" : "savetime asc");

				ArrayList<PhotoData> photoDataList = dbHelper.getPhotoDataByStartTime(startTime, Common.getDateType(timeType), orderBy);
				result = new AsyncTaskResult<ArrayList<PhotoData>>(photoDataList);

			} catch (Exception e) {
				e.printStackTrace();
				result = new AsyncTaskResult<ArrayList<PhotoData>>(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<ArrayList<PhotoData>> result) {
			super.onPostExecute(result);
			// On error the activity closes with a toast; otherwise the rows go to the pager
			// through setData.
			if((result.existError())){
				Common.toast(ImagePagerActivity.this, getString(R.string.ywm_error_message_for_data_is_null));
				finish();
			}else{
				setData(result.getResult());
			}
		}
	}
}
