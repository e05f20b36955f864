/*
 * Builds the RemoteViews notifications that NotificationCenter posts, and keeps a prebuilt toast
 * for saved-recording details. getCustomNotification2 makes the button layout: with serviceTask
 * set, its buttons send StandOutWindow intents to RecorderService, and otherwise Recorder activity
 * intents carrying action strings. Each button's PendingIntent is wrapped by
 * getHomeButtonClickIntent. getCustomNotification makes the older single-target layout with a stop
 * button. It colors the text with the theme's default notification title color, which the
 * constructor reads once. The constructor also inflates the save-info toast and caches its text
 * views, so showCustomToast only fills them.
 */
package com.rentatix.blackbox.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.recode.Recorder;
import com.rentatix.blackbox.recode.service.RecorderService;

import wei.mark.standout.StandOutWindow;

public class NotificationController {
	private static int alarm_count = 293109;
	private Context mContext;
	/**
	 * Filled by setNotificationThemeDefaultColor during construction; getCustomNotification falls
	 * back to black while it is null.
	 */
	private Integer notification_text_color = null;
	private View toast_save_info;
	private TextView start_time;
	private TextView end_time;
	private TextView address;
	private TextView record_kind;
	private Toast toast;
	private TextView file_path;
	private TextView file_size;

	/**
	 * The toast is inflated first and the theme color read second; each runs once per controller.
	 */
	public NotificationController(Context mContext) {
		this.mContext = mContext;
		makeNotificationToast();
		setNotificationThemeDefaultColor();
	}

	public Notification getCustomNotification2(Intent intent, boolean serviceTask, boolean recording, boolean capture, int notification_layout_id, int noti_icon_id, String title, String msg, String date)
	{
		// The status-bar icon is always logo_38; noti_icon_id only sets the image inside the
		// custom layout.
		Notification statusNotification = new Notification(R.drawable.logo_38, msg, System.currentTimeMillis());

		statusNotification.flags |= Notification.FLAG_AUTO_CANCEL; // 클릭했을때 사라지는 설정
		statusNotification.flags |= Notification.FLAG_ONGOING_EVENT; // ongoing
		statusNotification.flags |= Notification.FLAG_NO_CLEAR; // 지울 수 없게한다

		RemoteViews contentView = new RemoteViews(this.mContext.getPackageName(), notification_layout_id);
		contentView.setImageViewResource(R.id.noti_icon, noti_icon_id);

		if (recording) {
			contentView.setProgressBar(R.id.btn_start_recording_progress, 100, 100, false);
		} else {
			contentView.setProgressBar(R.id.btn_start_recording_progress, 100, 0, false);
		}
		if (capture) {
			contentView.setProgressBar(R.id.btn_start_photo_progress, 100, 100, false);
		} else {
			contentView.setProgressBar(R.id.btn_start_photo_progress, 100, 0, false);
		}
		// Both stop wrappers receive the same stop PendingIntent below, so only which one is
		// visible changes with the date.
		if (date != null) {
			contentView.setTextViewText(R.id.recording_time, date);
			contentView.setViewVisibility(R.id.wrapper_btn_stop, View.VISIBLE);
			contentView.setViewVisibility(R.id.wrapper_btn_stop2, View.GONE);
		} else {
			contentView.setTextViewText(R.id.recording_time, "00:00:00");
			contentView.setViewVisibility(R.id.wrapper_btn_stop, View.GONE);
			contentView.setViewVisibility(R.id.wrapper_btn_stop2, View.VISIBLE);
		}

		statusNotification.contentView = contentView; // 뷰 리바인딩

		// The body click uses the caller's intent, and each button builds its own intent and goes
		// through the same wrapper so it targets a service or an activity to match serviceTask.
		contentView.setOnClickPendingIntent(R.id.notifyLinearLayout01, getHomeButtonClickIntent(intent, serviceTask));
		contentView.setOnClickPendingIntent(R.id.wrapper_btn_start_recording, getRecordingButtonClickIntent(serviceTask));
		contentView.setOnClickPendingIntent(R.id.wrapper_btn_start_photo, getPhotoButtonClickIntent(serviceTask));
		contentView.setOnClickPendingIntent(R.id.wrapper_btn_stop, getStopButtonClickIntent(serviceTask));
		contentView.setOnClickPendingIntent(R.id.wrapper_btn_stop2, getStopButtonClickIntent(serviceTask));

		return statusNotification;
	}

	/**
	 * serviceTask true asks StandOutWindow for a toggle-recording intent for RecorderService
	 * window 0; false opens Recorder with an action that the activity handles.
	 */
	private PendingIntent getRecordingButtonClickIntent(boolean serviceTask)
	{
		Intent new_intent = null;
		
		if ( serviceTask )
		{
			new_intent = StandOutWindow.getToggleRecordingIntent(mContext, RecorderService.class, 0);
		}
		else
		{
			new_intent = new Intent(mContext, Recorder.class);
			new_intent.setAction("ACTION_TOGGLE_RECORDING");
			new_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		return getHomeButtonClickIntent(new_intent, serviceTask);
	}

	/**
	 * Same pattern as the recording button, with the photo toggle intent or the
	 * ACTION_TOGGLE_PHOTO action.
	 */
	private PendingIntent getPhotoButtonClickIntent(boolean serviceTask)
	{
		Intent new_intent = null;
		
		if ( serviceTask )
		{
			new_intent = StandOutWindow.getTogglePhotoIntent(mContext, RecorderService.class, 0);
		}
		else
		{
			new_intent = new Intent(mContext, Recorder.class);
			new_intent.setAction("ACTION_TOGGLE_PHOTO");
			new_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
		return getHomeButtonClickIntent(new_intent, serviceTask);
	}

	/**
	 * In service mode the stop button sends the StandOutWindow kill intent to RecorderService;
	 * otherwise it opens Recorder with the stop action.
	 */
	private PendingIntent getStopButtonClickIntent(boolean serviceTask)
	{
		Intent new_intent = null;

		if ( serviceTask )
		{
			new_intent = StandOutWindow.getKillAutoboyIntent(mContext, RecorderService.class);
		}
		else
		{
			new_intent = new Intent(mContext, Recorder.class);
			new_intent.setAction("ACTION_RECORDER_STOP_DESTORY");
			new_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		return getHomeButtonClickIntent(new_intent, serviceTask);
	}

	/**
	 * All callers use request code 0. The service path passes flags 0, and the activity path
	 * passes FLAG_UPDATE_CURRENT so extras follow the newest intent. The intent must match the
	 * mode, or the PendingIntent will not reach its component.
	 */
	public PendingIntent getHomeButtonClickIntent(Intent intent, boolean serviceTask)
	{
		PendingIntent pendingIntent = null;
		
		if ( serviceTask )
		{
			pendingIntent = PendingIntent.getService(mContext, 0, intent, 0);
		}
		else
		{
			pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		return pendingIntent;
	}

	/**
	 * pendingIntent becomes the click target for the whole notification, while stop_notify always
	 * opens Recorder regardless of it.
	 */
	public Notification getCustomNotification(PendingIntent pendingIntent, int notification_layout_id, int noti_icon_id, String title, String msg, String date)
	{
		Notification statusNotification = new Notification(R.drawable.logo_38, msg, System.currentTimeMillis());

		statusNotification.flags |= Notification.FLAG_AUTO_CANCEL; // 클릭했을때 사라지는 설정
		statusNotification.flags |= Notification.FLAG_ONGOING_EVENT; // ongoing
		statusNotification.flags |= Notification.FLAG_NO_CLEAR; // 지울 수 없게한다

		RemoteViews contentView = new RemoteViews(this.mContext.getPackageName(), notification_layout_id); // 커스텀 앤피스를 컨텍스트를 통해
																											// 만든다.

		contentView.setTextViewText(R.id.noti_name, title);
		contentView.setTextViewText(R.id.noti_message, msg);
		if (date != null) {
			contentView.setTextViewText(R.id.recording_time, date); // custom_notification.xml에 정의된 id를
																	// 가져옴
			contentView.setViewVisibility(R.id.recording_time, View.VISIBLE);
		} else {
			contentView.setTextViewText(R.id.recording_time, "00:00:00"); // custom_notification.xml에 정의된 id를
																			// 가져옴
			contentView.setViewVisibility(R.id.recording_time, View.GONE);
		}
		contentView.setImageViewResource(R.id.noti_icon, noti_icon_id);
		// After construction the field normally holds the theme color, so text matches the
		// platform's notification title color; black is used only if it was never set.
		if (notification_text_color != null) {
			contentView.setTextColor(R.id.noti_name, notification_text_color);
			contentView.setTextColor(R.id.noti_message, notification_text_color);
			contentView.setTextColor(R.id.recording_time, notification_text_color);
		} else {
			contentView.setTextColor(R.id.noti_name, Color.BLACK);
			contentView.setTextColor(R.id.noti_message, Color.BLACK);
			contentView.setTextColor(R.id.recording_time, Color.BLACK);
		}

		// android:id="@+id/stop_notify"
		Intent intentStop = new Intent(mContext, Recorder.class);
		intentStop.setAction("ACTION_RECORDER_STOP_DESTORY");
		intentStop.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent stopIntent = PendingIntent.getActivity(mContext, 0, intentStop, PendingIntent.FLAG_UPDATE_CURRENT);

		contentView.setOnClickPendingIntent(R.id.stop_notify, stopIntent);

		statusNotification.contentView = contentView; // 뷰 리바인딩
		statusNotification.contentIntent = pendingIntent; // 펜딩인턴트 설정

		return statusNotification;
	}

	/**
	 * Builds a throwaway notification through setLatestEventInfo only to get the platform's
	 * default content layout id. It then inflates that layout and takes the default color of its
	 * title view. The null guard keeps this to one run.
	 */
	private void setNotificationThemeDefaultColor() {
		if (notification_text_color == null) {
			Notification n = new Notification(0, "", 0);
			Intent n_i = new Intent();
			PendingIntent n_p = PendingIntent.getActivity(mContext, 0, n_i, 0);
			n.setLatestEventInfo(mContext, "", "", n_p);
			RemoteViews rv = n.contentView;
			int layoutId = rv.getLayoutId();
			ViewGroup v = (ViewGroup) LayoutInflater.from(mContext).inflate(layoutId, null, false);
			TextView tv = (TextView) v.findViewById(android.R.id.title);
			ColorStateList csl = tv.getTextColors();
			notification_text_color = new Integer(csl.getDefaultColor());
		}
	}

	public void showCustomToast(String startTime, String endTime, String mAddress, String record_kindC, String filePathC, String size, int duration) {
		try {
			// A toast already on screen is cancelled and the calling thread sleeps 100 ms, so the
			// new text appears as a fresh toast. If the sleep is interrupted, the catch below
			// skips showing it.
			if (toast.getView().isShown()) {
				toast.cancel();
				Thread.sleep(100);
			}

			// Each of the six rows follows one rule: non-null text shows the row and lifts its
			// height cap, while null hides it and collapses its height to zero.
			if (startTime != null) {
				start_time.setText(startTime);
				start_time.setVisibility(View.VISIBLE);
				start_time.setMaxHeight(Integer.MAX_VALUE);
			} else {
				start_time.setVisibility(View.INVISIBLE);
				start_time.setHeight(0);
			}

			if (endTime != null) {
				end_time.setText(endTime);
				end_time.setVisibility(View.VISIBLE);
				end_time.setMaxHeight(Integer.MAX_VALUE);
			} else {
				end_time.setVisibility(View.INVISIBLE);
				end_time.setHeight(0);
			}

			if (mAddress != null) {
				address.setText(mAddress);
				address.setVisibility(View.VISIBLE);
				address.setMaxHeight(Integer.MAX_VALUE);
			} else {
				address.setVisibility(View.INVISIBLE);
				address.setHeight(0);
			}

			if (record_kindC != null) {
				record_kind.setText(record_kindC);
				record_kind.setVisibility(View.VISIBLE);
				record_kind.setMaxHeight(Integer.MAX_VALUE);
			} else {
				record_kind.setVisibility(View.INVISIBLE);
				record_kind.setHeight(0);
			}

			if (filePathC != null) {
				file_path.setText(filePathC);
				file_path.setVisibility(View.VISIBLE);
				file_path.setMaxHeight(Integer.MAX_VALUE);
			} else {
				file_path.setVisibility(View.INVISIBLE);
				file_path.setHeight(0);
			}

			if (size != null) {
				file_size.setText(size);
				file_size.setVisibility(View.VISIBLE);
				file_size.setMaxHeight(Integer.MAX_VALUE);
			} else {
				file_size.setVisibility(View.INVISIBLE);
				file_size.setHeight(0);
			}

			toast.setDuration(duration);
			toast.show();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inflated once, with the six text views cached in fields, so showCustomToast only sets text;
	 * the toast sits at the top with a 150-pixel offset.
	 */
	private void makeNotificationToast() {
		toast_save_info = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.toast_save_info, null, false);
		toast = new Toast(mContext);
		toast.setView(toast_save_info);

		start_time = (TextView) toast_save_info.findViewById(R.id.start_time);
		end_time = (TextView) toast_save_info.findViewById(R.id.end_time);
		address = (TextView) toast_save_info.findViewById(R.id.address);
		record_kind = (TextView) toast_save_info.findViewById(R.id.record_kind);
		file_path = (TextView) toast_save_info.findViewById(R.id.file_path);
		file_size = (TextView) toast_save_info.findViewById(R.id.file_size);
		toast.setGravity(Gravity.TOP, 0, 150);
	}
	
}
