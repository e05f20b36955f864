/*
 * Schedules a single save signal: run() posts to handler, which starts a Timer that, after
 * delayTime seconds, sends empty message 5 to mHandler unless cancelTimer() runs first.
 */
package com.rentatix.blackbox.recode;

import android.os.Handler;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

// 지정한 시간이 지나면 핸들러에 저장 메시지를 보내는 클래스.
public class ScheduleSaver extends Thread {

	private long delayTime = 60000;
	private Timer timer;
	/**
	 * Created with no Looper argument, so it binds to the thread that constructs this object, and
	 * the posted Runnable runs there, not on this thread.
	 */
	final Handler handler = new Handler();
	private final Handler mHandler;


	public ScheduleSaver(Handler mHandler, long delayTime) {
		this.mHandler = mHandler;
		this.delayTime = delayTime;
	}

	@Override
	public void run() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// delayTime(초) 후에 한 번 일을 시작한다.
				timer = new Timer();
				// The delay is given in seconds, so a value of 60 becomes 60 * 1000 = 60000 ms
				// before the one firing.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						Log.d("AUTOBOY_BLACKBOX_JKJEON", "timer.run/" + delayTime);
						mHandler.sendEmptyMessage(5);
					}
				}, delayTime * 1000);
			}
		});

	}

	public void cancelTimer() {
		Log.d("AUTOBOY_BLACKBOX_JKJEON", "cancelTimer");
		// If the timer has not been created yet, the call does nothing.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
