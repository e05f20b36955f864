/*
 * Forwards any broadcast it receives to UploadService by retargeting the same intent, so its
 * action and extras reach the service.
 */
package com.rentatix.blackbox.recode.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rentatix.blackbox.video.youtube.UploadService;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		intent.setClass(context, UploadService.class);
		context.startService(intent);
	}

}
