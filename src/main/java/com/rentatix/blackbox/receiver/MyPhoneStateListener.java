package com.rentatix.blackbox.receiver;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.common.YWMLog;

/**
 * 통화 상태 리스너 (ProcessCall)<br>
 * 녹화 중 통화 처리(녹화 중지, 통화 후 복원)는 녹화 서비스가 직접 등록한
 * RecorderService.RecorderPhoneStateListener 가 한다. 여기서는 통화 상태만 기록한다.
 */
public class MyPhoneStateListener extends PhoneStateListener {

	private final YWMLog logger = new YWMLog(MyPhoneStateListener.class);
	private Context context;

	public MyPhoneStateListener(Context context) {
		this.context = context;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		boolean isRecording = ((GlobalApplication) context.getApplicationContext()).isRecordingAlive();
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			logger.d("call ringing, recording alive-->" + isRecording);
		} else if (state == TelephonyManager.CALL_STATE_IDLE) {
			logger.d("call idle, recording alive-->" + isRecording);
		}
	}
}
