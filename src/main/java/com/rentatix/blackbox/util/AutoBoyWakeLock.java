package com.rentatix.blackbox.util;

import android.content.Context;

import com.rentatix.blackbox.receiver.PushWakeLock;

/**
 * 녹화 서비스용 CPU WakeLock (receiver.PushWakeLock 과 같은 API)
 */
public class AutoBoyWakeLock extends PushWakeLock {

	public AutoBoyWakeLock(Context context, String tag) {
		super(context, tag);
	}
}
