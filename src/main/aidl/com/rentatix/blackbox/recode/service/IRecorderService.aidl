package com.rentatix.blackbox.recode.service;

import com.rentatix.blackbox.vo.GpsData;
import com.rentatix.blackbox.vo.RecorderStatus;
import com.rentatix.blackbox.recode.service.IRecorderServiceCallback;

interface IRecorderService {
	boolean forceStartRecording(in RecorderStatus status);
	boolean forceStopRecording();
	void registerCallback(IRecorderServiceCallback cb);
	void unregisterCallback(IRecorderServiceCallback cb);
	int getMode();
	boolean isEnableGpsService();
	GpsData getGpsData();
	void restartGpsService();
	void startGpsService();
	void stopGpsService();
	void setSensorValue(int value);
	boolean isBackgroundMode();
	void setServiceStopAccident();
	void emergencyComplete();
	boolean isCallMode();
	boolean isAlive();
	void setServiceStartAccident();
}
