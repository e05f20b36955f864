/*
 * Shows and removes the app's status-bar notifications, and shows a reusable custom toast. Error
 * notifications use a fixed id. Progress and recording notifications share the id passed to the
 * constructor, so posting one replaces the other. The recording notification is built once through
 * NotificationController and later patched in place on its RemoteViews: from Ice Cream Sandwich on
 * it uses the button layout, and below that a single-target layout. Once setService has attached a
 * service and the application reports the screen off, posting goes through startForeground instead
 * of NotificationManager. removeAll clears both ids and leaves the foreground state.
 */
package com.rentatix.blackbox.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.recode.Recorder;

public class NotificationCenter {

	private final YWMLog logger = new YWMLog(NotificationCenter.class);
	/**
	 * Kept apart from notiId so an error can stay visible next to the progress or recording
	 * notification; removeAll cancels both.
	 */
	private int errorNotiId = 9876;
	private Context mContext;
	private int notiId;
	private NotificationManager notificationManager;
	/**
	 * Only the two builder calls in showRecordingNotification assign this, so after the first
	 * build every later call mutates and reposts the same Notification object.
	 */
	private Notification customNotification;
	private NotificationController notificationController;
	private Toast toast;
	/**
	 * Null until setService is called; while null, every notification is posted through
	 * NotificationManager.
	 */
	private Service mService;

	/**
	 * The controller built here inflates its own toast and reads the theme text color at once, so
	 * construction needs a context able to inflate layouts.
	 */
	public NotificationCenter(Context context, int id) {
		this.mContext = context;
		this.notiId = id;
		this.notificationManager = ((NotificationManager) mContext.getSystemService(android.content.Context.NOTIFICATION_SERVICE));
		this.notificationController = new NotificationController(context);
	}

	/**
	 * Resolves both string resources and delegates to the String overload.
	 */
	public void showErrorNotification(int titleId, int statusId) {
		String title = mContext.getResources().getString(titleId);
		String msg = mContext.getResources().getString(statusId);

		this.showErrorNotification(title, msg);
	}

	public void showErrorNotification(String title, String msg) {
		// The previous error entry is removed before the new one is posted under the same fixed
		// id.
		notificationManager.cancel(errorNotiId);
		Notification statusNotification = new Notification(R.drawable.logo_38, msg, System.currentTimeMillis());

		// NO_CLEAR plus ONGOING keeps the entry from being cleared by the user; only cancel or
		// removeAll takes it away.
		statusNotification.flags |= Notification.FLAG_NO_CLEAR;
		statusNotification.flags |= Notification.FLAG_ONGOING_EVENT;

		Intent intentOpenApp = new Intent(mContext, Recorder.class);
		intentOpenApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT means every matching Recorder PendingIntent
		// shares one record, whose extras are overwritten by the latest intent.
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intentOpenApp, PendingIntent.FLAG_UPDATE_CURRENT);

		statusNotification.setLatestEventInfo(mContext, title, msg, pendingIntent);
		notificationManager.notify(errorNotiId, statusNotification);
	}

	/**
	 * Same notification shape as showErrorNotification but posted under notiId, so it replaces a
	 * recording notification shown there.
	 */
	public void regMeAtProgressBar(int titleId, int statusId) {
		notificationManager.cancel(notiId);

		String title = mContext.getResources().getString(titleId);
		String msg = mContext.getResources().getString(statusId);
		Notification statusNotification = new Notification(R.drawable.logo_38, msg, System.currentTimeMillis());

		statusNotification.flags |= Notification.FLAG_NO_CLEAR;
		statusNotification.flags |= Notification.FLAG_ONGOING_EVENT;

		Intent intentOpenApp = new Intent(mContext, Recorder.class);
		intentOpenApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intentOpenApp, PendingIntent.FLAG_UPDATE_CURRENT);

		statusNotification.setLatestEventInfo(mContext, title, msg, pendingIntent);
		notificationManager.notify(notiId, statusNotification);
	}

	public void removeMeAtProgressBar() {
		if (notificationManager != null) {
			notificationManager.cancel(notiId);
		}
	}

	/**
	 * intent is the click target for the notification body; serviceTask picks service or activity
	 * PendingIntents; recording and capture drive on/off indicators; a null date means no running
	 * time.
	 */
	public void showRecordingNotification(Intent intent, boolean serviceTask, boolean recording, boolean capture, int statusId, String date) {
		String title = mContext.getResources().getString(R.string.ongoing_title);
		String msg = mContext.getResources().getString(statusId);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) { // 4.0 이상일때만
			// Later calls patch only what can change. The body click intent is reset here, while
			// the record, photo and stop buttons keep the PendingIntents bound at the first build.
			if (customNotification == null) {
				customNotification = notificationController.getCustomNotification2(intent, serviceTask, recording, capture, R.layout.custom_notification2, R.drawable.logo, title, msg, date);
			} else {
				customNotification.contentView.setOnClickPendingIntent(R.id.notifyLinearLayout01, notificationController.getHomeButtonClickIntent(intent, serviceTask));
				if (recording) {
					// The progress bar is used as an on/off lamp: 100 of 100 when active, 0 of 100
					// when not.
					customNotification.contentView.setProgressBar(R.id.btn_start_recording_progress, 100, 100, false);
				} else {
					customNotification.contentView.setProgressBar(R.id.btn_start_recording_progress, 100, 0, false);
				}
				if (capture) {
					customNotification.contentView.setProgressBar(R.id.btn_start_photo_progress, 100, 100, false);
				} else {
					customNotification.contentView.setProgressBar(R.id.btn_start_photo_progress, 100, 0, false);
				}
				// A non-null date shows the time with wrapper_btn_stop; null resets the text to
				// 00:00:00 and swaps in wrapper_btn_stop2.
				if (date != null) {
					customNotification.contentView.setTextViewText(R.id.recording_time, date);
					customNotification.contentView.setViewVisibility(R.id.wrapper_btn_stop, View.VISIBLE);
					customNotification.contentView.setViewVisibility(R.id.wrapper_btn_stop2, View.GONE);
				} else {
					customNotification.contentView.setTextViewText(R.id.recording_time, "00:00:00");
					customNotification.contentView.setViewVisibility(R.id.wrapper_btn_stop, View.GONE);
					customNotification.contentView.setViewVisibility(R.id.wrapper_btn_stop2, View.VISIBLE);
				}
			}
		} else {
			PendingIntent pendingIntent = null;

			// These three actions are delivered to a service; any other action opens an activity.
			if ("VISIBLE".equals(intent.getAction()) ||
				"HIDE".equals(intent.getAction()) ||
				"KILL_AUTOBOY".equals(intent.getAction()))
			{
				pendingIntent = PendingIntent.getService(mContext, 0, intent, 0);
			}
			else
			{
				pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			if (customNotification == null) {
				customNotification = notificationController.getCustomNotification(pendingIntent, R.layout.custom_notification, R.drawable.logo_38, title, msg, date);
			} else {
				// The title here is always the ongoing_title string, and only the message, time
				// and click target vary between calls.
				customNotification.contentIntent = pendingIntent;
				customNotification.contentView.setTextViewText(R.id.noti_name, title);
				customNotification.contentView.setTextViewText(R.id.noti_message, msg);
				if (date != null) {
					customNotification.contentView.setTextViewText(R.id.recording_time, date);
					customNotification.contentView.setViewVisibility(R.id.recording_time, View.VISIBLE);
				} else {
					customNotification.contentView.setTextViewText(R.id.recording_time, "00:00:00");
					customNotification.contentView.setViewVisibility(R.id.recording_time, View.GONE);
				}
			}
		}

		// The cast requires the context given to the constructor to be the GlobalApplication; any
		// other context throws ClassCastException here.
		final GlobalApplication ap = (GlobalApplication)mContext;

		boolean screenOff = ap.isScreenOff();

		// Example: with a service attached but the screen on, the else branch posts through notify
		// under the same notiId.
		if ( mService != null && screenOff )
		{
			mService.startForeground(notiId, customNotification);
		}
		else
		{
			notificationManager.notify(notiId, customNotification);
		}
	}

	public void removeAll() {
		if (mService != null) {
			// Passing true also removes the notification posted by startForeground before both ids
			// are cancelled.
			mService.stopForeground(true);
		}

		notificationManager.cancel(notiId);
		notificationManager.cancel(errorNotiId);
	}

	public void setService(Service service)
	{
		mService = service;
	}

	public void showCustomToast(String nickname, String message, int duration)
	{
		View toast_new_message = null;

		// Built once on the first call, with the layout inflated and placed at the top with a
		// 150-pixel offset; later calls reuse that view.
		if (toast == null)
		{
			toast = new Toast(mContext);
			toast_new_message = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast_new_message, null, false);
			toast.setView(toast_new_message);
			toast.setGravity(Gravity.TOP, 0, 150);
		}
		else
		{
			toast_new_message = toast.getView();
		}

		TextView textview_nickname = (TextView) toast_new_message.findViewById(R.id.nickname);
		TextView textview_message = (TextView) toast_new_message.findViewById(R.id.message);

		// setHeight(0) pins both minimum and maximum height to zero, so the visible branch lifts
		// the maximum again to let the row grow back.
		if (nickname != null)
		{
			textview_nickname.setText(nickname);
			textview_nickname.setVisibility(View.VISIBLE);
			textview_nickname.setMaxHeight(Integer.MAX_VALUE);
		}
		else
		{
			textview_nickname.setVisibility(View.INVISIBLE);
			textview_nickname.setHeight(0);
		}
		textview_message.setText(message);
		toast.setDuration(duration);
		toast.show();
	}
}
