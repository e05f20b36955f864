/*
 * Static helpers that start activities and services by intent: market pages, starting and stopping
 * the recording service, opening the main screen to record, going home, launching other apps, and
 * checking running tasks and available actions. Every method here that starts an activity sets
 * FLAG_ACTIVITY_NEW_TASK, so a non-activity context such as a service can call it.
 */
package com.rentatix.blackbox.common;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.rentatix.blackbox.Main;
import com.rentatix.blackbox.recode.service.RecorderService;

import wei.mark.standout.StandOutWindow;

import java.util.List;

/**
 * 화면, 서비스, 마켓 이동 공통 Intent
 */
public class IntentHandler {

	/**
	 * Market link built from the unlock package name.
	 */
	private static final String PRO_MARKET_URL = "market://details?id=" + Constants.AUTOBOY_UNLOCK_PACKAGENAME;

	/** 업데이트 : 이 앱의 마켓 페이지 */
	public static void goMarket(Context context) {
		startMarket(context, Constants.appDownloadUrl);
	}

	/** 평가하기 : 무료 앱의 마켓 페이지 */
	public static void goFreeMarket(Context context) {
		startMarket(context, Constants.appDownloadUrl);
	}

	/** 프로 버전 구매 */
	public static void goProMarket(Context context) {
		startMarket(context, PRO_MARKET_URL);
	}

	private static void startMarket(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// When no app handles market links the exception is swallowed and nothing opens.
			context.startActivity(intent);
		} catch (ActivityNotFoundException ignore) {
		}
	}

	/** 녹화 서비스와 모든 화면을 종료한다 */
	public static void killAutoboy(Context context) {
		// The service is stopped before the kill broadcast is sent.
		StandOutWindow.stopAndDestory(context, RecorderService.class, 0);
		context.sendBroadcast(new Intent(Constants.ACTION_KILL_PROCESS));
	}

	/** 화면 없이 백그라운드 녹화 시작 */
	public static void startAutoboyRecordingService(Context context) {
		Intent intent = StandOutWindow.getInitIntent(context, RecorderService.class, 0);
		intent.putExtra("isPaidBackgroundRecording", true);
		context.startService(intent);
	}

	/** 앱을 열고 바로 녹화 시작 */
	public static void startAutoboyActivity(Context context) {
		Intent intent = new Intent(context, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The action string and forceStartRecording extra are what Main receives; the NEW_TASK
		// flag lets this run from a service or receiver context.
		intent.setAction("ACTION_RECORD_NORMAL");
		intent.putExtra("forceStartRecording", true);
		context.startActivity(intent);
	}

	/** 홈 화면으로 (녹화는 백그라운드에서 계속) */
	public static void setCategoryHome(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 실행중인 태스크의 처음이나 맨 위 화면이 activityClassName 인지 */
	@SuppressWarnings("deprecation")
	public static boolean isExistTask(Context context, String activityClassName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Looks at no more than 100 tasks; on newer platform versions this call reports only the
		// caller's own tasks.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		if (tasks == null) {
			return false;
		}
		for (ActivityManager.RunningTaskInfo task : tasks) {
			// Matches the fully qualified class name against the top or the base activity of each
			// task; activityClassName must not be null once a task with an activity is checked.
			if ((task.topActivity != null && activityClassName.equals(task.topActivity.getClassName()))
					|| (task.baseActivity != null && activityClassName.equals(task.baseActivity.getClassName()))) {
				return true;
			}
		}
		return false;
	}

	public static boolean isIntentAvailable(Context context, String action) {
		// MATCH_DEFAULT_ONLY counts only activities that would accept an implicit startActivity
		// for the action.
		List<?> list = context.getPackageManager().queryIntentActivities(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY);
		return list != null && !list.isEmpty();
	}

	/** 다른 앱 실행 */
	public static void startApplication(Context context, String packageName) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		// Null when the package is not installed or has no launcher activity; nothing is started
		// then.
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
