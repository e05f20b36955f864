/*
 * Runs a floating camera preview window as a background service and drives background recording
 * through it. The window hosts a JSurfaceView whose callbacks, in recordingCallbackListener, start
 * and stop a once-per-second recording timer. That timer restarts recording when the configured
 * interval is exceeded, and checks free storage once a minute. A second timer on the same executor
 * takes periodic snapshots, and GPS points are stored with occasional reverse geocoding. Work that
 * touches the window is posted to mainHandler. Scale, the small-mode position and the
 * photo-capture flag live in preferences. A window is treated as hidden when it is shrunk to 1x1
 * at the (-1,-1) hide position, and subclasses supply killProcess.
 */
package com.rentatix.blackbox.recode.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.gson.Gson;
import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.Main;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.GeoHelper;
import com.rentatix.blackbox.common.IntentHandler;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.common.Util;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.net.AsyncTaskResult;
import com.rentatix.blackbox.notification.NotificationCenter;
import com.rentatix.blackbox.preference.AutoBoyPerferernce;
import com.rentatix.blackbox.recode.DriveInfo;
import com.rentatix.blackbox.recode.JSurfaceView;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.recode.Recorder;
import com.rentatix.blackbox.recode.SavePhotoTask;
import com.rentatix.blackbox.recode.VideoSize;
import com.rentatix.blackbox.util.MemoryStatus;
import com.rentatix.blackbox.vo.GpsData;
import com.rentatix.blackbox.vo.PackageVo;
import com.rentatix.blackbox.vo.RecorderStatus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public abstract class RecorderPreview extends StandOutWindow implements View.OnClickListener {
	/**
	 * Every window lookup, layout param and StandOut intent in this class uses this single id.
	 */
	protected static final int PREVIEW_WINDOW_ID = 0;
	/**
	 * Floating window scale levels, persisted under PREF_FLOATING_VIEW_SCALE and cycled 1, 2, 3,
	 * 4, 1 by geNextScale.
	 */
	public final static int SIZE_SMALL = 1;
	public final static int SIZE_MIDEUM = 2;
	public final static int SIZE_LARGE = 3;
	public final static int SIZE_MAXIMIZE = 4;

	/**
	 * Message codes for mainHandler; only their distinctness matters.
	 */
	private final int HIDE_OVERLAY = 801;
	private final int SHOW_OVERLAY = 802;
	private final int UPDATE_RECORDING_TIME = 803;
	private final int RESTART_RECORDING = 805;
	private final int SHOW_WINDOW = 807;
	private final int RESTART_ONERROR = 809;
	private final int HIDE_WINDOW = 810;
	private final int ORIENTATION_CHANGED = 811;

	/**
	 * Bounds for the WHAT_TIMES_UPDATE_ADDRESS counter used by isOrderedLoc2Addr.
	 */
	private final int UPDATE_MIN_INTERVAL = 0;
	private final int UPDATE_MAX_INTERVAL = 10;

	private final int minWidth = 1;
	private final int minHeight = 1;
	private final int defaultPosX = 0;
	private final int defaultPosY = 0;
	/**
	 * Sentinel position: isHideWindow reports the window hidden exactly when its layout params sit
	 * at these coordinates.
	 */
	private final int hidePosX = -1;
	private final int hidePosY = -1;

	protected static final int NOTIFY_RECORDRING_ID = 3001;
	private final YWMLog logger = new YWMLog(RecorderPreview.class);
	private FrameLayout mContainerView;
	private JSurfaceView mSurfaceView;
	private DriveInfo mDriveInfo;
	private MemoryStatusTask mMemoryStatusTask;
	/**
	 * Kept so the timers can be cancelled; photoTimeScheduleHandle is also nulled on stop.
	 */
	private ScheduledFuture<?> recordingTimeScheduleHandle, photoTimeScheduleHandle;

	// Common
	private int currentRecordingTime;
	private DBHelper dbHelper;
	private Geocoder geoCoder;
	/**
	 * Set from RecorderStatus in startRecordingPreview; surfaceCreated then opens the camera and
	 * onPreviewSuccess starts recording, after which it is cleared.
	 */
	private boolean isAutoStart;
	/**
	 * Last GPS point processed by LoadAddressLoader; it is handed to SavePhotoTask and may still
	 * be null before the first point arrives.
	 */
	private GpsData savedGpsData;
	protected boolean isBackgroundMode, isScreenOff;
	/**
	 * Set by killAutoboy so most callbacks return early and onStopComplete ends the process;
	 * startRecordingPreview clears it.
	 */
	private boolean isKillMode;
	private boolean isEmergencyCaptureMode;
	private PreviewActionListener previewActionListener;
	private boolean isInitializeAddress = false;
	/**
	 * Gate for recordingTimeRunner: onStart sets it, and it is cleared once a restart is requested
	 * so no second RESTART_RECORDING is queued.
	 */
	private boolean isEnableTimer;
	private int WHAT_TIMES_UPDATE_ADDRESS = 0;// Min(0) ~ Max(10) 지역정보
												// 갱신주기로 들어오는 GPS지역 정보를 처리
												// 주기를 결정한다.
	private boolean isUserHideAction = false; // 미리보기창 감추기 동작
	protected NotificationCenter notificationCenter;
	/**
	 * Shared by the recording timer and the photo timer, which can run at the same time on its two
	 * threads.
	 */
	private ScheduledExecutorService recordingTimeScheduler = Executors.newScheduledThreadPool(2);
	private boolean isUseHideOverlay;
	/**
	 * Runs every second on the scheduler thread. Example with an interval of 60: ticks 1 to 60
	 * only refresh the time display, and at 61 the timer cancels itself and asks the main thread
	 * to restart recording. onStart then starts a fresh timer.
	 */
	private Runnable recordingTimeRunner = new Runnable() {
		@Override
		public void run() {
			try {
				if (mSurfaceView != null && mSurfaceView.isRecording() && isEnableTimer) {
					currentRecordingTime = mDriveInfo.getRecordingTimeSec();
					int record_interval = RecordPreferences.getRecordInterval(getApplicationContext());
					// 녹화 간격을 넘으면 녹화를 재시작한다.
					if (currentRecordingTime > record_interval) {
						isEnableTimer = false;
						recordingTimeScheduleHandle.cancel(true);
						mainHandler.sendEmptyMessage(RESTART_RECORDING);
					} else {
						// With the screen off, display and notification updates are skipped, but
						// the interval check and the memory check still run.
						if (!isScreenOff) {
							String recTimeStr = Util.calTime(currentRecordingTime);
							Window window = getDefaultWindow();
							if (RecordPreferences.isShowFloatingView(getApplicationContext())
									&& window != null
									&& window.getOverlayVisibility() == View.VISIBLE) {
								// Posted through mainHandler because this runner is not on the
								// main thread.
								updateRecordingTime(recTimeStr);
							}
							if (RecordPreferences.isShowRecordingTimeInStatusbar(getApplicationContext())) {
								notificationCenter.showRecordingNotification(getNotificationIntent(), true,
										isRecording(), isCapturePhotoStarted(), R.string.background_msg,
										recTimeStr);
								onRecordingTimeChanged(recTimeStr);
							}
						}
						// True at 1, 61, 121 seconds and so on, so free storage is checked at the
						// first tick and then once a minute.
						if (((currentRecordingTime-1) % 60) == 0) {
							startMemoryStatusTask();
						}
					}
				}
			} catch (Exception e) {
				// Exceptions are caught because an exception thrown out of a
				// scheduleWithFixedDelay task suppresses all later runs.
				logger.d("recordingTimeRunner-->" + (e.getMessage() == null ? "" : e.getMessage()));
			}
		}
	};

	private Runnable photoTimeRunner = new Runnable() {
		@Override
		public void run() {
			try {
				// The picture bytes come back through recordingCallbackListener.savePhotoData.
				mSurfaceView.takePicture();
			} catch (Exception e) {
				logger.d("recordingTimeRunner-->" + (e.getMessage() == null ? "" : e.getMessage()));
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		// Created here so the callbacks and the window code can use them before any recording
		// starts.
		mDriveInfo = new DriveInfo(getApplicationContext());
		dbHelper = new DBHelper(getApplicationContext());
		geoCoder = new Geocoder(this);
		notificationCenter = new NotificationCenter(getApplicationContext(), NOTIFY_RECORDRING_ID);
		notificationCenter.setService(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return super.onBind(intent);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		logger.d("onDestory");
		// Teardown order: drop the pending free-version hide, stop the storage check and the
		// camera, cancel both timers before shutting the executor down, then close the window
		// (saving its position) and clear the notifications.
		mainHandler.removeMessages(HIDE_WINDOW);
		stopMemoryStatusTask();
		if (mSurfaceView != null) {
			mSurfaceView.stopRemoveFileThread();
			mSurfaceView.stopRecording();
		}
		stopPhotoTimer();
		stopRecordingTimer();
		if (recordingTimeScheduler != null) {
			recordingTimeScheduler.shutdown();
		}
		closePreView();
		if (notificationCenter != null) {
			notificationCenter.removeAll();
		}
	}

	/**
	 * Base preview size from dimension resources, with width and height swapped in portrait. The
	 * display-based scale and newVideoSize only feed the log line; the unscaled pair is what is
	 * returned.
	 */
	private VideoSize getFrameSize() {
		VideoSize videoSize = null;
		if (isPortraitMode()) {
			videoSize = new VideoSize(getResources().getDimensionPixelSize(R.dimen.surface_height_normal),
					getResources().getDimensionPixelSize(R.dimen.surface_width_normal));
		} else {
			videoSize = new VideoSize(getResources().getDimensionPixelSize(R.dimen.surface_width_normal),
					getResources().getDimensionPixelSize(R.dimen.surface_height_normal));
		}
		DisplayMetrics dMetrics = getResources().getDisplayMetrics();
		int displayWidth = dMetrics.widthPixels;
		int displayHeight = dMetrics.heightPixels;
		int scale = 1;
		if (isPortraitMode()) {
			scale = displayHeight / videoSize.getHeight();
		} else {
			scale = displayWidth / videoSize.getWidth();
		}
		VideoSize newVideoSize = new VideoSize(displayWidth / scale, displayHeight / scale);
		logger.i("newVideoSize-->" + newVideoSize.getString());
		return videoSize;
	}

	@Override
	public String getAppName() {
		return "SimpleWindow";
	}

	@Override
	public int getAppIcon() {
		return android.R.drawable.ic_menu_more;
	}

	@Override
	public void createAndAttachView(int id, FrameLayout frame) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContainerView = (FrameLayout) inflater.inflate(R.layout.recode_background, frame, true);
	}

	@Override
	public int getFlags(int id) {
		// Adds a draggable body, system decoration, a non-focusable window and edge limits to the
		// base flags. hideWindow applies only super.getFlags, so a hidden window drops these.
		return super.getFlags(id)
				| StandOutFlags.FLAG_BODY_MOVE_ENABLE
				| StandOutFlags.FLAG_DECORATION_SYSTEM
				| StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE
				| StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE;
	}

	@Override
	public String getPersistentNotificationMessage(int id) {
		// Returns null; the service notification is built by notificationCenter in
		// showNotification.
		return null;
	}

	@Override
	public Intent getPersistentNotificationIntent(int id) {
		return null;
	}

	@Override
	public void visible(int id) {
		showWindow();
		showNotification();
	}

	@SuppressLint("NewApi")
	@Override
	public void hideWindow(int id) {
		// Marking the hide as a user action lets showWindow restore the size later and stops
		// onStopActivity from re-showing the window on its own.
		isUserHideAction = true;
		hideWindow();
		showNotification();
	}

	@Override
	public void onStandbyWindow(int id) {
		logger.d("onStandbyWindow() == " + id);

	}

	@Override
	public StandOutLayoutParams getParams(int id, Window window) {
		return getWindowParams(id);
	}

	@Override
	public boolean isPortraitMode() {
		return Common.isPortraitSetting(getApplicationContext());
	}

	@Override
	public void onWindowPositionChanged(int x, int y) {
		savePreviewPosition(x, y);
	}

	@Override
	public int getThreshold() {
		// The touch slop is used as the drag threshold, so small finger movements count as taps.
		ViewConfiguration vc = ViewConfiguration.get(getApplicationContext());
		return vc.getScaledTouchSlop();
	}

	/**
	 * Advances to the next scale; SMALL and any unknown stored value go to MEDIUM, and MAXIMIZE
	 * wraps back to SMALL.
	 */
	private int geNextScale() {
		int scale = AutoBoyPerferernce.getInt(getApplicationContext(), "PREF_FLOATING_VIEW_SCALE",
				SIZE_SMALL);
		if (scale == SIZE_MAXIMIZE) {
			scale = SIZE_SMALL;
		} else if (scale == SIZE_MIDEUM) {
			scale = SIZE_LARGE;
		} else if (scale == SIZE_LARGE) {
			scale = SIZE_MAXIMIZE;
		} else {
			scale = SIZE_MIDEUM;
		}
		return scale;
	}

	/**
	 * 이벤트 처리
	 */
	@Override
	public void onScaleUp() {
		// The new scale is stored before resizing, so the savePreviewPosition call in the SMALL
		// branch sees SMALL and persists the coordinates.
		int scale = geNextScale();
		Window window = getDefaultWindow();
		VideoSize frameSize = getFrameSize();
		StandOutLayoutParams params = window.getLayoutParams();
		AutoBoyPerferernce.putInt(getApplicationContext(), "PREF_FLOATING_VIEW_SCALE", scale);
		if (scale == SIZE_MIDEUM) {
			window.setResizeIcon(R.drawable.icon_window_half_screen);
			int posX = AutoBoyPerferernce.getInt(getApplicationContext(), "PREF_FLOATING_VIEW_X",
					defaultPosX);
			int posY = AutoBoyPerferernce.getInt(getApplicationContext(), "PREF_FLOATING_VIEW_Y",
					defaultPosY);
			// Medium is the base frame times 1.5 at the position saved in small mode, e.g. 320x240
			// becomes 480x360.
			window.edit().setSize((int) (frameSize.getWidth() * 1.5), (int) (frameSize.getHeight() * 1.5))
					.setPosition(posX, posY).commit();
		} else if (scale == SIZE_LARGE) {
			window.setResizeIcon(R.drawable.icon_window_half_screen);
			int posX = AutoBoyPerferernce.getInt(getApplicationContext(), "PREF_FLOATING_VIEW_X",
					defaultPosX);
			int posY = AutoBoyPerferernce.getInt(getApplicationContext(), "PREF_FLOATING_VIEW_Y",
					defaultPosY);
			window.edit().setSize(frameSize.getWidth() * 2, frameSize.getHeight() * 2).setPosition(posX, posY)
					.commit();
		} else if (scale == SIZE_MAXIMIZE) {
			window.setResizeIcon(R.drawable.icon_window_full_screen);
			// Maximize ignores the saved position and fills the display from the origin.
			window.edit().setSize(1f, 1f).setPosition(0, 0).commit();
		} else {
			window.setResizeIcon(R.drawable.icon_window_small_screen);
			int posX = AutoBoyPerferernce.getInt(getApplicationContext(), "PREF_FLOATING_VIEW_X",
					defaultPosX);
			int posY = AutoBoyPerferernce.getInt(getApplicationContext(), "PREF_FLOATING_VIEW_Y",
					defaultPosY);
			window.edit().setSize(frameSize.getWidth(), frameSize.getHeight()).setPosition(posX, posY).commit();
			savePreviewPosition(params.x, params.y);
		}
		// Shows the overlay again after the resize, when the floating view is enabled.
		if (RecordPreferences.isShowFloatingView(getApplicationContext())) {
			mainHandler.sendEmptyMessage(SHOW_OVERLAY);
		}
	}

	protected Window getDefaultWindow() {
		return getWindow(PREVIEW_WINDOW_ID);
	}

	/**
	 * With the floating view on, the size follows the stored scale, the minimum size is the base
	 * frame, and the position defaults to -1 when none was saved. With it off, a 1x1 window at the
	 * hide position is built, which isHideWindow reports as hidden.
	 */
	private StandOutLayoutParams getWindowParams(int id) {
		StandOutLayoutParams params = null;
		if (RecordPreferences.isShowFloatingView(getApplicationContext())) {
			VideoSize frameSize = getFrameSize();
			int saved_x = AutoBoyPerferernce.getInt(getApplicationContext(),
					"PREF_FLOATING_VIEW_X", -1);
			int saved_y = AutoBoyPerferernce.getInt(getApplicationContext(),
					"PREF_FLOATING_VIEW_Y", -1);
			VideoSize targetSize = getSizeByScale();
			params = new StandOutLayoutParams(PREVIEW_WINDOW_ID, targetSize.getWidth(), targetSize.getHeight(),
					saved_x, saved_y, frameSize.getWidth(), frameSize.getHeight());
		} else {
			params = new StandOutLayoutParams(PREVIEW_WINDOW_ID, minWidth, minHeight, hidePosX, hidePosY, minWidth,
					minHeight);
		}
		setWindowOrientation(params, false);
		return params;
	}

	/**
	 * Scale factors are 1, 1.5 and 2; MAXIMIZE returns the raw display size instead. For example,
	 * SIZE_LARGE with a 320x240 frame gives 640x480.
	 */
	private VideoSize getSizeByScale() {
		float scale = AutoBoyPerferernce.getInt(getApplicationContext(), "PREF_FLOATING_VIEW_SCALE",
				SIZE_SMALL);
		if (scale == SIZE_MIDEUM) {
			scale = 1.5f;
		} else if (scale == SIZE_LARGE) {
			scale = 2;
		} else if (scale == SIZE_MAXIMIZE) {
			DisplayMetrics dMetrics = getResources().getDisplayMetrics();
			return new VideoSize(dMetrics.widthPixels, dMetrics.heightPixels);
		}
		VideoSize frameSize = getFrameSize();
		frameSize.setWidth((int) (frameSize.getWidth() * scale));
		frameSize.setHeight((int) (frameSize.getHeight() * scale));
		return frameSize;
	}

	/**
	 * Returns false when no window exists.
	 */
	private boolean isHideWindow() {
		boolean isHidden = false;
		Window window = getDefaultWindow();
		if (window != null) {
			StandOutLayoutParams params = window.getLayoutParams();
			if (params != null && params.x == hidePosX && params.y == hidePosY) {
				isHidden = true;
			}
		}
		return isHidden;
	}

	protected boolean isExistWindow() {
		Window window = getDefaultWindow();
		return window != null;
	}

	/**
	 * Does nothing in kill mode. The hidden 1x1 params and the floating-off case keep their
	 * default screenOrientation.
	 */
	private void setWindowOrientation(StandOutLayoutParams params, boolean isHideMode) {
		if (isKillMode) {
			return;
		}

		if (RecordPreferences.isShowFloatingView(getApplicationContext()) && !isHideMode) {
			int orientation = Common.getScreenOrientationValue(getApplicationContext());
			logger.i("orientation-->" + orientation);
			params.screenOrientation = orientation;
		}
	}

	/**
	 * Acts only in background mode: recording is stopped and the window resized (unless the user
	 * hid it), then recording starts again.
	 */
	public void onOrientationChanged(boolean isForceRestart) {
		if (isBackgroundMode) {
			stopRecording();
			if (RecordPreferences.isShowFloatingView(getApplicationContext())) {
				if (mSurfaceView != null && !isUserHideAction) {
					Window window = getDefaultWindow();
					if (window != null) {
						setSizeByScale(window, false);
					}
				}
			}
			this.startRecording();
		}
	}

	public void onFloatingChanged() {
		if (isBackgroundMode) {
			if (RecordPreferences.isShowFloatingView(getApplicationContext())) {
				showWindow();
			} else {
				hideWindow();
			}
		}
	}

	public void onRecordingTimeChanged(String recTimeStr) {
		notificationCenter.showRecordingNotification(getNotificationIntent(), true, isRecording(),
				isCapturePhotoStarted(), R.string.background_msg, recTimeStr);
	}

	@SuppressLint("NewApi")
	public void showWindow() {
		// Does nothing while the app is in the foreground. It also does nothing when the floating
		// view is off, or after the free-version timeout forced the window hidden.
		if (isKillMode) {
			return;
		}
		boolean isAppForeground = Common.isFourground(getApplicationContext());
		if (!isAppForeground) {
			if (!RecordPreferences.isShowFloatingView(getApplicationContext())) {
				return;
			}
			if (isForceHideWindow) {
				return;
			}
			Window window = getDefaultWindow();
			if (window != null) {
				// Size and overlay are restored only when the window is hidden or was hidden by
				// the user; checkFreeVersion runs every time and so re-arms the 30-second timer.
				if (isHideWindow() || isUserHideAction) {
					setSizeByScale(window, true);
					isUserHideAction = false;
					mainHandler.sendEmptyMessage(SHOW_OVERLAY);
				}
				checkFreeVersion(window);
			}
		}
	}

	/**
	 * For non-pro builds, HIDE_WINDOW fires after 30 * 1000 ms. isForceHideWindow then blocks
	 * showWindow and orientation handling until startRecordingPreview clears it.
	 */
	private void checkFreeVersion(Window window) {
		boolean isProVersion = ((GlobalApplication) getApplicationContext()).isProVersion();
		if (!isProVersion) {
			isForceHideWindow = true;
			mainHandler.removeMessages(HIDE_WINDOW);
			mainHandler.sendEmptyMessageDelayed(HIDE_WINDOW, 30 * 1000);
			window.setNonPaidVersion(getString(R.string.message_floating_free_version_short_alert));
		}
	}

	/**
	 * Rebuilds params through getWindowParams and reapplies the full flags, since hideWindow left
	 * only the base flags. MAXIMIZE fills the display and ignores the saved position.
	 */
	private void setSizeByScale(Window window, boolean isResetOrientaion) {
		logger.i("setSizeByScale-->" + window);
		VideoSize targetSize = getSizeByScale();
		StandOutLayoutParams params = getWindowParams(PREVIEW_WINDOW_ID);
		int saved_x = AutoBoyPerferernce.getInt(getApplicationContext(), "PREF_FLOATING_VIEW_X",
				defaultPosX);
		int saved_y = AutoBoyPerferernce.getInt(getApplicationContext(), "PREF_FLOATING_VIEW_Y",
				defaultPosY);
		int scale = AutoBoyPerferernce.getInt(getApplicationContext(), "PREF_FLOATING_VIEW_SCALE", SIZE_SMALL);
		if (scale == SIZE_MAXIMIZE) {
			window.setLayoutParams(params);
			window.setFlags(getFlags(PREVIEW_WINDOW_ID));
			window.edit().setSize(1f, 1f).setPosition(0, 0).commit();
		} else {
			if (isResetOrientaion) {
				setWindowOrientation(params, false);
			}
			window.setLayoutParams(params);
			window.setFlags(getFlags(PREVIEW_WINDOW_ID));
			window.edit().setSize(targetSize.getWidth(), targetSize.getHeight()).setPosition(saved_x, saved_y)
					.commit();
		}
	}

	public void hideWindow() {
		// Pending orientation retries and free-version hides are dropped so neither acts on the
		// hidden window.
		mainHandler.removeMessages(ORIENTATION_CHANGED);
		mainHandler.removeMessages(HIDE_WINDOW);
		if (!isHideWindow()) {
			Window window = getDefaultWindow();
			if (window != null) {
				// Read before the params are replaced, because afterwards x and y are the hide
				// coordinates.
				int saved_x = window.getLayoutParams().x;
				int saved_y = window.getLayoutParams().y;
				StandOutLayoutParams params = new StandOutLayoutParams(PREVIEW_WINDOW_ID, minWidth, minHeight, hidePosX,
						hidePosY, minWidth, minHeight);
				setWindowOrientation(params, true);
				window.setLayoutParams(params);
				window.setFlags(super.getFlags(PREVIEW_WINDOW_ID));
				window.edit().setSize(minWidth, minHeight).setPosition(hidePosX, hidePosY).commit();
				savePreviewPosition(saved_x, saved_y);
			}
		}
	}

	/**
	 * Only SMALL scale writes the position, so medium and large reuse the small-mode corner and
	 * maximize, always at 0,0, never overwrites it.
	 */
	private void savePreviewPosition(int saved_x, int saved_y) {
		int saved_scale = AutoBoyPerferernce.getInt(getApplicationContext(), "PREF_FLOATING_VIEW_SCALE", SIZE_SMALL);
		if (saved_scale == SIZE_SMALL) {
			AutoBoyPerferernce.putInt(getApplicationContext(), "PREF_FLOATING_VIEW_X", saved_x);
			AutoBoyPerferernce.putInt(getApplicationContext(), "PREF_FLOATING_VIEW_Y", saved_y);
		}
	}

	@Override
	public void onShowMenu() {
		// Cancels the pending overlay auto-hide while the menu is open; onHideMenu shows the
		// overlay again.
		if (isUseHideOverlay && RecordPreferences.isShowFloatingView(getApplicationContext()) && !isHideWindow()) {
			if (mainHandler.hasMessages(HIDE_OVERLAY)) {
				mainHandler.removeMessages(HIDE_OVERLAY);
			}
		}
	}

	@Override
	public void onHideMenu() {
		if (isUseHideOverlay && RecordPreferences.isShowFloatingView(getApplicationContext()) && !isHideWindow()) {
			mainHandler.sendEmptyMessage(SHOW_OVERLAY);
		}
	}

	@Override
	public Animation getShowAnimation(int id) {
		return isExistingId(id) ? AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left) : super
				.getShowAnimation(id);
	}

	@Override
	public Animation getHideAnimation(int id) {
		return AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
	}

	// 홈 : 녹화 정지
	@Override
	public int getHomeIcon() {
		return R.drawable.logo_38;
	}

	@Override
	public void toggleRecordingAction(int id) {
		logger.d("toggleRecordingAction");
		if (isRecording()) {
			stopRecording();
		} else {
			startRecording();
		}
	}

	@Override
	public void togglePhotoAction(int id) {
		logger.d("togglePhotoAction");
		if (isCapturePhotoStarted()) {
			stopPhotoTimer();
		} else {
			// The true argument marks a user action, which enables the snapshot warning toast in
			// startPhotoTimer.
			startPhotoTimer(true);
		}
	}

	/**
	 * 녹화를 완전히 정지하고 녹화 Activity 를 화면에 보여주고 bg 에서 내린다.
	 * Preview Window 는 Hide 한다.
	 */
	@Override
	public void goHome(int id) {
		// Read before stopping so the activity can resume in the same recording state.
		boolean isRecording = isRecording();
		// 미리보기창만 종료
		isBackgroundMode = false;
		hideWindow();
		stopRecording();
		if (isPaidBackgroundRecording) {
			stopSelf();
		}
		if (previewActionListener != null) {
			previewActionListener.showRecorderActivity(isRecording, isCapturePhotoStarted());
		}
	}

	@Override
	public void killAutoboy() {
		// Set first so the stop callbacks become no-ops, and onStopComplete calls killProcess once
		// the stop finishes. When nothing is recording, the process is killed right away.
		isKillMode = true;
		if (isPaidBackgroundRecording) {
			stopSelf();
		} else {
			if (isRecording()) {
				stopRecording();
			} else {
				if (isCapturePhotoStarted()) {
					stopPhotoTimer();
				}
				killProcess();
			}
		}
	}

	protected abstract void killProcess();

	@SuppressLint("NewApi")
	@Override
	public View.OnClickListener getHomeClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goHome(PREVIEW_WINDOW_ID);
			}
		};
	}

	@SuppressLint("NewApi")
	@Override
	public void onTouchDown(int id, Window window, View view, MotionEvent event) {
		logger.e("onTouchDown");
		if (isUseHideOverlay && RecordPreferences.isShowFloatingView(getApplicationContext())) {
			mainHandler.sendEmptyMessage(SHOW_OVERLAY);
		}
	}

	@Override
	public void onLongClick(int id, Window window, View view, MotionEvent event) {
		window.showContextMenu(id, view);
	}

	@Override
	public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {
		return false;
	}

	@Override
	public List<DropDownListItem> getDropDownSubItems(int id) {
		// Each entry applies its setting to the surface view and restarts recording; without a
		// surface view the entry does nothing.
		List<DropDownListItem> items = new ArrayList<DropDownListItem>();

		items.add(new DropDownListItem(-1, getString(R.string.general_movie), new Runnable() {
			@Override
			public void run() {
				if (mSurfaceView != null) {
					mSurfaceView.setVideoType(Constants.MOVIE_TYPE_GERNERAL);
					mSurfaceView.restartRecording();
				}
			}
		}));
		items.add(new DropDownListItem(-1, getString(R.string.archive_movie), new Runnable() {
			@Override
			public void run() {
				if (mSurfaceView != null) {
					mSurfaceView.setIsSave(1);
					mSurfaceView.restartRecording();
				}
			}
		}));
		items.add(new DropDownListItem(-1, getString(R.string.accident_movie), new Runnable() {
			@Override
			public void run() {
				if (mSurfaceView != null) {
					mSurfaceView.setVideoType(Constants.MOVIE_TYPE_ACCIDENT);
					mSurfaceView.restartRecording();
				}
			}
		}));

		return items;
	}

	@Override
	public List<DropDownListItem> getDropDownItems(int id) {
		List<DropDownListItem> items = new ArrayList<DropDownListItem>();

		items.add(new DropDownListItem(android.R.drawable.ic_menu_save, getString(R.string.save),
				new Runnable() {
					@Override
					public void run() {
						Window window = getDefaultWindow();
						if (window != null) {
							window.showSubPopup(PREVIEW_WINDOW_ID);
						}
					}
				}));

		items.add(new DropDownListItem(android.R.drawable.ic_menu_view, getString(R.string.hide), new Runnable() {
			@Override
			public void run() {
				hideWindow(PREVIEW_WINDOW_ID);
			}
		}));
		items.add(new DropDownListItem(android.R.drawable.ic_menu_preferences,
				getString(R.string.record_menu_preference), new Runnable() {
					@Override
					public void run() {
						// The intent is used only if the action resolves. Both a missing receiver
						// and a failed start show the same pro-settings toast.
						String action = "com.autoboy.blackbox.IntentReceiver";
						boolean isAvail = IntentHandler.isIntentAvailable(getApplicationContext(), action);
						if (isAvail) {
							try {
								Intent i = new Intent("com.autoboy.blackbox.IntentReceiver");
								i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.putExtra("tab_no", 1);
								i.putExtra("targetAction", "com.rentatix.blackbox.preference.SettingActivity");
								startActivity(i);
							} catch (Exception e) {
								logger.e("ErrorMsg : " + e.getMessage());
								notificationCenter.showCustomToast(getString(R.string.free_app_title),
										getString(R.string.ywm_message_for_pro_settings), Toast.LENGTH_LONG);
							}
						} else {
							notificationCenter.showCustomToast(getString(R.string.free_app_title),
									getString(R.string.ywm_message_for_pro_settings), Toast.LENGTH_LONG);
						}
					}
				}));
		items.add(new DropDownListItem(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.exit),
				new Runnable() {
					@Override
					public void run() {
						killAutoboy();
					}
				}));
		return items;
	}

	@Override
	public List<DropDownListItem> getContextItems(int id) {
		return null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		sendOrientationChangedMessage(false);
	}

	/**
	 * If resetDisplaySize reports the window already fits, it is resized now. Otherwise
	 * ORIENTATION_CHANGED retries every 2000 ms, and hideWindow, kill mode or the free-version
	 * hide stop the loop. isResize is not read.
	 */
	private void sendOrientationChangedMessage(boolean isResize) {
		if (!isKillMode && !isForceHideWindow) {
			if (RecordPreferences.isShowFloatingView(getApplicationContext())) {
				Window window = getDefaultWindow();
				if (window != null && !isHideWindow()) {
					boolean isSizeCompact = resetDisplaySize();
					if (!isSizeCompact) {
						mainHandler.sendEmptyMessageDelayed(ORIENTATION_CHANGED, 2000);
					} else {
						mainHandler.removeMessages(ORIENTATION_CHANGED);
						setSizeByScale(window, false);
					}
				}
			}
		}
	}

	private boolean resetDisplaySize() {
		boolean isSizeCompact = false;
		Window window = getDefaultWindow();
		if (window != null) {
			isSizeCompact = window.resetDisplaySize(isPortraitMode());
		}
		return isSizeCompact;
	}

	/**
	 * Creates the window and keeps it GONE, so startRecordingPreview later finds an existing
	 * window.
	 */
	protected void initPreview() {
		try {
			Window window = show(PREVIEW_WINDOW_ID);
			if (window != null) {
				window.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void startBackground(int id) {
		// Requests recording with snapshots off.
		startRecordingPreview(new RecorderStatus(true, false));
	}

	protected void startRecordingPreview(RecorderStatus recorderStatus) {
		// Does nothing unless recording or capture is requested.
		if (recorderStatus.isCaptureStarted() || recorderStatus.isRecordingStarted()) {
			try {
				isKillMode = false;
				isForceHideWindow = false;
				Window window = getDefaultWindow();
				// 닫아놓거나 Window 가 최초 실행 시 존재하지 않다.
				if (window == null) {
					show(PREVIEW_WINDOW_ID);
				}
				// Set before addSurfaceView so the surfaceCreated callback of the new view already
				// sees it.
				isAutoStart = recorderStatus.isRecordingStarted();
				window = getDefaultWindow();
				if (window != null) {
					// Each call attaches a new JSurfaceView to the container.
					addSurfaceView();
					window.setVisibility(View.VISIBLE);
					if (!RecordPreferences.isShowFloatingView(getApplicationContext())) {
						hideWindow();
					} else {
						showWindow();
					}
					if (recorderStatus.isCaptureStarted()) {
						startPhotoTimer(false);
					}
					// 멀티태스킹용 응용프로그램구동
					startBackgroundMultitaskApp();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void hidePreview() {
		try {
			Window window = getDefaultWindow();
			if (window != null) {
				// Removes the camera surface from the window; addSurfaceView must run again before
				// recording.
				mContainerView.removeView(mSurfaceView);
				window.setVisibility(View.GONE);
			}
			isUserHideAction = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void closePreView() {
		try {
			Window window = getDefaultWindow();
			if (window != null) {
				int saved_x = window.getLayoutParams().x;
				int saved_y = window.getLayoutParams().y;
				// Position is saved before close, since the window is gone afterwards.
				savePreviewPosition(saved_x, saved_y);
			}
			close(PREVIEW_WINDOW_ID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addSurfaceView() {
		if (mContainerView != null) {
			mSurfaceView = new JSurfaceView(this, recordingCallbackListener, true);
			mSurfaceView.setId(R.id.camera_surface_preview);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			mSurfaceView.setLayoutParams(layoutParams);
			// Index 0 places the camera surface beneath the other children of the inflated layout.
			mContainerView.addView(mSurfaceView, 0);
		}
	}

	/**
	 * Skipped when already recording. The start is delayed 1000 ms on the view's queue, and both
	 * flags are final so the Runnable can use them.
	 */
	public synchronized void postStartRecording(final boolean isRecording, final boolean isCaptureStarted) {
		if (mSurfaceView != null && !mSurfaceView.isRecording()) {
			mSurfaceView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isRecording) {
						startRecording();
					}
					if (isCaptureStarted) {
						startPhotoTimer(false);
					}
				}
			}, 1000);
		}
	}

	public void startRecording() {
		if (mSurfaceView != null) {
			mSurfaceView.startRecording();
			// Clearing this makes the first GPS point of the new recording geocode right away in
			// isOrderedLoc2Addr.
			isInitializeAddress = false;
		}
	}

	public void stopRecording() {
		if (mSurfaceView != null) {
			mSurfaceView.stopRecording();
		}
	}

	public void stopAndDestory() {
		if (mSurfaceView != null) {
			stopPhotoTimer();
			mSurfaceView.destoryCamera();
		}
	}

	/**
	 * Any earlier timer is cancelled first, so only one runner is ticking; runs start after 1
	 * second and repeat 1 second after each finishes.
	 */
	private void startRecordingTimer() {
		currentRecordingTime = 0;
		stopRecordingTimer();
		recordingTimeScheduleHandle = recordingTimeScheduler.scheduleWithFixedDelay(recordingTimeRunner, 1, 1,
				TimeUnit.SECONDS);
	}

	private void updateRecordingTime(String recTimeStr) {
		Message msg = new Message();
		msg.what = UPDATE_RECORDING_TIME;
		msg.obj = recTimeStr;
		mainHandler.sendMessage(msg);
	}

	/**
	 * Also pushes the zero time to the window, so the display resets.
	 */
	public void stopRecordingTimer() {
		if (recordingTimeScheduleHandle != null) {
			recordingTimeScheduleHandle.cancel(true);
		}
		currentRecordingTime = 0;
		String recTimeStr = Util.calTime(currentRecordingTime);
		updateRecordingTime(recTimeStr);
	}

	/**
	 * The flag, icon and notification are touched only if capture was on; the handle is nulled so
	 * a later start begins clean.
	 */
	public void stopPhotoTimer() {
		if (isCapturePhotoStarted()) {
			setCapturePhotoStarted(false);
			showNotification();
		}
		if (photoTimeScheduleHandle != null) {
			photoTimeScheduleHandle.cancel(true);
			photoTimeScheduleHandle = null;
		}
	}

	/**
	 * Stopping first keeps a single snapshot runner. If earlier snapshots failed while recording,
	 * no timer starts, and only a user action outside emergency mode gets the warning toast.
	 */
	private void startPhotoTimer(boolean isUserAction) {
		stopPhotoTimer();
		int snapshotErrorCount = AutoBoyPerferernce.getSnapshotErrorCount(getApplicationContext());
		if (snapshotErrorCount > 0 && isRecording()) {
			if (isUserAction && !isEmergencyCaptureMode) {
				((GlobalApplication) getApplicationContext()).makeToast(
						getString(R.string.message_snapshot_alert_background), Toast.LENGTH_SHORT);
			}
		} else {
			int interval = 0;
			if (isEmergencyCaptureMode) {
				interval = 5;
			} else {
				// The interval must be positive, since scheduleWithFixedDelay throws
				// IllegalArgumentException for zero or less. With 10, the first picture comes
				// after 1 s, then one 10 s after each run ends.
				interval = RecordPreferences.getSnapshotIntervalValue(getApplicationContext());
			}
			photoTimeScheduleHandle = recordingTimeScheduler.scheduleWithFixedDelay(photoTimeRunner, 1, interval,
					TimeUnit.SECONDS);
			setCapturePhotoStarted(true);
			showNotification();
		}
	}

	private void showNotification() {
		notificationCenter.showRecordingNotification(getNotificationIntent(), true, isRecording(),
				isCapturePhotoStarted(), R.string.background_msg, null);
	}

	/**
	 * Kept in preferences, so the flag outlives this service instance and is shared with other
	 * components.
	 */
	protected boolean isCapturePhotoStarted() {
		return AutoBoyPerferernce.isPhotoCaptureStarted(getApplicationContext());
	}

	private void setCapturePhotoStarted(boolean isCaptureStarted) {
		AutoBoyPerferernce.setPhotoCaptureStarted(getApplicationContext(), isCaptureStarted);
		Window window = getDefaultWindow();
		if (window != null) {
			window.setVisiblePhotoStatusIcon(isCaptureStarted ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Any recorded snapshot error turns capture off when recording starts or stops.
	 */
	private void checkEnableCaptureShapshot() {
		int snapshotErrorCount = AutoBoyPerferernce.getSnapshotErrorCount(getApplicationContext());
		if (snapshotErrorCount > 0) {
			stopPhotoTimer();
		}
	}

	/**
	 * Receives camera and recorder events from the surface view created in addSurfaceView.
	 */
	private JSurfaceView.RecordingActionListener recordingCallbackListener = new JSurfaceView.RecordingActionListener() {
		// Counts start failures across calls. Trace: the first and second failures retry, the
		// third resets the count to 0 and hides the window.
		private int recordingRetryCount = 0;

		@Override
		public void onStart() {
			if (!isKillMode) {
				checkEnableCaptureShapshot();
				mDriveInfo.start();
				// Enabled before the timer starts so its first tick passes the gate in
				// recordingTimeRunner.
				isEnableTimer = true;
				startRecordingTimer();
				showNotification();
			}
		}

		@Override
		public void onStop() {
			if (!isKillMode) {
				checkEnableCaptureShapshot();
				mDriveInfo.resetRecord();
				stopRecordingTimer();
			}
		}

		@Override
		public void onStopComplete(boolean isRestartMode) {
			// End of the kill path begun by killAutoboy. Otherwise, in background mode and when no
			// restart follows, the preview is reopened.
			if (isKillMode) {
				killProcess();
			} else {
				// 반복된 재시작 방지하기 위해
				if (isBackgroundMode && !isRestartMode) {
					if (mSurfaceView != null && !mSurfaceView.isPreviewRunning()) {
						mSurfaceView.initCamera();
						mSurfaceView.startPreview();
						showNotification();
					}
				}
			}
		}

		@Override
		public void onError(int errorCode, boolean isRetry, Exception e) {
			if (isKillMode) {
				return;
			}
			if (errorCode == JSurfaceView.ERROR_START_RECORDING) {
				if (recordingRetryCount < 2) {
					recordingRetryCount++;
					// Read before stopRecordingSafeMode and stopPhotoTimer, since stopPhotoTimer
					// clears the stored flag.
					boolean isSnapShotEnabled = isCapturePhotoStarted();
					mSurfaceView.stopRecordingSafeMode();
					stopPhotoTimer();
					if (isBackgroundMode) {
						startRecording();
						if (isSnapShotEnabled) {
							startPhotoTimer(false);
						}
						// Checked right after the retry; a toast reports a start that still
						// failed.
						if (!mSurfaceView.isRecording()) {
							notificationCenter
									.showCustomToast(getString(R.string.app_name),
											getString(R.string.error_mediarecord_start_fail),
											Toast.LENGTH_LONG);
						}
					}
				} else {
					recordingRetryCount = 0;
					hideWindow();
				}
			} else if (errorCode == JSurfaceView.ERROR_PREVIEW) {
				notificationCenter.showCustomToast(getString(R.string.app_name),
						getString(R.string.error_preview_fail), Toast.LENGTH_LONG);
				hideWindow();
			} else if (errorCode == JSurfaceView.ERROR_OPEN_CAMERA) {
				notificationCenter.showCustomToast(getString(R.string.app_name),
						getString(R.string.error_open_camera_fail_notification), Toast.LENGTH_LONG);
				hideWindow();
			}
		}

		@Override
		public void onPreviewSuccess() {
			if (isKillMode) {
				return;
			}
			// Consumes the auto-start request once, so later previews do not start recording
			// again.
			if (isAutoStart) {
				startRecording();
				isAutoStart = false;
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			if (isKillMode) {
				return;
			}
			
			if (isAutoStart) { // bg 로 swith 시 재개시
				// Posted so camera setup runs after this surface callback returns.
				mSurfaceView.post(new Runnable() {
					@Override
					public void run() {
						mSurfaceView.initCamera();
						mSurfaceView.startPreview();
					}
				});
			} else {
				// CaptureShapshot 실행 중일 때
				if (mSurfaceView != null && isCapturePhotoStarted()) {
					mSurfaceView.initCamera();
					mSurfaceView.startPreview();
				}
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}

		@Override
		public boolean isPaused() {
			return false;
		}

		@Override
		public boolean isCallMode() {
			return false;
		}

		@Override
		public void onOpenCamera() {
		}

		@Override
		public void onNoSpaceError() {
			if (isKillMode) {
				return;
			}
			// The no-space message goes to the window, a toast and an error notification.
			Window window = getDefaultWindow();
			if (window != null) {
				window.showErrorMessage(getString(R.string.message_no_space_recording));
			}
			((GlobalApplication) getApplicationContext()).makeToast(getString(R.string.message_no_space_recording), Toast.LENGTH_SHORT);
			notificationCenter.showErrorNotification(R.string.app_name, R.string.message_no_space_recording);
		}

		@Override
		public void setForceStartMode(boolean isForceStart) {
		}

		@Override
		public int getCurrentMovieType() {
			// Falls back to the general movie type when no listener is attached.
			return previewActionListener != null ? previewActionListener.getCurrentMode() : Constants.MOVIE_TYPE_GERNERAL;
		}

		@Override
		public long getRecordingTime() {
			return currentRecordingTime;
		}

		@Override
		public void startServiceRecording() {
		}

		@Override
		public void setStartServiceRecording() {
		}

		@Override
		public void savePhotoData(byte[] data) {
			if (data != null && data.length > 0) {
				// The record key ties the photo to the running recording and stays 0 when not
				// recording. savedGpsData may be null before the first GPS point.
				long recordKey = 0;
				if (mSurfaceView != null && mSurfaceView.isRecording()) {
					recordKey = mSurfaceView.getRecordKey();
				}
				int rotation = Common.getVideoOrientationHint(getApplicationContext());
				new SavePhotoTask(getApplicationContext(), data, recordKey, null, rotation).execute(savedGpsData);
			} else {
				((GlobalApplication) getApplicationContext()).makeToast(getString(R.string.take_picture_fail),
						Toast.LENGTH_LONG);
			}
		}

		@Override
		public boolean isUserLeaveHint() {
			return false;
		}

		@Override
		public boolean isActivityStoped() {
			return false;
		}

		@Override
		public void onChangeOrientationSetting() {
		}

		@Override
		public void onSnapshotFailed() {
			if (isKillMode) {
				return;
			}
			notificationCenter.showCustomToast(getString(R.string.app_name),
					getString(R.string.take_picture_fail), Toast.LENGTH_LONG);
			stopPhotoTimer();
		}

		@Override
		public void onSaveFileStarted() {
		}

		@Override
		public void onSaveFileComplete() {
		}

		@Override
		public void onChangeFocusSetting() {
		}

		@Override
		public void onChangeZoomSetting() {
		}

		@Override
		public void onCameraError(int errCode) {
			if (isKillMode) {
				return;
			}
			if (mSurfaceView != null) {
				// Only error code 0 restarts through RESTART_ONERROR on the main thread; other
				// codes are ignored.
				if (errCode == 0) {
					mainHandler.sendEmptyMessage(RESTART_ONERROR);
				}
			}
		}

		@Override
		public void onError(int errCode, boolean isRetry, Exception e, String message) {
			if (isKillMode) {
				return;
			}
			((GlobalApplication) getApplicationContext()).makeToast(message, Toast.LENGTH_LONG);
			hideWindow();
		}
	};

	public void occurAccident() {
		if (notificationCenter != null) {
			// The toast names the configured accident recording time. Then either a new preview
			// starts recording with the current capture state, or the running recording is
			// restarted.
			String msg = String.format(getString(R.string.occured_accident_message_foreground),
					RecordPreferences.getAccidentRecordTimeStr(getApplicationContext()));
			notificationCenter.showCustomToast(getString(R.string.occured_accident), msg, Toast.LENGTH_LONG);
		}
		if (mSurfaceView == null) {
			startRecordingPreview(new RecorderStatus(true, isCapturePhotoStarted()));
		} else {
			mSurfaceView.restartRecording();
		}
	}

	public void stopAccident() {
		stopRecording();
		// Recording resumes only when auto restart is enabled; the listener is told either way.
		if (RecordPreferences.isAutoRestart(getApplicationContext())) {
			startRecording();
		}
		if (previewActionListener != null) {
			previewActionListener.emergencyComplete();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (isEmergencyCaptureMode) {
				isEmergencyCaptureMode = false;
				stopPhotoTimer();
			}
		}
	}

	/**
	 * GPS Data 를 받아서 처리하는 Method
	 * 
	 * @param data
	 */
	public void updateLocation(GpsData data) {
		// Points are kept only while recording, stamped with the recording key and the elapsed
		// seconds, and stored off the main thread.
		if (mSurfaceView != null && mSurfaceView.isRecording()) {
			data.setStarttime(mSurfaceView.getRecordKey());
			data.setPlaytime(currentRecordingTime);
			new LoadAddressLoader().execute(data);
		}
	}

	/**
	 * The row is always inserted. The address is looked up only when isOrderedLoc2Addr allows it,
	 * the insert returned a row id, the network is up and addresses are enabled.
	 */
	private class LoadAddressLoader extends AsyncTask<GpsData, Void, AsyncTaskResult<GpsData>> {

		@Override
		protected AsyncTaskResult<GpsData> doInBackground(GpsData... params) {
			AsyncTaskResult<GpsData> result = null;
			try {
				GpsData data = params[0];
				Location location = data.getLocation();
				long lastedLocationRowId = dbHelper.insertLocation(data);
				data.setLastedLocationRowId(lastedLocationRowId);
				if (isOrderedLoc2Addr()) {
					if (lastedLocationRowId > -1 && Common.isNetworkAvailable(getApplicationContext())
							&& RecordPreferences.isUseAddress(getApplicationContext())) {
						// GeoPoint takes microdegrees, e.g. latitude 37.5 becomes 37500000.
						GeoPoint point = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location
								.getLongitude() * 1E6));
						String address = GeoHelper.geoCoding(geoCoder, point);
						if (address != null) {
							data.setAddress(address);
							// The same address is written to the inserted TLOCATION row.
							dbHelper.updateField("TLOCATION", "IDX", lastedLocationRowId,
									"ADDRESS", address);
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
			super.onPostExecute(result);
			// Runs on the main thread and keeps the previous point when the task failed.
			if (result.getResult() != null) {
				savedGpsData = result.getResult();
			}
		}
	}

	/**
	 * Starting from counter 0, call 1 initializes and returns true, calls 2 to 10 return false,
	 * and call 11 passes 10, resets the counter and returns true. After that every 11th call
	 * returns true, so points 1, 11, 22 and so on are geocoded.
	 */
	private boolean isOrderedLoc2Addr() {
		boolean isOrdered = true;
		WHAT_TIMES_UPDATE_ADDRESS++;
		if (!isInitializeAddress) {
			isInitializeAddress = true;
		} else {
			// 갱신 주기 카운터가 최대값을 넘으면 0으로 초기화한다.
			if (WHAT_TIMES_UPDATE_ADDRESS > UPDATE_MAX_INTERVAL) {
				WHAT_TIMES_UPDATE_ADDRESS = UPDATE_MIN_INTERVAL;
			} else {
				isOrdered = false;
			}
		}
		return isOrdered;
	}

	@Override
	public void onClick(View v) {
	}

	public PreviewActionListener getPreviewActionListener() {
		return previewActionListener;
	}

	public void setPreviewActionListener(PreviewActionListener previewActionListener) {
		this.previewActionListener = previewActionListener;
	}

	public JSurfaceView getSurfaceView() {
		return mSurfaceView;
	}

	public View getContainer() {
		return mContainerView;
	}

	public boolean isRecording() {
		return mSurfaceView == null ? false : mSurfaceView.isRecording();
	}

	public void restartRecording() {
		if (mSurfaceView != null) {
			mSurfaceView.restartRecording();
		}
	}

	/**
	 * No-argument Handler, bound to the looper of the thread that constructs the service;
	 * everything that changes the window goes through it.
	 */
	private Handler mainHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Window window =null;
			switch (msg.what) {
				case SHOW_OVERLAY:
					// With isUseHideOverlay false, the overlay is shown and a single HIDE_OVERLAY
					// is scheduled 5 seconds out, replacing any pending one.
					if(isUseHideOverlay){
						window = getDefaultWindow();
						if (window != null) {
							window.showOverlay(false);
						}						
					}else{
						window = getDefaultWindow();
						if (window != null) {
							window.showOverlay(true);
							if (mainHandler.hasMessages(HIDE_OVERLAY)) {
								mainHandler.removeMessages(HIDE_OVERLAY);
							}
							mainHandler.sendEmptyMessageDelayed(HIDE_OVERLAY, 5 * 1000);
						}
					}
					break;
				case HIDE_OVERLAY:
					// Hides only when isUseHideOverlay is set.
					if(isUseHideOverlay){
						window = getDefaultWindow();
						if (window != null) {
							window.hideOverlay(true);
						}						
					}
					break;
				case UPDATE_RECORDING_TIME:
					window = getWindow(PREVIEW_WINDOW_ID);
					if (window != null) {
						window.setRecordingTime(String.valueOf(msg.obj));
					}
					break;
				case RESTART_RECORDING:
					if (mSurfaceView != null) {
						mSurfaceView.restartRecording();
					}
					break;
				case SHOW_WINDOW:
					showWindow();
					break;
				case RESTART_ONERROR:
					// State is read before the safe stop resets it. A persisted snapshot error
					// count then makes startPhotoTimer refuse to start while recording.
					boolean isRecording = isRecording();
					boolean isSnapShotEnabled = isCapturePhotoStarted();
					mSurfaceView.stopRecordingSafeMode();
					if (isSnapShotEnabled) {
						int snapshotErrorCount = AutoBoyPerferernce.getSnapshotErrorCount(getApplicationContext());
						snapshotErrorCount++;
						AutoBoyPerferernce.setSnapshotErrorCount(getApplicationContext(), snapshotErrorCount);
						stopPhotoTimer();
					}
					// Recording or the bare preview is resumed only in background mode, and the
					// reload toast appears when the preview is running again.
					if (isBackgroundMode) {
						if (isRecording) {
							startRecording();
						} else {
							mSurfaceView.startPreview();
						}
						if (mSurfaceView.isPreviewRunning()) {
							((GlobalApplication) getApplicationContext()).makeToast(
									getString(R.string.message_camera_error_after_reload), Toast.LENGTH_SHORT);
						}
					}
					break;
				case HIDE_WINDOW:
					// FREE 버전에서는 일정 시간 후 미리보기창 감추기
					notificationCenter.showCustomToast(getString(R.string.app_name),
							getString(R.string.free_app_message), Toast.LENGTH_LONG);
					hideWindow();
					break;
				case ORIENTATION_CHANGED:
					sendOrientationChangedMessage(true);
					break;
			}
				
		}
	};

	/**
	 * Builds the notification tap action. For pro builds with the floating view on, the tap
	 * toggles the window. Otherwise Ice Cream Sandwich and later go home, and older versions use
	 * getRecorderIntent.
	 */
	private Intent getNotificationIntent() {
		Intent intent = null;
		boolean isProVersion = ((GlobalApplication) getApplicationContext()).isProVersion();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (RecordPreferences.isShowFloatingView(getApplicationContext()) && isProVersion) {
				if (isHideWindow()) {
					intent = StandOutWindow.getVisibleIntent(this, RecorderService.class, PREVIEW_WINDOW_ID);
				} else {
					intent = StandOutWindow.getHideIntent(this, RecorderService.class, PREVIEW_WINDOW_ID);
				}
			} else {
				intent = StandOutWindow.getGoHomeIntent(this, RecorderService.class, PREVIEW_WINDOW_ID);
			}
		} else {
			if (RecordPreferences.isShowFloatingView(getApplicationContext()) && isProVersion) {
				if (isHideWindow()) {
					intent = StandOutWindow.getVisibleIntent(this, RecorderService.class, PREVIEW_WINDOW_ID);
				} else {
					intent = StandOutWindow.getHideIntent(this, RecorderService.class, PREVIEW_WINDOW_ID);
				}
			} else {
				intent = getRecorderIntent();
			}
		}
		return intent;
	}

	/**
	 * previewActionListener must be set, since it is called without a null check. A live client
	 * reopens Recorder, paid background recording gets the kill intent, and otherwise Main starts
	 * with the current recording and capture state.
	 */
	private Intent getRecorderIntent() {
		Intent intent = null;
		if (previewActionListener.isClientAlive()) {
			intent = new Intent(this, Recorder.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
			// Paid 백그라운드 녹화 중에는 서비스를 종료하는 Intent 를 사용한다.
			if (isPaidBackgroundRecording) {
				intent = StandOutWindow.getKillAutoboyIntent(this, RecorderService.class);
			} else {
				intent = new Intent(this, Main.class);
				intent.setAction("ACTION_RECORD_NORMAL");
				intent.putExtra("forceStartRecording", isRecording());
				intent.putExtra("isCapturePhotoStarted", isCapturePhotoStarted());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
		}
		return intent;
	}

	protected boolean isScreenOff() {
		return isScreenOff;
	}

	protected void setScreenOff(boolean isScreenOff) {
		this.isScreenOff = isScreenOff;
	}

	protected boolean isEnableBackgroundRecording = true;
	/**
	 * When true, goHome and killAutoboy stop the service, and the notification falls back to the
	 * kill intent.
	 */
	protected boolean isPaidBackgroundRecording = false;
	/**
	 * Set by checkFreeVersion and cleared in startRecordingPreview.
	 */
	private boolean isForceHideWindow;

	/**
	 * Implemented on the activity side: goHome calls showRecorderActivity, stopAccident calls
	 * emergencyComplete, getCurrentMode supplies the movie type and isClientAlive picks the
	 * notification intent. The other two methods are not called in this class.
	 */
	public interface PreviewActionListener {
		public void showRecorderActivity(boolean isForceStartRecording, boolean isCaptureStarted);
		
		public void emergencyComplete();

		public int getCurrentMode();

		public boolean isBackgroundMode();

		public boolean isActivityStop();

		public boolean isClientAlive();
	}

	@Override
	public void onClickResize(int id, Window window, View view, MotionEvent event) {
	}

	private void stopMemoryStatusTask() {
		// Cancels an unfinished check so only one storage check runs at a time.
		if (mMemoryStatusTask != null && mMemoryStatusTask.getStatus() != AsyncTask.Status.FINISHED) {
			mMemoryStatusTask.cancel(true);
		}
	}

	private void startMemoryStatusTask() {
		stopMemoryStatusTask();
		mMemoryStatusTask = new MemoryStatusTask();
		mMemoryStatusTask.execute();
	}

	private class MemoryStatusTask extends AsyncTask<Void, Void, AsyncTaskResult<Boolean>> {
		@Override
		protected AsyncTaskResult<Boolean> doInBackground(Void... params) {
			AsyncTaskResult<Boolean> result = null;
			try {
				// A value of -1 from either call skips the check and reports no low storage.
				long totalMemory = MemoryStatus.getTotalExternalMemorySize(Constants.getRootPath());
				long availableMemory = MemoryStatus.getAvailableExternalMemorySize(Constants.getRootPath());
				boolean isLowMemory = false;
				if (totalMemory != -1 && availableMemory != -1) {
					// Bytes to GiB: the 0.45 limit is 460.8 MiB, so 400 MiB free gives about 0.39
					// and a restart request while recording.
					double d_availableMemory = Double.parseDouble(String.valueOf(availableMemory)) / 1024 / 1024
							/ 1024;
					logger.d("d_availableMemory-->" + d_availableMemory);
					if (mSurfaceView.isRecording() && d_availableMemory < 0.45) {
						isLowMemory = true;
					}
				}
				result = new AsyncTaskResult<Boolean>(isLowMemory);
			} catch (Exception e) {
				e.printStackTrace();
				result = new AsyncTaskResult<Boolean>(e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<Boolean> result) {
			super.onPostExecute(result);
			// Errors and normal storage leave recording alone.
			if (result != null && result.getError() == null) {
				if (result.getResult()) {
					mainHandler.sendEmptyMessage(RESTART_RECORDING);
				}
			}
		}
	}

	private void startBackgroundMultitaskApp() {
		// The stored value is a JSON PackageVo; the app starts only when it parses with a package
		// name that UaTools.isNull does not reject.
		String appInfo = AutoBoyPerferernce.getBackgroundMultitaskPackageName(getApplicationContext());
		if (appInfo != null) {
			Gson gson = new Gson();
			PackageVo packageVo = gson.fromJson(appInfo, PackageVo.class);
			if (packageVo != null && !UaTools.isNull(packageVo.getPackageName())) {
				IntentHandler.startApplication(getApplicationContext(), packageVo.getPackageName());
			}
		}
	}

	public void onResumeActivity() {
		if (!isKillMode) {
			// When the activity returns, the floating window is hidden unless it already is.
			if (!isHideWindow()) {
				hideWindow();
			}
		}
	}

	public void onStopActivity() {
		// Schedules one SHOW_WINDOW 1000 ms later, and only when the app is in the background, the
		// floating view is on and the window was hidden by the code rather than the user; the
		// hasMessages checks prevent duplicates.
		if (!isKillMode && !mainHandler.hasMessages(SHOW_WINDOW)) {
			boolean isAppForeground = Common.isFourground(getApplicationContext());
			if (!isAppForeground) {
				if (!RecordPreferences.isShowFloatingView(getApplicationContext())) {
					return;
				}
				if (isHideWindow() && !isUserHideAction && !mainHandler.hasMessages(SHOW_WINDOW)) {
					mainHandler.sendEmptyMessageDelayed(SHOW_WINDOW, 1000);
				}
			}
		}
	}
}
