/*
 * Starts or stops recording when a Bluetooth device connects or disconnects, but only for devices
 * whose name Common.isExistBluetooth finds in the stored device list. On connect, the
 * background-start preference chooses between the recording service and the activity, and the
 * activity opens only when the app is not in the foreground. On disconnect,
 * IntentHandler.killAutoboy is called.
 */
package com.rentatix.blackbox.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.IntentHandler;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.recode.RecordPreferences;

public class BluetoothReceiver extends WakefulBroadcastReceiver {

	private YWMLog logger = new YWMLog(BluetoothReceiver.class);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
		logger.d("BroadcastReceiver-->" + device.getName()); 
		
		String devices = RecordPreferences.getBluetoothDeviceList(context.getApplicationContext());
		// Only the device name is passed, not its address, so two devices with the same name are
		// treated alike.
		boolean isExist = Common.isExistBluetooth(devices, device.getName());
		
		if(isExist) {
			if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
				boolean isBackgroundStart = RecordPreferences.isAutoStartBackground(context.getApplicationContext());
				if(isBackgroundStart){
					IntentHandler.startAutoboyRecordingService(context);
				}else{
					if (!Common.isFourground(context)) {
	                       IntentHandler.startAutoboyActivity(context);
					}
				}
            } else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
				IntentHandler.killAutoboy(context);
            }
		}
	}
	
}
