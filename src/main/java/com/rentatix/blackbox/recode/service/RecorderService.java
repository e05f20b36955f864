/*
 * Runs as a long-lived Android service that owns the floating recording preview inherited from its
 * parent, the accelerometer impact detector, GPS updates and phone-call handling. It exposes them
 * to bound clients through an AIDL binder and a list of remote callbacks. Binder calls, broadcast
 * receivers and timers mostly post messages to one Handler. That Handler either records in the
 * service's own window (background mode) or forwards the event to the client activity. Location
 * fixes are filtered on a single worker thread and published through a volatile field. Receivers
 * and the CPU wake lock are set up in onCreate and released in onDestroy, while the preview,
 * sensor and GPS start only when a client binds or a start command arrives.
 */
package com.rentatix.blackbox.recode.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.Main;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.GpsUtil;
import com.rentatix.blackbox.common.IntentHandler;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.preference.AutoBoyPerferernce;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.recode.Recorder;
import com.rentatix.blackbox.util.AutoBoyWakeLock;
import com.rentatix.blackbox.util.LocationUtils;
import com.rentatix.blackbox.vo.GpsData;
import com.rentatix.blackbox.vo.PhoneRecorderState;
import com.rentatix.blackbox.vo.RecorderStatus;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

/**
 * 녹화 미리보기와 충격 센서, GPS, 통화 상태를 관리하는 녹화 서비스.
 */
public class RecorderService extends RecorderPreview implements SensorHandler.SensorCallbackListener,
		RecorderPreview.PreviewActionListener, LocationListener {

	private final YWMLog logger = new YWMLog(RecorderService.class);

	/**
	 * Message codes used both as Handler 'what' values and as selectors in callback(). The three
	 * derived from RECORDER_ACTIVITY_CALL_MODE come out as 55, 56 and 57, so new codes must not
	 * reuse those values.
	 */
	public static final int RECORDER_SERVICE_START_COMPLETE = 17;
	public static final int RECORDER_SERVICE_STOP_COMPLETE = 18;
	public static final int RECORDER_SERVICE_NOTIFY_GPS_STATUS = 19;
	public static final int RECORDER_SERVICE_GPS_UPDATE = 20;
	public static final int RECORDER_SERVICE_ACCUR_ACCIDENT = 21;
	public static final int RECORDER_SERVICE_FORCE_START = 22;
	public static final int RECORDER_SERVICE_FORCE_STOP = 23;
	public static final int RECORDER_SERVICE_GPS_START = 24;
	public static final int RECORDER_SERVICE_GPS_STOP = 25;
	public static final int RECORDER_SERVICE_UPDATE_SENSOR_VALUE = 34;
	public static final int RECORDER_SERVICE_NOTIFY_STATUS = 35;
	public static final int RECORDER_SERVICE_GPS_RESTART = 32;
	public static final int RECORDER_SERVICE_FORCE_RESTART = 64;
	public static final int RECORDER_ACTIVITY_FORCE_STOP_RECORDING = 65;
	public static final int RECORDER_ACTIVITY_FORCE_START = 49;
	public static final int RECORDER_ACTIVITY_STOP_ACCIDENT = 51;
	public static final int RECORDER_SERVICE_STOP_ACCIDENT = 52;
	public static final int RECORDER_ACTIVITY_CALL_MODE = 50;
	public static final int RECORDER_ACTIVITY_KILL_ALL = RECORDER_ACTIVITY_CALL_MODE + 5;
	public static final int RECORDER_ACTIVITY_SCREEN_OFF = RECORDER_ACTIVITY_CALL_MODE + 6;
	public static final int RECORDER_ACTIVITY_SCREEN_ON = RECORDER_ACTIVITY_CALL_MODE + 7;

	public static final int RECORDER_SERVICE_EMERGENCY_COMPLETE = 54;
	public static final int RECORDER_ACTIVITY_FINISH = 53;

	private AutoBoyWakeLock wakeLock;

	/**
	 * Accuracy limits in metres, compared against Location.getAccuracy(). A fix is kept only when
	 * its reported radius is below the active limit.
	 */
	public static final int GPS_ACCURACY_EXCELLENT = 10;
	public static final int GPS_ACCURACY_DEFAULT = 50;
	public static final int GPS_ACCURACY_LOW = 200;
	public static final int GPS_ACCURACY_POOR = 2000;

	private boolean isEnableGpsService;

	private SensorManager sensorManager;
	private Sensor accelerormeterSensor;
	private SensorHandler sensorListener;

	// 1: 일반 녹화, 2: 사고(긴급) 녹화
	private int currentMode = Constants.MOVIE_TYPE_GERNERAL;

	/**
	 * Snapshot of the recording state taken when a call starts ringing and replayed when the call
	 * goes idle; null means there is nothing to restore.
	 */
	private PhoneRecorderState mPhoneRecorderState = null;

	/**
	 * True from the ringing state until the idle state, so each transition is handled once per
	 * call.
	 */
	private boolean isCallMode = false;

	/**
	 * Single worker thread for location processing, so fixes are filtered and published in arrival
	 * order away from the main thread.
	 */
	private ExecutorService executorService;

	/**
	 * Creates the location worker, registers every broadcast receiver and holds a CPU wake lock
	 * for the service's lifetime. Clearing the application's background-stop flag marks this
	 * instance as running; onDestroy sets it back to true.
	 */
	public void onCreate() {
		super.onCreate();
		logger.d("RecorderService-onCreate");
		executorService = Executors.newSingleThreadExecutor();
		regReceiver();
		wakeLock = new AutoBoyWakeLock(this, RecorderService.class.getCanonicalName());
		wakeLock.acquireCpuWakeLock();
		((GlobalApplication) getApplicationContext()).setBackgroundStopComplete(false);
	}

	/**
	 * The default result asks the system to redeliver the last intent if the process dies, and a
	 * null intent does nothing else. The parent handles the intent first; its return value of
	 * -1000 stops this start id and switches to START_NOT_STICKY. The five listed actions are left
	 * to the parent alone. Any other action does first-time setup when no preview window exists
	 * yet, or restarts recording in the existing window.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {

		int result = START_REDELIVER_INTENT;
		if (intent != null) {
			logger.d("RecorderService-->onStartCommand-->" + intent.getAction());

			if (super.onStartCommand(intent, flags, startId) == -1000) {
				stopSelf(startId);
				result = START_NOT_STICKY;
			} else {
				// 리시버 명령만 아닐때 아래의 코드 실행.

				if (intent.getAction().equals("VISIBLE") || intent.getAction().equals("HIDE")
						|| intent.getAction().equals("STOP_RECORDING")
						|| intent.getAction().equals("ACTION_TOGGLE_PHOTO") || intent.getAction().equals("GO_HOME")) {

				} else {
					Window w = getDefaultWindow();
					if (w == null) {
						setForcePaidBackgroundRecording(intent);
					} else {
						restartRecording();
					}
				}

			}

		}

		return result;
	}

	/**
	 * Debounces restarts: any pending FORCE_RESTART is dropped and a new one carrying the code and
	 * intent fires after 5000 ms. Several calls within five seconds therefore lead to one restart
	 * check, using the last arguments.
	 */
	private void sendMessageForAlive(Intent intent, int code) {
		if (serviceHandler.hasMessages(RECORDER_SERVICE_FORCE_RESTART)) {
			serviceHandler.removeMessages(RECORDER_SERVICE_FORCE_RESTART);
		}
		Message msg = new Message();
		msg.what = RECORDER_SERVICE_FORCE_RESTART;
		msg.arg1 = code;
		msg.obj = intent;
		serviceHandler.sendMessageDelayed(msg, 5000);
	}

	/**
	 * Shared setup for binding and start commands. The preview and its listener are created only
	 * when the intent allows background recording, and a missing extra counts as true. GPS and the
	 * sensor start in either case, each guarded against a second start.
	 */
	private void initialize(Intent intent) {

		this.isEnableBackgroundRecording = intent.getBooleanExtra("isEnableBackgroundRecording", true);

		if (isEnableBackgroundRecording) {
			initPreview();
			setPreviewActionListener(this);
		}

		startLocationService();

		if (sensorListener == null && RecordPreferences.isUseSensor(getApplicationContext())) {
			startSensorListener();
		}
	}

	/**
	 * Each bind re-runs initialize with the binding intent, so its extras can switch background
	 * recording on or off, before the binder is returned.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		super.onBind(intent);
		logger.d("RecorderService-->onBind");
		initialize(intent);
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		stopSelf();
		return super.onUnbind(intent);
	}

	/**
	 * Reads the paid-background flag (false when absent) and runs initialize. Only in paid mode
	 * does it enter background mode at once and start recording in the service window, keeping the
	 * current photo-capture state.
	 */
	private void setForcePaidBackgroundRecording(Intent intent) {

		isPaidBackgroundRecording = intent.getBooleanExtra("isPaidBackgroundRecording", false);
		logger.d("setForcePaidBackgroundRecording-->" + isPaidBackgroundRecording);
		initialize(intent);

		if (isPaidBackgroundRecording) {
			isBackgroundMode = true;
			startRecordingPreview(new RecorderStatus(true, isCapturePhotoStarted()));
		}
	}

	/**
	 * Bound clients that receive events. RemoteCallbackList removes callbacks whose process has
	 * died.
	 */
	private final RemoteCallbackList<IRecorderServiceCallback> mCallbacks = new RemoteCallbackList<IRecorderServiceCallback>();

	/**
	 * Delivers one event to every registered client, casting param to the type each code expects:
	 * RecorderStatus, Boolean, GpsData, PhoneRecorderState or nothing. Start and stop completions
	 * go out only when background recording is enabled. Codes not listed in the switch are ignored
	 * for every client.
	 */
	private void callback(int what, Object param) {
		// Broadcast to all clients the new value.
		final int N = mCallbacks.beginBroadcast();
		for (int i = 0; i < N; i++) {
			try {
				switch (what) {
				case RECORDER_SERVICE_START_COMPLETE:
					if (isEnableBackgroundRecording) {
						RecorderStatus startStatus = (RecorderStatus) param;
						mCallbacks.getBroadcastItem(i).onStartComplete(startStatus);
					} else {
						return;
					}
					break;
				case RECORDER_SERVICE_STOP_COMPLETE:
					if (isEnableBackgroundRecording) {
						RecorderStatus stopStatus = (RecorderStatus) param;
						mCallbacks.getBroadcastItem(i).onStopComplete(stopStatus);
					} else {
						return;
					}
					break;
				case RECORDER_SERVICE_NOTIFY_GPS_STATUS:
					boolean isAvailable = (Boolean) param;
					mCallbacks.getBroadcastItem(i).notifyStatus(isAvailable);
					break;
				case RECORDER_SERVICE_GPS_UPDATE:
					GpsData data = (GpsData) param;
					mCallbacks.getBroadcastItem(i).setGpsData(data);
					break;
				case RECORDER_SERVICE_ACCUR_ACCIDENT:
					mCallbacks.getBroadcastItem(i).onAccurAccident();
					break;
				case RECORDER_ACTIVITY_STOP_ACCIDENT:

					mCallbacks.getBroadcastItem(i).onStopAccident();
					break;
				case RECORDER_ACTIVITY_FORCE_STOP_RECORDING:
					mCallbacks.getBroadcastItem(i).forceStopRecording();
					break;
				case RECORDER_ACTIVITY_FORCE_START:
					PhoneRecorderState phoneRecorderState = (PhoneRecorderState) param;
					mCallbacks.getBroadcastItem(i).forceStart(phoneRecorderState);
					break;
				case RECORDER_ACTIVITY_CALL_MODE:
					mCallbacks.getBroadcastItem(i).setCallMode();
					break;
				case RECORDER_ACTIVITY_FINISH:
					mCallbacks.getBroadcastItem(i).activityFinish();
					break;
				case RECORDER_ACTIVITY_SCREEN_OFF:
					mCallbacks.getBroadcastItem(i).onScreenOff();
					break;
				case RECORDER_ACTIVITY_SCREEN_ON:
					mCallbacks.getBroadcastItem(i).onScreenOn();
					break;
				case RECORDER_ACTIVITY_KILL_ALL:
					mCallbacks.getBroadcastItem(i).killAll();
					break;

				}
			} catch (RemoteException e) {
				// The RemoteCallbackList will take care of removing
				// the dead object for us.
				e.printStackTrace();
			}
		}
		mCallbacks.finishBroadcast();
	}

	/**
	 * Tear-down order: flag stop complete, then stop the sensor and GPS so no new events arrive,
	 * then shut down the worker so sendLocation drops late fixes. Unregistering is wrapped because
	 * unregisterReceiver throws for a receiver that was never registered. Pending battery
	 * countdown messages are removed, and the callback list is killed and the binder detached
	 * before the wake lock is released.
	 */
	public void onDestroy() {

		super.onDestroy();
		logger.d("onDestory");
		((GlobalApplication) getApplicationContext()).setBackgroundStopComplete(true);
		this.stopSensorListener();
		this.stopLocationService();
		executorService.shutdown();

		try {
			unRegReceiver();
		} catch (Exception e) {
			logger.w("wanning->" + e.getMessage());
		}
		this.serviceHandler.removeMessages(RECORDER_ACTIVITY_FINISH);
		mCallbacks.kill();
		mBinder.attachInterface(null, null);

		if (wakeLock != null) {
			wakeLock.releaseCpuLock();
		}

	}

	/**
	 * True only while this service is registered with the LocationManager. It prevents a double
	 * registration and lets stopLocationService skip a listener that was never added.
	 */
	private boolean isGpsStarted;

	/**
	 * The last known location is pushed first so clients see a position before the first live fix.
	 * Updates are requested at most every 1000 ms and 1 m of movement. If the GPS provider is
	 * missing, the exception leaves isGpsStarted false, so a later settings broadcast can retry.
	 */
	private void startLocationService() {

		if (!isGpsStarted && RecordPreferences.isUseGps(getApplicationContext())) {

			if (RecordPreferences.isUseGps(getApplicationContext())) {
				Location location = GpsUtil.getLastKnownLocation(getApplicationContext());
				if (location != null) {
					sendLocation(location);
				}
			}

			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

			try {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1f, this);
				isGpsStarted = true;
			} catch (IllegalArgumentException e) {
				logger.w("GPS_PROVIDER is not available..." + e.getMessage());
			}

		}

	}

	private void stopLocationService() {
		if (isGpsStarted) {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			locationManager.removeUpdates(this);
			isGpsStarted = false;
		}

	}

	/**
	 * Latest accepted fix, written on the worker thread and read by binder threads through
	 * getGpsData. Volatile makes each new reference visible across threads. It stays null until
	 * the first fix is accepted.
	 */
	private volatile GpsData lastedGpsData;

	@Override
	public void onLocationChanged(final Location location) {
		sendLocation(location);
	}

	/**
	 * Hands the fix to the worker. Once onDestroy has shut the executor down, fixes are skipped
	 * here instead of being rejected with an exception.
	 */
	private void sendLocation(final Location location) {

		if (executorService != null && !executorService.isShutdown() && !executorService.isTerminated()) {
			executorService.submit(new Runnable() {

				@Override
				public void run() {
					updateLocation(location);
				}
			});
		}

	}

	/**
	 * Only changes to the GPS provider are reported to clients, as availability false or true.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		if (provider.equals(LocationManager.GPS_PROVIDER)) {
			callback(RECORDER_SERVICE_NOTIFY_GPS_STATUS, false);
		}
	}

	@Override
	public void onProviderEnabled(String provider) {
		if (provider.equals(LocationManager.GPS_PROVIDER)) {
			callback(RECORDER_SERVICE_NOTIFY_GPS_STATUS, true);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {}

	/**
	 * Builds a new impact handler with the threshold from preferences and registers it for
	 * accelerometer events at the game rate. On a device with no accelerometer the handler is kept
	 * but never fed, and sensorManager is still set.
	 */
	private void startSensorListener() {
		if (RecordPreferences.isUseSensor(getApplicationContext())) {
			sensorListener = new SensorHandler(this);
			sensorListener.setSensorValue(RecordPreferences.getSensorControlValue(getApplicationContext()));
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			accelerormeterSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			if (accelerormeterSensor != null) {
				sensorManager.registerListener(sensorListener.getSensorEventListener(), accelerormeterSensor,
						SensorManager.SENSOR_DELAY_GAME);
			}
		}
	}

	/**
	 * Unregisters and clears both fields. This lets startSensorListener run again, and lets the
	 * settings receiver's null check on sensorManager treat the sensor as stopped.
	 */
	private void stopSensorListener() {

		if (sensorManager != null) {

			if (sensorListener != null) {
				sensorManager.unregisterListener(sensorListener.getSensorEventListener());
				sensorManager = null;
				sensorListener = null;
			}

		}
	}

	/**
	 * Impact callback, handled once per accident: further impacts are ignored until
	 * onReleaseAccident or emergencyComplete resets the mode. The stop is scheduled from a
	 * preference in seconds; for example, 10 gives a STOP_ACCIDENT after 10000 ms. The service
	 * records the accident itself only when background recording is enabled and it is in
	 * background mode; otherwise clients are told.
	 */
	@Override
	public void onAccurAccident() {
		if (currentMode != Constants.MOVIE_TYPE_ACCIDENT) {
			currentMode = Constants.MOVIE_TYPE_ACCIDENT;
			long recordTimeAfterAccident = RecordPreferences.getRecordTimeAfterAccident(getApplicationContext());

			this.serviceHandler.sendEmptyMessageDelayed(RECORDER_ACTIVITY_STOP_ACCIDENT,
					recordTimeAfterAccident * 1000);

			if (isEnableBackgroundRecording) {

				if (isBackgroundMode) {
					occurAccident();

				} else {
					callback(RECORDER_SERVICE_ACCUR_ACCIDENT, null);
				}

			} else {
				callback(RECORDER_SERVICE_ACCUR_ACCIDENT, null);
			}

		}

	}

	/**
	 * Runs on the worker thread. A fix is dropped when LocationUtils rejects it, or when accuracy
	 * is absent or not below recordingGpsAccuracy: with the default of 50, an accuracy of 30 is
	 * kept and 50 is dropped. A zero timestamp is replaced by the current time before conversion.
	 * In background mode the data goes to the inherited overload; otherwise it goes through the
	 * Handler, so clients are called on the main thread.
	 */
	public void updateLocation(Location location) {

		if (!LocationUtils.isValidLocation(location)) {
			logger.w("Ignore onLocationChangedAsync. location is invalid.");

		} else if (!location.hasAccuracy() || location.getAccuracy() >= recordingGpsAccuracy) {
			logger.d("Ignore onLocationChangedAsync. Poor accuracy.");

		} else {

			if (location.getTime() == 0) {
				location.setTime(System.currentTimeMillis());
			}

			GpsData gpsData = GpsUtil.location2GpsData(location);

			if (gpsData != null) {
				if (isBackgroundMode) {
					updateLocation(gpsData);
				} else {
					serviceHandler.obtainMessage(RECORDER_SERVICE_GPS_UPDATE, gpsData).sendToTarget();
				}

				// Stored after dispatch, whichever path was taken.
				lastedGpsData = gpsData;
			}

		}
	}

	@Override
	public void showRecorderActivity(boolean isAuto, boolean isCaptureStarted) {
		Intent intent = null;

		if (IntentHandler.isExistTask(getApplicationContext(), Recorder.class.getCanonicalName())) {
			intent = new Intent(getApplicationContext(), Recorder.class);
		} else {
			intent = new Intent(getApplicationContext(), Main.class);
		}

		if (intent != null) {

			try {

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setAction("ACTION_RECORD_NORMAL");
				intent.putExtra("forceStartRecording", isAuto);
				intent.putExtra("isCapturePhotoStarted", isCaptureStarted);
				PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				try {
					pi.send();
				} catch (PendingIntent.CanceledException e) {
					logger.e("ErrorMsg : " + e.getMessage());
				}
			} catch (Exception e) {
				logger.e("ErrorMsg : " + e.getMessage());
			}
		}
	}

	@Override
	public void onReleaseAccident() {
		currentMode = Constants.MOVIE_TYPE_GERNERAL;
	}

	@Override
	public int getCurrentMode() {
		return currentMode;
	}

	@Override
	public boolean isBackgroundMode() {
		return isBackgroundMode;
	}

	/**
	 * In background mode the service's own recorder is asked; otherwise only the first registered
	 * client is asked. No client, a remote failure or any other exception counts as not started.
	 */
	private boolean isRecordingStarted(boolean isBackgroundMode) {

		boolean result = false;
		if (isBackgroundMode) {
			result = this.isRecording();
		} else {

			try {

				final int N = mCallbacks.beginBroadcast();

				try {
					if (N > 0) {
						result = mCallbacks.getBroadcastItem(0).isStarted();
					}
				} finally {
					mCallbacks.finishBroadcast();
				}

			} catch (RemoteException e) {
				e.printStackTrace();
				result = false;
			} catch (Exception e) {
				result = false;
			}

		}

		return result;
	}

	/**
	 * Unlike isRecordingStarted, this assumes the client is started when the remote call fails, so
	 * FORCE_RESTART will not start recording over a client it could not reach. With no clients and
	 * no local recording it returns false.
	 */
	private boolean isClientStarted() {

		boolean result = isRecording();

		if (!result) {
			try {

				final int N = mCallbacks.beginBroadcast();

				try {
					if (N > 0) {
						result = mCallbacks.getBroadcastItem(0).isStarted();
					}
				} finally {
					mCallbacks.finishBroadcast();
				}

			} catch (RemoteException e) {
				e.printStackTrace();
				result = true;

			} catch (Exception e) {
				result = true;

			}
		}

		return result;
	}

	@Override
	public void emergencyComplete() {
		currentMode = Constants.MOVIE_TYPE_GERNERAL;
	}

	/**
	 * Active accuracy limit in metres used by updateLocation; it starts at GPS_ACCURACY_DEFAULT.
	 */
	private int recordingGpsAccuracy = GPS_ACCURACY_DEFAULT;

	/**
	 * Posts KILL_ALL so clients are told to exit from the handler thread.
	 */
	protected void killProcess() {
		this.serviceHandler.sendEmptyMessage(RECORDER_ACTIVITY_KILL_ALL);
	}

	/**
	 * Built with the no-argument constructor, so it runs on the looper of the thread that creates
	 * the service, the main thread. Binder calls, receivers and worker posts all meet here, which
	 * keeps preview and mode changes on that one thread.
	 */
	private Handler serviceHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RECORDER_SERVICE_FORCE_START:

				// Makes sure impact detection is running, starts recording in the service window
				// with the client's status, reports completion, and only then sets background
				// mode.
				if (isEnableBackgroundRecording) {
					if (sensorListener == null && RecordPreferences.isUseSensor(getApplicationContext())) {
						startSensorListener();
					}

					RecorderStatus startStatus = (RecorderStatus) msg.obj;

					startRecordingPreview(startStatus);

					logger.d("mRecoderDialog.startRecording");

					callback(RECORDER_SERVICE_START_COMPLETE, startStatus);

					isBackgroundMode = true;

				}

				break;
			case RECORDER_SERVICE_FORCE_STOP:

				// The recording and capture flags are read before the preview is torn down, so the
				// stop status given to clients reflects what was running. Background mode is
				// cleared before the stop.
				if (isEnableBackgroundRecording) {

					RecorderStatus stopStatus = new RecorderStatus();
					if (getSurfaceView() != null) {
						stopStatus.setRecordingStarted(getSurfaceView().isRecording());
					}
					stopStatus.setCaptureStarted(isCapturePhotoStarted());

					isBackgroundMode = false;
					stopAndDestory();

					// 더하여 윈도우 제거 및 녹화 중지 등을 진행해 주면 된다.
					hidePreview();
					callback(RECORDER_SERVICE_STOP_COMPLETE, stopStatus);
				}

				break;
			case RECORDER_SERVICE_GPS_UPDATE:
				callback(RECORDER_SERVICE_GPS_UPDATE, msg.obj);
				break;
			// New impact threshold from a client; it is ignored while no sensor handler exists.
			case RECORDER_SERVICE_UPDATE_SENSOR_VALUE:
				if (sensorListener != null) {
					sensorListener.setSensorValue(msg.arg1);
				}
				break;

			// Clears any other pending STOP_ACCIDENT, such as the timer from onAccurAccident when
			// a client stopped early, so the stop runs once.
			case RECORDER_ACTIVITY_STOP_ACCIDENT:
				serviceHandler.removeMessages(RECORDER_ACTIVITY_STOP_ACCIDENT);
				if (isBackgroundMode) {
					stopAccident();
				} else {
					callback(RECORDER_ACTIVITY_STOP_ACCIDENT, null);
				}
				break;
			// Low-battery countdown, with arg1 counting seconds since it began. A stopSecond of 0
			// finishes at once. A positive value shows the seconds left each second and finishes
			// once arg1 passes it: for 3 it shows 2, 1 and 0, then finishes when arg1 reaches 4.
			// Negative values do nothing.
			case RECORDER_ACTIVITY_FINISH:
				final int battery_seconds = RecordPreferences.getBatteryStopSeconds(getApplicationContext());
				final int stopSecond = RecordPreferences.getStopTimeValue(getApplicationContext(), battery_seconds);
				if (stopSecond == 0) {
					callback(RECORDER_ACTIVITY_FINISH, null);
				} else if (stopSecond > 0) {
					if (msg.arg1 > stopSecond) {
						((GlobalApplication) getApplicationContext()).makeToast(
								getString(R.string.message_battery_low_alert), Toast.LENGTH_SHORT);
						callback(RECORDER_ACTIVITY_FINISH, null);
					} else {
						String alert_message = String.format(getString(R.string.low_battery_alert), stopSecond
								- msg.arg1);
						((GlobalApplication) getApplicationContext()).makeToast(alert_message, Toast.LENGTH_SHORT);
						Message serviceMsg = serviceHandler.obtainMessage();
						serviceMsg.arg1 = msg.arg1 + 1;
						serviceMsg.what = RECORDER_ACTIVITY_FINISH;
						serviceHandler.sendMessageDelayed(serviceMsg, 1000);
					}
				}
				break;
			case RECORDER_ACTIVITY_KILL_ALL:
				callback(RECORDER_ACTIVITY_KILL_ALL, null);
				break;
			// In background mode the screen state goes to the preview; otherwise it goes to the
			// clients.
			case RECORDER_ACTIVITY_SCREEN_OFF:
				if (isBackgroundMode) {
					setScreenOff(true);
				} else {
					callback(RECORDER_ACTIVITY_SCREEN_OFF, null);
				}

				break;
			case RECORDER_ACTIVITY_SCREEN_ON:
				if (isBackgroundMode) {
					setScreenOff(false);
				} else {
					callback(RECORDER_ACTIVITY_SCREEN_ON, null);
				}
				break;
			// Deferred restart check scheduled by sendMessageForAlive. Code 1000 restarts only
			// when the app reports recording alive, an intent is present and neither a client nor
			// the local recorder is running. Codes 2000 and 3000 restart only when recording is
			// not alive and the matching stop-complete flag is still false; that flag is set
			// first, so the restart happens once. Other codes do nothing.
			case RECORDER_SERVICE_FORCE_RESTART:

				logger.d("RECORDER_SERVICE_FORCE_RESTART Init...");
				int code = msg.arg1;
				Intent intent = (Intent) msg.obj;

				boolean isServiceStarted = ((GlobalApplication) getApplicationContext()).isRecordingAlive();
				if (code == 1000) {

					if (intent != null && isServiceStarted) {

						if (!isClientStarted()) {
							logger.d("RECORDER_SERVICE_FORCE_RESTART OK...");
							setForcePaidBackgroundRecording(intent);
							logger.d("RECORDER_SERVICE_FORCE_RESTART--1000-->setForcePaidBackgroundRecording");
						} else {
							logger.d("RECORDER_SERVICE_FORCE_RESTART--1000-->break");
						}

					} else {
						logger.d("RECORDER_SERVICE_FORCE_RESTART--1000-->break");
					}

				} else if (code == 2000) {

					boolean isStopComplete = ((GlobalApplication) getApplicationContext()).isBackgroundStopComplete();

					if (!isServiceStarted && !isStopComplete) {
						((GlobalApplication) getApplicationContext()).setBackgroundStopComplete(true);
						setForcePaidBackgroundRecording(intent);
						logger.d("RECORDER_SERVICE_FORCE_RESTART--2000-->setForcePaidBackgroundRecording");
					} else {
						logger.d("RECORDER_SERVICE_FORCE_RESTART--2000-->break");
					}

				} else if (code == 3000) {

					boolean isStopComplete = ((GlobalApplication) getApplicationContext()).isClientStopComplete();

					if (!isServiceStarted && !isStopComplete) {

						((GlobalApplication) getApplicationContext()).setClientStopComplete(true);
						setForcePaidBackgroundRecording(intent);
						logger.d("RECORDER_SERVICE_FORCE_RESTART--3000-->setForcePaidBackgroundRecording");
					} else {
						logger.d("RECORDER_SERVICE_FORCE_RESTART--3000-->break");
					}

				}

				break;
			}
		}
	};

	/**
	 * Binder methods run on binder threads. Calls that change recording, accident or sensor state
	 * are posted to serviceHandler and return at once, so a true result only means the request was
	 * queued. Plain getters read the fields directly.
	 */
	private final IRecorderService.Stub mBinder = new IRecorderService.Stub() {

		@Override
		public boolean forceStartRecording(RecorderStatus status) throws RemoteException {
			logger.d("RECORDER_SERVICE_FORCE_START");
			Message msg = new Message();
			msg.what = RECORDER_SERVICE_FORCE_START;
			msg.obj = status;
			serviceHandler.sendMessage(msg);
			return true;
		}

		@Override
		public boolean forceStopRecording() throws RemoteException {
			logger.d("RECORDER_SERVICE_FORCE_STOP");
			Message msg = new Message();
			msg.what = RECORDER_SERVICE_FORCE_STOP;
			serviceHandler.sendMessage(msg);
			return true;
		}

		@Override
		public void registerCallback(IRecorderServiceCallback cb) throws RemoteException {
			if (cb != null) {
				mCallbacks.register(cb);
			}
		}

		@Override
		public void unregisterCallback(IRecorderServiceCallback cb) throws RemoteException {
			if (cb != null) {
				mCallbacks.unregister(cb);
			}
		}

		@Override
		public int getMode() throws RemoteException {
			return currentMode;
		}

		@Override
		public boolean isEnableGpsService() throws RemoteException {
			return isEnableGpsService;
		}

		@Override
		public GpsData getGpsData() throws RemoteException {
			return lastedGpsData;
		}

		@Override
		public void restartGpsService() throws RemoteException {
			Message msg = new Message();
			msg.what = RECORDER_SERVICE_GPS_RESTART;
			serviceHandler.sendMessage(msg);
		}

		@Override
		public void startGpsService() throws RemoteException {
			Message msg = new Message();
			msg.what = RECORDER_SERVICE_GPS_START;
			serviceHandler.sendMessage(msg);
		}

		@Override
		public void stopGpsService() throws RemoteException {
			Message msg = new Message();
			msg.what = RECORDER_SERVICE_GPS_STOP;
			serviceHandler.sendMessage(msg);
		}

		@Override
		public void setSensorValue(int value) throws RemoteException {
			Message msg = new Message();
			msg.what = RECORDER_SERVICE_UPDATE_SENSOR_VALUE;
			msg.arg1 = value;
			serviceHandler.sendMessage(msg);
		}

		@Override
		public boolean isBackgroundMode() throws RemoteException {
			return isBackgroundMode;
		}

		@Override
		public void setServiceStopAccident() throws RemoteException {
			Message msg = new Message();
			msg.what = RECORDER_ACTIVITY_STOP_ACCIDENT;
			serviceHandler.sendMessage(msg);
		}

		// Same reset as the listener method of the same name, reachable here by clients.
		@Override
		public void emergencyComplete() throws RemoteException {
			currentMode = Constants.MOVIE_TYPE_GERNERAL;
		}

		@Override
		public boolean isCallMode() throws RemoteException {
			return isCallMode;
		}

		@Override
		public boolean isAlive() throws RemoteException {
			return true;
		}

		@Override
		public void setServiceStartAccident() throws RemoteException {
			// Posted so the accident path runs on the handler thread, alongside the other mode
			// changes.
			serviceHandler.post(new Runnable() {
				@Override
				public void run() {
					onAccurAccident();
				}
			});
		}
	};

	/**
	 * Forwards preview-related app broadcasts to the parent's hooks; null intents are ignored.
	 */
	private WakefulBroadcastReceiver preferenceChangedRecriver = new WakefulBroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {

				if ("ACTION_ORIENTATION_CHANGED".equals(intent.getAction())) {
					onOrientationChanged(true);
				} else if ("ACTION_FLOATING_CHANGED".equals(intent.getAction())) {
					onFloatingChanged();
				} else if ("ACTION_RECORDING_TIME_CHANGED".equals(intent.getAction())) {
					onRecordingTimeChanged(null);
				} else if ("ACTION_ACTIVITY_STOP".equals(intent.getAction())) {
					onStopActivity();
				} else if ("ACTION_ACTIVITY_RESUME".equals(intent.getAction())) {
					onResumeActivity();
				}

			}

		}
	};

	/**
	 * On power-off, background mode stops its own recording; otherwise the clients are asked to
	 * exit.
	 */
	private WakefulBroadcastReceiver shutdownRecriver = new WakefulBroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SHUTDOWN.equals(intent.getAction())) {

				if (isBackgroundMode) {
					stopRecording();
				} else {
					killProcess();
				}

			}

		}
	};

	/**
	 * Applies settings changes live. A new sensor threshold restarts the listener so the new value
	 * is read. Toggling the sensor or GPS starts or stops it, and each start path is guarded
	 * against running twice.
	 */
	private WakefulBroadcastReceiver recorderSettingChanged = new WakefulBroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_SENSOR_VALUE_CHANGED")) {

				if (RecordPreferences.isUseSensor(getApplicationContext())) {
					stopSensorListener();
					startSensorListener();
				}

			} else if (intent.getAction().equals("ACTION_SENSOR_SETTING_CHANGED")) {

				if (RecordPreferences.isUseSensor(getApplicationContext())) {
					if (sensorManager == null) {
						startSensorListener();
					}

				} else {
					stopSensorListener();
				}

			} else if (intent.getAction().equals("ACTION_GPS_SETTING_CHANGED")) {

				if (RecordPreferences.isUseGps(getApplicationContext())) {
					startLocationService();
				} else {
					stopLocationService();
				}

			}

		}

	};

	/**
	 * These three receivers are created in regReceiver, while the others are built when the
	 * service object is constructed.
	 */
	private WakefulBroadcastReceiver screenLockChanged;
	private WakefulBroadcastReceiver callReceiver;
	/**
	 * One listener instance, so unRegReceiver can detach the same object that callReceiver
	 * attached.
	 */
	private final RecorderPhoneStateListener phoneListener = new RecorderPhoneStateListener();
	private WakefulBroadcastReceiver batInfoReceiver;

	/**
	 * Registers every receiver used by the service; unRegReceiver must undo exactly this set.
	 */
	private void regReceiver() {
		// Screen state is stored application-wide, and the reaction is routed through
		// serviceHandler.
		screenLockChanged = new WakefulBroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {

				if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {

					((GlobalApplication) getApplicationContext()).setScreenOff(true);

					serviceHandler.sendEmptyMessage(RECORDER_ACTIVITY_SCREEN_OFF);

				} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {

					((GlobalApplication) getApplicationContext()).setScreenOff(false);

					serviceHandler.sendEmptyMessage(RECORDER_ACTIVITY_SCREEN_ON);

				}
			}

		};
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenLockChanged, screenFilter);

		// Each phone-state broadcast attaches phoneListener to the TelephonyManager again.
		callReceiver = new WakefulBroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				telephony.listen(phoneListener, PhoneStateListener.LISTEN_SERVICE_STATE);
				telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
		};
		registerReceiver(callReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));

		// Checked only when a stop delay above zero is configured. Missing extras default to level
		// 0 and scale 100. For example, level 15 on scale 100 gives 15; with a minimum of 20,
		// stopAndDestory runs and a countdown starts one second later with arg1 set to 1. The
		// hasMessages check keeps repeated battery broadcasts from starting a second countdown
		// while one is queued.
		batInfoReceiver = new WakefulBroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				final int batterySeconds = RecordPreferences.getBatteryStopSeconds(getApplicationContext());
				if (batterySeconds > 0) {
					int level = intent.getIntExtra(android.os.BatteryManager.EXTRA_LEVEL, 0);
					int scale = intent.getIntExtra(android.os.BatteryManager.EXTRA_SCALE, 100);
					final int per = level * 100 / scale;
					logger.i("% remain.." + per);
					final int batteryMinLevel = RecordPreferences.getBatteryMinLevelValue(getApplicationContext());
					logger.i("batteryMinLevel.." + batteryMinLevel);
					if (per < batteryMinLevel && !serviceHandler.hasMessages(RECORDER_ACTIVITY_FINISH)) {
						logger.i("% remain.." + per);
						stopAndDestory();
						Message msg = new Message();
						msg.arg1 = 1;
						msg.what = RECORDER_ACTIVITY_FINISH;
						serviceHandler.sendMessageDelayed(msg, 1000);
					}

				}

			}
		};

		registerReceiver(batInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		registerReceiver(shutdownRecriver, new IntentFilter(Intent.ACTION_SHUTDOWN));

		IntentFilter filter = new IntentFilter("ACTION_SENSOR_SETTING_CHANGED");
		filter.addAction("ACTION_SENSOR_VALUE_CHANGED");
		filter.addAction("ACTION_GPS_SETTING_CHANGED");
		registerReceiver(recorderSettingChanged, filter);

		IntentFilter preferenceFilter = new IntentFilter("ACTION_FLOATING_CHANGED");
		preferenceFilter.addAction("ACTION_ORIENTATION_CHANGED");
		preferenceFilter.addAction("ACTION_RECORDING_TIME_CHANGED");
		preferenceFilter.addAction("ACTION_ACTIVITY_STOP");
		preferenceFilter.addAction("ACTION_ACTIVITY_RESUME");
		registerReceiver(preferenceChangedRecriver, preferenceFilter);
	}

	/**
	 * Besides the receivers, phoneListener is detached from telephony updates.
	 */
	private void unRegReceiver() {
		unregisterReceiver(callReceiver);
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(batInfoReceiver);
		unregisterReceiver(shutdownRecriver);
		unregisterReceiver(screenLockChanged);
		unregisterReceiver(recorderSettingChanged);
		unregisterReceiver(preferenceChangedRecriver);
	}

	/**
	 * Asks only the first registered client; no client or any failure counts as not alive.
	 */
	@Override
	public boolean isClientAlive() {

		boolean result = false;

		try {

			final int N = mCallbacks.beginBroadcast();

			try {
				if (N > 0) {
					result = mCallbacks.getBroadcastItem(0).isAlive();
				}
			} finally {
				mCallbacks.finishBroadcast();
			}

		} catch (RemoteException e) {
			e.printStackTrace();
			result = false;
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	/**
	 * Defaults to true, meaning stopped, when there is no client or the remote call fails.
	 */
	@Override
	public boolean isActivityStop() {

		boolean result = true;
		try {

			final int N = mCallbacks.beginBroadcast();
			try {
				if (N > 0) {
					result = mCallbacks.getBroadcastItem(0).isActivityStop();
				}
			} finally {
				mCallbacks.finishBroadcast();
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			result = true;
		} catch (Exception e) {
			result = true;
		}
		return result;

	}

	/**
	 * Only CALL_STATE_IDLE and CALL_STATE_RINGING change anything here.
	 */
	private class RecorderPhoneStateListener extends PhoneStateListener {

		// 전화망 서비스 상태 변경 리스너
		public void onServiceStateChanged(ServiceState serviceState) {

			switch (serviceState.getState()) {
			case ServiceState.STATE_EMERGENCY_ONLY:
				serviceState.setState(ServiceState.STATE_EMERGENCY_ONLY);
				break;
			case ServiceState.STATE_IN_SERVICE:
				serviceState.setState(ServiceState.STATE_IN_SERVICE);
				break;
			case ServiceState.STATE_OUT_OF_SERVICE:
				serviceState.setState(ServiceState.STATE_OUT_OF_SERVICE);
				break;
			case ServiceState.STATE_POWER_OFF:
				serviceState.setState(ServiceState.STATE_POWER_OFF);
				break;
			}
		}

		// 통화 상태에 따라 녹화를 멈추거나 다시 시작한다.
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// After a call, a background snapshot resumes recording with the saved flags and shows
			// the window. A client snapshot either sends the service window home if it is still
			// recording, or stops any paid background recording, hides the window and reopens the
			// recorder screen. With no snapshot the window is simply shown again. The snapshot is
			// cleared afterwards.
			case TelephonyManager.CALL_STATE_IDLE:
				if (isCallMode) {
					isCallMode = false;
					logger.e("isCallMode->" + isCallMode);
					if (mPhoneRecorderState != null) {
						if (mPhoneRecorderState != null) {
							if (mPhoneRecorderState.isBackgroundMode()) {
								postStartRecording(mPhoneRecorderState.isStarted(),
										mPhoneRecorderState.isCaptureStarted());
								showWindow();
							} else {

								if (isRecording()) {
									goHome(0);
								} else {

									if (isPaidBackgroundRecording) {
										isBackgroundMode = false;
										stopRecording();
										StandOutWindow.stopAndDestory(getApplicationContext(), RecorderService.class,
												0);
									}
									hideWindow();
									showRecorderActivity(mPhoneRecorderState.isStarted(), isCapturePhotoStarted());
								}

							}
						}
						mPhoneRecorderState = null;

					} else {
						showWindow();
					}

				}
				break;
			// Acts on the first ring only. In background mode, recording stops and is saved for
			// later only if the preference asks for it and no accident is being recorded;
			// otherwise nothing is saved, and the window is hidden either way. With a client in
			// front, the state is saved and clients are told to enter call mode.
			case TelephonyManager.CALL_STATE_RINGING:
				if (!isCallMode) {
					if (mPhoneRecorderState == null) {

						isCallMode = true;

						logger.e("isCallMode->" + isCallMode);

						// Queried before any stop, so the snapshot records whether recording was
						// running when the call arrived.
						boolean isRecordingActivity = isRecordingStarted(isBackgroundMode);

						if (isBackgroundMode) {

							if (RecordPreferences.whenCallIsStopRecord(getApplicationContext())) {

								if (getCurrentMode() != Constants.MOVIE_TYPE_ACCIDENT) {
									stopRecording();
									mPhoneRecorderState = new PhoneRecorderState(isRecordingActivity,
											AutoBoyPerferernce.isPhotoCaptureStarted(getApplicationContext()),
											isBackgroundMode);
								} else {
									mPhoneRecorderState = null;
								}

							} else {
								mPhoneRecorderState = null;
							}

							hideWindow();
						} else {
							mPhoneRecorderState = new PhoneRecorderState(isRecordingActivity,
									AutoBoyPerferernce.isPhotoCaptureStarted(getApplicationContext()),
									isBackgroundMode);

							callback(RECORDER_ACTIVITY_CALL_MODE, null);
						}

					}

				}
				break;
			}
		}
	}
}
