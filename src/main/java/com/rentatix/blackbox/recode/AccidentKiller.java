/*
 * After delayTime seconds, a one-shot Timer fires. It cancels itself and posts
 * RECORD_STOP_ACCIDENT through the handler.
 */
package com.rentatix.blackbox.recode;

import android.os.Handler;

import com.rentatix.blackbox.common.Constants;

import java.util.Timer;
import java.util.TimerTask;

public class AccidentKiller implements Runnable {

	private final Handler mHandler;
	private long delayTime;

	public AccidentKiller(Handler handler, long delayTime) {
		mHandler = handler;
		this.delayTime = delayTime;
	}

	@Override
	public void run() {
		final Timer timer = new Timer();

		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				// The Timer's thread is stopped after this single run.
				timer.cancel();
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						mHandler.sendEmptyMessage(Constants.RECORD_STOP_ACCIDENT);
					}
				});
			}
		}, delayTime * 1000);
	}

}
