/*
 * Watches accelerometer events and reports a shock when the summed axis values change faster than
 * the threshold sensorValue. The first event only sets a baseline. Events closer than MIN_INTERVAL
 * to the last accepted sample are dropped without updating it.
 */
package com.rentatix.blackbox.recode.service;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.SystemClock;

/**
 * 가속도 센서 값으로 충격(사고)을 감지하여 리스너에 알려준다.
 */
public class SensorHandler {

	// 충격 값을 계산하는 최소 간격(ms)
	private static final int MIN_INTERVAL = 100;

	private SensorCallbackListener listener;
	/**
	 * Shock threshold compared against the computed speed, 3000 unless setSensorValue changes it.
	 */
	private int sensorValue = 3000;
	private long lastTime;
	private float lastX, lastY, lastZ;
	private boolean isFirst = true;

	public interface SensorCallbackListener {
		public void onAccurAccident();

		public void onReleaseAccident();
	}

	public SensorHandler(SensorCallbackListener listener) {
		this.listener = listener;
	}

	public void setSensorValue(int sensorValue) {
		this.sensorValue = sensorValue;
	}

	public SensorEventListener getSensorEventListener() {
		return sensorEventListener;
	}

	private SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onSensorChanged(SensorEvent event) {
			// An event with no sensor attached is still processed.
			if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
				return;
			}
			long currentTime = SystemClock.elapsedRealtime();
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			if (isFirst) {
				isFirst = false;
			} else {
				long gabOfTime = currentTime - lastTime;
				// A dropped event leaves the last values unchanged, so the next gap is measured
				// from the last accepted sample.
				if (gabOfTime < MIN_INTERVAL) {
					return;
				}
				// 이전 값과의 차이로 충격 속도를 구한다.
				float speed = Math.abs(x + y + z - lastX - lastY - lastZ) / gabOfTime * 10000;
				if (speed > sensorValue && listener != null) {
					listener.onAccurAccident();
				}
			}
			lastTime = currentTime;
			lastX = x;
			lastY = y;
			lastZ = z;
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
}
