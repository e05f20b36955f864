/*
 * Each time a broadcast arrives, registers one shared call-state listener with the telephony
 * service, creating the listener on first use.
 */
package com.rentatix.blackbox.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class ProcessCall extends BroadcastReceiver {

	private static MyPhoneStateListener customPhoneListener;

	@Override
	public void onReceive(Context context, Intent intent) {

		TelephonyManager tManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The static field keeps one listener across receiver instances, so every broadcast passes
		// the same object to listen.
		if (customPhoneListener == null) {
			// The static field outlives this receiver call, so it is built from the application
			// context rather than the receiver's own context.
			customPhoneListener = new MyPhoneStateListener(context.getApplicationContext());
		}
		tManager.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

}
