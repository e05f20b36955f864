/*
 * Content observer that holds a context and call-tracking fields but does not override onChange,
 * so a change runs only the inherited handling.
 */
package com.rentatix.blackbox.receiver;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

public class CustomContentObserver extends ContentObserver {

	Context mContext; 

	long lastTimeofCall =0 ;
	long lastTimeofUpdate =0;
	String lastCallnumber;
	boolean callflag;
	long threshold_time = 10000;

	public CustomContentObserver(Handler h, Context c) {
		super(h);
		mContext=c;
		System.out.println("Content obser");
		callflag = true;
	}

	@Override
	public boolean deliverSelfNotifications() {
		// Changes triggered by this observer itself are not reported back to it.
		return false;
	}

}
