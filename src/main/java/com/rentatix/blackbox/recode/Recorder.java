/*
 * Activity for the recording screen: it shows the JSurfaceView camera preview, a main menu with
 * the latest photo and video thumbnails, a small map, and speed, timer and free-space readouts. It
 * binds to RecorderService over AIDL. Service callbacks arrive on binder threads as mCallback
 * calls and are re-sent as Messages to serviceHandler, so all UI work runs on the main thread.
 * When the user leaves, or a call comes in, the activity stops its own recording, frees the camera
 * and asks the service to keep recording. On return, onResume asks the service to stop, and the
 * service's stop-complete message resumes local recording or preview. One scheduled pool drives
 * the one-second recording clock and the snapshot timer, and both post their work back to the UI
 * thread.
 */
package com.rentatix.blackbox.recode;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.camera.FinishListener;
import com.rentatix.blackbox.common.AndroidUtil;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.CustomAlertDialog;
import com.rentatix.blackbox.common.GeoHelper;
import com.rentatix.blackbox.common.GpsUtil;
import com.rentatix.blackbox.common.IntentHandler;
import com.rentatix.blackbox.common.StorageOptions;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.common.Util;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.common.YWMUtil;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.gallery.PhotoListActivity;
import com.rentatix.blackbox.history.VideoListActivity;
import com.rentatix.blackbox.listener.MapActionListener;
import com.rentatix.blackbox.map.SmallMap;
import com.rentatix.blackbox.net.AsyncTaskResult;
import com.rentatix.blackbox.notification.NotificationCenter;
import com.rentatix.blackbox.preference.AutoBoyPerferernce;
import com.rentatix.blackbox.preference.SettingActivity;
import com.rentatix.blackbox.recode.service.IRecorderService;
import com.rentatix.blackbox.recode.service.IRecorderServiceCallback;
import com.rentatix.blackbox.recode.service.RecorderService;
import com.rentatix.blackbox.recode.setting.CameraSettingWindow;
import com.rentatix.blackbox.recode.setting.DropDownListItem;
import com.rentatix.blackbox.support.MapBaseActivity;
import com.rentatix.blackbox.util.DateUtil;
import com.rentatix.blackbox.util.LocationUtils;
import com.rentatix.blackbox.util.MemoryStatus;
import com.rentatix.blackbox.video.YoutubeSettingActivity;
import com.rentatix.blackbox.vo.GpsData;
import com.rentatix.blackbox.vo.MemoryVo;
import com.rentatix.blackbox.vo.MovieData;
import com.rentatix.blackbox.vo.PhoneRecorderState;
import com.rentatix.blackbox.vo.PhotoData;
import com.rentatix.blackbox.vo.RecorderStatus;
import com.rentatix.blackbox.vo.Size;
import com.rentatix.blackbox.widget.MenuButtonLayout;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import wei.mark.standout.StandOutWindow;

public class Recorder extends MapBaseActivity implements MapActionListener, SavePhotoTask.SnapshotPreviewCallback {
	/**
	 * Tagged logger; used for lifecycle traces and for exceptions swallowed in the timer
	 * runnables.
	 */
	private final YWMLog logger = new YWMLog(Recorder.class);

	/**
	 * Row positions in the camera settings drop-down. Each value is used both as a list index and
	 * as a switch label, so the order must match the title array built in showCameraSettingWindow
	 * and the cases in setDropDownSettingValue.
	 */
	private final int CAMERA_SETTING_FLASH = 0;
	private final int CAMERA_SETTING_EFFECT = 1;
	private final int CAMERA_SETTING_EXPOSURE = 2;
	private final int CAMERA_SETTING_FOCUS = 3;
	private final int CAMERA_SETTING_SCENE = 4;
	private final int CAMERA_SETTING_WHITEBALANCE = 5;
	private final int CAMERA_SETTING_INTERVAL = 6;
	private final int CAMERA_SETTING_QUALITY = 7;
	private final int CAMERA_SETTING_RESOLUTION = 8;
	private final int CAMERA_SETTING_DISK = 9;

	/**
	 * Screen states held in SCREEN_MODE: full preview, map enlarged with the preview shrunk to a
	 * corner, and emergency recording. The back key, preview taps and the record and photo buttons
	 * all branch on the current value.
	 */
	private final int RECORDE_MODE = 1;
	private final int MAP_MODE = 2;
	private final int ACCIDENT_MODE = 3;
	private int SCREEN_MODE = 1;
	private LinearLayout mBottomWrapper;
	private LinearLayout mSurfaceViewLayout;
	private LinearLayout mTitleWrapper;
	private LinearLayout mBottomWrapperInner;
	private LinearLayout mBottomWrapperTemp;
	private LinearLayout mLayoutRecMap;
	private LinearLayout mMapControllerWrapper;
	private RelativeLayout mLayoutRecStartRecording;
	private RelativeLayout mLayoutRecStartPhoto;
	private RelativeLayout mLayoutRecTools;

	private Vibrator mVibrator;

	private JSurfaceView mSurfaceView;
	private TextView mTitleText;
	private LinearLayout mLayoutGpsStatus;
	private ImageView mGpsAntena;
	private ImageView mGpsOff;
	private ImageView mAlarmVideoIcon;
	private ImageView mAlarmPhotoIcon;
	private ImageView mSnapshotThumbnail;

	private TextView mSpeedView;
	private TextView mSpeedUnit;
	private TextView mSpeedViewTemp;
	private TextView mSpeedUnitTemp;
	private TextView mTimerText;
	private TextView mTimerTextTemp;
	private TextView mMemoryAvailableCapacity;
	/**
	 * At most one memory query is meant to run at a time: startMemoryStatusTask cancels any
	 * unfinished task before starting a new one.
	 */
	private MemoryStatusTask mMemoryStatusTask;

	/**
	 * Keeps at most two decimals and drops trailing zeros, so 7.30 GB prints as "7.3" and 3.456 GB
	 * as "3.46".
	 */
	private DecimalFormat memoryFormat = new DecimalFormat("###.##");

	private ImageButton mBtnAutoFocus;
	private ImageButton mBtnZoom;
	private ImageButton mBtnRotation;
	private ImageButton mBtnFlash;
	private ImageButton mBtnChangeCamera;
	private ImageButton mBtnFocus;
	private ImageButton mBtnExposure;
	private ImageButton mBtnScene;
	private ImageButton mBtnEffect;
	private ImageButton mBtnSettings;
	private ImageButton mBtnMic;

	private RelativeLayout mLayoutMain;
	private RelativeLayout mLayoutRecorder;
	private RelativeLayout mLayoutSeekBar;
	private HorizontalScrollView mLayoutLeftMenu;

	private MapView mMapView;
	private SmallMap smallMap;
	private DriveInfo driveInfo;
	private LinearLayout mLayoutMenu;
	private MenuButtonLayout mLayoutYoutube;
	private MenuButtonLayout mLayoutSetting;
	private MenuButtonLayout mLayoutPhoto;
	private MenuButtonLayout mLayoutVideo;
	/**
	 * Set only by startEmergencyMode when it starts the photo timer itself. It forces the 5-second
	 * snapshot interval, suppresses the snapshot warning dialog, and is cleared by
	 * stopAccidentMode, which also stops that timer.
	 */
	private boolean isEmergencyCaptureMode;

	private PhotoDataLoader mPhotoDataLoader;
	private VideoDataLoader mVideoDataLoader;

	/**
	 * Gate for recordingTimeRunner. onChangedStatusStarted sets it, and the runner clears it just
	 * before an interval restart, so later ticks cannot trigger a second restart before the new
	 * session reports its start.
	 */
	private boolean isEnableTimer;
	/**
	 * Pending requests to start recording or the photo timer as soon as the preview surface is
	 * usable. surfaceCreated, surfaceChanged and setDisplay consume them and reset them to false.
	 */
	private boolean isForceStartMode;
	/**
	 * Set when the layout switches between map and record modes. The resulting surfaceChanged then
	 * skips restarting the preview; surfaceChanged and setDisplay reset it.
	 */
	private boolean isChangeToScreen;
	/**
	 * Becomes true once recording has been handed to the service by forceStartServiceRecording.
	 * onResume uses it to take recording back, and it suppresses dialogs and restarts while the
	 * activity is away.
	 */
	private boolean isUserLeaveHint;
	/**
	 * Mirrors whether the local recorder is running. The service reads it through the isStarted
	 * callback, and it is saved across recreation.
	 */
	private boolean isStarted;
	private boolean isForceCaptureMode;
	private NotificationCenter notificationCenter;
	/**
	 * True from onStop until onResume or the service's stop-complete message. While set, UI text
	 * updates and local recording starts are skipped.
	 */
	private boolean isBackgroundMode;

	private GpsData savedGpsData;

	/**
	 * Double-back-to-exit state: 1 after the first back press, reset to 0 by RECORD_EXIT three
	 * seconds later.
	 */
	private int back_key_click_count;
	/**
	 * Updated by the service callbacks onScreenOff and onScreenOn. While true, the timer label and
	 * snapshot thumbnails are not updated.
	 */
	private boolean isScreenOff;

	/**
	 * Serializes every dbHelper call made from the AsyncTask background threads in this class.
	 */
	private Object mutex = new Object();

	/**
	 * Starts true because the activity is not in the foreground until onResume. JSurfaceView reads
	 * it through isPaused and surfaceCreated checks it.
	 */
	private boolean isPause = true;

	/**
	 * Handles of the two periodic tasks; cancelling a handle stops its runnable from being
	 * scheduled again.
	 */
	private ScheduledFuture<?> recordingTimeScheduleHandle = null;
	private ScheduledFuture<?> photoTimeScheduleHandle = null;
	/**
	 * Two threads shared by the recording clock and the photo timer. It is shut down in onDestroy,
	 * after which it accepts no new schedules.
	 */
	private ScheduledExecutorService recordingTimeScheduler = Executors.newScheduledThreadPool(2);

	private final int VIBRATE_DURATION = 40;

	/**
	 * Kept so that choosing an orientation in the popup can dismiss the popup that holds it.
	 */
	private CameraSettingWindow mScreenRotationWindow = null;

	/**
	 * -1 matches no orientation value, so the first setOrientation always applies the stored
	 * orientation. State restore defaults to 0 instead.
	 */
	private int oldScreenOrientation = -1;

	/**
	 * Arguments for setGpsIcon: static on icon, static off icon, or animated searching antenna.
	 */
	private final int GPS_STATUS_ON = 1;
	private final int GPS_STATUS_OFF = 2;
	private final int GPS_STATUS_REQUEST = 3;

	/**
	 * Last geocoded address shown in the title. While it is empty, setAddressText shows the raw
	 * coordinates instead.
	 */
	private String lastedAddress = "";
	private final float landSpeedSize = 16.6f;
	private final float portSpeedSize = 18.0f;
	private final float landUnitSize = 6.6f;
	private final float portUnitSize = 7.3f;
	private final float landRecTime = 10.6f;
	private final float portRecTime = 12.0f;

	/**
	 * Order matters here: lock-screen flags and saved state come first, dbHelper must exist before
	 * any loader runs, setDisplay builds the views before receivers and the service binding can
	 * touch them, and GPS is checked last.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When started over the lock screen, the window keeps the screen on, shows above the
		// keyguard, dismisses it and turns the screen on, so the recorder is visible at once.
		if (isKeyguardActive()) {
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		}

		getWindow().setFormat(PixelFormat.RGBA_8888);

		mVibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

		// Restored state wins over the intent. The restored isForceStartMode holds whether
		// recording was running when state was saved, so the recreated surface restarts it; a
		// pending photo start is not restored.
		if (savedInstanceState != null) {// null이 아닌경우
			isForceStartMode = savedInstanceState.getBoolean("isForceStartMode", false);
			isStarted = savedInstanceState.getBoolean("isStarted", false);
			isBackgroundMode = savedInstanceState.getBoolean("isBackgroundMode", false);
			oldScreenOrientation = savedInstanceState.getInt("oldScreenOrientation", 0);
			logger.d("onRestoreInstanceState isForceStartMode-->" + isForceStartMode);
		} else {
			// On a fresh launch, the caller's extras can request recording or photo capture as
			// soon as the surface is ready.
			isForceStartMode = getIntent().getBooleanExtra("forceStartRecording", false);
			isForceCaptureMode = getIntent().getBooleanExtra("isCapturePhotoStarted", false);
		}

		dbHelper = new DBHelper(this);

		checkSdCard();

		// The ongoing notification shows the idle message until recording starts, when
		// onChangedStatusStarted swaps in the recording message.
		notificationCenter = new NotificationCenter(this, Constants.SERVICE_ONGOING_CMD);
		geoCoder = new Geocoder(getBaseContext());
		notificationCenter.regMeAtProgressBar(R.string.ongoing_title, R.string.stay_msg);
		
		driveInfo = new DriveInfo(getApplicationContext());
		setDisplay();
		regReceiver();
		bindService();
		// true: only a toast is shown when GPS is wanted but the provider is off; the status-bar
		// tap passes false to get the dialog.
		checkGpsSetting(true);
		((GlobalApplication) getApplicationContext()).setClientStopComplete(false);
	}

	/**
	 * Receives intents sent to the running instance. Toggle actions flip the photo timer or
	 * recording immediately, the stop action tears down the service and activity, and the normal
	 * action returns to foreground mode with new pending start flags for the surface callbacks.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if ("ACTION_TOGGLE_PHOTO".equals(intent.getAction())) {
			if (isCapturePhotoStarted()) {
				stopPhotoTimer();
			} else {
				startPhotoTimer(true);
			}
		} else if ("ACTION_TOGGLE_RECORDING".equals(intent.getAction())) {
			if (isRecording()) {
				stopRecording();
			} else {
				startRecording();
			}
		} else if ("ACTION_RECORDER_STOP_DESTORY".equals(intent.getAction())) {

			killProcess();

		} else if ("ACTION_RECORD_NORMAL".equals(intent.getAction())) {
			isBackgroundMode = false;
			isForceStartMode = intent.getBooleanExtra("forceStartRecording", false);
			isForceCaptureMode = intent.getBooleanExtra("isCapturePhotoStarted", false);
		}
	}

	/**
	 * Builds or rebuilds the whole screen on create and after an orientation change. The MapView
	 * and JSurfaceView are created once and reused, so they are detached from their old parents
	 * before a new layout is inflated, because a view can have only one parent.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private void setDisplay() {
		isChangeToScreen = false;
		SCREEN_MODE = RECORDE_MODE;
		// If something is already running, the rebuilt surface must resume it, so the state is
		// turned into pending start flags.
		if (isRecording()) {
			isForceStartMode = true;
		}

		if (isCapturePhotoStarted()) {
			isForceCaptureMode = true;
		}

		// Computed before inflating, because isRecordMode() reads the visibility of the old main
		// layout.
		boolean isRecordMode = isRecordMode() || isForceStartMode || isForceCaptureMode;

		if (mMapView == null) {
			// The map view is created once with the key from resources and given a fixed id.
			mMapView = new MapView(this, getString(R.string.API_Map_Key));
			mMapView.setClickable(true);
			mMapView.setId(R.id.record_small_map);
		} else {
			// On rebuilds the map may sit in the map-mode container or in the small-map wrapper
			// depending on SCREEN_MODE, so it is removed from both.
			LinearLayout layout_temp = (LinearLayout) findViewById(R.id.layout_temp);
			layout_temp.removeView(mMapView);
			mLayoutRecMap.removeView(mMapView);
		}
		if (mSurfaceView != null) {
			mSurfaceViewLayout.removeView(mSurfaceView);
		} else {
			mSurfaceView = new JSurfaceView(this, recordingCallbackListener, false);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mSurfaceView.setLayoutParams(layoutParams);

		}

		// Applied before inflating so the portrait or landscape layout picked next matches the
		// requested orientation.
		setOrientation();

		View rootView = null;

		if (Common.isPortraitSetting(getApplicationContext())) {
			rootView = LayoutInflater.from(this).inflate(R.layout.recode, null);
		} else {
			rootView = LayoutInflater.from(this).inflate(R.layout.recode_land, null);
		}

		setContentView(rootView);

		initialize(rootView);

		mSurfaceViewLayout = (LinearLayout) findViewById(R.id.preview);
		// The reused surface view is re-added to the new preview container and given the callback
		// listener again.
		mSurfaceViewLayout.addView(mSurfaceView);
		mSurfaceView.setRecordingActionListener(recordingCallbackListener);
		mBottomWrapper = (LinearLayout) findViewById(R.id.bottom_wrapper);
		mBottomWrapperInner = (LinearLayout) findViewById(R.id.bottom_wrapper_inner);

		mMapControllerWrapper = (LinearLayout) findViewById(R.id.map_controller_wrapper);
		mTitleText = (TextView) findViewById(R.id.title);
		mTitleText.setText(getString(R.string.searching_gps));

		mLayoutGpsStatus = (LinearLayout) findViewById(R.id.rec_layout_status);
		mLayoutGpsStatus.setOnClickListener(clickListener);
		mSnapshotThumbnail = (ImageView) findViewById(R.id.rec_snapshot_thumbnail);
		mSpeedView = (TextView) findViewById(R.id.rec_txt_speed);

		mSpeedUnit = (TextView) findViewById(R.id.rec_txt_speed_unit);
		mBottomWrapperTemp = (LinearLayout) findViewById(R.id.bottom_wrapper_temp);

		mSpeedViewTemp = (TextView) findViewById(R.id.rec_txt_speed_temp);

		mSpeedUnitTemp = (TextView) findViewById(R.id.rec_txt_speed_unit_temp);
		mTimerTextTemp = (TextView) findViewById(R.id.rec_txt_time_temp);

		mLayoutRecStartRecording = (RelativeLayout) findViewById(R.id.rec_layout_video);
		mLayoutRecStartPhoto = (RelativeLayout) findViewById(R.id.rec_layout_photo);

		mLayoutRecTools = (RelativeLayout) findViewById(R.id.rec_layout_tools);

		mLayoutRecTools.setOnClickListener(clickListener);

		mLayoutRecMap = (LinearLayout) findViewById(R.id.rec_mapview_wrapper);

		mLayoutRecMap.addView(mMapView);
		mMemoryAvailableCapacity = (TextView) findViewById(R.id.memory_available_capacity);

		mTimerText = (TextView) findViewById(R.id.rec_txt_time);

		mAlarmVideoIcon = (ImageView) findViewById(R.id.rec_video_img_rec);
		mAlarmPhotoIcon = (ImageView) findViewById(R.id.rec_photo_img_rec);

		mGpsAntena = (ImageView) findViewById(R.id.gps_status);
		mGpsOff = (ImageView) findViewById(R.id.gps_off);
		mEmergencyRecordingText = (TextView)findViewById(R.id.emergency_record);
		mSpeedView.addTextChangedListener(speedChangedListener);
		mTimerText.addTextChangedListener(timeChangedListener);
		mSpeedUnit.addTextChangedListener(speedUnitChangedListener);

		mLayoutRecStartRecording.setOnClickListener(clickListener);

		mLayoutRecStartPhoto.setOnClickListener(clickListener);

		mSurfaceViewLayout.setOnClickListener(clickListener);

		mBtnAutoFocus = (ImageButton) findViewById(R.id.btn_auto_focus);
		mBtnZoom = (ImageButton) findViewById(R.id.btn_zoom);
		mBtnFlash = (ImageButton) findViewById(R.id.btn_flash);
		mBtnRotation = (ImageButton) findViewById(R.id.btn_rotation);
		mBtnChangeCamera = (ImageButton) findViewById(R.id.btn_change_camera);
		mBtnFocus = (ImageButton) findViewById(R.id.btn_focus);
		mBtnExposure = (ImageButton) findViewById(R.id.btn_exposure);
		mBtnScene = (ImageButton) findViewById(R.id.btn_scene);
		mBtnEffect = (ImageButton) findViewById(R.id.btn_effect);
		mBtnSettings = (ImageButton) findViewById(R.id.btn_settings);
		mBtnMic = (ImageButton) findViewById(R.id.btn_mic);

		mLayoutMain = (RelativeLayout) findViewById(R.id.layout_main);
		mLayoutRecorder = (RelativeLayout) findViewById(R.id.layout_recorder);
		mLayoutSeekBar = (RelativeLayout) findViewById(R.id.layout_seek_bar);

		mTitleWrapper = (LinearLayout) findViewById(R.id.rec_layout_title);
		mBtnRotation.setOnClickListener(clickListener);
		mBtnFocus.setOnClickListener(clickListener);
		mBtnExposure.setOnClickListener(clickListener);
		mBtnScene.setOnClickListener(clickListener);
		mBtnEffect.setOnClickListener(clickListener);
		mBtnSettings.setOnClickListener(clickListener);
		mBtnMic.setOnClickListener(clickListener);
		mTitleWrapper.setOnClickListener(clickListener);
		mBtnFlash.setOnClickListener(clickListener);
		mBtnAutoFocus.setOnClickListener(clickListener);

		mLayoutLeftMenu = (HorizontalScrollView) findViewById(R.id.left_menu_wrapper);

		boolean isSatelliteMode = RecordPreferences.isSatelliteMapMode(getApplicationContext(), false);
		mMapView.setSatellite(isSatelliteMode);
		// SmallMap is created once and only re-initialized on rebuilds, so it keeps working with
		// the same map view.
		if (smallMap == null) {
			smallMap = new SmallMap(this, this, mMapView, null);
		}
		smallMap.initialize();

		mLayoutMenu = (LinearLayout) findViewById(R.id.layout_menu);
		mLayoutRec = (RelativeLayout) findViewById(R.id.menu_layout_rec);

		// initRecView needs measured sizes, so it runs from layout passes and removes this
		// listener only once it has drawn the background.
		mLayoutRec.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

		mLayoutRec.setOnClickListener(clickListener);

		mLayoutYoutube = (MenuButtonLayout) findViewById(R.id.menu_layout_youtube);
		mLayoutYoutube.setOnClickListener(clickListener);

		mLayoutSetting = (MenuButtonLayout) findViewById(R.id.menu_layout_setting);
		mLayoutSetting.setOnClickListener(clickListener);

		mLayoutPhoto = (MenuButtonLayout) findViewById(R.id.menu_layout_photo);
		mLayoutPhoto.setOnClickListener(clickListener);

		mLayoutVideo = (MenuButtonLayout) findViewById(R.id.menu_layout_video);
		mLayoutVideo.setOnClickListener(clickListener);

		boolean hasFrontCamera = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

		// 2.3이상이고 전면 카메라가 있는 경우에만 활성화
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && hasFrontCamera) {
			mBtnChangeCamera.setOnClickListener(clickListener);
		} else {
			mBtnChangeCamera.setVisibility(View.GONE);
		}
		// Shows the recorder or the main menu. isRecordMode is true when the old screen was
		// recording or when a start is pending.
		toggleRecordMode(isRecordMode);
		startMemoryStatusTask();
		if (isCapturePhotoStarted()) {
			startAnimationForPhotoIcon();
		} else {
			stopAnimationForPhotoIcon();
		}
		changeOrientationSetting();
		initDashboard();
		setFocusSetting();
		setZoomSetting();
		// Long-press on the record button offers the save types; the preview's menu is opened by
		// the back key while recording.
		registerForContextMenu(mLayoutRecStartRecording);
		registerForContextMenu(mSurfaceViewLayout);
	}

	/**
	 * Calls initRecView after every layout pass until it succeeds and unregisters this listener.
	 */
	private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			initRecView();
		}
	};

	/**
	 * Single click handler for every button and panel on the screen, switching on the view id. It
	 * gives haptic feedback first when vibration is enabled.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			vibrate();
			switch (v.getId()) {
			case R.id.btn_rating: {
				IntentHandler.goFreeMarket(Recorder.this);
				// Rating is marked done as soon as the store opens; checkLicence then hides the
				// rating button.
				AutoBoyPerferernce.setRating(Recorder.this, true);
				break;
			}

			case R.id.btn_pro_version: {
				IntentHandler.goProMarket(Recorder.this);
				break;
			}

			case R.id.menu_layout_rec: {
				toggleRecordMode(true);
				break;
			}

			case R.id.menu_layout_photo: {
				startActivity(new Intent(Recorder.this, PhotoListActivity.class));
				break;
			}

			case R.id.menu_layout_video: {
				startActivity(new Intent(Recorder.this, VideoListActivity.class));
				break;
			}
			case R.id.menu_layout_youtube: {
				String accountName = AutoBoyPerferernce.getAccountName(getApplicationContext());

				Intent intent = new Intent(Recorder.this, YoutubeSettingActivity.class);
				// With no stored account name, the upload settings screen is told to start
				// authentication.
				intent.putExtra("isAuthRequeset", UaTools.isNull(accountName));
				startActivity(intent);
				break;
			}
			case R.id.menu_layout_setting: {
				Intent intent = new Intent(Recorder.this, SettingActivity.class);
				intent.putExtra("tab_no", 0);
				startActivity(intent);
				break;
			}
			// Preview tap priority: close the zoom bar if it is open; in record mode toggle
			// between the full and compact bottom panels; in map mode go back to record mode.
			case R.id.preview: {
				if (mLayoutSeekBar.getVisibility() == View.VISIBLE) {
					toggleZoomLayout();
				} else {
					if (SCREEN_MODE == RECORDE_MODE) {
						if (mBottomWrapperInner.getVisibility() == View.VISIBLE) {
							hideController(true);
							hideLeftMenu();

						} else {
							showController(true);

						}
					} else if (SCREEN_MODE == MAP_MODE) {
						changeToRecordMode();
					}

				}
				break;
			}

			case R.id.btn_settings:// 기타 카메라 설정 화면
			{
				showCameraSettingWindow(mBtnSettings, 0, 0);
				break;
			}
			case R.id.btn_flash:// 후레쉬 설정
			{
				showFlashWindow(mBtnFlash, 0, 0);
				break;
			}

			case R.id.btn_rotation:// 화면 회전 설정
			{
				mScreenRotationWindow = showScreenRotationWindow(mBtnRotation, 0, 0);
				break;
			}

			case R.id.btn_change_camera:// 앞/뒤 카메라 전환
			{
				// Flips between back and front camera and stores the choice, then reopens the
				// camera: through a recording restart when recording, otherwise by releasing the
				// camera and starting the preview again.
				int cameraFacing = RecordPreferences.getCameraFacing(getApplicationContext());
				if (cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
				} else {
					cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
				}

				RecordPreferences.setCameraFacing(getApplicationContext(), cameraFacing);

				if (isRecording()) {
					restartRecording();
				} else {
					mSurfaceView.destoryCamera();
					mSurfaceView.startPreview();
				}

				break;
			}

			case R.id.btn_focus:// 포커스 설정
			{
				showFocusWindow(mBtnFocus, 0, 0);
				break;
			}

			case R.id.btn_exposure:// 노출 설정
			{
				showExposureWindow(mBtnExposure, 0, 0);
				break;
			}

			case R.id.btn_effect:// 효과 설정
			{
				showColorEffectWindow(mBtnEffect, 0, 0);
				break;
			}

			case R.id.btn_scene:// 씬 설정
			{
				showSceneWindow(mBtnScene, 0, 0);
				break;
			}

			case R.id.btn_zoom: {
				toggleZoomLayout();
				break;
			}

			case R.id.btn_mic: {
				// Flips the audio setting, shows the icon for the new state, then stores it.
				boolean isUseAudio = RecordPreferences.isUseAudio(getApplicationContext());
				if (isUseAudio) {
					isUseAudio = false;
				} else {
					isUseAudio = true;
				}
				if (isUseAudio) {
					mBtnMic.setImageResource(R.drawable.selector_btn_mic);
				} else {
					mBtnMic.setImageResource(R.drawable.selector_btn_mic_cancel);
				}

				RecordPreferences.setUseAudio(getApplicationContext(), isUseAudio);

				break;
			}

			case R.id.btn_auto_focus: {

				// Stores the opposite of the current autofocus setting and refreshes the autofocus
				// button icon.
				RecordPreferences.setUseAutoFocus(getApplicationContext(), !RecordPreferences.isUseAutoFocus(getApplicationContext()));
				setFocusSetting();
				break;
			}

			// While recording, accident mode asks for confirmation before stopping the emergency;
			// otherwise the record preference decides between restart and stop. When idle,
			// recording starts.
			case R.id.rec_layout_video: {
				if (mSurfaceView.isRecording()) {
					if (SCREEN_MODE == ACCIDENT_MODE) {
						showStopAccidentDialog();
					} else {
						showStopRecordingDialog();
					}
				} else {
					startRecording();
				}

				break;
			}

			// Same pattern for the snapshot timer: confirm in accident mode, otherwise stop; when
			// idle, start it as a user action so the error warning can appear.
			case R.id.rec_layout_photo: {
				if (isCapturePhotoStarted()) {
					if (SCREEN_MODE == ACCIDENT_MODE) {
						showStopAccidentDialog();
					} else {
						stopPhotoTimer();
					}
				} else {
					startPhotoTimer(true);
				}

				break;
			}

			case R.id.rec_layout_status: {
				// false: a dialog is shown instead of a toast when the GPS provider is off.
				checkGpsSetting(false);
				break;
			}

			case R.id.rec_layout_tools: {
				if (mLayoutLeftMenu.getVisibility() == View.VISIBLE) {
					hideLeftMenu();
				} else {
					showLeftMenu();
				}

				break;
			}
			}
		}
	};

	/**
	 * Portrait gets larger speed, unit and timer text than landscape, in scaled pixels.
	 */
	private void setSpeedTextViewSize() {

		if (Common.isPortraitMode(getBaseContext())) {

			mSpeedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 27.0f);
			mSpeedUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
			mTimerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0f);
		} else {
			mSpeedView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25.0f);
			mSpeedUnit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
			mTimerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0f);
		}

	}

	/**
	 * The old removal method was replaced in API 16, so the call is chosen by SDK level.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void removeGlobalLayoutListener() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			mLayoutRec.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
		} else {
			mLayoutRec.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
		}
	}

	/**
	 * Draws the main-screen background with a hole shaped like bg_mask over the menu area. It
	 * returns early, leaving the layout listener in place, when sizes are not final yet, so a
	 * later layout pass retries.
	 */
	@SuppressLint("NewApi")
	private void initRecView() {
		// 화면 비율 조정
		Size size = Common.getLcdSize(this);
		int width = size.getWidth();
		int height = size.getHeight();

		boolean isPortrait = Common.isPortraitSetting(getApplicationContext());
		// Guards against sizes reported before rotation takes effect: a portrait setting with a
		// 1280x720 screen means the window is still landscape.
		boolean isRightSize = isPortrait ? width <= height : width >= height;

		if (!isRightSize) {
			return;
		}

		boolean isFullScreen = AndroidUtil.isFullScreen(getWindow());
		if (!isFullScreen) {
			// Outside full screen the status bar takes part of the height, so the bitmap is
			// shortened to the content area.
			height -= AndroidUtil.getStatusBarHeight(this);
		}

		ViewGroup.MarginLayoutParams layoutMenuLP = (ViewGroup.MarginLayoutParams) mLayoutMenu.getLayoutParams();
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) mLayoutRec.getLayoutParams();

		// Horizontal space taken by the menu's margins and padding; in portrait it is removed from
		// the screen width to get the hole width.
		int menuHorizontalSpace = layoutMenuLP.leftMargin + layoutMenuLP.rightMargin + mLayoutMenu.getPaddingLeft() + mLayoutMenu.getPaddingRight();

		int left = layoutMenuLP.leftMargin;
		int top = layoutMenuLP.topMargin;
		int maskWidth;
		int maskHeight;
		// Example in portrait: width 720 with margins 20+20 and padding 10+10 gives maskWidth 660,
		// later centered at (720 - 660) / 2 = 30.
		if (Common.isPortraitMode(this)) {
			maskWidth = width - menuHorizontalSpace;
			maskHeight = mLayoutRec.getHeight();
		} else {
			maskWidth = mLayoutRec.getWidth();
			maskHeight = mLayoutRec.getHeight();
		}

		// A zero size would make createBitmap throw, and it means mLayoutRec has not been measured
		// yet.
		boolean isCheckScreen = maskWidth != 0 && maskHeight != 0;
		if (!isCheckScreen) {
			return;
		}

		ImageView imgBg = (ImageView) findViewById(R.id.main_layout_bg);
		Drawable bgDrawable = getResources().getDrawable(R.drawable.bg_main);
		Bitmap bgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas bgCanvas = new Canvas(bgBitmap);
		bgDrawable.setBounds(0, 0, bgCanvas.getWidth(), bgCanvas.getHeight());
		bgDrawable.draw(bgCanvas);

		Drawable maskDrawable = getResources().getDrawable(R.drawable.bg_mask);
		Bitmap maskBitmap = Bitmap.createBitmap(maskWidth, maskHeight, Bitmap.Config.ARGB_8888);
		Canvas maskCanvas = new Canvas(maskBitmap);
		maskDrawable.setBounds(0, 0, maskCanvas.getWidth(), maskCanvas.getHeight());
		maskDrawable.draw(maskCanvas);

		int maskLeft;
		int maskTop;

		if (Common.isPortraitMode(this)) {
			maskLeft = (width - maskBitmap.getWidth()) / 2;
			maskTop = top;
		} else {
			maskLeft = left;
			maskTop = top;
		}

		// 배경에서 메뉴 영역만큼 마스크 모양으로 잘라낸다
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_OUT clears the background wherever the mask is opaque, so the menu area becomes a
		// transparent hole with the mask's shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
		mCanvas.drawBitmap(bgBitmap, 0, 0, null);
		mCanvas.drawBitmap(maskBitmap, maskLeft, maskTop, paint);
		paint.setXfermode(null);

		imgBg.setImageBitmap(result);
		imgBg.setScaleType(ImageView.ScaleType.CENTER);
		imgBg.setBackgroundResource(R.color.transparent);

		// Removed only after success. The tag records the full-screen state the bitmap was drawn
		// for, and setScreen compares it to decide whether to redraw.
		removeGlobalLayoutListener();
		mLayoutRec.setTag(new Boolean(isFullScreen));

	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.getWindow().setFormat(PixelFormat.RGBA_8888);
	}

	/**
	 * The licence views are refreshed after every configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		checkLicence();
	}

	/**
	 * Each resume re-applies screen and GPS state, rebuilds the layout if the orientation setting
	 * changed, reloads thumbnails changed elsewhere, and takes recording back from the service if
	 * it was handed over.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isPause = false;
		setScreen();
		checkLicence();
		// 화면모드 변경동작.
		checkChangedOrientation();
		// Flags set by contentsChangedRecriver while the activity was away; only the part that
		// changed is reloaded.
		if (isVideoItemChanged) {
			loadVideoData();
			isVideoItemChanged = false;
		}
		if (isPhotoItemChanged) {
			loadData(true);
			isPhotoItemChanged = false;
		}

		setYoutubeId();
		checkSdCard();
		initDashboard();

		// The sensor value is sent only when bound; onServiceConnected sends it on connect.
		if (mService != null) {
			setSensorValue(RecordPreferences.getSensorControlValue(getApplicationContext()));
		}

		// Back from the background with recording in the service: ask the service to stop. Its
		// stop-complete message restarts local recording or preview and only then clears
		// isBackgroundMode.
		if (isUserLeaveHint && mSurfaceView.getVisibility() == View.VISIBLE) {
			stopServiceRecording();
			isUserLeaveHint = false;
		} else {
			isBackgroundMode = false;
		}

		// Power mode keeps the screen on while this activity is shown.
		if (RecordPreferences.isPowerMode(getApplicationContext())) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}

		displayMapView();
	}

	/**
	 * isPause is read by surfaceCreated and by JSurfaceView through isPaused.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * If JSurfaceView flagged its surface as destroyed during recording, recording is handed to
	 * the service here. Background mode is then set in every case.
	 */
	@Override
	public void onStop() {
		super.onStop();

		if (isForceSurfaceDestroyed) {
			isForceSurfaceDestroyed = false;
			boolean oldStarted = mSurfaceView.isRecording();
			forceStartServiceRecording(oldStarted);
		}

		isBackgroundMode = true;
	}

	/**
	 * Called when the user moves away, such as with the home key: the service takes over with the
	 * current recording state.
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		boolean oldStarted = mSurfaceView.isRecording();
		forceStartServiceRecording(oldStarted);
	}

	/**
	 * Teardown: release the surface and camera, clear notifications, stop the memory task, unbind,
	 * stop both timers, unregister both receivers, and shut the pool down.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		mSurfaceView.destory();
		notificationCenter.removeMeAtProgressBar();
		if (notificationCenter != null)
			notificationCenter.removeAll();
		stopMemoryStatusTask();
		((GlobalApplication) getApplicationContext()).setClientStopComplete(true);
		unBindService();
		if (mSurfaceView != null) {
			mSurfaceView.stopRemoveFileThread();
			mSurfaceView.destoryCamera();
		}

		stopRecordingTimer();
		stopPhotoTimer();
		unregisterReceiver(sdCardMountChanged);
		unregisterReceiver(contentsChangedRecriver);

		// After shutdown the pool rejects new work; both timers were cancelled just above.
		if (recordingTimeScheduler != null) {
			recordingTimeScheduler.shutdown();
		}
		Common.startUploadService(this, false);

	}

	/**
	 * Any media action other than a mount (unmount, eject, removal) stops recording and closes the
	 * activity with a toast.
	 */
	private BroadcastReceiver sdCardMountChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				((GlobalApplication) getApplicationContext()).makeToast(getString(R.string.error_message_no_sdcard_and_finish), Toast.LENGTH_SHORT);
				stopRecording();
				finish();
			}
		}
	};

	private void regReceiver() {
		final IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media broadcasts carry file: URIs, so the filter needs this scheme to match them.
		filter.addDataScheme("file");
		registerReceiver(sdCardMountChanged, filter);

		// Custom actions sent when videos or photos change elsewhere; they only set reload flags.
		IntentFilter itemFilter = new IntentFilter("ACTION_VIDEO_ITEM_CHANGED");
		itemFilter.addAction("ACTION_PHOTO_ITEM_CHANGED");
		registerReceiver(contentsChangedRecriver, itemFilter);
	}

	/**
	 * Work is deferred: the flags are checked and cleared in onResume.
	 */
	private BroadcastReceiver contentsChangedRecriver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_VIDEO_ITEM_CHANGED")) {
				isVideoItemChanged = true;
			} else if (intent.getAction().equals("ACTION_PHOTO_ITEM_CHANGED")) {
				isPhotoItemChanged = true;
			}
		}
	};

	/**
	 * Error dialog whose OK button and cancel both go to FinishListener.
	 */
	private void displayFrameworkBugMessageAndExit(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage(msg);
		builder.setPositiveButton("Ok", new FinishListener(this));
		builder.setOnCancelListener(new FinishListener(this));
		builder.show();
	}

	private void setTitleText(String title) {
		mTitleText.setText(title);
	}

	/**
	 * Under the isForceStartMode key it saves whether recording is running, so the recreated
	 * activity restarts recording once its surface is ready.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isForceStartMode", mSurfaceView.isRecording());
		outState.putBoolean("isStarted", isStarted);
		outState.putBoolean("isBackgroundMode", isBackgroundMode);
		outState.putInt("oldScreenOrientation", oldScreenOrientation);
		super.onSaveInstanceState(outState);
	}

	private int speedType;

	/**
	 * Reads the speed unit; any value other than MPH is labelled km/h. updateLocation uses
	 * speedType to pick the speed source.
	 */
	private void initDashboard() {

		speedType = RecordPreferences.getSpeedType(getApplicationContext());
		if (speedType == Constants.SPEED_TYPE_MPH) {
			mSpeedUnit.setText("mph");
		} else {
			mSpeedUnit.setText("km/h");
		}

	}

	/**
	 * Applies the map preference. Before hiding the map while in map mode, it switches back to
	 * record mode so the map returns to the small wrapper.
	 */
	private void displayMapView() {
		if (RecordPreferences.isVisibleMap(getApplicationContext())) {
			if (mLayoutRecMap.getVisibility() == View.GONE) {
				mLayoutRecMap.setVisibility(View.VISIBLE);
				mMapControllerWrapper.setVisibility(View.GONE);
				mLayoutRecMap.setClickable(true);

			}
		} else {
			if (mLayoutRecMap.getVisibility() == View.VISIBLE) {
				if (SCREEN_MODE == MAP_MODE) {
					changeToRecordMode();
				}
				mLayoutRecMap.setVisibility(View.GONE);
				mMapControllerWrapper.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Cancels the clock, may interrupt a running tick, and resets the counter, label and record
	 * icon to zero.
	 */
	public void stopRecordingTimer() {
		if (recordingTimeScheduleHandle != null) {
			recordingTimeScheduleHandle.cancel(true);

		}
		currentRecordingTime = 0;
		String recTimeStr = Util.calTime(currentRecordingTime);
		mTimerText.setText(recTimeStr);
		stopAnimationForVideoIcon();

	}

	/**
	 * First tick after 1 s, then 1 s after each run ends. Drift does not build up in the label,
	 * because each tick reads the elapsed time from driveInfo.
	 */
	private void startRecordingTime() {
		currentRecordingTime = 0;
		stopRecordingTimer();

		recordingTimeScheduleHandle = recordingTimeScheduler.scheduleWithFixedDelay(recordingTimeRunner, 1, 1, TimeUnit.SECONDS);

		startAnimationForVideoIcon();

	}

	/**
	 * The animation start is posted so it runs after the new drawable is set on the view; it is
	 * skipped if it is already running.
	 */
	private void startAnimationForVideoIcon() {
		mAlarmVideoIcon.setImageResource(R.drawable.progress_rec);
		final AnimationDrawable animation = (AnimationDrawable) mAlarmVideoIcon.getDrawable();
		if (animation.isRunning() == false) {
			mAlarmVideoIcon.post(new Runnable() {
				@Override
				public void run() {
					animation.start();
				}
			});
		}
	}

	/**
	 * Setting the off icon replaces the animated drawable, which ends the blinking.
	 */
	private void stopAnimationForVideoIcon() {
		Animation animation = mAlarmVideoIcon.getAnimation();
		if (animation != null) {
			animation.cancel();
		}
		mAlarmVideoIcon.setImageResource(R.drawable.icon_rec_off);
	}

	/**
	 * Clears the stored capture flag first, so isCapturePhotoStarted is false even if no timer was
	 * scheduled.
	 */
	public void stopPhotoTimer() {

		setCapturePhotoStarted(false);
		stopAnimationForPhotoIcon();
		if (photoTimeScheduleHandle != null) {
			photoTimeScheduleHandle.cancel(true);
		}
	}

	/**
	 * Always cancels the current timer first. If a snapshot error was recorded and recording is
	 * on, a user action outside emergency mode gets a warning, and confirming resets the count and
	 * retries; any other call leaves the timer off.
	 */
	private void startPhotoTimer(boolean isUserAction) {
		stopPhotoTimer();
		int snapshotErrorCount = AutoBoyPerferernce.getSnapshotErrorCount(getApplicationContext());
		if (snapshotErrorCount > 0 && isRecording()) {
			if (isUserAction && !isEmergencyCaptureMode) {
				Common.showMessageDialog(this, getString(R.string.warning), getString(R.string.message_snapshot_alert), getString(R.string.confirm), getString(R.string.cancel), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AutoBoyPerferernce.setSnapshotErrorCount(getApplicationContext(), 0);
						startPhotoTimer(false);
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

			}
		} else {
			// Emergency capture shoots every 5 s, otherwise at the stored interval. With 10 s,
			// shots come about 1 s, 11 s and 21 s after the start.
			int interval;
			if (isEmergencyCaptureMode) {
				interval = 5;
			} else {
				interval = RecordPreferences.getSnapshotIntervalValue(getApplicationContext());
			}
			photoTimeScheduleHandle = recordingTimeScheduler.scheduleWithFixedDelay(photoTimeRunner, 1, interval, TimeUnit.SECONDS);
			setCapturePhotoStarted(true);
			startAnimationForPhotoIcon();
		}

	}

	private void startAnimationForPhotoIcon() {
		mAlarmPhotoIcon.setImageResource(R.drawable.progress_rec);
		final AnimationDrawable animation = (AnimationDrawable) mAlarmPhotoIcon.getDrawable();
		if (animation.isRunning() == false) {
			mAlarmPhotoIcon.post(new Runnable() {
				@Override
				public void run() {
					animation.start();
				}
			});
		}
	}

	private void stopAnimationForPhotoIcon() {
		Animation animation = mAlarmPhotoIcon.getAnimation();
		if (animation != null) {
			animation.cancel();
		}
		mAlarmPhotoIcon.setImageResource(R.drawable.icon_rec_off);
	}

	/**
	 * Capture state lives in preferences, not a field, so it survives activity recreation.
	 */
	private boolean isCapturePhotoStarted() {
		return AutoBoyPerferernce.isPhotoCaptureStarted(getApplicationContext());
	}

	private void setCapturePhotoStarted(boolean isCaptureStarted) {
		AutoBoyPerferernce.setPhotoCaptureStarted(getApplicationContext(), isCaptureStarted);
	}

	/**
	 * UI-thread handler. Error codes show a dialog that ends in FinishListener; the other codes
	 * handle thumbnail fading and the back-key reset.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constants.RECORD_GEOADDRESS_FAIL:
				setTitleText(getString(R.string.unknown_address_info));
				break;

			case Constants.RECORD_PREVIEW_FAIL:// 미리보기 에러
				displayFrameworkBugMessageAndExit(getString(R.string.error_preview_fail));
				break;

			case Constants.RECORD_STOP_FAIL:// 카메라 종료
				displayFrameworkBugMessageAndExit(getString(R.string.error_exit_camera_fail_message));
				break;

			case Constants.RECORD_MEDIARECORD_FAIL:// 녹화 에러
				displayFrameworkBugMessageAndExit(getString(R.string.error_mediarecord_fail));
				break;

			case Constants.RECORD_START_FAIL:// 카메라 접근
				displayFrameworkBugMessageAndExit(getString(R.string.error_loading_camera_fail_message));
				break;
			case Constants.RECORD_OPEN_CAMERA_FAIL:
				displayFrameworkBugMessageAndExit(getString(R.string.msg_camera_framework_bug));
				break;

			// Sent 3 s after a thumbnail appears; the fade animation's end listener then hides the
			// thumbnail.
			case Constants.RECORD_SHOW_THUMBNAIL:
				mSnapshotThumbnail.startAnimation(snapshotThumbnailAnimation);
				break;
			case Constants.RECORD_EXIT:
				back_key_click_count = 0;
				break;
			default:
				logger.v("Unhandled message: " + msg.what);
				break;
			}
		}

	};

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * The first back press shows a toast and returns true, which consumes the key. A second press
	 * within 3 s returns false, so the default back handling runs.
	 */
	private boolean checkFinish() {
		boolean result = true;
		if (back_key_click_count == 0) {
			back_key_click_count = 1;
			mHandler.sendEmptyMessageDelayed(Constants.RECORD_EXIT, 3000);
			Toast.makeText(this, getString(R.string.main_back_key_text), Toast.LENGTH_SHORT).show();
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Back-key priority: accident confirmation, closing the zoom bar, leaving map mode, leaving
	 * record mode (through the exit menu when recording and the preference allows), then
	 * double-press to exit.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (isAccurAccident) {
				showStopAccidentDialog();
				return result;
			}
			if (mLayoutSeekBar.getVisibility() == View.VISIBLE) {
				toggleZoomLayout();
				return result;
			}
			if (SCREEN_MODE == MAP_MODE) {
				changeToRecordMode();
				return result;
			}
			if (isRecordMode()) {
				if (isRecording() && RecordPreferences.isShowExitDialog(getApplicationContext())) {
					// Opens the preview's context menu, which onCreateContextMenu fills with
					// background, exit and don't-ask items.
					mSurfaceViewLayout.showContextMenu();
				} else {
					toggleRecordMode(false);
				}
				return result;
			}
			if (checkFinish()) {
				return result;
			}
		}

		result = super.onKeyDown(keyCode, event);
		return result;
	}

	/**
	 * Brings the recorder screen forward if the main menu is showing, leaves map mode and enters
	 * ACCIDENT_MODE. With auto call enabled and the preview running, it opens the dialer with the
	 * stored number.
	 */
	private void startAccidentMode() {
		if (!isRecordMode()) {
			mLayoutRecorder.setVisibility(View.VISIBLE);
			mBottomWrapper.setVisibility(View.VISIBLE);
			mLayoutMain.setVisibility(View.INVISIBLE);
			showController(false);
		}
		if (SCREEN_MODE == MAP_MODE) {
			changeToRecordMode();
		}
		hideLeftMenu();
		SCREEN_MODE = ACCIDENT_MODE;

		if (RecordPreferences.isAutoCall(getApplicationContext())) {
			if (mSurfaceView.isPreviewRunning()) {

				String telNo = RecordPreferences.getAccidentTelNo(getApplicationContext());
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telNo));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Recorder.this);
					builder.setTitle(R.string.app_name);
					builder.setMessage(getString(R.string.not_useable_call_dial));
					builder.setPositiveButton(getString(R.string.confirm), null);
					builder.show();
				}
			}
		}

		showEmergencyPopup(mSurfaceViewLayout);

	}

	/**
	 * Returns to record mode. In the foreground it starts a new file when auto start or auto
	 * restart is set, otherwise it stops. It then tells the service the emergency is complete and
	 * ends the emergency snapshot timer.
	 */
	private void stopAccidentMode() {
		SCREEN_MODE = RECORDE_MODE;
		hideEmergencyPopup();
		if (!isBackgroundMode) {
			if ((RecordPreferences.isAutoStart(getApplicationContext()) || RecordPreferences.isAutoRestart(getApplicationContext()))) {
				restartRecording();
			} else {
				stopRecording();
			}
		}

		if (mService != null) {
			try {
				mService.emergencyComplete();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		isAccurAccident = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (isEmergencyCaptureMode) {
				isEmergencyCaptureMode = false;
				stopPhotoTimer();
			}
		}
	}

	/**
	 * Clock tick. The pool thread only posts to the UI thread, and any exception is caught inside
	 * the posted runnable, so the schedule itself never fails.
	 */
	private Runnable recordingTimeRunner = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (mSurfaceView.isRecording() && isEnableTimer) {
							int record_interval = RecordPreferences.getRecordInterval(getApplicationContext());

							currentRecordingTime = driveInfo.getRecordingTimeSec();

							// Splits files by length. With an interval of 60, the tick that reads
							// 61 elapsed seconds stops the clock and restarts recording into a new
							// file.
							if (currentRecordingTime > record_interval) {
								isEnableTimer = false;
								recordingTimeScheduleHandle.cancel(true);
								restartRecording();
							} else {
								String recTimeStr = Util.calTime(currentRecordingTime);
								if (!isBackgroundMode && !isScreenOff) {
									mTimerText.setText(recTimeStr);
									// Free space is refreshed at seconds 1, 11, 21 and so on, only
									// when the label is visible.
									if ((currentRecordingTime - 1) % 10 == 0) {
										startMemoryStatusTask();
									}
								}

								// 오토포커스를 지원하고 설정되어 있는 경우
								if (AutoBoyPerferernce.isAvailableFocus(getApplicationContext()) && RecordPreferences.isUseAutoFocus(getApplicationContext())) {

									if (!isCapturePhotoStarted()) {// 사진찍기가 아닌경우에만 오토포커스실행
										int autofocusInterval = RecordPreferences.getAutofocusInterval(getApplicationContext());
										// Autofocus fires at seconds 1, 1 + n, 1 + 2n for interval
										// n; with n = 5 that is 1, 6, 11.
										if ((currentRecordingTime - 1) % autofocusInterval == 0) {
											mSurfaceView.startRecoerderAutoFocus();
										}
									}
								}
							}
						}
					} catch (Exception e) {
						logger.d("recordingTimeRunner-->" + (e.getMessage() == null ? "" : e.getMessage()));

					}
				}
			});
		}
	};

	/**
	 * Each tick takes a picture on the UI thread; the image comes back through savePhotoData.
	 */
	private Runnable photoTimeRunner = new Runnable() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (mSurfaceView != null) {
							mSurfaceView.takePicture();
						}

					} catch (Exception e) {
						logger.d("recordingTimeRunner-->" + (e.getMessage() == null ? "" : e.getMessage()));

					}
				}
			});
		}
	};

	/**
	 * Shows only a toast; nothing else is blocked when storage is missing.
	 */
	private void checkSdCard() {

		if (!Common.isAvailableSDCard()) {
			((GlobalApplication) getApplicationContext()).makeToast(getString(R.string.error_message_no_sdcard), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Moves the map back into the small wrapper and the title back into the bottom panel, and
	 * restores the full-size preview. bringToFront calls stack in call order, so the last one (the
	 * main layout) ends on top.
	 */
	private void changeToRecordMode() {
		// Marks the switch so the surfaceChanged caused by the resize does not restart the
		// preview.
		isChangeToScreen = true;
		SCREEN_MODE = RECORDE_MODE;
		LinearLayout layout_temp = (LinearLayout) findViewById(R.id.layout_temp);
		layout_temp.setVisibility(View.GONE);
		layout_temp.removeView(mMapView);
		mLayoutRecMap.addView(mMapView);

		LinearLayout map_controller_wrapper = (LinearLayout) findViewById(R.id.map_controller_wrapper);
		map_controller_wrapper.setVisibility(View.GONE);

		LinearLayout layout_title_temp = (LinearLayout) findViewById(R.id.layout_title_temp);
		layout_title_temp.setVisibility(View.GONE);
		layout_title_temp.removeView(mTitleWrapper);

		mBottomWrapper.addView(mTitleWrapper);

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mSurfaceViewLayout.setLayoutParams(rlp);

		layout_title_temp.bringToFront();
		map_controller_wrapper.bringToFront();
		layout_temp.bringToFront();
		mSurfaceViewLayout.bringToFront();
		mLayoutRecorder.bringToFront();
		mLayoutMain.bringToFront();
		mLayoutRecorder.setVisibility(View.VISIBLE);

	}

	/**
	 * The reverse of changeToRecordMode: the map fills the temporary container, the title moves to
	 * the top bar, and the preview shrinks to the small-map size at the right, stacked above the
	 * map.
	 */
	private void changeToMapMode() {
		isChangeToScreen = true;
		SCREEN_MODE = MAP_MODE;
		mLayoutRecorder.setVisibility(View.GONE);

		LinearLayout layout_temp = (LinearLayout) findViewById(R.id.layout_temp);
		layout_temp.setVisibility(View.VISIBLE);
		mLayoutRecMap.removeView(mMapView);
		layout_temp.addView(mMapView);

		LinearLayout map_controller_wrapper = (LinearLayout) findViewById(R.id.map_controller_wrapper);
		map_controller_wrapper.setVisibility(View.VISIBLE);

		LinearLayout layout_title_temp = (LinearLayout) findViewById(R.id.layout_title_temp);
		layout_title_temp.setVisibility(View.VISIBLE);
		mBottomWrapper.removeView(mTitleWrapper);
		layout_title_temp.addView(mTitleWrapper);

		// The existing layout params are changed in place and then set again, which triggers the
		// relayout.
		RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mSurfaceViewLayout.getLayoutParams();
		final int small_map_width = getResources().getDimensionPixelSize(R.dimen.small_map_width);
		final int small_map_height = getResources().getDimensionPixelSize(R.dimen.small_map_height);
		rlp.width = small_map_width;
		rlp.height = small_map_height;
		rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		mSurfaceViewLayout.setLayoutParams(rlp);

		mLayoutRecorder.bringToFront();
		mLayoutMain.bringToFront();
		layout_temp.bringToFront();
		mSurfaceViewLayout.bringToFront();
		map_controller_wrapper.bringToFront();
		layout_title_temp.bringToFront();
	}

	private int currentRecordingTime;

	/**
	 * Shows driving statistics in a dialog, only while recording.
	 */
	private void showDriveInfo() {

		if (mSurfaceView.isRecording()) {
			String info = driveInfo.getDriveInfoText();
			CustomAlertDialog customAlertDialog = new CustomAlertDialog(this, getString(R.string.current_driving_info), info, getString(R.string.confirm), null);
			customAlertDialog.createDialog();
			customAlertDialog.show();

		}
	}

	/**
	 * Swaps the full bottom panel for the compact one, whose speed, unit and time views are kept
	 * in sync by the TextWatchers.
	 */
	private void hideController(boolean isEnableAnimation) {
		if (mBottomWrapperInner.getVisibility() != View.GONE) {
			mBottomWrapperInner.setVisibility(View.GONE);
			mBottomWrapperTemp.setVisibility(View.VISIBLE);
		}
	}

	private void showController(boolean isEnableAnimation) {

		if (mBottomWrapperInner.getVisibility() != View.VISIBLE) {
			mBottomWrapperInner.setVisibility(View.VISIBLE);

			mBottomWrapperTemp.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs when JSurfaceView reports a start: it starts drive statistics and the clock, and resets
	 * the geocoding throttle so the first fix of the session is geocoded at once.
	 */
	private void onChangedStatusStarted() {
		isEnableTimer = true;
		driveInfo.start();
		startRecordingTime();
		notificationCenter.regMeAtProgressBar(R.string.ongoing_title, R.string.ongoing_msg);
		currentRecordingTime = 0;
		isStarted = true;
		isInitializeAddress = false;
		WHAT_TIMES_UPDATE_ADDRESS = 0;
		mLayoutLeftMenu.setVisibility(View.GONE);

	}

	/**
	 * Runs on stop: statistics reset, clock and icon cleared, speed shows 0, and the left menu
	 * comes back.
	 */
	private void onChangedStatusStoped() {
		driveInfo.resetRecord();
		stopRecordingTimer();
		mSpeedView.setText("0");
		isStarted = false;
		mLayoutLeftMenu.setVisibility(View.VISIBLE);

	}

	/**
	 * No-op when already recording or in the background, because the service owns the camera then.
	 */
	private void startRecording() {

		if (!mSurfaceView.isRecording()) {
			if (!isBackgroundMode) {
				mSurfaceView.startRecording();
			}
		}
	}

	private void stopRecording() {
		if (mSurfaceView.isRecording()) {
			mSurfaceView.stopRecording();
		}
	}

	private void restartRecording() {
		mSurfaceView.restartRecording();
	}

	/**
	 * While a snapshot error count is recorded, the snapshot timer is switched off whenever
	 * recording starts or stops.
	 */
	private void checkEnableCaptureShapshot() {
		int snapshotErrorCount;
		snapshotErrorCount = AutoBoyPerferernce.getSnapshotErrorCount(getApplicationContext());

		if (snapshotErrorCount > 0) {
			stopPhotoTimer(); // 타이머 꺼줘야 함

		}
	}

	/**
	 * Callbacks from JSurfaceView: recording status, surface lifecycle, camera errors, and queries
	 * about the activity and service state.
	 */
	private JSurfaceView.RecordingActionListener recordingCallbackListener = new JSurfaceView.RecordingActionListener() {

		@Override
		public void onStart() {
			checkEnableCaptureShapshot();
			onChangedStatusStarted();
			// If the service is already in accident mode when recording starts, the screen enters
			// emergency mode too.
			if (getCurrentMode() == Constants.MOVIE_TYPE_ACCIDENT) {
				startEmergencyMode();
			}

		}

		@Override
		public void onStop() {
			checkEnableCaptureShapshot();
			onChangedStatusStoped();
		}

		@Override
		public void onStopComplete(boolean isRestartMode) {

			// After a stop, continue only in the foreground and when not finishing: a restart stop
			// starts a new recording, otherwise the preview resumes.
			if (!isBackgroundMode&&!isUserLeaveHint&&!isFinishing()&&mSurfaceView != null) {

				notificationCenter.regMeAtProgressBar(R.string.ongoing_title, R.string.stay_msg);
				if (isRestartMode) {
					startRecording();
				} else {
					mSurfaceView.startPreview();
				}

				startMemoryStatusTask();
			}

		}

		@Override
		public void onError(int errorCode, boolean isRetry, Exception e) {
		}

		// A visible, idle surface consumes the pending start flags. Otherwise, a surface destroyed
		// during recording is restarted locally when the activity is resumed and the service does
		// not report background mode.
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			logger.w("surfaceCreated-->");
			logger.w("isBackGroundMode-->" + isBackgroundMode);
			if (mSurfaceView.getVisibility() == View.VISIBLE && !mSurfaceView.isRecording()) {

				if (isForceStartMode) {
					isForceStartMode = false;
					startRecording();
				}

				if (isForceCaptureMode) {
					isForceCaptureMode = false;
					startPhotoTimer(false);
				}

			} else if (isForceSurfaceDestroyed && !isPause && !isBackgroundMode()) {
				isForceSurfaceDestroyed = false;
				restartRecording();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			logger.w("isChangeToScreen-->" + isChangeToScreen);
			logger.w("isBackGroundMode-->" + isBackgroundMode);
			// Skipped in the background and after a map or record switch. A pending start first
			// stops and releases the camera and starts recording on the next loop; otherwise the
			// preview is restarted on the next loop.
			if (!isBackgroundMode && !isChangeToScreen) {

				if (isForceStartMode) {
					isForceStartMode = false;
					stopRecording();
					mSurfaceView.destoryCamera();
					mSurfaceView.post(new Runnable() {
						public void run() {
							startRecording();
						}
					});
				} else {
					mSurfaceView.post(new Runnable() {
						public void run() {
							mSurfaceView.startPreview();
						}
					});

				}

				if (isForceCaptureMode) {
					startPhotoTimer(false);
					isForceCaptureMode = false;
				}

				isChangeToScreen = false;
			}
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {

		}

		@Override
		public void onPreviewSuccess() {
			initZoomLayout();
		}

		@Override
		public int getCurrentMovieType() {
			// Falls back to the general type when unbound or when the remote call fails;
			// getCurrentMode does the same.
			if (mService != null) {
				try {
					return mService.getMode();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			return Constants.MOVIE_TYPE_GERNERAL;
		}

		@Override
		public long getRecordingTime() {
			return currentRecordingTime;
		}

		@Override
		public boolean isCallMode() {
			if (mService != null) {
				try {
					return mService.isCallMode();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
		public void setForceStartMode(boolean isForceStart) {
			isForceStartMode = isForceStart;
		}

		@Override
		public void onOpenCamera() {
			initToolBox();
		}

		@Override
		public void onNoSpaceError() {
			showNoSpaceError(R.string.message_no_space_recording);
		}

		@Override
		public boolean isPaused() {
			return isPause;
		}

		@Override
		public void setStartServiceRecording() {
			isForceSurfaceDestroyed = true;
		}

		@Override
		public void startServiceRecording() {
			forceStartServiceRecording(true);

		}

		@Override
		public boolean isActivityStoped() {
			return isBackgroundMode || isUserLeaveHint;
		}

		@Override
		public void savePhotoData(byte[] data) {
			// The record key links the photo to the current recording (0 when not recording).
			// SavePhotoTask stores it with the last GPS fix and calls back loadThumbnailComplete.
			if (data != null && data.length > 0) {
				long recordKey = 0;
				if (mSurfaceView != null) {
					if (mSurfaceView.isRecording()) {
						recordKey = mSurfaceView.getRecordKey();
					}
				}
				int rotation = Common.getVideoOrientationHint(getApplicationContext());
				new SavePhotoTask(getApplicationContext(), data, recordKey, Recorder.this, rotation).execute(savedGpsData);
			} else {
				((GlobalApplication) getApplicationContext()).makeToast(getString(R.string.take_picture_fail), Toast.LENGTH_LONG);
			}
		}

		@Override
		public boolean isUserLeaveHint() {
			return isUserLeaveHint;
		}

		@Override
		public void onChangeOrientationSetting() {
			changeOrientationSetting();

		}

		@Override
		public void onSnapshotFailed() {
			notificationCenter.showCustomToast(getString(R.string.app_name), getString(R.string.take_picture_fail), Toast.LENGTH_LONG);
			stopPhotoTimer();
		}

		@Override
		public void onSaveFileStarted() {
			if (!isUserLeaveHint && !isBackgroundMode && !isFinishing()) {
				showProgressDialog(getString(R.string.message_save_file));
			}
		}

		@Override
		public void onSaveFileComplete() {

			if (!isFinishing() && mProgressDialog != null && mProgressDialog.isShowing()) {
				dismissProgressDialog();
			}
		}

		@Override
		public void onChangeFocusSetting() {
			setFocusSetting();
		}

		@Override
		public void onChangeZoomSetting() {
			setZoomSetting();
		}

		@Override
		public void onCameraError(int errorCode) {
			// Only code 0 is handled: stop recording in safe mode and stop snapshots, count a
			// snapshot error if the timer was on so later timer starts during recording are
			// refused, then restart the preview and show the message.
			if (errorCode == 0) {

				runOnUiThread(new Runnable() {
					public void run() {
						boolean isSnapShotEnabled = isCapturePhotoStarted();

						mSurfaceView.stopRecordingSafeMode();

						stopPhotoTimer();
						if (isSnapShotEnabled) {

							int snapshotErrorCount = AutoBoyPerferernce.getSnapshotErrorCount(getApplicationContext());

							snapshotErrorCount++;
							AutoBoyPerferernce.setSnapshotErrorCount(getApplicationContext(), snapshotErrorCount);

						}

						mSurfaceView.startPreview();

						mSurfaceView.errorAndFinishWithMessage(JSurfaceView.ERROR_SNAPSHOT, getString(R.string.message_camera_error_after_reload),

						null);

					}
				});

			}
		}

		@Override
		public void onError(int errorCode, boolean isRetry, Exception e, String message) {
		}

	};

	/**
	 * Main-thread handler for the messages posted by mCallback from binder threads.
	 */
	private Handler serviceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RecorderService.RECORDER_SERVICE_STOP_COMPLETE:
				logger.w("RECORDER_SERVICE_STOP_COMPLETE");
				// The service finished its background session: resume recording or the preview as
				// it reports, restart snapshots if it had them, then leave background mode.
				RecorderStatus recorderStatus = (RecorderStatus) msg.obj;
				if (recorderStatus.isRecordingStarted()) {
					restartRecording();
				} else {
					startCameraPreview();
				}

				// The check on the local flag avoids restarting a timer that is already running.
				if (recorderStatus.isCaptureStarted() && !isCapturePhotoStarted()) {
					startPhotoTimer(false);
				}

				isBackgroundMode = false;

				break;

			case RecorderService.RECORDER_SERVICE_NOTIFY_GPS_STATUS:
				boolean isEnable = (Boolean) msg.obj;
				notifyStatus(isEnable);
				break;

			case RecorderService.RECORDER_SERVICE_GPS_UPDATE:
				GpsData gpsData = (GpsData) msg.obj;
				updateLocation(gpsData);
				break;

			case RecorderService.RECORDER_SERVICE_ACCUR_ACCIDENT: {
				startEmergencyMode();
				break;
			}

			case RecorderService.RECORDER_ACTIVITY_FORCE_START: {
				PhoneRecorderState phoneRecorderState = (PhoneRecorderState) msg.obj;
				// If the preview is already running, start now; otherwise keep the request as
				// pending flags for the surface callbacks.
				if (phoneRecorderState != null) {
					if (mSurfaceView.isPreviewRunning()) {
						if (phoneRecorderState.isStarted()) {
							startRecording();
						}

						if (phoneRecorderState.isCaptureStarted()) {
							startPhotoTimer(false);
						}
					} else {

						isForceStartMode = phoneRecorderState.isStarted();
						isForceCaptureMode = phoneRecorderState.isCaptureStarted();
					}
				}

				break;
			}

			case RecorderService.RECORDER_ACTIVITY_CALL_MODE:
				// Incoming call: hand recording to the service, with recording off if the
				// preference says to stop on calls, then go to the home screen.
				boolean oldStarted = mSurfaceView.isRecording();
				if (RecordPreferences.whenCallIsStopRecord(getApplicationContext())) {
					oldStarted = false;
				}
				forceStartServiceRecording(oldStarted);
				IntentHandler.setCategoryHome(Recorder.this);
				break;
			case RecorderService.RECORDER_ACTIVITY_FORCE_STOP_RECORDING:
				stopRecording();
				break;

			case RecorderService.RECORDER_ACTIVITY_STOP_ACCIDENT:// 긴급녹화 종료
				stopAccidentMode();
				mEmergencyRecordingText.setVisibility(View.GONE);
				break;
			case RecorderService.RECORDER_ACTIVITY_FINISH:

				stopRecording();
				finish();
				break;
			}
		}
	};

	/**
	 * True from a successful bind until unBindService or a disconnect; it also decides whether a
	 * lost connection is rebound.
	 */
	private boolean mIsBound;

	private IRecorderService mService;
	/**
	 * On connect, the callback is registered and the sensor value sent. On an unexpected
	 * disconnect, the binding is requested again if it was active.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mService = IRecorderService.Stub.asInterface(service);
			try {
				mService.registerCallback(mCallback);
				setSensorValue(RecordPreferences.getSensorControlValue(getApplicationContext()));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {

			mService = null;

			if (mIsBound) {
				mIsBound = false;
				bindService();
			}
		}
	};

	/**
	 * Runs on binder threads. Most methods only post a Message to serviceHandler; the query
	 * methods answer directly from fields, and killAll calls killProcess directly.
	 */
	private IRecorderServiceCallback mCallback = new IRecorderServiceCallback.Stub() {

		@Override
		public void setGpsData(GpsData gpsData) throws RemoteException {
			Message msg = new Message();
			msg.what = RecorderService.RECORDER_SERVICE_GPS_UPDATE;
			msg.obj = gpsData;
			serviceHandler.sendMessage(msg);

		}

		@Override
		public void onAccurAccident() throws RemoteException {
			logger.d("RECORDER_SERVICE_ACCUR_ACCIDENT...");
			Message msg = new Message();
			msg.what = RecorderService.RECORDER_SERVICE_ACCUR_ACCIDENT;
			serviceHandler.sendMessage(msg);
		}

		@Override
		public void onStartComplete(RecorderStatus recoderStatus) throws RemoteException {
			logger.d("RECORDER_SERVICE_START_COMPLETE");
			Message msg = new Message();
			msg.what = RecorderService.RECORDER_SERVICE_START_COMPLETE;
			msg.obj = recoderStatus;
			serviceHandler.sendMessage(msg);
		}

		@Override
		public void onStopComplete(RecorderStatus recoderStatus) throws RemoteException {
			logger.d("RECORDER_SERVICE_STOP_COMPLETE");
			Message msg = new Message();
			msg.what = RecorderService.RECORDER_SERVICE_STOP_COMPLETE;
			msg.obj = recoderStatus;
			serviceHandler.sendMessage(msg);
		}

		@Override
		public void notifyStatus(boolean isEnable) throws RemoteException {
			Message msg = new Message();
			msg.what = RecorderService.RECORDER_SERVICE_NOTIFY_GPS_STATUS;
			msg.obj = isEnable;
			serviceHandler.sendMessage(msg);
		}

		@Override
		public void forceStart(PhoneRecorderState phoneRecorderState) throws RemoteException {
			Message msg = new Message();
			msg.obj = phoneRecorderState;
			msg.what = RecorderService.RECORDER_ACTIVITY_FORCE_START;
			serviceHandler.sendMessage(msg);
		}

		@Override
		public void setCallMode() throws RemoteException {
			Message msg = new Message();
			msg.what = RecorderService.RECORDER_ACTIVITY_CALL_MODE;
			serviceHandler.sendMessage(msg);
		}

		@Override
		public void forceStopRecording() throws RemoteException {
			Message msg = new Message();
			msg.what = RecorderService.RECORDER_ACTIVITY_FORCE_STOP_RECORDING;
			serviceHandler.sendMessage(msg);

		}

		@Override
		public void onStopAccident() throws RemoteException {
			Message msg = new Message();
			msg.what = RecorderService.RECORDER_ACTIVITY_STOP_ACCIDENT;
			serviceHandler.sendMessage(msg);
		}

		@Override
		public boolean isStarted() throws RemoteException {
			return isStarted;
		}

		@Override
		public void activityFinish() throws RemoteException {

			Message msg = new Message();
			msg.what = RecorderService.RECORDER_ACTIVITY_FINISH;
			serviceHandler.sendMessage(msg);
		}

		@Override
		public void killAll() throws RemoteException {
			killProcess();
		}

		@Override
		public void onScreenOff() throws RemoteException {
			isScreenOff = true;
		}

		@Override
		public void onScreenOn() throws RemoteException {
			isScreenOff = false;

		}

		@Override
		public boolean isAlive() throws RemoteException {
			return true;
		}

		@Override
		public boolean isActivityStop() throws RemoteException {
			return isUserLeaveHint;
		}
	};

	/**
	 * Stops the service window, broadcasts the process-kill action, then finishes.
	 */
	private void killProcess() {
		
		StandOutWindow.stopAndDestory(getApplicationContext(), RecorderService.class, 0);
		sendBroadcast(new Intent("ACTION_KILL_PROCESS"));
		finish();
	}

	/**
	 * Binds through the StandOutWindow init intent for window id 0, with background recording
	 * enabled; mIsBound records whether the bind was accepted.
	 */
	private void bindService() {
		if (!mIsBound) {
			Intent intent = StandOutWindow.getInitIntent(Recorder.this, RecorderService.class, 0);
			intent.putExtra("isEnableBackgroundRecording", true);
			mIsBound = bindService(intent, mConnection, BIND_AUTO_CREATE);
		}
	}

	/**
	 * Any exception from the location service counts as GPS disabled.
	 */
	private boolean isAvaliableLocationService() {
		boolean isEnabled = false;
		try {
			LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
			isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (IllegalArgumentException e) {

		} catch (RuntimeException e) {

		}
		return isEnabled;
	}

	/**
	 * Copies speed text into the compact panel, so hiding the full panel keeps the speed visible.
	 */
	private TextWatcher speedChangedListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mSpeedViewTemp.setText(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Mirrors the recording time into the compact panel.
	 */
	private TextWatcher timeChangedListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mTimerTextTemp.setText(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Mirrors the speed unit into the compact panel.
	 */
	private TextWatcher speedUnitChangedListener = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mSpeedUnitTemp.setText(s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private Geocoder geoCoder = null;
	private DBHelper dbHelper;
	private boolean isInitializeAddress;

	private boolean isAccurAccident;

	/**
	 * SavePhotoTask callback. It is skipped when paused or the screen is off. A thumbnail already
	 * showing has its fade and pending message cancelled, so each new photo restarts the 3-second
	 * display.
	 */
	@Override
	public void loadThumbnailComplete(Bitmap bitmap) {
		if (bitmap != null) {

			if (isPause || isScreenOff) {
				return;
			}
			if (mSnapshotThumbnail.getVisibility() == View.VISIBLE) {

				if (snapshotThumbnailAnimation != null) {
					snapshotThumbnailAnimation.cancel();
				}

				if (mHandler.hasMessages(Constants.RECORD_SHOW_THUMBNAIL)) {
					mHandler.removeMessages(Constants.RECORD_SHOW_THUMBNAIL);
				}
			}

			// The fade-in listener is created once; it shows the view when the animation starts
			// and hides it when it ends.
			if (snapshotThumbnailAnimation == null) {
				snapshotThumbnailAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
				snapshotThumbnailAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						mSnapshotThumbnail.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mSnapshotThumbnail.setVisibility(View.GONE);
					}
				});
			}
			mSnapshotThumbnail.setVisibility(View.VISIBLE);
			mSnapshotThumbnail.setImageBitmap(bitmap);
			mHandler.sendEmptyMessageDelayed(Constants.RECORD_SHOW_THUMBNAIL, 3000);

		}
	}

	/**
	 * Returns false only when the remote call fails, and then clears background mode so the
	 * activity carries on locally. When unbound it returns true without doing anything.
	 */
	private boolean stopServiceRecording() {
		if (mService != null) {
			try {
				mService.forceStopRecording();
			} catch (RemoteException e) {
				e.printStackTrace();
				isBackgroundMode = false;
				return false;
			}
		}
		return true;
	}

	private void startServiceRecording(RecorderStatus recorderStatus) {

		if (mService != null) {
			try {
				// The local camera is released first so the service can open it.
				mSurfaceView.destoryCamera();
				mService.forceStartRecording(recorderStatus);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * While recording, accident mode asks before stopping; otherwise the current file is
	 * force-saved. When idle, the service is asked to start its accident mode.
	 */
	private void forceSave() {
		if (mSurfaceView.isRecording()) {

			if (SCREEN_MODE == ACCIDENT_MODE) {
				showStopAccidentDialog();
			} else {
				mSurfaceView.forceSave();
			}
		} else {
			startForceSaveMode();
		}

	}

	/**
	 * The capture state is read before stopPhotoTimer clears it. The real recording state is sent
	 * only when background recording is enabled; otherwise the service starts with everything off.
	 */
	private void forceStartServiceRecording(boolean isStarted) {
		isUserLeaveHint = true;
		boolean isCapturePhotoStarted = isCapturePhotoStarted();
		stopPhotoTimer();
		stopRecording();

		if (RecordPreferences.isUseBackgroundRecord(getApplicationContext())) {// 백그라운드 녹화가 설정된 경우
			startServiceRecording(new RecorderStatus(isStarted, isCapturePhotoStarted));
		} else {
			startServiceRecording(new RecorderStatus(false, false));

		}
	}

	private void showFreeAppDialog() {

		CustomAlertDialog cad = new CustomAlertDialog(Recorder.this, getString(R.string.free_app_title), getString(R.string.free_app_message), getString(R.string.get_pro), getString(R.string.cancel));
		cad.setPositiveListener_(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.autoboy.blackbox"));
				startActivity(marketIntent);
			}
		});
		cad.createDialog();
		cad.show();

	}

	/**
	 * Confirming asks the service to end the accident; the service answers through onStopAccident,
	 * which runs stopAccidentMode.
	 */
	private void showStopAccidentDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(Recorder.this);
		builder.setTitle(R.string.emergency_record_stop_title);
		builder.setMessage(getString(R.string.emergency_record_stop_description));
		builder.setPositiveButton(getString(R.string.stop), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				setStopServiceAccident();

			}
		});

		builder.setNegativeButton(getString(R.string.cancel), null);

		builder.show();
	}

	private void hideLeftMenu() {
		mLayoutLeftMenu.setVisibility(View.GONE);
	}

	private void showLeftMenu() {
		mLayoutLeftMenu.setVisibility(View.VISIBLE);
		startHorizontalDemo();
	}

	/**
	 * Call counter for isOrderedLoc2Addr; reset when recording starts and when geocoding is
	 * allowed again.
	 */
	private int WHAT_TIMES_UPDATE_ADDRESS = 0;

	private final int UPDATE_MIN_INTERVAL = 0;
	private final int UPDATE_MAX_INTERVAL = 10;

	private Animation snapshotThumbnailAnimation;

	private int getCurrentMode() {
		if (mService != null) {
			try {
				return mService.getMode();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return Constants.MOVIE_TYPE_GERNERAL;
	}

	/**
	 * Posted so the preview starts after pending surface work on the main loop.
	 */
	private void startCameraPreview() {
		mSurfaceView.post(new Runnable() {
			@Override
			public void run() {
				mSurfaceView.startPreview();
			}
		});
	}

	private boolean isRecordMode() {
		// Record mode means the main menu is hidden; before the layout exists this is false.
		return mLayoutMain == null ? false : (mLayoutMain.getVisibility() != View.VISIBLE);
	}

	private void setYoutubeId() {
		String accountName = AutoBoyPerferernce.getAccountName(getApplicationContext());
		TextView youtube_id = (TextView) findViewById(R.id.youtube_id);
		if (UaTools.isNull(accountName)) {
			youtube_id.setText(getString(R.string.pref_title_youtube_account_setting));
		} else {
			youtube_id.setText(accountName);
		}
	}

	/**
	 * An unfinished loader is cancelled so an older result cannot overwrite a newer one.
	 */
	private void loadPhotoData(boolean isPhotoOnly) {

		if (mPhotoDataLoader != null && mPhotoDataLoader.getStatus() != AsyncTask.Status.FINISHED) {
			mPhotoDataLoader.cancel(true);
		}

		mPhotoDataLoader = new PhotoDataLoader(isPhotoOnly);
		mPhotoDataLoader.execute();
	}

	private void loadVideoData() {

		if (mVideoDataLoader != null && mVideoDataLoader.getStatus() != AsyncTask.Status.FINISHED) {
			mVideoDataLoader.cancel(true);
		}

		int width = getResources().getDimensionPixelSize(R.dimen.recorder_main_photo_thumbnail_width);

		LinearLayout menu_layout_video = (LinearLayout) findViewById(R.id.menu_layout_video_wrapper);
		int viewWidth = menu_layout_video.getWidth();

		// Thumbnails that fit the strip, plus one: a 500 px strip with 120 px thumbnails gives 4 +
		// 1 = 5. Before layout the width is 0, which gives 1.
		int count = Math.abs(viewWidth / width) + 1;

		mVideoDataLoader = new VideoDataLoader();
		mVideoDataLoader.execute(count);
	}

	/**
	 * Shows the formatted upload count, or hides the label at 0.
	 */
	private void setYoutubeVideoCount(final int count) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView textView = (TextView) findViewById(R.id.youtube_upload_count);
				if (count > 0) {
					String str = String.format(getString(R.string.text_youtube_upload_count), count);
					textView.setText(str);
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Called from a background thread, so the view update is posted to the UI thread.
	 */
	private void setPhotoCount(final int count) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView textView = (TextView) findViewById(R.id.photo_count);
				textView.setText(String.valueOf(count));
				textView.setVisibility(View.VISIBLE);
			}
		});
	}

	private void setVideoCount(final int count) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView textView = (TextView) findViewById(R.id.video_count);
				textView.setText(String.valueOf(count));
				textView.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Pro builds show the pro logo and no upgrade action. Free builds show the upgrade dialog on
	 * first run, then again once a day has passed since it was last shown, storing the new date
	 * each time.
	 */
	private void checkLicence() {
		((GlobalApplication) getApplicationContext()).checkProversion();

		boolean isProVersion = ((GlobalApplication) getApplicationContext()).isProVersion();

		View btn_pro_version = findViewById(R.id.btn_pro_version);
		ImageView image_pro_version = (ImageView) findViewById(R.id.image_pro_version);
		TextView text_pro_version = (TextView) findViewById(R.id.text_pro_version);

		if (isProVersion) {
			image_pro_version.setImageResource(R.drawable.logo_pro_64);
			text_pro_version.setText(getString(R.string.text_pro));

			btn_pro_version.setOnClickListener(null);
			btn_pro_version.setBackgroundResource(getResources().getColor(R.color.transparent));
		} else {

			long setup_date = AutoBoyPerferernce.getSetupDate(this);
			if (setup_date == 0) {
				Date date = new Date();
				AutoBoyPerferernce.setSetupDate(this, date.getTime());

				showFreeAppDialog();

			} else {

				Date setupDay = new Date(setup_date);
				Date today = new Date();
				if (DateUtil.dateDiff(setupDay, today) >= 1) {
					Date date = new Date();
					AutoBoyPerferernce.setSetupDate(this, date.getTime());
					showFreeAppDialog();
				}
			}

			image_pro_version.setImageResource(R.drawable.logo_64);
			text_pro_version.setText(getString(R.string.get_pro));
			btn_pro_version.setOnClickListener(clickListener);

			Common.setBackground(btn_pro_version, getResources().getDrawable(R.drawable.common_button_blue));
		}

		boolean isRating = AutoBoyPerferernce.isRating(this);

		View btn_rating = findViewById(R.id.btn_rating);
		// After rating, the rating button is removed and the upgrade button is centered; otherwise
		// the upgrade button sits at the bottom next to it.
		if (isRating) {

			btn_rating.setVisibility(View.GONE);
			btn_rating.setOnClickListener(null);
			RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) btn_pro_version.getLayoutParams();
			layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			btn_pro_version.setLayoutParams(layoutparams);

		} else {
			btn_rating.setVisibility(View.VISIBLE);
			btn_rating.setOnClickListener(clickListener);
			RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) btn_pro_version.getLayoutParams();
			layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			btn_pro_version.setLayoutParams(layoutparams);

		}

	}

	/**
	 * Applies the full-screen preference to the window. If it differs from the state the
	 * background was drawn for (tag, default true), the layout listener is added again to redraw
	 * it.
	 */
	private void setScreen() {

		boolean isFullScreen = AndroidUtil.isFullScreen(getWindow());
		boolean isFullScreenMode = RecordPreferences.isFullScreen(getApplicationContext());

		boolean isFullScreenTag = UaTools.getBoolean(UaTools.getString(mLayoutRec.getTag(), null), true);

		if (isFullScreen) {
			if (!isFullScreenMode) {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
				if (isFullScreenTag != isFullScreenMode) {
					mLayoutRec.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
				}
			}
		} else {
			if (isFullScreenMode) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				if (isFullScreenTag != isFullScreenMode) {
					mLayoutRec.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
				}
			}
		}

		setGpsScreen();

		boolean isUseAudio = RecordPreferences.isUseAudio(getApplicationContext());
		if (isUseAudio) {
			mBtnMic.setImageResource(R.drawable.selector_btn_mic);
		} else {
			mBtnMic.setImageResource(R.drawable.selector_btn_mic_cancel);
		}
	}

	/**
	 * Runs when the camera opens: buttons are hidden for parameters the camera reports no values
	 * for; exposure counts as unsupported when its range is missing or 0..0.
	 */
	private void initToolBox() {
		List<String> list = mSurfaceView.getFlashModes();
		if (list == null) {
			mBtnFlash.setVisibility(View.GONE);
		} else {
			mBtnFlash.setVisibility(View.VISIBLE);
		}

		list = mSurfaceView.getFocusMode();

		if (list == null) {
			mBtnFocus.setVisibility(View.GONE);
		} else {
			mBtnFocus.setVisibility(View.VISIBLE);
		}

		Point point = mSurfaceView.getExposurePoint();
		if (point == null || (point.x == 0 && point.y == 0)) {
			mBtnExposure.setVisibility(View.GONE);
		} else {
			mBtnExposure.setVisibility(View.VISIBLE);
		}

		list = mSurfaceView.getScene();
		if (list == null) {
			mBtnScene.setVisibility(View.GONE);
		} else {
			mBtnScene.setVisibility(View.VISIBLE);
		}

		list = mSurfaceView.getWhiteBalanceList();
		if (list == null) {
			mBtnEffect.setVisibility(View.GONE);
		} else {
			mBtnEffect.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * The autofocus button is shown only when the device supports focus and the stored
	 * availability flag is set; its icon shows the on or off setting.
	 */
	private void setFocusSetting() {

		boolean isAvailableFocus = AutoBoyPerferernce.isAvailableFocus(getApplicationContext());
		boolean isFocusSupported = AndroidUtil.isFocusSupported(this);

		if (isFocusSupported && isAvailableFocus) {

			mBtnAutoFocus.setVisibility(View.VISIBLE);
			boolean isUseAutoFocus = RecordPreferences.isUseAutoFocus(getApplicationContext());
			if (isUseAutoFocus) {
				mBtnAutoFocus.setImageResource(R.drawable.selector_btn_autofocus);
			} else {
				mBtnAutoFocus.setImageResource(R.drawable.selector_btn_autofocus_off);
			}
		} else {
			mBtnAutoFocus.setVisibility(View.GONE);
		}
	}

	/**
	 * The zoom button is shown and clickable only when zoom is enabled in preferences.
	 */
	private void setZoomSetting() {
		boolean isZommSupported = RecordPreferences.isUseZoom(getApplicationContext());

		if (isZommSupported) {
			mBtnZoom.setVisibility(View.VISIBLE);
			mBtnZoom.setOnClickListener(clickListener);
		} else {
			mBtnZoom.setVisibility(View.GONE);
			mBtnZoom.setOnClickListener(null);
		}

	}

	/**
	 * With GPS wanted and the provider on, no fix yet means seeding from the last known location
	 * and animating the antenna; with a fix the static on icon is shown. Otherwise it shows the
	 * off state.
	 */
	private void setGpsScreen() {
		boolean isUseGps = RecordPreferences.isUseGps(getApplicationContext());
		if (isUseGps) {
			if (isAvaliableLocationService()) {
				if (savedGpsData == null) {
					initAdress();
					setGpsIcon(GPS_STATUS_REQUEST);
				} else {
					setGpsIcon(GPS_STATUS_ON);
				}
			} else {
				notUseGps();
			}

		} else {
			notUseGps();
		}
	}

	private void notUseGps() {
		mTitleText.setText(getString(R.string.no_setting_gps));
		setGpsIcon(GPS_STATUS_OFF);
	}

	/**
	 * Seeds the screen with the last known location. Invalid locations are ignored, and a zero
	 * timestamp is replaced by the current time before conversion.
	 */
	private void initAdress() {
		if (RecordPreferences.isUseGps(getApplicationContext())) {
			Location location = GpsUtil.getLastKnownLocation(this);
			if (location != null) {
				if (!LocationUtils.isValidLocation(location)) {
					logger.w("Ignore onLocationChangedAsync. location is invalid.");
					return;
				}
				if (location.getTime() == 0L) {
					location.setTime(System.currentTimeMillis());
				}

				GpsData gpsData = GpsUtil.location2GpsData(location);

				if (gpsData != null) {
					updateLocation(gpsData);

				}
			}
		}

	}

	/**
	 * ON and OFF use the static icon with different images; REQUEST swaps in the animated antenna.
	 */
	private void setGpsIcon(int status) {
		switch (status) {
		case GPS_STATUS_ON:// 안테나 on
			stopAntenaAnimation();
			mGpsOff.setVisibility(View.VISIBLE);
			mGpsAntena.setVisibility(View.GONE);
			mGpsOff.setImageResource(R.drawable.icon_antenna_on);
			break;

		case GPS_STATUS_OFF:// 안테나 off
			stopAntenaAnimation();
			mGpsOff.setVisibility(View.VISIBLE);
			mGpsAntena.setVisibility(View.GONE);
			mGpsOff.setImageResource(R.drawable.icon_antenna0);
			break;

		case GPS_STATUS_REQUEST:// 안테나 켜지고 애니매이션 필요
			mGpsOff.setVisibility(View.GONE);
			mGpsAntena.setVisibility(View.VISIBLE);
			startAntenaAnimation();
			break;
		}
	}

	/**
	 * Starts the frame animation only when the antenna is visible and not already running.
	 */
	private void startAntenaAnimation() {
		if (mGpsAntena.getVisibility() == View.VISIBLE) {
			final AnimationDrawable animation = (AnimationDrawable) mGpsAntena.getDrawable();
			if (animation.isRunning() == false) {
				mGpsAntena.post(new Runnable() {
					@Override
					public void run() {
						animation.start();
					}
				});
			}
		}
	}

	private void stopAntenaAnimation() {
		if (mGpsAntena.getVisibility() == View.VISIBLE) {
			final AnimationDrawable animation = (AnimationDrawable) mGpsAntena.getDrawable();
			if (animation.isRunning()) {
				mGpsAntena.post(new Runnable() {
					@Override
					public void run() {
						animation.stop();
					}
				});
			}
		}
	}

	/**
	 * Acts only when GPS is wanted but the provider is off: at startup a toast (if the confirm
	 * preference allows), from the status tap a dialog.
	 */
	private void checkGpsSetting(boolean isCheckMain) {
		boolean isUseGps = RecordPreferences.isUseGps(getApplicationContext());
		if (isUseGps && !isAvaliableLocationService()) {
			boolean isGpsConfirm = ((GlobalApplication) getApplicationContext()).getPreferences().getBoolean(getString(R.string.preference_gpsconfirm), true);
			if (isCheckMain) {
				if (isGpsConfirm) {
					((GlobalApplication) getApplicationContext()).makeToast(getString(R.string.use_gps_info_message_short), Toast.LENGTH_LONG);
				}
			} else {
				alertGpsNotice();
			}
		}
	}

	/**
	 * Geocoding throttle: the first call after a reset is allowed, then one call in eleven. Counts
	 * 1 to 10 are refused and count 11 is allowed and resets the counter.
	 */
	private boolean isOrderedLoc2Addr() { // 지오코딩 간격
		boolean result = true;
		WHAT_TIMES_UPDATE_ADDRESS++;
		if (!isInitializeAddress) {
			isInitializeAddress = true;
		} else {
			if (WHAT_TIMES_UPDATE_ADDRESS > UPDATE_MAX_INTERVAL) {
				WHAT_TIMES_UPDATE_ADDRESS = 0;
			} else {
				result = false;
			}
		}
		return result;
	}

	/**
	 * Geocoding when not recording: the address is attached to the fix, and the result always
	 * replaces savedGpsData.
	 */
	private class LoadAddressLoader extends AsyncTask<GpsData, Void, AsyncTaskResult<GpsData>> {
		@Override
		protected AsyncTaskResult<GpsData> doInBackground(GpsData... params) {
			AsyncTaskResult<GpsData> result = null;
			try {
				GpsData data = params[0];
				if (Common.isNetworkAvailable(Recorder.this) && RecordPreferences.isUseAddress(getApplicationContext())) {

					Location location = data.getLocation();
					// GeoPoint takes microdegrees, so 37.5665 degrees becomes 37566500.
					GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));
					String address = GeoHelper.geoCoding(geoCoder, point);
					data.setAddress(address);

				}
				result = new AsyncTaskResult<GpsData>(data);

			} catch (Exception e) {
				e.printStackTrace();
				result = new AsyncTaskResult<GpsData>(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<GpsData> result) {
			// When the background step failed, the result holds the exception; only a fix with an
			// address updates driveInfo and the title.
			GpsData data = result.getResult();
			savedGpsData = data;
			if (data != null && data.getAddress() != null) {
				driveInfo.setLastAddress(data.getAddress());
				if (!isBackgroundMode) {
					setAddressText(data);
				}
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * Used while recording: every fix is inserted into the database, and on throttled calls with a
	 * valid row id the geocoded address is written into that row's ADDRESS column.
	 */
	private class InsertAndLoadAddressLoader extends AsyncTask<GpsData, Void, AsyncTaskResult<GpsData>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected AsyncTaskResult<GpsData> doInBackground(GpsData... params) {
			AsyncTaskResult<GpsData> result = null;
			try {

				GpsData data = params[0];
				long lastedLocationRowId;
				synchronized (mutex) {
					lastedLocationRowId = dbHelper.insertLocation(data);
				}
				if (isOrderedLoc2Addr()) {
					// -1 means the insert failed, so there is no row to update.
					if (lastedLocationRowId > -1) {

						data.setLastedLocationRowId(lastedLocationRowId);

						if (Common.isNetworkAvailable(Recorder.this) && RecordPreferences.isUseAddress(getApplicationContext())) {
							Location location = data.getLocation();
							GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1e6), (int) (location.getLongitude() * 1e6));

							String address = GeoHelper.geoCoding(geoCoder, point);
							data.setAddress(address);
							long updatedRows;
							synchronized (mutex) {
								updatedRows = dbHelper.updateField("TLOCATION", "IDX", data.getLastedLocationRowId(), "ADDRESS", data.getAddress());
							}

						}

					}
				}
				result = new AsyncTaskResult<GpsData>(data);
			} catch (Exception e) {
				e.printStackTrace();
				result = new AsyncTaskResult<GpsData>(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<GpsData> result) {
			GpsData data = result.getResult();
			savedGpsData = data;
			if (data != null && data.getAddress() != null) {
				driveInfo.setLastAddress(data.getAddress());
				if (!isBackgroundMode) {
					setAddressText(data);
				}
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * The address is kept only when addresses are enabled. Until one exists, the title shows
	 * formatted latitude and longitude; after that it shows the address and passes it to the
	 * surface view.
	 */
	private void setAddressText(GpsData data) {
		if (data != null && data.getAddress() != null) {
			if (RecordPreferences.isUseAddress(getApplicationContext())) {
				lastedAddress = data.getAddress();
			}

		}

		if (UaTools.isNull(lastedAddress)) {
			String latlon = new StringBuilder(String.valueOf(Constants.gpsFormat.format(data.getLat()))).append(",").append(Constants.gpsFormat.format(data.getLon())).toString();

			setTitleText(latlon);
		} else {
			setTitleText(lastedAddress);
			mSurfaceView.setAddress(data.getAddress());

		}
	}

	/**
	 * 위치 리스너
	 * 
	 */

	public void updateLocation(GpsData data) {

		// In the foreground, the first fix turns the icon on and each fix updates the title and
		// map. While recording, every fix is stamped and stored even in the background.
		if (!isBackgroundMode) {

			if (savedGpsData == null) {
				setGpsIcon(GPS_STATUS_ON);
				savedGpsData = data;

			}

			setAddressText(data);

			if (smallMap != null) {
				smallMap.locationChanged(data.getLocation(), isBackgroundMode);
			}
		}

		// Speed while recording comes from driveInfo; each fix is linked to the file by its record
		// key and playback second.
		if (mSurfaceView.isRecording()) {
			data.setStarttime(mSurfaceView.getRecordKey());
			data.setPlaytime(currentRecordingTime);
			driveInfo.setLastLocation(data.getLocation());
			if (!isBackgroundMode) {
				if (speedType == Constants.SPEED_TYPE_KPH) {
					mSpeedView.setText(String.valueOf(driveInfo.getSpeed()));
				} else {
					mSpeedView.setText(String.valueOf(driveInfo.getSpeed_MPH()));
				}
			}

			new InsertAndLoadAddressLoader().execute(data);

		} else {
			if (!isBackgroundMode) {
				int speed;
				if (speedType == Constants.SPEED_TYPE_KPH) {
					// Raw speed is in m/s: 10 m/s * 3600 / 1000 = 36 km/h. The mph value then
					// divides by KM_PER_MILE and truncates.
					speed = Math.round(data.getSpeed() * 3600 / 1000);
				} else {
					speed = (int) (data.getSpeed() * 3600 / 1000 / Constants.KM_PER_MILE);
				}
				mSpeedView.setText(String.valueOf(speed));
				if (RecordPreferences.isUseAddress(getApplicationContext())) {
					if (isOrderedLoc2Addr()) {
						new LoadAddressLoader().execute(data);
					}
				}
			}
		}

	}

	/**
	 * True while the lock screen restricts input; onCreate uses it to show the recorder over it.
	 */
	private boolean isKeyguardActive() {
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		return km.inKeyguardRestrictedInputMode();
	}

	/**
	 * Set by JSurfaceView when its surface goes away during recording. onStop hands recording to
	 * the service, and surfaceCreated restarts locally.
	 */
	private boolean isForceSurfaceDestroyed;

	/**
	 * Restarts the free-space query, cancelling any unfinished one.
	 */
	private void startMemoryStatusTask() {
		stopMemoryStatusTask();
		mMemoryStatusTask = new MemoryStatusTask();
		mMemoryStatusTask.execute();
	}

	private void stopMemoryStatusTask() {
		if (mMemoryStatusTask != null && mMemoryStatusTask.getStatus() != AsyncTask.Status.FINISHED) {
			mMemoryStatusTask.cancel(true);
		}
	}

	/**
	 * Reads total and free space of the save root in the background; either value being -1 marks
	 * an error.
	 */
	private class MemoryStatusTask extends AsyncTask<Void, Void, AsyncTaskResult<MemoryVo>> {

		@Override
		protected AsyncTaskResult<MemoryVo> doInBackground(Void... params) {
			AsyncTaskResult<MemoryVo> result = null;
			try {
				MemoryVo memoryVo = new MemoryVo();

				long totalMemory = MemoryStatus.getTotalExternalMemorySize(Constants.getRootPath());
				long availableMemory = MemoryStatus.getAvailableExternalMemorySize(Constants.getRootPath());
				memoryVo.setTotalMemory(totalMemory);
				memoryVo.setAvailableMemory(availableMemory);

				if (totalMemory == -1 || availableMemory == -1) {
					memoryVo.setExistError(true);
				}

				result = new AsyncTaskResult<MemoryVo>(memoryVo);

			} catch (Exception e) {
				e.printStackTrace();
				result = new AsyncTaskResult<MemoryVo>(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<MemoryVo> result) {
			super.onPostExecute(result);

			if (result != null) {
				if (result.getError() == null) {
					MemoryVo memoryVo = result.getResult();

					// On error the label is hidden rather than showing wrong numbers.
					if (memoryVo.isExistError()) {
						mMemoryAvailableCapacity.setVisibility(View.GONE);
					} else {

						// Bytes to GB by three divisions by 1024: 32,000,000,000 bytes is about
						// 29.8 GB.
						double d_totalMemory = (Double.parseDouble(String.valueOf(memoryVo.getTotalMemory())) / 1024) / 1024 / 1024;
						double d_availableMemory = (Double.parseDouble(String.valueOf(memoryVo.getAvailableMemory())) / 1024) / 1024 / 1024;

						if (mSurfaceView != null) {
							if (mSurfaceView.isRecording()) {
								if (d_availableMemory < 0.45) {// 남은 용량이 0.45GB 미만이면 녹화를 다시 시작

									restartRecording();

								}
							}
						}

						d_totalMemory = ((d_totalMemory * 100) / 100);
						d_availableMemory = ((d_availableMemory * 100) / 100);

						String strTotalMemory = memoryFormat.format(d_totalMemory);
						String strAvailableMemory = memoryFormat.format(d_availableMemory);

						// Shown as free/total, for example "3.46GB/29.8GB".
						mMemoryAvailableCapacity.setText(String.format("%sGB/%sGB", strAvailableMemory, strTotalMemory));
						mMemoryAvailableCapacity.setVisibility(View.VISIBLE);
					}

				}
			}
		}
	}

	/**
	 * Shows a dialog with only a confirm button and posts an error notification.
	 */
	private void showNoSpaceError(int messageResId) {

		Common.showMessageDialog(Recorder.this, getString(R.string.app_name), getString(messageResId), "", getString(R.string.confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		}, null);

		notificationCenter.showErrorNotification(R.string.app_name, R.string.message_no_space_recording);

	}

	/**
	 * Entering record mode shows the recorder and full controls. Leaving it stops recording and
	 * snapshots, shows the main menu, and reloads thumbnails, counts and the account label.
	 */
	private void toggleRecordMode(boolean isRecordMode) {

		if (isRecordMode) {
			mLayoutRecorder.setVisibility(View.VISIBLE);
			mBottomWrapper.setVisibility(View.VISIBLE);
			mLayoutMain.setVisibility(View.INVISIBLE);
			showController(false);

		} else {
			stopRecording();
			if (isCapturePhotoStarted()) {
				stopPhotoTimer();
			}

			mLayoutRecorder.setVisibility(View.GONE);
			mLayoutMain.setVisibility(View.VISIBLE);
			mBottomWrapper.setVisibility(View.GONE);
			hideLeftMenu();
			hideController(false);
			loadData(false);
			setYoutubeId();

		}

	}

	private boolean isVideoItemChanged;
	private boolean isPhotoItemChanged;

	/**
	 * Waits for the next layout of the video strip, so loadVideoData can measure its width. The
	 * one-shot listener removes itself and loads photos, and PhotoDataLoader then chains the video
	 * load unless isPhotoOnly.
	 */
	@SuppressLint("NewApi")
	private void loadData(final boolean isPhotoOnly) {
		final LinearLayout menu_layout_video = (LinearLayout) findViewById(R.id.menu_layout_video_wrapper);

		menu_layout_video.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {

				loadPhotoData(isPhotoOnly);
				if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
					menu_layout_video.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				} else {

					menu_layout_video.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}

			}
		});

	}

	/**
	 * Loads the newest photo's thumbnail and the photo count; database reads are under mutex.
	 */
	private class PhotoDataLoader extends AsyncTask<Void, Void, AsyncTaskResult<PhotoData>> {
		boolean isPhotoOnly;

		PhotoDataLoader(boolean isPhotoOnly) {
			this.isPhotoOnly = isPhotoOnly;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected AsyncTaskResult<PhotoData> doInBackground(Void... params) {
			AsyncTaskResult<PhotoData> result = null;
			try {

				int dateType = UaTools.getValue(((GlobalApplication) getApplicationContext()).getPreferences().getString(getString(R.string.preference_timetype), null), 0);
				PhotoData photoData;
				synchronized (mutex) {
					photoData = dbHelper.getLatedPhotoData(Common.getDateType(dateType));
				}

				if (photoData != null) {
					if (!UaTools.isNull(photoData.getFilename())) {
						int width = getResources().getDimensionPixelSize(R.dimen.recorder_main_photo_thumbnail_width);
						int height = getResources().getDimensionPixelSize(R.dimen.recorder_main_photo_thumbnail_height);
						Bitmap bitmap = YWMUtil.bitmapDecoder(photoData.getFilename(), width, height);
						photoData.setBitmap(bitmap);
					}
				}

				int photoCount;
				synchronized (mutex) {
					photoCount = dbHelper.getPhotoCountAll();
				}
				setPhotoCount(photoCount);

				result = new AsyncTaskResult<PhotoData>(photoData);

			} catch (Exception e) {
				e.printStackTrace();
				result = new AsyncTaskResult<PhotoData>(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<PhotoData> result) {
			super.onPostExecute(result);

			if (result != null) {
				PhotoData photoData = result.getResult();
				ImageView imageView = (ImageView) findViewById(R.id.lated_photo_thumbnail);
				// The tag holds the save time of the shown photo, so the bitmap is replaced only
				// when a different photo is newest.
				Long startTime = UaTools.getValue(imageView.getTag(), 0l);

				if (photoData != null && photoData.getBitmap() != null) {

					if (imageView.getTag() == null || startTime != photoData.getSavetime()) {
						imageView.setImageBitmap(photoData.getBitmap());
						imageView.setTag(photoData.getSavetime());
					}

					imageView.setVisibility(View.VISIBLE);

				} else {
					imageView.setVisibility(View.GONE);

				}

			}

			// Video loading runs after the photo result, so both never race for the same strip
			// layout.
			if (!isPhotoOnly) {
				loadVideoData();
			}

		}
	}

	/**
	 * Loads up to the given number of newest videos, extracting one frame per file through the
	 * cache directory, and the total video count.
	 */
	private class VideoDataLoader extends AsyncTask<Integer, Void, AsyncTaskResult<List<MovieData>>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected AsyncTaskResult<List<MovieData>> doInBackground(Integer... params) {
			AsyncTaskResult<List<MovieData>> result = null;
			try {

				int count = params[0];
				logger.i("video count -->" + count);
				int dateType = UaTools.getValue(((GlobalApplication) getApplicationContext()).getPreferences().getString(getString(R.string.preference_timetype), null), 0);
				List<MovieData> list;
				synchronized (mutex) {
					list = dbHelper.getLatedVideoData(Common.getDateType(dateType), count);
				}

				if (list != null) {

					for (MovieData movieData : list) {
						int width = getResources().getDimensionPixelSize(R.dimen.recorder_main_photo_thumbnail_width);
						int height = getResources().getDimensionPixelSize(R.dimen.recorder_main_photo_thumbnail_height);
						File cacheDir = Common.getCacheDir(getBaseContext());
						Bitmap bitmap = YWMUtil.getVideoFrame(cacheDir, movieData.getFilename(), width, height);
						movieData.setBitmap(bitmap);

					}
				}
				int videoCount;
				synchronized (mutex) {
					videoCount = dbHelper.getVideoCountAll();
				}
				setVideoCount(videoCount);

				result = new AsyncTaskResult<List<MovieData>>(list);

			} catch (Exception e) {
				e.printStackTrace();
				result = new AsyncTaskResult<List<MovieData>>(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<List<MovieData>> result) {
			super.onPostExecute(result);
			if (result != null) {

				List<MovieData> list = result.getResult();
				LinearLayout menu_layout_video = (LinearLayout) findViewById(R.id.menu_layout_video_wrapper);
				if (list != null && list.size() > 0) {

					Long startTime = UaTools.getValue(menu_layout_video.getTag(), 0l);
					// The strip is rebuilt only when the newest video's start time differs from
					// the one stored in the tag.
					if (menu_layout_video.getTag() == null || startTime != list.get(0).getStarttime()) {
						menu_layout_video.removeAllViews();

						int idx = 0;
						for (MovieData movieData : list) {
							if (movieData != null) {
								if (movieData.getBitmap() != null) {
									int margin_width = getResources().getDimensionPixelSize(R.dimen.recorder_main_photo_thumbnail_margin_width);

									RelativeLayout rootView = (RelativeLayout) LayoutInflater.from(Recorder.this).inflate(R.layout.record_video_thumbnail, null);
									ImageView imageView = (ImageView) rootView.findViewById(R.id.lated_video_thumbnail);
									imageView.setImageBitmap(movieData.getBitmap());

									menu_layout_video.addView(rootView);

									LinearLayout.LayoutParams rlp = (LinearLayout.LayoutParams) rootView.getLayoutParams();

									// Margins give the first thumbnail a right margin, middle ones
									// both, and the last a left margin; with three items: right,
									// both, left.
									if (idx == 0) {
										rlp.rightMargin = margin_width;
									} else if (idx > 0 && idx < list.size() - 1) {
										rlp.leftMargin = margin_width;
										rlp.rightMargin = margin_width;
									} else {
										rlp.leftMargin = margin_width;
									}
									rootView.setLayoutParams(rlp);

									if (idx == 0) {
										menu_layout_video.setTag(new Long(movieData.getStarttime()));
									}
									idx++;
								}
							}

						}
					}

				} else {
					// No videos: the strip shows the empty placeholder layout.
					menu_layout_video.removeAllViews();
					View rootView = LayoutInflater.from(Recorder.this).inflate(R.layout.record_video_thumbnail_empty, null);
					menu_layout_video.addView(rootView);
				}

			}
		}
	}

	/**
	 * Map zoom callbacks only give haptic feedback.
	 */
	@Override
	public void zoomIn() {
		vibrate();
	}

	@Override
	public void zoomOut() {
		vibrate();

	}

	/**
	 * Vibrates for VIBRATE_DURATION milliseconds when vibration is enabled.
	 */
	private void vibrate() {
		if (RecordPreferences.isUseVibration(getApplicationContext())) {
			mVibrator.vibrate(VIBRATE_DURATION);
		}

	}

	/**
	 * Shows no dialog: the record preference decides between starting a new file and stopping.
	 */
	private void showStopRecordingDialog() {
		if (RecordPreferences.isVideoButtonRestart(getApplicationContext())) {
			restartRecording();
		} else {
			stopRecording();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Menus are built only while recording. The record button offers general, archive and
		// accident saves; the preview offers background, exit and don't ask again, or the accident
		// stop dialog during an accident.
		if (isRecording()) {
			if (v.getId() == R.id.rec_layout_video) {
				int order = 0;
				menu.add(R.id.menu_group_stop_recording, R.id.menu_stop_general, order, R.string.general_movie);
				order++;
				menu.add(R.id.menu_group_stop_recording, R.id.menu_stop_archive, order, R.string.archive_movie);
				order++;
				menu.add(R.id.menu_group_stop_recording, R.id.menu_stop_accident, order, R.string.accident_movie);
				order++;
			} else if (v.getId() == R.id.preview) {
				if (isAccurAccident) {
					showStopAccidentDialog();
				} else {
					String[] strArray = getResources().getStringArray(R.array.select_stop_recording);
					for (int i = 0; i < strArray.length; i++) {
						int id = 0;
						if (i == 0) {
							id = R.id.menu_close_background;
						}

						if (i == 1) {
							id = R.id.menu_close_exit;
						}

						if (i == 2) {
							id = R.id.menu_close_dont_show;
						}

						// All close items use the background id as their group, which is the group
						// onContextItemSelected checks.
						menu.add(R.id.menu_close_background, id, i, strArray[i]);

					}
				}

			}

		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean handled = true;
		// The save type or archive flag is set first, then a restart closes the current file with
		// it and starts a new one.
		if (item.getGroupId() == R.id.menu_group_stop_recording) {
			switch (item.getItemId()) {
			case R.id.menu_stop_general:
				mSurfaceView.setVideoType(Constants.MOVIE_TYPE_GERNERAL);
				break;

			case R.id.menu_stop_accident:
				mSurfaceView.setVideoType(Constants.MOVIE_TYPE_ACCIDENT);
				break;

			case R.id.menu_stop_archive:
				mSurfaceView.setIsSave(1);
				break;
			}
			restartRecording();
		} else if (item.getGroupId() == R.id.menu_close_background) {

			switch (item.getItemId()) {
			case R.id.menu_close_background:
				// Sends the user home; leaving then runs onUserLeaveHint, which hands recording to
				// the service.
				IntentHandler.setCategoryHome(Recorder.this);

				break;

			case R.id.menu_close_exit:
				toggleRecordMode(false);
				break;

			case R.id.menu_close_dont_show:// 더이상 묻지 않기
				RecordPreferences.setShowExitDialog(getApplicationContext(), false);
				toggleRecordMode(false);
				break;
			}

		} else {
			handled = false;
		}
		return handled;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Each item gets its own group. onPrepareOptionsMenu relies on index 4 being the map-mode
		// item.
		menu.add(0, R.id.menu_force_save, 0, getString(R.string.record_menu_force_save));
		menu.add(1, R.id.menu_history, 0, getString(R.string.history_title));
		menu.add(2, R.id.menu_camera, 0, getString(R.string.record_menu_photo));
		menu.add(3, R.id.menu_photo, 0, getString(R.string.view_photo));
		menu.add(4, R.id.menu_map_mode, 0, getString(R.string.record_menu_map_mode));
		menu.add(5, R.id.menu_setting, 0, getString(R.string.btn_setting));

		// Widens the platform's icon-menu item views to at least 50 px after they are created;
		// other views use default inflation.
		getLayoutInflater().setFactory(new LayoutInflater.Factory() {

			public View onCreateView(String name, Context context, AttributeSet attrs) {
				if (name.equalsIgnoreCase("com.android.internal.view.menu.IconMenuItemView")) {
					try {
						final View view = getLayoutInflater().createView(name, null, attrs);
						new Handler().post(new Runnable() {

							public void run() {
								view.setMinimumWidth(50);
							}
						});
						return view;
					} catch (Exception e) {
					}
				}
				return null;
			}
		});

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean isSatelliteMode = RecordPreferences.isSatelliteMapMode(getApplicationContext(), false);

		// The title names the mode the item switches to.
		if (isSatelliteMode) {
			menu.getItem(4).setTitle(getString(R.string.record_menu_map_mode_default));
		} else {
			menu.getItem(4).setTitle(getString(R.string.record_menu_map_mode_satellite));

		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case R.id.menu_history:
			if (Common.isAvailableSDCard()) {
				intent = new Intent(this, VideoListActivity.class);
				intent.putExtra("MOVIE_DATE_TYPE", 1);
				startActivity(intent);
			} else {
				((GlobalApplication) getApplicationContext()).makeToast(getString(R.string.error_message_no_sdcard), Toast.LENGTH_SHORT);
			}

			break;
		case R.id.menu_photo:

			if (Common.isAvailableSDCard()) {

				intent = new Intent(this, PhotoListActivity.class);
				startActivity(intent);
			} else {
				((GlobalApplication) getApplicationContext()).makeToast(getString(R.string.error_message_no_sdcard), Toast.LENGTH_SHORT);
			}

			break;
		case R.id.menu_setting:
			intent = new Intent(this, SettingActivity.class);
			intent.putExtra("tab_no", 1);
			startActivity(intent);
			break;

		case R.id.menu_camera: {

			// Taking a picture from the menu first switches to the recorder screen.
			if (!isRecordMode()) {
				toggleRecordMode(true);
			}

			mSurfaceView.takePicture();
			break;
		}

		case R.id.menu_map_mode: {
			if (smallMap != null) {
				smallMap.changeMapMode();
				// Flips the map and stores the opposite of the previous satellite setting.
				boolean isSatelliteMode = RecordPreferences.isSatelliteMapMode(getApplicationContext(), false);
				RecordPreferences.setSatelliteMapMode(getApplicationContext(), !isSatelliteMode);
			}

			break;
		}

		case R.id.menu_force_save: {
			forceSave();
			break;
		}
		}
		return false;
	}

	private ProgressDialog mProgressDialog;

	/**
	 * One non-cancelable dialog is created once and reused with a new message each time.
	 */
	private void showProgressDialog(String message) {

		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mProgressDialog.setCancelable(false);
		}
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * If the orientation setting differs from the applied one, the recording state is kept as a
	 * pending start, recording is stopped and the camera released, and setDisplay rebuilds the
	 * screen.
	 */
	private void checkChangedOrientation() {
		int screenOrientation = Common.getScreenOrientationValue(getApplicationContext());
		if (oldScreenOrientation != screenOrientation) {
			isForceStartMode = isRecording();
			stopRecording();
			mSurfaceView.destoryCamera();
			setDisplay();
		}
	}

	/**
	 * Applies the orientation only when it changed, and remembers it.
	 */
	private void setOrientation() {
		int screenOrientation = Common.getScreenOrientationValue(getApplicationContext());
		if (oldScreenOrientation != screenOrientation) {
			setRequestedOrientation(screenOrientation);
			oldScreenOrientation = screenOrientation;
		}
	}

	/**
	 * The rotation button appears when video rotation is available; otherwise the stored
	 * orientation is applied right away.
	 */
	private void changeOrientationSetting() {
		boolean isAvailableVideoRotation = AutoBoyPerferernce.isAvailableVideoRotation(this);
		if (isAvailableVideoRotation) {
			mBtnRotation.setVisibility(View.VISIBLE);
		} else {
			mBtnRotation.setVisibility(View.GONE);
			setOrientation();
		}
	}

	/**
	 * Flash popup. Returns null without showing anything when the camera reports no modes. The
	 * current mode is preselected (-1 if not found), and the selection and summary row change only
	 * if the camera accepts the value.
	 */
	private CameraSettingWindow showFlashWindow(final View anchor, int xPos, int yPos) {
		List<String> items = mSurfaceView.getFlashModes();
		if (items == null) {
			return null;
		}

		String flashMode = mSurfaceView.getFlashValue();

		int selectedIndex = -1;

		if (items != null) {
			if (flashMode != null) {
				for (int i = 0; i < items.size(); i++) {
					if (items.get(i).equals(flashMode)) {
						selectedIndex = i;
						break;
					}
				}
			}
		}

		List<DropDownListItem> dropDownListItem = DropDownListItem.getItems(items);

		CameraSettingWindow window = new CameraSettingWindow(this, dropDownListItem, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				CameraParamListAdapter adapter = (CameraParamListAdapter) parent.getAdapter();
				DropDownListItem item = adapter.getItem(position);

				if (item != null && !UaTools.isNull(item.getTitle())) {

					if (mSurfaceView.setFlash(item.getTitle())) {
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();
						if (mCameraSettingWindow != null) {
							mCameraSettingWindow.setValue(CAMERA_SETTING_FLASH, item.getTitle());
						}
					}
				}

			}
		}, selectedIndex, R.string.flash);

		// Position 0,0 means it was opened from the toolbar button, which stays highlighted until
		// the popup closes. Other positions mean a submenu beside the settings window.
		if (xPos == 0 && yPos == 0) {
			mBtnFlash.setImageResource(R.drawable.icon_flash_on);
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mBtnFlash.setImageResource(R.drawable.selector_btn_flash);
				}
			});
		}

		window.show(anchor, xPos, yPos);
		return window;
	}

	/**
	 * Focus popup. With no modes reported, the focus row is masked and an empty popup without a
	 * click listener is shown.
	 */
	private CameraSettingWindow showFocusWindow(final View anchor, int xPos, int yPos) {
		List<String> items = mSurfaceView.getFocusMode();

		CameraSettingWindow window = null;
		if (items == null) {
			mCameraSettingWindow.setMask(CAMERA_SETTING_FOCUS, true);
			items = new ArrayList<String>();
			List<DropDownListItem> dropDownListItem = DropDownListItem.getItems(items);

			window = new CameraSettingWindow(this, dropDownListItem, null, 0, R.string.focus);
		} else {
			String focusMode = mSurfaceView.getFocusModeValue();

			int selectedIndex = -1;

			if (items != null) {
				if (focusMode != null) {
					for (int i = 0; i < items.size(); i++) {
						if (items.get(i).equals(focusMode)) {
							selectedIndex = i;
							break;
						}
					}
				}
			}

			List<DropDownListItem> dropDownListItem = DropDownListItem.getItems(items);

			window = new CameraSettingWindow(this, dropDownListItem, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

					CameraParamListAdapter adapter = (CameraParamListAdapter) parent.getAdapter();
					DropDownListItem item = adapter.getItem(position);

					if (item != null && !UaTools.isNull(item.getTitle())) {

						if (mSurfaceView.setFocusMode(item.getTitle())) {
							adapter.setSelectedPosition(position);
							adapter.notifyDataSetChanged();
							if (mCameraSettingWindow != null) {
								mCameraSettingWindow.setValue(CAMERA_SETTING_FOCUS, item.getTitle());
							}
						}
					}

				}
			}, selectedIndex, R.string.focus);
		}

		if (xPos == 0 && yPos == 0) {

			mBtnFocus.setImageResource(R.drawable.icon_focus_on);
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mBtnFocus.setImageResource(R.drawable.selector_btn_focus);
				}
			});
		}

		window.show(anchor, xPos, yPos);
		return window;
	}

	/**
	 * The list holds every value from min to max: a range of -2..2 gives "-2" to "2". -1000 marks
	 * text that does not parse. Returns null when no range is reported.
	 */
	private CameraSettingWindow showExposureWindow(final View anchor, int xPos, int yPos) {

		Point point = mSurfaceView.getExposurePoint();
		if (point != null) {

			List<String> items = new ArrayList<String>();

			for (int i = point.x; i <= point.y; i++) {
				items.add(String.valueOf(i));
			}

			int exposureValue = mSurfaceView.getExposurePointValue();

			int selectedIndex = -1;

			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					if (UaTools.getValue(items.get(i), -1000) == exposureValue) {
						selectedIndex = i;
						break;
					}
				}
			}

			List<DropDownListItem> dropDownListItem = DropDownListItem.getItems(items);

			CameraSettingWindow window = new CameraSettingWindow(this, dropDownListItem, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

					CameraParamListAdapter adapter = (CameraParamListAdapter) parent.getAdapter();
					DropDownListItem item = adapter.getItem(position);

					if (item != null && !UaTools.isNull(item.getTitle())) {
						int exposure = UaTools.getValue(item.getTitle(), -1000);
						if (exposure != -1000) {
							if (mSurfaceView.setExposure(exposure)) {
								adapter.setSelectedPosition(position);
								adapter.notifyDataSetChanged();
								if (mCameraSettingWindow != null) {
									mCameraSettingWindow.setValue(CAMERA_SETTING_EXPOSURE, String.valueOf(exposure));
								}
							}
						}
					}
				}
			}, selectedIndex, R.string.exposure);

			if (xPos == 0 && yPos == 0) {

				mBtnExposure.setImageResource(R.drawable.icon_exposure_on);
				window.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						mBtnExposure.setImageResource(R.drawable.selector_btn_exposure);
					}
				});
			}

			window.show(anchor, xPos, yPos);
			return window;
		}
		return null;
	}

	/**
	 * Scene popup; when the camera reports no scenes, the default list from resources is offered.
	 */
	private CameraSettingWindow showSceneWindow(final View anchor, int xPos, int yPos) {
		List<String> items = mSurfaceView.getScene();
		if (items == null) {
			items = new ArrayList<String>();
			String[] strArray = getResources().getStringArray(R.array.select_default_scene);
			Collections.addAll(items, strArray);
		}

		String sceneValue = mSurfaceView.getSceneValue();

		int selectedIndex = -1;

		if (items != null && sceneValue != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).equals(sceneValue)) {
					selectedIndex = i;
					break;
				}
			}
		}

		List<DropDownListItem> dropDownListItem = DropDownListItem.getItems(items);

		CameraSettingWindow window = new CameraSettingWindow(this, dropDownListItem, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				CameraParamListAdapter adapter = (CameraParamListAdapter) parent.getAdapter();
				DropDownListItem item = adapter.getItem(position);

				if (item != null && !UaTools.isNull(item.getTitle())) {
					if (mSurfaceView.setScene(item.getTitle())) {
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();

						if (mCameraSettingWindow != null) {
							mCameraSettingWindow.setValue(CAMERA_SETTING_SCENE, item.getTitle());
						}
					}
				}

			}
		}, selectedIndex, R.string.scene);

		if (xPos == 0 && yPos == 0) {

			mBtnScene.setImageResource(R.drawable.icon_scene_on);
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mBtnScene.setImageResource(R.drawable.selector_btn_scene);
				}
			});
		}

		window.show(anchor, xPos, yPos);
		return window;
	}

	/**
	 * Color-effect popup with the same fallback list and accept-then-select pattern.
	 */
	private CameraSettingWindow showColorEffectWindow(final View anchor, int xPos, int yPos) {
		List<String> items = mSurfaceView.getEffectsList();
		if (items == null) {
			items = new ArrayList<String>();
			String[] strArray = getResources().getStringArray(R.array.select_default_effect);
			Collections.addAll(items, strArray);
		}

		String value = mSurfaceView.getEffectValue();

		int selectedIndex = -1;

		if (items != null && value != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).equals(value)) {
					selectedIndex = i;
					break;
				}
			}
		}

		List<DropDownListItem> dropDownListItem = DropDownListItem.getItems(items);

		CameraSettingWindow window = new CameraSettingWindow(this, dropDownListItem, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				CameraParamListAdapter adapter = (CameraParamListAdapter) parent.getAdapter();
				DropDownListItem item = adapter.getItem(position);
				if (item != null && !UaTools.isNull(item.getTitle())) {
					if (mSurfaceView.setEffects(item.getTitle())) {
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();
						if (mCameraSettingWindow != null) {
							mCameraSettingWindow.setValue(CAMERA_SETTING_EFFECT, item.getTitle());
						}
					}
				}
			}
		}, selectedIndex, R.string.color_effect);

		if (xPos == 0 && yPos == 0) {
			mBtnEffect.setImageResource(R.drawable.icon_effect_on);
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mBtnEffect.setImageResource(R.drawable.selector_btn_effect);
				}
			});
		}

		window.show(anchor, xPos, yPos);
		return window;
	}

	/**
	 * White-balance popup. It is opened only from the settings window, so no toolbar button is
	 * highlighted.
	 */
	private CameraSettingWindow showWhiteBalanceWindow(final View anchor, int xPos, int yPos) {
		List<String> items = mSurfaceView.getWhiteBalanceList();
		if (items == null) {
			items = new ArrayList<String>();
			String[] strArray = getResources().getStringArray(R.array.select_default_white_balance);
			Collections.addAll(items, strArray);
		}

		String value = mSurfaceView.getWhiteBalanceValue();

		int selectedIndex = -1;

		if (items != null && value != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).equals(value)) {
					selectedIndex = i;
					break;
				}
			}
		}

		List<DropDownListItem> dropDownListItem = DropDownListItem.getItems(items);

		CameraSettingWindow window = new CameraSettingWindow(this, dropDownListItem, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				CameraParamListAdapter adapter = (CameraParamListAdapter) parent.getAdapter();
				DropDownListItem item = adapter.getItem(position);
				if (item != null && !UaTools.isNull(item.getTitle())) {

					if (mSurfaceView.setWhiteBalance(item.getTitle())) {
						adapter.setSelectedPosition(position);
						adapter.notifyDataSetChanged();
						if (mCameraSettingWindow != null) {
							mCameraSettingWindow.setValue(CAMERA_SETTING_WHITEBALANCE, item.getTitle());
						}
					}
				}
			}
		}, selectedIndex, R.string.white_balance);

		window.show(anchor, xPos, yPos);
		return window;
	}

	/**
	 * The stored orientation index is preselected. Choosing one stores it, rebuilds the screen if
	 * it changed, and closes the popup.
	 */
	private CameraSettingWindow showScreenRotationWindow(View anchor, int xPos, int yPos) {
		String[] strArray = getResources().getStringArray(R.array.select_rotation);

		List<String> items = new ArrayList<String>();
		Collections.addAll(items, strArray);

		int selectedIndex = RecordPreferences.getScreenOrientation(getApplicationContext());

		List<DropDownListItem> dropDownListItem = DropDownListItem.getItems(items);

		CameraSettingWindow window = new CameraSettingWindow(this, dropDownListItem, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				CameraParamListAdapter adapter = (CameraParamListAdapter) parent.getAdapter();

				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();

				RecordPreferences.setScreenOrientation(getApplicationContext(), position);
				checkChangedOrientation();
				if (mScreenRotationWindow != null) {
					mScreenRotationWindow.dismiss();
				}
			}
		}, selectedIndex, R.string.pref_title_screen_orientation);

		if (xPos == 0 && yPos == 0) {

			mBtnRotation.setImageResource(R.drawable.icon_rotation_on);
			window.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mBtnRotation.setImageResource(R.drawable.selector_btn_rotation);
				}
			});
		}

		window.show(anchor, xPos, yPos);
		return window;
	}

	/**
	 * Offers the stored video sizes and stores the chosen size text.
	 */
	private CameraSettingWindow showResolutionWindow(View anchor, int xPos, int yPos) {
		List<String> items = RecordPreferences.getVideoSizeArray(getApplicationContext());
		int selectedIndex = RecordPreferences.getSelectedVideoSizeIndex(getApplicationContext());

		List<DropDownListItem> dropDownListItem = DropDownListItem.getItems(items);

		CameraSettingWindow window = new CameraSettingWindow(this, dropDownListItem, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				CameraParamListAdapter adapter = (CameraParamListAdapter) parent.getAdapter();
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();

				DropDownListItem item = adapter.getItem(position);
				if (item != null && !UaTools.isNull(item.getTitle())) {
					RecordPreferences.setSelectedVideoSizeValue(getApplicationContext(), item.getTitle());
					if (mCameraSettingWindow != null) {
						mCameraSettingWindow.setValue(CAMERA_SETTING_RESOLUTION, item.getTitle());
					}
				}

			}
		}, selectedIndex, R.string.pref_title_video_resolution);

		window.show(anchor, xPos, yPos);
		return window;
	}

	/**
	 * Stores the quality index and updates the summary row; the resolution row is unmasked only
	 * for index 3.
	 */
	private CameraSettingWindow showVideoQualityWindow(View anchor, int xPos, int yPos) {

		String[] strArray = getResources().getStringArray(R.array.select_quality);

		List<String> items = new ArrayList<String>();
		Collections.addAll(items, strArray);

		int selectedIndex = RecordPreferences.getVideoQualityIndex(getApplicationContext());

		List<DropDownListItem> dropDownListItem = DropDownListItem.getItems(items);

		CameraSettingWindow window = new CameraSettingWindow(this, dropDownListItem, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				CameraParamListAdapter adapter = (CameraParamListAdapter) parent.getAdapter();
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();

				RecordPreferences.setVideoQuality(getApplicationContext(), position);

				DropDownListItem item = adapter.getItem(position);
				if (item != null && !UaTools.isNull(item.getTitle())) {
					if (mCameraSettingWindow != null) {
						mCameraSettingWindow.setValue(CAMERA_SETTING_QUALITY, item.getTitle());
					}
				}

				// 해상도는 네 번째 화질 항목에서만 선택할 수 있다
				if (position == 3) {
					mCameraSettingWindow.setMask(CAMERA_SETTING_RESOLUTION, false);
				} else {
					mCameraSettingWindow.setMask(CAMERA_SETTING_RESOLUTION, true);
				}
			}
		}, selectedIndex, R.string.pref_title_video_quality);

		window.show(anchor, xPos, yPos);
		return window;
	}

	/**
	 * Stores the chosen recording-interval index; recordingTimeRunner reads the interval on every
	 * tick.
	 */
	private CameraSettingWindow showVideoIntervalWindow(View anchor, int xPos, int yPos) {

		String[] strArray = getResources().getStringArray(R.array.select_recordinterval);

		List<String> items = new ArrayList<String>();
		Collections.addAll(items, strArray);

		int selectedIndex = RecordPreferences.getRecordIntervalIndex(getApplicationContext());

		List<DropDownListItem> dropDownListItem = DropDownListItem.getItems(items);

		CameraSettingWindow window = new CameraSettingWindow(this, dropDownListItem, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				CameraParamListAdapter adapter = (CameraParamListAdapter) parent.getAdapter();
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();
				RecordPreferences.setRecordInterval(getApplicationContext(), position);

				DropDownListItem item = adapter.getItem(position);
				if (item != null && !UaTools.isNull(item.getTitle())) {
					if (mCameraSettingWindow != null) {
						mCameraSettingWindow.setValue(CAMERA_SETTING_INTERVAL, item.getTitle());
					}
				}

			}
		}, selectedIndex, R.string.pref_title_video_recording_time);

		window.show(anchor, xPos, yPos);
		return window;
	}

	/**
	 * Storage labels and paths are parallel arrays. A chosen label is mapped to its path, which is
	 * saved, applied to the application and followed by a free-space refresh.
	 */
	private CameraSettingWindow showDiskWindow(View anchor, int xPos, int yPos) {
		final StorageOptions storageOptions = new StorageOptions(getApplicationContext());
		storageOptions.determineStorageOptions();

		final String[] labels = storageOptions.getLabels();
		if (labels == null) {
			return null;
		}

		List<String> items = new ArrayList<String>();
		Collections.addAll(items, labels);

		int selectedIndex = -1;

		String savePath = RecordPreferences.getSavePath(getApplicationContext());
		final String[] paths = storageOptions.getPaths();

		if (paths != null) {
			for (int i = 0; i < paths.length; i++) {
				if (paths[i].equals(savePath)) {
					selectedIndex = i;
					break;
				}
			}
		}

		List<DropDownListItem> dropDownListItem = DropDownListItem.getItems(items);

		CameraSettingWindow window = new CameraSettingWindow(this, dropDownListItem, new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				CameraParamListAdapter adapter = (CameraParamListAdapter) parent.getAdapter();
				adapter.setSelectedPosition(position);
				adapter.notifyDataSetChanged();

				DropDownListItem item = adapter.getItem(position);
				if (item != null && !UaTools.isNull(item.getTitle())) {

					final String[] paths = storageOptions.getPaths();
					String selectedValue = null;
					if (labels != null) {
						for (int i = 0; i < labels.length; i++) {
							if (labels[i].equals(item.getTitle())) {
								selectedValue = paths[i];
								RecordPreferences.setSavePath(getApplicationContext(), selectedValue);
								((GlobalApplication) getApplicationContext()).setSDCardPath();
								startMemoryStatusTask();
								break;
							}
						}
					}

					if (mCameraSettingWindow != null && selectedValue != null) {
						mCameraSettingWindow.setValue(CAMERA_SETTING_DISK, item.getTitle());
					}
				}
			}
		}, selectedIndex, R.string.text_save_path);

		window.show(anchor, xPos, yPos);
		return window;
	}

	/**
	 * Created on first use and reused; later openings only replace its items.
	 */
	private CameraSettingWindow mCameraSettingWindow;

	/**
	 * Fills each row's summary value and mask. Rows the camera does not support read "not
	 * supported" and are masked, so clicks on them are ignored.
	 */
	private void setDropDownSettingValue(List<DropDownListItem> dropDownListItem) {

		String value;
		for (int i = 0; i < dropDownListItem.size(); i++) {

			switch (i) {
			case CAMERA_SETTING_FLASH:
				if (mSurfaceView.getFlashModes() != null) {
					value = mSurfaceView.getFlashValue();
					dropDownListItem.get(i).setMask(false);
				} else {
					value = getString(R.string.not_supported);
					dropDownListItem.get(i).setMask(true);
				}
				dropDownListItem.get(i).setValue(value);

				break;

			case CAMERA_SETTING_EFFECT:
				if (mSurfaceView.getEffectsList() != null) {
					value = mSurfaceView.getEffectValue();
					dropDownListItem.get(i).setMask(false);
				} else {
					value = getString(R.string.not_supported);
					dropDownListItem.get(i).setMask(true);
				}
				dropDownListItem.get(i).setValue(value);

				break;

			case CAMERA_SETTING_EXPOSURE:

				Point point = mSurfaceView.getExposurePoint();
				if (point == null || (point.x == 0 && point.y == 0)) {
					value = getString(R.string.not_supported);
					dropDownListItem.get(i).setMask(true);
				} else {

					value = String.valueOf(mSurfaceView.getExposurePointValue());
					dropDownListItem.get(i).setMask(false);
				}
				dropDownListItem.get(i).setValue(value);

				break;

			case CAMERA_SETTING_FOCUS:
				if (mSurfaceView.getFocusMode() != null) {
					value = mSurfaceView.getFocusModeValue();
					dropDownListItem.get(i).setMask(false);
				} else {
					value = getString(R.string.not_supported);
					dropDownListItem.get(i).setMask(true);
				}
				dropDownListItem.get(i).setValue(value);

				break;

			case CAMERA_SETTING_SCENE:

				if (mSurfaceView.getScene() != null) {
					value = mSurfaceView.getSceneValue();
					dropDownListItem.get(i).setMask(false);
				} else {
					value = getString(R.string.not_supported);
					dropDownListItem.get(i).setMask(true);
				}
				dropDownListItem.get(i).setValue(value);
				break;

			case CAMERA_SETTING_WHITEBALANCE:
				if (mSurfaceView.getWhiteBalanceList() != null) {
					value = mSurfaceView.getWhiteBalanceValue();
					dropDownListItem.get(i).setMask(false);
				} else {
					value = getString(R.string.not_supported);
					dropDownListItem.get(i).setMask(true);
				}
				dropDownListItem.get(i).setValue(value);
				break;

			case CAMERA_SETTING_INTERVAL:

				value = RecordPreferences.getRecordIntervalValue(getApplicationContext());
				dropDownListItem.get(i).setValue(value);
				break;

			case CAMERA_SETTING_QUALITY:

				value = RecordPreferences.getVideoQualityValue(getApplicationContext());
				dropDownListItem.get(i).setValue(value);

				break;

			case CAMERA_SETTING_RESOLUTION:
				value = RecordPreferences.getSelectedVideoSizeValue(getApplicationContext());
				dropDownListItem.get(i).setValue(value);

				int index = RecordPreferences.getVideoQualityIndex(getApplicationContext());
				// Resolution is editable only with quality index 3, the same rule the quality
				// popup applies.
				if (index == 3) {
					dropDownListItem.get(i).setMask(false);
				} else {
					dropDownListItem.get(i).setMask(true);
				}

				break;

			case CAMERA_SETTING_DISK:
				StorageOptions storageOptions = new StorageOptions(getApplicationContext());
				storageOptions.determineStorageOptions();

				final String[] labels = storageOptions.getLabels();
				if (labels != null) {
					String savePath = RecordPreferences.getSavePath(getApplicationContext());
					final String[] paths = storageOptions.getPaths();
					if (paths != null) {
						for (int jj = 0; jj < paths.length; jj++) {
							if (paths[jj].equals(savePath)) {
								dropDownListItem.get(i).setValue(labels[jj]);
								break;
							}
						}
					}
				}

				break;
			}

		}
	}

	/**
	 * The title order matches the CAMERA_SETTING_ constants, because a row position selects both
	 * its value in setDropDownSettingValue and its submenu below.
	 */
	private void showCameraSettingWindow(final View anchor, int xPos, int yPos) {

		String[] camera_setting_titles = { getString(R.string.flash), getString(R.string.color_effect), getString(R.string.exposure), getString(R.string.focus), getString(R.string.scene), getString(R.string.white_balance), getString(R.string.pref_title_video_recording_time), getString(R.string.pref_title_video_quality), getString(R.string.pref_title_video_resolution), getString(R.string.text_save_path) };
		List<String> items = new ArrayList<String>();
		Collections.addAll(items, camera_setting_titles);
		List<DropDownListItem> dropDownListItem = DropDownListItem.getItems(items);
		setDropDownSettingValue(dropDownListItem);

		if (mCameraSettingWindow == null) {
			mCameraSettingWindow = new CameraSettingWindow(this, dropDownListItem, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

					final CameraParamListAdapter adapter = (CameraParamListAdapter) parent.getAdapter();
					DropDownListItem item = adapter.getItem(position);
					if (!item.isMask()) {

						// A submenu opens beside the settings window, and its row stays
						// highlighted until the submenu closes.
						Point point = mCameraSettingWindow.getNextAnchorPosition();
						CameraSettingWindow window = null;
						switch (position) {
						case CAMERA_SETTING_FLASH:
							window = showFlashWindow(anchor, point.x, point.y);
							break;

						case CAMERA_SETTING_EFFECT:
							window = showColorEffectWindow(anchor, point.x, point.y);
							break;

						case CAMERA_SETTING_EXPOSURE:
							window = showExposureWindow(anchor, point.x, point.y);
							break;

						case CAMERA_SETTING_FOCUS:
							window = showFocusWindow(anchor, point.x, point.y);
							break;

						case CAMERA_SETTING_SCENE:
							window = showSceneWindow(anchor, point.x, point.y);
							break;

						case CAMERA_SETTING_WHITEBALANCE:
							window = showWhiteBalanceWindow(anchor, point.x, point.y);
							break;

						case CAMERA_SETTING_INTERVAL:
							window = showVideoIntervalWindow(anchor, point.x, point.y);
							break;

						case CAMERA_SETTING_QUALITY:
							window = showVideoQualityWindow(anchor, point.x, point.y);
							break;

						case CAMERA_SETTING_RESOLUTION:
							window = showResolutionWindow(anchor, point.x, point.y);
							break;

						case CAMERA_SETTING_DISK:
							window = showDiskWindow(anchor, point.x, point.y);
							break;
						}

						if (window != null) {
							adapter.setSelectedPosition(position);
							adapter.notifyDataSetChanged();

							window.setOnDismissListener(new PopupWindow.OnDismissListener() {
								@Override
								public void onDismiss() {
									adapter.setSelectedPosition(-1);
									adapter.notifyDataSetChanged();
								}
							});

						}
					}
				}
			}, -1, R.string.btn_setting);
		} else {
			mCameraSettingWindow.setItems(dropDownListItem);
		}

		// Position 0,0 means it was opened from the toolbar button, which is highlighted until the
		// window closes.
		if (xPos == 0 && yPos == 0) {
			mBtnSettings.setImageResource(R.drawable.icon_setting_on);
			mCameraSettingWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					mBtnSettings.setImageResource(R.drawable.selector_btn_setting);
				}
			});
		}

		mCameraSettingWindow.show(anchor, xPos, yPos);
		// Called after showing so the list is sized for its current rows.
		mCameraSettingWindow.resizeListView();

	}

	/**
	 * Safe before the surface view exists: reports not recording.
	 */
	private boolean isRecording() {
		return mSurfaceView == null ? false : mSurfaceView.isRecording();
	}

	/**
	 * Asks the service, not the local field. It returns true when unbound or when the call fails,
	 * which blocks the restart in surfaceCreated.
	 */
	private boolean isBackgroundMode() {
		if (mService != null) {
			try {
				return mService.isBackgroundMode();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Asks the service to start accident mode; used when force-save is chosen while idle.
	 */
	private void startForceSaveMode() {
		if (mService != null) {
			try {

				mService.setServiceStartAccident();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private void setStopServiceAccident() {
		if (mService != null) {
			try {
				mService.setServiceStopAccident();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Callers check that the service is bound before calling.
	 */
	private void setSensorValue(int value) {
		try {
			mService.setSensorValue(value);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Enters accident mode only once per accident and starts recording if it is idle. On API 14+
	 * it starts emergency snapshots unless snapshots are already running.
	 */
	private void startEmergencyMode() {
		if (!isAccurAccident) {
			isAccurAccident = true;
			startAccidentMode();
		}

		if (!mSurfaceView.isRecording()) {
			restartRecording();
		}

		// 사고 중에는 5초마다 사진 촬영 (stopAccidentMode 에서 끈다)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && !isCapturePhotoStarted()) {
			isEmergencyCaptureMode = true;
			startPhotoTimer(false);
		}

		mEmergencyRecordingText.setVisibility(View.VISIBLE);
	}

	private void restartGpsService() {
		if (mService != null) {
			try {
				mService.restartGpsService();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unused")
	private boolean getGpsStatus() {
		if (mService == null) {
			return false;
		}

		try {
			return mService.isEnableGpsService();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}

	private GpsData getGpsData() {
		GpsData gpsData;
		try {
			gpsData = mService.getGpsData();
		} catch (RemoteException e) {
			e.printStackTrace();
			gpsData = null;
		}
		return gpsData;
	}

	private TextView mEmergencyRecordingText;

	private RelativeLayout mLayoutRec;

	/**
	 * Unregisters the callback before unbinding; any failure is only logged.
	 */
	private void unBindService() {
		if (mService != null) {
			try {

				mService.unregisterCallback(mCallback);

				if (mIsBound) {
					mIsBound = false;
					unbindService(mConnection);
				}
			} catch (RemoteException e) {
				if (e.getMessage() != null) {
					logger.d(e.getMessage());
				}
			} catch (Exception e) {
				if (e.getMessage() != null) {
					logger.d(e.getMessage());
				}

			}
		}

	}

	/**
	 * A tap on the small map enlarges it, only from record mode.
	 */
	@Override
	public void mapClicked() {
		vibrate();
		if (SCREEN_MODE == RECORDE_MODE) {
			changeToMapMode();
		}
	}

	/**
	 * GPS on with no fix shows the searching text; GPS off drops the saved fix so the next fix
	 * switches the icon back on.
	 */
	public void notifyStatus(boolean enable) {
		if (enable) {// 켜짐
			if (savedGpsData == null) {
				mTitleText.setText(getString(R.string.searching_gps));
			}

		} else {
			savedGpsData = null;
		}
		setGpsScreen();
	}

	/**
	 * Runs after the preview starts. The seek bar spans 0..maxZoom from the stored zoom; drags
	 * apply on release, and the +/- buttons apply each step through onProgressChanged. A maxZoom
	 * of 0 hides the zoom button.
	 */
	private void initZoomLayout() {
		boolean isPortrait = Common.isPortraitSetting(getApplicationContext());
		LinearLayout layout_camera_seekbar = (LinearLayout) findViewById(R.id.layout_camera_seekbar);
		if (isPortrait) {
			layout_camera_seekbar.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.seekbar_zoom_max_width_portrait);
		} else {
			layout_camera_seekbar.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.seekbar_zoom_max_width_landscape);
		}

		final SeekBar seek_bar = (SeekBar) findViewById(R.id.seek_bar);
		final int maxZoom = mSurfaceView.getMaxZoom();
		if (maxZoom > 0) {
			seek_bar.setMax(maxZoom);
			int zoomValue = RecordPreferences.getZoomValue(getApplicationContext());
			seek_bar.setProgress(zoomValue);
			seek_bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					mSurfaceView.setZoom(seekBar.getProgress());
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// 드래그 중에는 적용하지 않고, 버튼으로 바뀐 값만 바로 적용
					if (!fromUser && progress <= maxZoom && progress >= 0) {
						mSurfaceView.setZoom(progress);
					}
				}
			});

			ImageButton btn_camera_zoom_in = (ImageButton) findViewById(R.id.btn_camera_zoom_in);
			ImageButton btn_camera_zoom_out = (ImageButton) findViewById(R.id.btn_camera_zoom_out);
			btn_camera_zoom_out.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (seek_bar.getProgress() > 0) {
						seek_bar.setProgress(seek_bar.getProgress() - 1);
					}
				}
			});
			btn_camera_zoom_in.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (seek_bar.getProgress() < maxZoom) {
						seek_bar.setProgress(seek_bar.getProgress() + 1);
					}
				}
			});
			mBtnZoom.setVisibility(View.VISIBLE);
		} else {
			mBtnZoom.setVisibility(View.GONE);
		}
		mLayoutSeekBar.setVisibility(View.GONE);
	}

	/**
	 * Opening the zoom bar hides the controls and left menu. Closing it restores the controls, and
	 * the left menu too when not recording.
	 */
	private void toggleZoomLayout() {
		if (mLayoutSeekBar.getVisibility() == View.VISIBLE) {
			mBtnZoom.setImageResource(R.drawable.selector_btn_zoom);
			mLayoutSeekBar.setVisibility(View.GONE);
			showController(true);
			if (!isRecording()) {
				showLeftMenu();
			}
		} else {
			mBtnZoom.setImageResource(R.drawable.selector_btn_zoom_off);
			mLayoutSeekBar.setVisibility(View.VISIBLE);
			hideController(true);
			hideLeftMenu();
		}
	}

	// 왼쪽 메뉴가 스크롤된다는 것을 몇 번만 보여준다
	private void startHorizontalDemo() {
		// Counts 0 through 5 pass, so the scroll hint plays six times: it scrolls right by more
		// than the width at 200 ms, back at 1000 ms, then raises the stored count.
		if (AutoBoyPerferernce.getLeftMenuAnimationCount(this) <= 5) {
			mLayoutLeftMenu.postDelayed(new Runnable() {
				@Override
				public void run() {
					mLayoutLeftMenu.smoothScrollBy(mLayoutLeftMenu.getWidth() + 1000, 0);
				}
			}, 200);
			mLayoutLeftMenu.postDelayed(new Runnable() {
				@Override
				public void run() {
					mLayoutLeftMenu.smoothScrollTo(0, 0);
					int animCount = AutoBoyPerferernce.getLeftMenuAnimationCount(Recorder.this) + 1;
					AutoBoyPerferernce.setLeftMenuAnimationCount(Recorder.this, animCount);
				}
			}, 1000);
		}
	}
}
