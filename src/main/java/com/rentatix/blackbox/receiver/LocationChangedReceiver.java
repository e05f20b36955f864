/*
 * Responds to location provider changes when the location auto-start option is on. If GPS is
 * enabled, it starts recording, either through the background service or by opening the activity
 * when the app is not in the foreground. If GPS is disabled, it stops recording through
 * IntentHandler.killAutoboy. Only the GPS provider's state decides between these two paths.
 */
package com.rentatix.blackbox.receiver;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.IntentHandler;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.recode.RecordPreferences;

public class LocationChangedReceiver extends WakefulBroadcastReceiver {

	private final YWMLog logger = new YWMLog(LocationChangedReceiver.class);
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		logger.d("LocationChangedReceiver-->" + intent.getAction());
		
	    if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
	    	// With the option off, provider changes are ignored entirely, so even turning GPS off
	    	// does not stop recording.
	    	boolean isUseLocationAutoStart = RecordPreferences.isUseLocationAutoStart(context.getApplicationContext());
	    	if(isUseLocationAutoStart){
	    		LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
		        // Exceptions from the provider query or the start and stop calls are logged as
		        // warnings and swallowed, so a failure here leaves recording as it was.
		        try {
		        	if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		        	{
		        		boolean isBackgroundStart = RecordPreferences.isAutoStartBackground(context.getApplicationContext());
		        		if(isBackgroundStart){
		        			IntentHandler.startAutoboyRecordingService(context);
		        		}else{
		        			if (!Common.isFourground(context)) {
			        			IntentHandler.startAutoboyActivity(context);
		        			}
		        		}
		        	}else{
		        		// 위치 정보 비활성으로 리코딩 서비스 중지
		        		IntentHandler.killAutoboy(context);
		        	}
		        } catch(IllegalArgumentException e) {
		        	logger.w("requestLocationUpdates failed..." + e.getMessage());
		        } catch(RuntimeException e) {
		        	logger.w("requestLocationUpdates failed..." + e.getMessage());
		        }
	    		
	    	}
		}
	}
}
