package com.rentatix.blackbox.recode.service;

import com.rentatix.blackbox.vo.GpsData;
import com.rentatix.blackbox.vo.RecorderStatus;
import com.rentatix.blackbox.vo.PhoneRecorderState;

interface IRecorderServiceCallback {
	void setGpsData(in GpsData gpsData);
	void onAccurAccident();
	void onStartComplete(in RecorderStatus recoderStatus);
	void onStopComplete(in RecorderStatus recoderStatus);
	void notifyStatus(boolean isEnable);
	void forceStart(in PhoneRecorderState phoneRecorderState);
	void setCallMode();
	void forceStopRecording();
	void onStopAccident();
	boolean isStarted();
	void activityFinish();
	void killAll();
	void onScreenOff();
	void onScreenOn();
	boolean isAlive();
	boolean isActivityStop();
}
