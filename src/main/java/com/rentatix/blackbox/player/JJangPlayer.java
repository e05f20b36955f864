/*
 * Plays recorded movie entries read from the local database, next to a small map of their GPS
 * track, the current address, speed and timestamp, and snapshot thumbnails that follow playback
 * time. onCreate takes the start time, saved time and movie type from the intent, or from saved
 * state after recreation, builds the views and starts MovieDataLoader. Its result fills
 * movieItems_ and the gallery, then playItem starts the video and LoadPhotoTask. That task loads
 * photos and GPS points and may start LoadAddressTask to geocode and store an address. Messages
 * posted to mHandler update the time, address and speed, toggle panels and step to the previous or
 * next item, while onPause, onResume and onSaveInstanceState carry the playback position and
 * playing flag across interruptions.
 */
package com.rentatix.blackbox.player;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.CacheImageLoader;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.GeoHelper;
import com.rentatix.blackbox.common.MovieImageLoader;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.common.Util;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.gallery.ImageLoadCompleteListener;
import com.rentatix.blackbox.gallery.ImagePagerActivity;
import com.rentatix.blackbox.map.MovieMap;
import com.rentatix.blackbox.net.AsyncTaskResult;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.support.MapBaseActivity;
import com.rentatix.blackbox.util.DateUtil;
import com.rentatix.blackbox.vo.GpsData;
import com.rentatix.blackbox.vo.MovieData;
import com.rentatix.blackbox.vo.PhotoData;
import com.rentatix.blackbox.widget.AutoImageButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Extends MapBaseActivity so it can host the MapView. It implements ImageLoadCompleteListener so
 * cacheImageLoader can call loadComplete once a snapshot thumbnail has been drawn.
 */
public class JJangPlayer extends MapBaseActivity implements ImageLoadCompleteListener {
    private final YWMLog logger = new YWMLog(JJangPlayer.class);

    /**
     * Set to this in onCreate and used for the animations and for the gallery's image loader.
     */
    public Context mContext;
    //화면비율 조정~
    private RelativeLayout video_wrapper;
    private RelativeLayout map_wrapper;
    /**
     * Each click moves PREV_MAP_MODE one step through 1, 2 and 3, and its icon is swapped by
     * changeMode.
     */
    private AutoImageButton change_mode;	// 화면 영상지도 모드 변경 ///보이기 보이지않기

    //영상
    private VideoView videoView;		// 뷰논 영상
    private MapView mapView;
    private MovieMap movieMap;
    /**
     * Built with mHandler and the controller layout, and given the prev and next click listeners,
     * so it is the link between playback controls and this activity.
     */
    private MediaController movieController;	// 영상 기능 컨트롤러

    private LinearLayout controller;	// 화살표 버튼 및 타임라인 기능 컨트롤러
    private LinearLayout map_controller_wrapper;

    private AutoImageButton show_channel;	// 이미지 갤러리 보이기버튼

    // 미디어 연산자
    private Animation media_controller_in;	// 애니메이션
    private Animation media_controller_out;	// 애니메이션

    // 갤러리 관련
    private Gallery gallery;
    private Point galleryActionPt_;
    private Display display;
    private int gallery_height_;
    private int gallery_width_;
    private LinearLayout imageFrame_;

    // commbox
    private ImageListAdapter movieAdapter_;

    /**
     * Each task reference is kept so a still-running task can be cancelled before a new one
     * starts, and again in onDestroy.
     */
    private MovieDataLoader movieDataLoader;
    private LoadAddressTask mLoadAddressTask;
    private LoadPhotoTask mLoadPhotoTask;

    private Bundle bundle;
    /**
     * Identifies the item to select: getSelectedPosition looks for the entry whose getStarttime
     * equals it. It is also the base from which saveTime is turned into a seek offset.
     */
    private long startTime;/**< 영상 시작 시간 : 공백이 영상정보 기준 인자 */
    /**
     * When above 0, playVideoPlyaer seeks to saveTime - startTime milliseconds once and then
     * clears it. For example, startTime 1,000,000 and saveTime 1,030,000 give a seek to 30,000 ms.
     */
    private long saveTime;// 영상 저장 시간 : 없으면 처음부터 아님 존재하면 이 시간부터 지정
    /**
     * Chooses the query in MovieDataLoader: 3 loads saved movies, 1 or 2 load that type, and any
     * other value loads all entries.
     */
    private int movieType;

    private DBHelper dbHelper;

    private LinearLayout text_panel;
    private TextView address_tab;
    private TextView date_tab;
    private TextView mTxtSpeed;
    private TextView mTxtSpeedUnit;
    /**
     * Same LayoutParams object that text_panel uses. clickListener changes its gravity and sets it
     * back on the panel.
     */
    private LinearLayout.LayoutParams mTextpanelLP;

    protected float screenDensity_ = 1.0f;

    /**
     * Read again on every onResume, so a date format changed elsewhere is used for the next
     * SET_PLAY_TIME message.
     */
    private int prefDateType;

    /**
     * Replaced by MovieDataLoader's result. Its indices match the gallery positions used by prev,
     * next and SET_PLAY_TIME.
     */
    private List<MovieData> movieItems_ = new ArrayList<MovieData>();

    /**
     * Message codes for mHandler. Some are public so code outside this class can use them with the
     * handler it receives.
     */
    private static final int FADE_OUT = 1;

    public static final int SET_PLAY_TIME = 2;
    public static final int SET_CURRENT_ADDRESS = 3;
    private static final int SLIDE_TOP_OUT = 4;
    private static final int SLIDE_TOP_IN = 5;
    public static final int HIDE_CONTROLLER = 6;

    public static final int PLAY_PREV = 7;
    public static final int PLAY_NEXT = 8;
    public static final int SHOW_CONTROLLER = 9;


    /**
     * Delay in milliseconds before the FADE_OUT message posted in onStart hides the gallery frame.
     */
    private static final int sDefaultTimeout = 5000;

    /**
     * Screen mode: 1 shows video only, 2 shows video and map, 3 shows map only. It is kept across
     * recreation through saved state.
     */
    private int PREV_MAP_MODE = 1;

    private CacheImageLoader cacheImageLoader;
    public MovieImageLoader imageLoader;

    private LinearLayout mLayoutInfo;
    private AutoImageButton mBtnInfo;
    /**
     * Photos of the current item, sorted by save time ascending. It is replaced each time
     * LoadPhotoTask finishes and is passed whole to ImagePagerActivity.
     */
    private ArrayList<PhotoData> snapshotList;
    /**
     * Cleared when the thumbnail is closed. While it is false, checkSnapshot changes nothing until
     * the text panel is tapped.
     */
    private boolean isShowSnapshot = true;

    /**
     * Set to true in onUserLeaveHint and reset to false in onResume.
     */
    boolean isUserLeaveHint;


    /**
     * One listener shared by several views, which dispatches on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.snapshot_thumbnail_close:
                    isShowSnapshot = false;
                    // Closing the thumbnail moves the text panel to the top-left corner. Tapping
                    // the panel moves it back to the bottom-right and shows the thumbnail again.
                    mTextpanelLP.gravity = Gravity.LEFT|Gravity.TOP;
                    text_panel.setLayoutParams(mTextpanelLP);
                    setVisibleSnapshotThumbnail(View.GONE);
                    break;
                case R.id.text_panel:
                    isShowSnapshot = true;
                    mTextpanelLP.gravity = Gravity.RIGHT|Gravity.BOTTOM;
                    text_panel.setLayoutParams(mTextpanelLP);
                    setVisibleSnapshotThumbnail(View.VISIBLE);
                    break;
                case R.id.player_btn_info:
                    setVisibleInfo(mLayoutInfo.getVisibility() == View.GONE);
                    break;
                case R.id.change_mode:
                    // Wraps the mode around, so the order is 1, 2, 3, 1, and so on.
                    if(PREV_MAP_MODE == 3){
                        PREV_MAP_MODE = 1;
                    }else{
                        PREV_MAP_MODE++;
                    }
                    changeMode(PREV_MAP_MODE);
                    break;
                case R.id.show_channel:
                    if(imageFrame_.getVisibility() == View.VISIBLE) {
                        hideImageFrame();
                    }else {
                        showImageFrame();
                    }
                    break;
            }

        }
    };
    //메세지 핸들러
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FADE_OUT:
                    hideImageFrame();
                    break;
                case SET_PLAY_TIME:
                    // arg1 is the playback offset in seconds, added to the selected item's start
                    // time. For example, 12 gives starttime + 12,000 ms in the date tab.
                    int position = gallery.getSelectedItemPosition();
                    MovieData curr = movieItems_.get(position);
                    date_tab.setText(DateUtil.mills2StrDate(curr.getStarttime() + msg.arg1 * 1000, Common.getDateType(prefDateType)));
                    date_tab.requestLayout();
                    date_tab.invalidate();
                    // Passes the same seconds on to the map and to the snapshot lookup.
                    setCurrentPlayTime(msg.arg1);
                    break;
                case SET_CURRENT_ADDRESS:
                    if(msg.obj != null){
                        GpsData gpsData = (GpsData)msg.obj;
                        // The GPS speed is converted to the unit chosen by speedType before it is
                        // shown. The address text only changes when the point carries a non-empty
                        // address.
                        int speed = Util.getSpeed(gpsData.getSpeed(), speedType);
                        if(gpsData != null){
                            if(!UaTools.isNull(gpsData.getAddress())){
                                address_tab.setText(gpsData.getAddress());
                            }
                            mTxtSpeed.setText(String.valueOf(speed));
                        }else{
                            mTxtSpeed.setVisibility(View.INVISIBLE);
                        }

                    }
                    break;

                // Shows or hides the gallery frame at once, without the slide animations used by
                // showImageFrame and hideImageFrame.
                case SLIDE_TOP_OUT:
                    imageFrame_.setVisibility(View.VISIBLE);
                    break;
                case SLIDE_TOP_IN:
                    imageFrame_.setVisibility(View.GONE);
                    break;
                // Hides both the gallery frame and the info panel. SHOW_CONTROLLER brings back
                // only the info panel.
                case HIDE_CONTROLLER:
                    hideImageFrame();
                    setVisibleInfo(false);
                    break;

                case PLAY_PREV:
                    prev();
                    break;
                case PLAY_NEXT:
                    next();
                    break;
                case SHOW_CONTROLLER:
                    setVisibleInfo(true);
                    break;
            }
        }
    };
    /**
     * Speed unit preference read in onCreate: 0 labels speeds as MPH, any other value as km/h.
     */
    private int speedType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        // 전체화면
        if (RecordPreferences.isFullScreen(getApplicationContext())) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // 전원 모드
        if (RecordPreferences.isPowerMode(getApplicationContext())) {
            getWindow()
                    .addFlags(
                            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // After recreation, saved values take precedence over the intent extras, so the selected
        // item, seek position and mode survive.
        if(savedInstanceState != null) {
            restoreInstance(savedInstanceState);
        }else{
            startTime = getIntent().getLongExtra("startTime", 0);
            saveTime = getIntent().getLongExtra("saveTime", 0);
            movieType = getIntent().getIntExtra("movieType", 0);
        }

        mContext = this;
        setContentView(R.layout.widget_player);

        media_controller_in = AnimationUtils.loadAnimation(mContext, R.anim.media_controller_in);
        media_controller_out = AnimationUtils.loadAnimation(mContext, R.anim.media_controller_out);
        // 영상 준비

        videoView = (VideoView) findViewById(R.id.surface);
        // 지도 준비
        map_wrapper = (RelativeLayout) findViewById(R.id.map_wrapper);
        video_wrapper = (RelativeLayout) findViewById(R.id.video_wrapper);
        mapView = (MapView) findViewById(R.id.smallmap);
        map_controller_wrapper = (LinearLayout) findViewById(R.id.map_controller_wrapper);
        Button zoBtn = (Button) findViewById(R.id.zoomoutbtn);
        Button ziBtn = (Button) findViewById(R.id.zoominbtn);
        // The map receives the handler and both zoom buttons, and later gets the GPS track and
        // play time from this activity.
        movieMap = new MovieMap(this, mapView, mHandler, zoBtn, ziBtn);

        // 컨트롤러 준비
        controller = (LinearLayout) findViewById(R.id.controller);
        // Puts the controller above its siblings so the video and map do not cover it.
        controller.bringToFront();

        // 이미지 갤러리 준비
        imageFrame_ = (LinearLayout) findViewById(R.id.imageframe);

        // 화면모드변경버튼
        change_mode = (AutoImageButton) findViewById(R.id.change_mode);
        change_mode.setOnClickListener(clickListener);
        // gallery버튼
        show_channel = (AutoImageButton) findViewById(R.id.show_channel);

        // 주소탭
        address_tab = (TextView) findViewById(R.id.address_tab);
        // 시간탭
        date_tab = (TextView) findViewById(R.id.date_tab);
        // 속도
        mTxtSpeed = (TextView)findViewById(R.id.text_speed);
        mTxtSpeedUnit = (TextView)findViewById(R.id.player_txt_speed_unit);
        findViewById(R.id.snapshot_thumbnail_close).setOnClickListener(clickListener);
        findViewById(R.id.text_panel).setOnClickListener(clickListener);
        mLayoutInfo = (LinearLayout)findViewById(R.id.player_layout_info);
        mBtnInfo = (AutoImageButton)findViewById(R.id.player_btn_info);
        mBtnInfo.setOnClickListener(clickListener);
        text_panel = (LinearLayout)findViewById(R.id.text_panel);
        mTextpanelLP = (LinearLayout.LayoutParams)text_panel.getLayoutParams();

        speedType = RecordPreferences.getSpeedType(getApplicationContext());
        if(speedType == 0){
            mTxtSpeedUnit.setText("MPH");
        }else{
            mTxtSpeedUnit.setText("km/h");
        }

        show_channel.setOnClickListener(clickListener);

        //Gallery
        gallery = (Gallery) findViewById(R.id.gallery);
        galleryActionPt_ = new Point();

        // DisPlay 객체에 디스 플레이 정보 가져 오기
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        display = wm.getDefaultDisplay();


        // The controller is anchored to the video view and receives the same handler as the map.
        movieController = new MediaController(JJangPlayer.this,  mHandler, controller);
        videoView.setMediaController(movieController);
        movieController.setAnchorView(videoView);
        movieController.setPrevNextListeners(nextClickListener, prevClickListener);

        // Passes this activity as listener so loadComplete hides the thumbnail spinner when an
        // image is ready.
        cacheImageLoader = new CacheImageLoader(JJangPlayer.this, 0, Constants.CACHE_PATH, JJangPlayer.this);


        dbHelper = new DBHelper(getApplicationContext());
        // Called last because the loader's onPostExecute uses the gallery, the views and dbHelper,
        // which must all exist by then.
        loadData();


    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The video position is read again here, so the saved value is the position at save time
        // rather than the one taken in onPause.
        outState.putInt("PREV_MAP_MODE", PREV_MAP_MODE);
        outState.putLong("startTime", startTime);
        outState.putLong("saveTime", saveTime);
        outState.putInt("movieType", movieType);

        if(videoView != null){
            lastedPosition = videoView.getCurrentPosition();
        }

        outState.putInt("lastedPosition", lastedPosition);
        outState.putBoolean("lastedPlaying", lastedPlaying);

        logger.e("onSaveInstanceState   lastedPosition->" + lastedPosition);
        super.onSaveInstanceState(outState);
    }

    /**
     * Playback position in ms to return to. onResume and playVideoPlyaer reset it to 0 once they
     * have used it.
     */
    private int lastedPosition;
    /**
     * True when onPause had to pause a playing video. onResume then toggles playback once to
     * resume it.
     */
    private boolean lastedPlaying;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // The fields are filled before super runs.
        restoreInstance(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void restoreInstance(Bundle savedInstanceState) {
        // Defaults to 0 if the key is missing. changeMode ignores 0, so the wrappers keep their
        // current visibility.
        PREV_MAP_MODE = savedInstanceState.getInt("PREV_MAP_MODE");
        startTime = savedInstanceState.getLong("startTime", 0);
        saveTime = savedInstanceState.getLong("saveTime", 0);
        movieType = savedInstanceState.getInt("movieType", 0);
        lastedPosition = savedInstanceState.getInt("lastedPosition", 0);
        lastedPlaying = savedInstanceState.getBoolean("lastedPlaying", false);

        logger.e("onRestoreInstanceState   lastedPosition->" + lastedPosition);

    }

    /**
     * Makes onResume restore the position only after a real pause, not on the first resume after
     * onCreate.
     */
    private boolean isPause = false;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
    @Override
    protected void onResume() {
        super.onResume();
        logger.e("onResume");
        isUserLeaveHint = false;

        // The stored string is parsed with 0 as the fallback when it is absent or cannot be used.
        prefDateType = UaTools.getValue(((GlobalApplication) getApplicationContext()).getPreferences()
                .getString(getApplicationContext().getString(R.string.preference_timetype), null), 0);
        if(isPause){
            if (videoView != null) {
                if(lastedPosition > 0){
                    videoView.seekTo(lastedPosition);
                    lastedPosition = 0;
                }

                if(lastedPlaying){
                    // doPauseResume toggles the state, so it is called only when playback was
                    // running before the pause.
                    movieController.doPauseResume();
                    lastedPlaying = false;
                }
            }
            isPause =false;
        }

        // Each resume shows the controller and applies the current mode again, since the mode may
        // have been restored from saved state.
        movieController.show();
        changeMode(PREV_MAP_MODE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        logger.e("onPause");

        if (videoView != null) {
            // doPauseResume is called only while playing, because calling it on a paused video
            // would start it.
            lastedPosition = videoView.getCurrentPosition();
            if(videoView.isPlaying()){
                lastedPlaying = true;
                movieController.doPauseResume();
            }
        }
        movieController.hide();
        isPause = true;

    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        logger.d("onUserLeaveHint-->");
        isUserLeaveHint = true;
    }

    /**
     * Needs mounted external storage; without it the activity shows a message and finishes. A
     * loader that is still running is cancelled before a new one starts.
     */
    private void loadData() {
        if (checkSdCard()) {
            if (movieDataLoader != null && movieDataLoader.getStatus() == AsyncTask.Status.RUNNING) {
                movieDataLoader.cancel(true);
            }

            movieDataLoader = new MovieDataLoader();
            movieDataLoader.execute();
        } else {
            Toast.makeText(this, getString(R.string.error_message_no_sdcard), Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    //영상 재생 정보 얻기
    private class MovieDataLoader extends AsyncTask<Void, Void, AsyncTaskResult<List<MovieData>>> {

        @Override
        protected AsyncTaskResult<List<MovieData>> doInBackground(Void... params) {
            AsyncTaskResult<List<MovieData>> result = null;
            try {
                // The date format preference is read here, in the background, and passed to the
                // type-specific queries.
                int dateType = UaTools.getValue(((GlobalApplication) getApplicationContext()).getPreferences()
                        .getString(getString(R.string.preference_timetype), null), 0);

                List<MovieData> movieItems;
                if(movieType == 3){
                    movieItems = dbHelper.getSavedMovie(Common.getDateType(dateType));
                }else if( movieType == 1 || movieType == 2) {
                    movieItems = dbHelper.getMovieDataByType(movieType, Common.getDateType(dateType));
                }else{
                    movieItems = dbHelper.getMovieDataAll();
                }

                result = new AsyncTaskResult<List<MovieData>>(movieItems);
            } catch (Exception e) {
                e.printStackTrace();
                result = new AsyncTaskResult<List<MovieData>>(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<List<MovieData>> result) {
            super.onPostExecute(result);

            // If the list is null or empty there is nothing to play, so a message is shown and the
            // activity finishes.
            movieItems_  = result.getResult();
            if (movieItems_ != null && movieItems_.size() > 0) {
                showGallery();
                playSelectedItem();
            } else {
                Toast.makeText(JJangPlayer.this, getString(R.string.no_play_error_message), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

    }

    private boolean checkSdCard() {
        boolean isSDCard = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        return isSDCard;
    }

    @Override
    protected void onStart() {
        // Any earlier FADE_OUT is removed first, so only one timer is pending and the frame hides
        // 5000 ms after the latest start.
        Message msg = mHandler.obtainMessage(FADE_OUT);
        mHandler.removeMessages(FADE_OUT);
        mHandler.sendMessageDelayed(msg, sDefaultTimeout);
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Background tasks are cancelled and the image loader threads stopped before the activity
        // is torn down.
        if (movieDataLoader != null && movieDataLoader.getStatus() == AsyncTask.Status.RUNNING) {
            movieDataLoader.cancel(true);
        }

        if(mLoadPhotoTask != null){
            mLoadPhotoTask.cancel(true);
        }

        if(mLoadAddressTask != null){
            mLoadAddressTask.cancel(true);
        }

        if(imageLoader != null){
            imageLoader.stopThread();
        }
        if(cacheImageLoader != null){
            cacheImageLoader.stopThread();
        }

        super.onDestroy();
    }

    // 비디오 풀스크린용 영상 세팅
    private void playVideoPlyaer(MovieData movieData) {
        String path = movieData.getFilename();

        if(!UaTools.isNull(path)){
            try {
                videoView.stopPlayback();
                videoView.setVideoPath(path);
                videoView.start();
                videoView.requestFocus();
                if(saveTime > 0){
                    // Both values are epoch milliseconds, so the difference is the offset within
                    // the file.
                    int seekMills = (int)(saveTime - startTime);
                    logger.d("seekMills==>" + seekMills);
                    videoView.seekTo(seekMills);
                    saveTime = 0;
                }else if(lastedPosition > 0){
                    videoView.seekTo(lastedPosition);
                    lastedPosition = 0;
                }

            } catch (Exception e) {
                logger.d( "error: " + e.getMessage(), e);
                if (videoView != null) {
                    videoView.stopPlayback();
                }
            }
        }
    }

    /**
     * A running photo task is cancelled first. AsyncTask skips onPostExecute after cancel, so the
     * old item's photos and track cannot replace the new ones.
     */
    private void loadPosition(MovieData movieData) {
        if(mLoadPhotoTask != null && mLoadPhotoTask.getStatus() == AsyncTask.Status.RUNNING){
            mLoadPhotoTask.cancel(true);
        }
        mLoadPhotoTask = new LoadPhotoTask();
        mLoadPhotoTask.execute(movieData);
    }
    private class LoadPhotoTask extends AsyncTask<MovieData, Void, AsyncTaskResult<Map<String, Object>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
        @Override
        protected AsyncTaskResult<Map<String, Object>> doInBackground(MovieData... params) {
            AsyncTaskResult<Map<String, Object>> result = null;
            try {
                MovieData data = params[0];
                ArrayList<PhotoData> photoList = null;

                long key ;
                if(data != null) {
                    int dateType = UaTools.getValue(((GlobalApplication) getApplicationContext()).getPreferences()
                            .getString(getString(R.string.preference_timetype), null), 0);
                    photoList= dbHelper.getPhotoDataByStartTime(data.getStarttime(), Common.getDateType(dateType), " savetime asc");
                }

                key = data.getStarttime();

                //gps를 구한다.
                List<GpsData> gpsList = dbHelper.getGpsData(key);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("gpsList", gpsList);
                map.put("photoList", photoList);
                map.put("movieData", data);


                result = new AsyncTaskResult<Map<String, Object>>(map);
            } catch (Exception e) {
                e.printStackTrace();
                result = new AsyncTaskResult<Map<String, Object>>(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Map<String, Object>> result) {
            super.onPostExecute(result);

            Map<String, Object> map = result.getResult();

            if (map != null) {
                currentPhotoData = null;
                snapshotList = (ArrayList<PhotoData>)map.get("photoList");
                RelativeLayout wrapper_snapshot_thumbnail = (RelativeLayout) findViewById(R.id.wrapper_snapshot_thumbnail);
                if(snapshotList != null && snapshotList.size() > 0){
                    wrapper_snapshot_thumbnail.setVisibility(View.VISIBLE);
                }else{
                    wrapper_snapshot_thumbnail.setVisibility(View.GONE);
                }
                MovieData data = (MovieData)map.get("movieData");
                List<GpsData> gpsList =(List<GpsData>) map.get("gpsList");
                setAddressInfo(data, gpsList);

            }
        }

        //주소 적기
        private void setAddressInfo(MovieData movieData, List<GpsData> list) {
            if(list != null && list.size() > 0){
                movieMap.loadPosition(list);
                if(!UaTools.isNull(movieData.getAddress())){
                    address_tab.setText(movieData.getAddress());
                }else{
                    if("".equals(address_tab.getText())){
                        address_tab.setText(getString(R.string.no_address_info));
                    }
                    if(list != null && list.size() > 0){
                        GpsData gpsData = list.get(0);
                        if(gpsData != null){
                            // GeoPoint takes integer microdegrees, so a latitude of 37.5 becomes
                            // 37,500,000.
                            GeoPoint geoPoint = new GeoPoint((int) (gpsData.getLat() * 1E6), (int)(gpsData.getLon() * 1E6));
                            // A previous geocode is cancelled so its late result cannot overwrite
                            // the address for this item.
                            if(mLoadAddressTask != null){
                                mLoadAddressTask.cancel(true);
                            }
                            mLoadAddressTask = new LoadAddressTask(gpsData.getIdx(), movieData.getIdx());
                            mLoadAddressTask.execute(geoPoint);
                        }
                    }
                }
            }else{
                address_tab.setText(getString(R.string.no_address_info));
            }
            mTxtSpeed.setText("0");
        }
    }

    /**
     * Takes the playback offset in seconds and forwards it to the map and to the snapshot lookup.
     */
    public void setCurrentPlayTime(int currentPlayTime) {
        movieMap.setCurrentPlayTime(currentPlayTime);
        checkSnapshot(currentPlayTime);
    }

    /**
     * Keeps the ids of the GPS row and the movie row that receive the geocoded address.
     */
    private class LoadAddressTask extends AsyncTask<GeoPoint, Void, AsyncTaskResult<String>> {
        private long gpsIdx;
        private long movieDataIdx;
        public LoadAddressTask(long idx, long movieDataIdx) {
            this.gpsIdx = idx;
            this.movieDataIdx = movieDataIdx;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected AsyncTaskResult<String> doInBackground(GeoPoint... params) {
            AsyncTaskResult<String> result = null;
            try {
                Geocoder geoCoder = new Geocoder(JJangPlayer.this);
                GeoPoint point = params[0];
                String address = GeoHelper.geoCoding(geoCoder, point);

                if(address != null) {
                    dbHelper.updateField("TLOCATION","IDX", gpsIdx, "ADDRESS",address);
                    dbHelper.updateField("TMOVIE","IDX", movieDataIdx, "ADDRESS",address);

                }
                result = new AsyncTaskResult<String>(address);
            } catch (Exception e) {
                e.printStackTrace();
                result = new AsyncTaskResult<String>(e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<String> result) {
            super.onPostExecute(result);

            // The tab changes only when an address was found, so the placeholder stays otherwise.
            if (result.getResult() != null) {
                address_tab.setText(result.getResult());
            }
        }
    }


    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (movieController != null) {
            if (movieController.dispatchKeyEvent(event)) return true;
        } else {
            return super.dispatchKeyEvent(event);
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Linear search for the entry whose start time equals startTime. It returns 0 when none
     * matches, so a missing extra (startTime 0) selects the first item.
     */
    private int getSelectedPosition() {
        if(movieItems_ != null){
            for(int i = 0; i < movieItems_.size(); i++){
                if(startTime == movieItems_.get(i).getStarttime()){
                    return i;
                }
            }
        }
        return 0;
    }

    // 갤러리 설정
    public void showGallery() {
        if(imageLoader != null){
            imageLoader.stopThread();
        }
        if(movieAdapter_ == null) {
            imageLoader = new MovieImageLoader(mContext, 0, 2);
            movieAdapter_ = new ImageListAdapter(mContext, imageLoader, movieItems_);
        }
        gallery.setAdapter(movieAdapter_);
        gallery.setSelection(getSelectedPosition());

        // // commbox 클릭 했 을 때 이벤트
        gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                playSelectedItem(position);
                hideImageFrame();
            }
        });

        // The gallery starts hidden and is opened with the show_channel button.
        hideImageFrame();
    }

    /**
     * The visibility check makes the slide animation run only on an actual change. hideImageFrame
     * below works the same way.
     */
    public void showImageFrame() {
        if (imageFrame_.getVisibility() == View.GONE) {
            imageFrame_.startAnimation(media_controller_in);
            imageFrame_.setVisibility(View.VISIBLE);
        }
    }

    public void hideImageFrame() {
        if (imageFrame_.getVisibility() == View.VISIBLE) {
            imageFrame_.startAnimation(media_controller_out);
            imageFrame_.setVisibility(View.GONE);
        }
    }

    public void hideMediaController() {
        movieController.hide();
    }

    public void showMediaController() {
        movieController.show();
    }

    /**
     * Visibility is set only when it differs from the requested state.
     */
    private void setVisibleInfo(boolean isVisible){
        if(isVisible){
            if(mLayoutInfo.getVisibility() != View.VISIBLE){
                mLayoutInfo.setVisibility(View.VISIBLE);
            }
        }else{
            if(mLayoutInfo.getVisibility() == View.VISIBLE){
                mLayoutInfo.setVisibility(View.GONE);
            }
        }
    }

    // 	영상지도 화면 설정 함수     지도/비디오 두개 다 보일때 ,지도만 보일때 ,영상만 보일때의 세개의 함수
    private void changeMode(int screen_mode) {
        switch (screen_mode) {
            case 1: // video
                map_wrapper.setVisibility(View.GONE);
                video_wrapper.setVisibility(View.VISIBLE);
                change_mode.setImageDrawable(getResources().getDrawable(R.drawable.player_icon_mode_both));
                break;
            case 2: // both
                map_wrapper.setVisibility(View.VISIBLE);
                video_wrapper.setVisibility(View.VISIBLE);
                change_mode.setImageDrawable(getResources().getDrawable(R.drawable.player_icon_mode_map));
                break;
            case 3: // map
                map_wrapper.setVisibility(View.VISIBLE);
                video_wrapper.setVisibility(View.GONE);
                change_mode.setImageDrawable(getResources().getDrawable(R.drawable.player_icon_mode_video));
                break;
        }
    }

    @Override
    protected boolean isRouteDisplayed() {
        return false;
    }

    private PhotoData currentPhotoData;
    /**
     * Picks the first snapshot whose offset is at or after the current second. If it is already
     * displayed, only the index text changes. Otherwise its thumbnail loads with a spinner, and a
     * click opens ImagePagerActivity at that photo.
     */
    private void checkSnapshot(int currentPlayTime){
        if(snapshotList != null && snapshotList.size() > 0 && isShowSnapshot ){
            for(int i=0; i < snapshotList.size(); i++){
                PhotoData photoData = snapshotList.get(i);
                // Offset in whole seconds. Savetime 130,000 and start time 100,000 give 30, so at
                // second 25 this photo is chosen and the index reads "1/3" if it is first of
                // three.
                long t = (photoData.getSavetime() / 1000) - (photoData.getStartTime() / 1000);


                if(t >= currentPlayTime){
                    final int position = i+1;
                    if(currentPhotoData != null && currentPhotoData.getIdx() == photoData.getIdx()){
                        ((TextView)findViewById(R.id.pager_index)).setText(String.format("%d/%d",position, snapshotList.size()));
                        return;
                    }

                    ((TextView)findViewById(R.id.pager_index)).setText(String.format("%d/%d", position, snapshotList.size()));

                    // A snapshot with an empty filename is passed over and the loop tries later
                    // ones. If no snapshot qualifies, the display stays as it is.
                    if(!UaTools.isNull(photoData.getFilename())){
                        ImageView snapshot_thumbnail = (ImageView)findViewById(R.id.snapshot_thumbnail);
                        ((ProgressBar)findViewById(R.id.snapshot_thumbnail_loading)).setVisibility(View.VISIBLE);
                        setVisibleSnapshotThumbnail(View.VISIBLE);
                        snapshot_thumbnail.setTag(photoData.getFilename());
                        int width = getResources().getDimensionPixelSize(R.dimen.small_map_width);
                        int height = getResources().getDimensionPixelSize(R.dimen.small_map_height);
                        cacheImageLoader.displayImage(photoData.getFilename(), snapshot_thumbnail, width, height);
                        currentPhotoData = photoData;
                        snapshot_thumbnail.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(JJangPlayer.this, ImagePagerActivity.class);
                                intent.putParcelableArrayListExtra(PhotoData.EXTRA_NAME, snapshotList);
                                // The pager uses a 0-based index, while position counts from 1 for
                                // the index text.
                                intent.putExtra("com.rentatix.blackbox.IMAGE_POSITION", position-1);
                                startActivity(intent);
                            }
                        });
                        return;
                    }
                }
            }
        }
    }

    /**
     * The panel and the image are always given the same visibility.
     */
    private void setVisibleSnapshotThumbnail(int visibility) {
        ImageView snapshot_thumbnail = (ImageView)findViewById(R.id.snapshot_thumbnail);
        RelativeLayout photo_panel = (RelativeLayout) findViewById(R.id.photo_panel);
        photo_panel.setVisibility(visibility);
        snapshot_thumbnail.setVisibility(visibility);
    }



    /**
     * Does nothing at the first item. Otherwise it selects the previous gallery entry and plays it
     * on the UI thread, so it may also be called from other threads.
     */
    public void prev() {
        if(gallery.getSelectedItemPosition() > 0){
            final int prevPosition = gallery.getSelectedItemPosition()-1;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gallery.setSelection(prevPosition);
                    playSelectedItem();
                }
            });
        }
    }

    /**
     * Does nothing at the last item, for example position 4 of 5 items. Otherwise it selects and
     * plays the next entry on the UI thread.
     */
    public void next() {
        if(movieItems_.size() - 1 > gallery.getSelectedItemPosition()) {
            final int nextPosition = gallery.getSelectedItemPosition()+1;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gallery.setSelection(nextPosition);
                    playSelectedItem();
                }
            });
        }
    }
    @Override
    public void loadComplete() {
        findViewById(R.id.snapshot_thumbnail_loading).setVisibility(View.GONE);
    }
    /**
     * Plays the gallery's current selection and needs a non-empty movieItems_, as MovieDataLoader
     * ensures before calling it.
     */
    private void playSelectedItem(){
        int pos = gallery.getSelectedItemPosition();
        MovieData movieData = movieItems_.get(pos);
        playItem(movieData);
    }

    private void playSelectedItem(int pos){
        MovieData movieData = movieItems_.get(pos);
        playItem(movieData);
    }

    /**
     * An item without a filename is skipped, so neither the video nor its photos and track change.
     */
    private void playItem(MovieData movieData) {
        if(movieData != null && !UaTools.isNull(movieData.getFilename())) {
            playVideoPlyaer(movieData);
            loadPosition(movieData);
        }
    }
    /**
     * Wraps prev and next so they can be handed to the media controller.
     */
    private View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            prev();
        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            next();
        }
    };


}
