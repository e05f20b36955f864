/*
 * Shows a long toast when storage media changes state: MOUNTED for a mount broadcast, and
 * UNMOUNTED for an unmount, removal or eject broadcast.
 */
package com.rentatix.blackbox.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class MediaReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// These four checks are separate ifs on the same action string, so at most one matches,
		// and any other action that reaches this receiver shows no toast.
		if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)){
			Toast.makeText(context, "MOUNTED", Toast.LENGTH_LONG).show();
		}
		if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)){
			Toast.makeText(context, "UNMOUNTED", Toast.LENGTH_LONG).show();
		}
		if (intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)){
			Toast.makeText(context, "UNMOUNTED", Toast.LENGTH_LONG).show();
		}
		if (intent.getAction().equals(Intent.ACTION_MEDIA_EJECT)){
			Toast.makeText(context, "UNMOUNTED", Toast.LENGTH_LONG).show();
		}
	}
}
