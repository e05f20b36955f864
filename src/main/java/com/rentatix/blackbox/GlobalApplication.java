/*
 * Serves as the Application object, holding state shared across the whole process. On creation it
 * publishes itself through a static accessor, sets the log level from the stored account name,
 * resolves the recording root path, sets the pro flag, registers an account-change receiver and a
 * resumed-activity counter, and starts AutoBoyFileService. Other components read and write the
 * screen, recording, shutdown and stop-completion flags through plain getters and setters. When
 * the device leaves the dock, it either calls IntentHandler.killAutoboy at once or schedules that
 * call on a single-thread executor. GPS state lives in one GpsStatus, whose LocationHelper starts
 * on the first read and stops when the listener is cleared.
 */
package com.rentatix.blackbox;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.IntentHandler;
import com.rentatix.blackbox.common.StorageOptions;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.gps.LocationHelper;
import com.rentatix.blackbox.listener.GpsLocationListener;
import com.rentatix.blackbox.preference.AutoBoyPerferernce;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.recode.service.AutoBoyFileService;
import com.rentatix.blackbox.vo.AdEverVo;
import com.rentatix.blackbox.vo.AutoboyAuthVo;
import com.rentatix.blackbox.vo.GpsData;
import com.rentatix.blackbox.vo.VersionVo;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class GlobalApplication extends Application {

	/**
	 * Assigned in initGlobalApplication and cleared in onTerminate, so getGlobalApplicationContext
	 * returns null outside that span.
	 */
	private static GlobalApplication applicationContext = null;
	private final YWMLog logger = new YWMLog(GlobalApplication.class);
	private SharedPreferences mPreferences;
	private AutoboyAuthVo autoboyAuthVo;
	private boolean isProVersion;
	private List<AdEverVo> adList = null;
	private Toast mToast;

	private boolean isScreenOff;
	private boolean isRecordingAlive;
	private boolean isShutdown;
	/**
	 * Both stop-completion flags start true, meaning no stop is pending until a caller sets them
	 * false.
	 */
	private boolean isClientStopComplete = true;
	private boolean isBackgroundStopComplete = true; 
	/**
	 * Only the most recent delayed stop is tracked, because runStopScheduler cancels the previous
	 * handle before storing a new one.
	 */
	private ScheduledFuture<?> lowBatteryScheduleHandle = null;
	private ScheduledExecutorService lowBatteryScheduler = Executors.newSingleThreadScheduledExecutor();
	private boolean isInitializedService;

	private BroadcastReceiver onAccountChanged = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Matches the same action string that regReceiver uses for its IntentFilter.
			if (intent.getAction().equals("ACTION_ACCOUNT_CHANGED")) {
				setLogLevel();
			}
		}
	};
	/**
	 * Starts true and no method in this class assigns it, so isInitalizeApplication returns true.
	 */
	private boolean isInitializedApplication = true;
	/**
	 * Incremented on resume and decremented on pause. With one resumed activity it is 1 and
	 * isActivityResumed is true. After that activity pauses it is 0 and isActivityResumed is
	 * false.
	 */
	private int resumedActivityCount;

	// 앱의 화면 중 지금 resume 상태인 것을 센다 (Common.isFourground)
	private final ActivityLifecycleCallbacks activityCounter = new ActivityLifecycleCallbacks() {
		public void onActivityResumed(Activity activity) {
			resumedActivityCount++;
		}

		public void onActivityPaused(Activity activity) {
			resumedActivityCount--;
		}

		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		public void onActivityStarted(Activity activity) {
		}

		public void onActivityStopped(Activity activity) {
		}

		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		public void onActivityDestroyed(Activity activity) {
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		logger.d("GlobalApplication onCreate");
		initGlobalApplication();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		logger.d("GlobalApplication onLowMemory------------------");
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		logger.d("GlobalApplication onTerminate");
		// Cancels any pending delayed kill and stops the executor, so no kill task runs after
		// termination.
		if (lowBatteryScheduleHandle != null) {
			lowBatteryScheduleHandle.cancel(true);
		}
		
		if (lowBatteryScheduler != null) {
			lowBatteryScheduler.shutdown();
		}
		
		// Pairs with the registration in regReceiver.
		unregisterReceiver(onAccountChanged);

		applicationContext = null;
	}

	public static final GlobalApplication getGlobalApplicationContext() {
		return applicationContext;
	}

	private void initGlobalApplication() {
		// Must be assigned first, because setLogLevel and the preference calls below pass
		// applicationContext and would otherwise receive null.
		applicationContext = this;
		setLogLevel();
		mPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		if (AutoBoyPerferernce.isForceResetFlotingview(applicationContext)) {
			// 강제 초기화 플래그가 있으면 플로팅뷰 표시를 끄고 플래그를 해제한다.
			RecordPreferences.setShowFloatingView(applicationContext, false);
			AutoBoyPerferernce.setForceResetFlotingview(applicationContext, false);
		}

		// 비디오 회전 지원 여부는 최초 한 번만 검사한다.
		boolean isTestedVideoRotation = AutoBoyPerferernce.isTestedVideoRotation(getApplicationContext());
		// The result is stored before the tested flag is set, so later launches reuse the stored
		// answer instead of probing again.
		if (!isTestedVideoRotation) {
			boolean isAvailable = Common.isAvailableVideoRotation();
			AutoBoyPerferernce.setAvailableVideoRotation(applicationContext, isAvailable);
			AutoBoyPerferernce.setTestedVideoRotation(getApplicationContext(), true);
		}

		checkProversion();
		setSDCardPath();
		regReceiver();
		// 동영상 폴더와 DB 정리 서비스 (60초 주기)
		startService(new Intent(this, AutoBoyFileService.class));
	}

	/**
	 * Picks the root path in order: the stored path if it still exists on disk, then the first
	 * external SD card, then Constants.SD_PATH. For example, if the stored card was removed and no
	 * external card is found, the path falls back to Constants.SD_PATH. The result is written to
	 * both Constants and preferences, so the next launch starts from it.
	 */
	public void setSDCardPath() {
		String savePath = RecordPreferences.getSavePath(getApplicationContext());

		StorageOptions options = new StorageOptions(getApplicationContext());
		options.determineStorageOptions();

		// 설정에 적용된 Path가 없을 수 있으므로
		if (savePath != null) {
			// SharedPreference에 저장된 Path가 Physical Path에 존재하지 않을 경우
			if (options.idExistPath(savePath) == false) {
				savePath = null;
			}
		}

		if (savePath == null) {
			// 내장메모리가 아닌 Sdcard 존재하는지 확인.
			String firstExtPath = options.getFirstExtSdCardPath();
			// 가장 처음 발견된 Sdcard의 Path가 없다면 내장 메모리 경로를 사용한다.
			if (firstExtPath == null) {
				savePath = Constants.SD_PATH;
			} else {
				savePath = firstExtPath;
			}
		}

		Constants.setRootPath(savePath);
		RecordPreferences.setSavePath(getApplicationContext(), savePath);
		logger.d("Constants.getRootPath-->" + Constants.getRootPath());
	}

	public boolean isInitalizeApplication() {
		return isInitializedApplication;
	}
	
	public boolean isInitializedService() {
		return isInitializedService;
	}

	/**
	 * Reads FLAG_DEBUGGABLE from this package's own ApplicationInfo; if the lookup fails, it
	 * returns false.
	 */
	public boolean isPackageDebuggable() {
		try {
			ApplicationInfo appinfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if ((appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
				return true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	private void regReceiver() {
		IntentFilter intentFilter = new IntentFilter("ACTION_ACCOUNT_CHANGED");
		registerReceiver(onAccountChanged, intentFilter);
		// Registered here, during onCreate, so the resumed count covers every activity the app
		// shows.
		registerActivityLifecycleCallbacks(activityCounter);
	}

	/**
	 * A null account, or any name other than the two listed, gets level 15. Only the listed names
	 * get Log.DEBUG.
	 */
	private void setLogLevel() {
		String accountName = AutoBoyPerferernce.getAccountName(applicationContext);
		if (accountName == null) {
			YWMLog.logLevel = 15;
			return;
		}

		if ("developer1@mail.example".equals(accountName) || "developer2@mail.example".equals(accountName)) {
			YWMLog.logLevel = Log.DEBUG;
		} else {
			YWMLog.logLevel = 15;
		}
	}

	public SharedPreferences getPreferences() {
		return mPreferences;
	}

	public void setPreferences(SharedPreferences mPreference) {
		this.mPreferences = mPreference;
	}

	public boolean isProVersion() {
		return isProVersion;
	}

	public void setProVersion(boolean isProVersion) {
		this.isProVersion = isProVersion;
	}

	public List<AdEverVo> getAdList() {
		return adList;
	}

	public void setAdList(List<AdEverVo> adList) {
		this.adList = adList;
	}

	public boolean isActivityResumed() {
		return resumedActivityCount > 0;
	}

	public boolean isRecordingAlive() {
		return isRecordingAlive;
	}

	public void setRecordingAlive(boolean isAlive) {
		this.isRecordingAlive = isAlive;
		logger.d("isRecordingAlive-->" + isRecordingAlive);
	}

	/**
	 * The delay is in seconds. The task calls killAutoboy with applicationContext, and the toast
	 * shows the same delay to the user.
	 */
	private void runStopScheduler(final Context context, int delayTime) {
		cancelLowBattery();
		lowBatteryScheduleHandle = lowBatteryScheduler.schedule(new Runnable() {
			@Override
			public void run() {
				IntentHandler.killAutoboy(applicationContext);
			};
		}, delayTime, TimeUnit.SECONDS);
		String msg = String.format(getString(R.string.message_power_disconnected_stop), delayTime);
		makeToast(msg, Toast.LENGTH_LONG);
	}

	/**
	 * cancel(true) may interrupt the kill task if it is already running. The handle is not
	 * cleared, so calling this again only cancels an already-finished future.
	 */
	public void cancelLowBattery() {
		if (lowBatteryScheduleHandle != null) {
			lowBatteryScheduleHandle.cancel(true);
		}
	}

	/**
	 * The stored setting is an index, which getStopTimeValue maps to seconds. For example, a value
	 * of 30 schedules the kill 30 seconds later and shows a toast, while -1 leaves everything
	 * running and does nothing.
	 */
	public void onDisconnectFromDock() {
		// 0 : 바로 종료, 음수 : 유지, 양수 : 지연 후 종료
		int selectedIndex = RecordPreferences.getPowerStopSeconds(applicationContext);
		int delayTime = RecordPreferences.getStopTimeValue(applicationContext, selectedIndex);
		logger.d("delayTime-->" + delayTime);
		if (delayTime == 0) {
			IntentHandler.killAutoboy(applicationContext);
		} else if (delayTime > 0) {
			runStopScheduler(applicationContext, delayTime);
		}
	}

	public void checkProversion() {
		boolean isPro = isProInstalled(applicationContext);
		setProVersion(isPro);
	}

	/**
	 * Returns true early if the auth VO reports pro. Otherwise it scans installed packages and
	 * needs both the target package name and a matching signature on the same entry.
	 */
	private boolean isProInstalled(Context aCon) {
		String myPkgName = aCon.getPackageName() + "";
		String targetPkgName = "com.autoboy.blackbox";

		if(autoboyAuthVo != null && autoboyAuthVo.isProVersion()){
			return true;
		}

		PackageManager myPm = aCon.getPackageManager();
		List<PackageInfo> packages = myPm.getInstalledPackages(0x00000200); // PackageManager.GET_UNINSTALLED_PACKAGES

		for (PackageInfo packageInfo : packages) {
			// Signatures are compared for every package, before the name check.
			boolean sigMatch = myPm.checkSignatures(myPkgName, packageInfo.packageName) == PackageManager.SIGNATURE_MATCH;
			if (packageInfo.packageName.equals(targetPkgName) && sigMatch) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Reuses one Toast instance. If it is currently showing, it is cancelled and the calling
	 * thread sleeps 100 ms before the new text and duration are applied.
	 */
	public void makeToast(String msg, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(applicationContext, "", Toast.LENGTH_SHORT);
		}

		if (mToast.getView() != null && mToast.getView().isShown()) {
			mToast.cancel();

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		mToast.setText(msg);
		mToast.setDuration(duration);
		mToast.show();
	}

	public boolean isScreenOff() {
		return isScreenOff;
	}

	public void setScreenOff(boolean isScreenOff) {
		this.isScreenOff = isScreenOff;
	}

	public boolean isClientStopComplete() {
		return isClientStopComplete;
	}

	public void setClientStopComplete(boolean isClientStopComplete) {
		this.isClientStopComplete = isClientStopComplete;
	}

	public boolean isBackgroundStopComplete() {
		return isBackgroundStopComplete;
	}

	public void setBackgroundStopComplete(boolean isBackgroundStopComplete) {
		this.isBackgroundStopComplete = isBackgroundStopComplete;
	}

	public boolean isShutdown() {
		return isShutdown;
	}

	public void setShutdown(boolean isShutdown) {
		this.isShutdown = isShutdown;
	}

	public AutoboyAuthVo getAutoboyAuthVo() {
		return autoboyAuthVo;
	}

	public void setAutoboyAuthVo(AutoboyAuthVo autoboyAuthVo) {
		this.autoboyAuthVo = autoboyAuthVo;
	}

	/**
	 * Returns null until an auth VO has been set.
	 */
	public VersionVo getVersionVo() {
		if(autoboyAuthVo != null){
			return autoboyAuthVo.getVersionVo();
		}else {
			return null;
		}
	}

	/**
	 * GPS 상태 (LocationHelper 가 갱신한다)
	 */
	public static class GpsStatus extends com.rentatix.blackbox.vo.GpsStatus {
	}

	/**
	 * The single status object that getGpsStatus hands out and that setGpsStatus and
	 * updateLocation overwrite.
	 */
	private GpsStatus gpsStatus = new GpsStatus();
	private GpsLocationListener gpsLocationListener;
	private LocationHelper locationHelper;

	/**
	 * The helper is created only on the first call, and the enabled flag comes from
	 * startLocationService. Later calls return the same object without restarting the service.
	 */
	public GpsStatus getGpsStatus() {
		// 위치 서비스가 아직 시작되지 않았으면 시작한다.
		if (locationHelper == null) {
			locationHelper = new LocationHelper(this);
			gpsStatus.setEnabled(locationHelper.startLocationService());
		}
		return gpsStatus;
	}

	/**
	 * Records the flag even when no listener is set; the listener is notified only if one is
	 * present.
	 */
	public void setGpsStatus(boolean isEnabled) {
		gpsStatus.setEnabled(isEnabled);
		if (gpsLocationListener != null) {
			gpsLocationListener.notifyStatus(isEnabled);
		}
	}

	/**
	 * Keeps the latest fix in gpsStatus whether or not a listener is attached, so readers of
	 * getGpsStatus see it.
	 */
	public void updateLocation(Location location, GpsData data) {
		gpsStatus.setLocation(location);
		gpsStatus.setGpsData(data);
		if (gpsLocationListener != null) {
			gpsLocationListener.updateLocation(location, data);
		}
	}

	/**
	 * Clearing the listener stops and drops the helper, so the next getGpsStatus call starts a
	 * fresh location service.
	 */
	public void setGpsLocationListener(GpsLocationListener gpsLocationListener) {
		this.gpsLocationListener = gpsLocationListener;
		// 리스너가 없어지면 위치 서비스를 멈춘다.
		if (gpsLocationListener == null && locationHelper != null) {
			locationHelper.stopLocationService();
			locationHelper = null;
		}
	}
}
