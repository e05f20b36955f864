/*
 * Reacts to power connect and disconnect broadcasts, but only when the car-dock option is stored
 * as on in RecordPreferences. Plugging in cancels the low-battery state held by GlobalApplication
 * and shows a long toast. It then either starts the recording service in the background, or opens
 * the activity if the app is not already in the foreground. Unplugging hands control to
 * GlobalApplication.onDisconnectFromDock.
 */
package com.rentatix.blackbox.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.widget.Toast;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.IntentHandler;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.recode.RecordPreferences;

public class BatteryReceiver extends WakefulBroadcastReceiver {
	
	private YWMLog logger = new YWMLog(BatteryReceiver.class);

	@Override
	public void onReceive(Context context, Intent intent) {
		logger.d("ACTION_-->" + intent.getAction());
		
		// With the dock option off, both actions are ignored, so charging alone never starts
		// recording.
		boolean isUseCardock = RecordPreferences.isUseCardock(context.getApplicationContext());
		if(isUseCardock){
			if(Intent.ACTION_POWER_CONNECTED.equals(intent.getAction())) {
				((GlobalApplication) context.getApplicationContext()).cancelLowBattery();
				((GlobalApplication) context.getApplicationContext()).makeToast(context.getString(R.string.message_power_connected_start),Toast.LENGTH_LONG);
				boolean isBackgroundStart = RecordPreferences.isAutoStartBackground(context.getApplicationContext());
				if(isBackgroundStart){
					IntentHandler.startAutoboyRecordingService(context);
				}else{
					if (!Common.isFourground(context)) {
				    	IntentHandler.startAutoboyActivity(context);
					}
				}
			} else if(Intent.ACTION_POWER_DISCONNECTED.equals(intent.getAction())) {
				((GlobalApplication) context.getApplicationContext()).onDisconnectFromDock();
			}
		}
	}
}
