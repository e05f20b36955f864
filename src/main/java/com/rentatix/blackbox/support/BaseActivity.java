/*
 * Base activity that finishes itself whenever an "ACTION_KILL_PROCESS" broadcast arrives. The
 * receiver is registered in onCreate and unregistered in onDestroy. onResume and onStop broadcast
 * "ACTION_ACTIVITY_RESUME" and "ACTION_ACTIVITY_STOP", and they keep a flag recording whether the
 * activity is stopped.
 */
package com.rentatix.blackbox.support;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class BaseActivity extends Activity {
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACTION_KILL_PROCESS".equals(intent.getAction())) {
				finish();
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		regReceiver();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with the registration in onCreate. Android throws
		// IllegalArgumentException if a receiver that is not registered is unregistered.
		unregisterReceiver(receiver);
	}
	
	private void regReceiver() {
		IntentFilter intentFilter = new IntentFilter("ACTION_KILL_PROCESS");
		registerReceiver(receiver, intentFilter);
	}
	
    /**
     * true from onStop until the next onResume; setActivityStop can overwrite it in between.
     */
    private boolean isActivityStop;
    
    @Override
    protected void onResume() {
        super.onResume();
        isActivityStop = false;
        Intent intent = new Intent("ACTION_ACTIVITY_RESUME");
        sendBroadcast(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        isActivityStop = true;
        Intent intent = new Intent("ACTION_ACTIVITY_STOP");
        sendBroadcast(intent);
    }

    public boolean isActivityStop() {
        return isActivityStop;
    }

    public void setActivityStop(boolean isActivityStop) {
        this.isActivityStop = isActivityStop;
    }    
}
