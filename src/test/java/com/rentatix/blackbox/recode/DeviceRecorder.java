package com.rentatix.blackbox.recode;

import android.media.MediaRecorder;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The device's encoder where it fails: a phone's MediaRecorder fails to stop a clip it has written nothing to,
 * and to prepare when the camera or the encoder refuses the settings (here while refusePrepare is set).
 */
@Implements(MediaRecorder.class)
public class DeviceRecorder extends ShadowMediaRecorder {

	/**
	 * Static so a test can switch it on around a single click, and must switch it off again,
	 * because every MediaRecorder in the process reads it.
	 */
	static boolean refusePrepare;
	/** the last recorder that failed to prepare */
	static MediaRecorder refused;

	@RealObject
	private MediaRecorder recorder;

	@Implementation
	@Override
	protected void prepare() {
		if (refusePrepare) {
			// Kept so the test can check that the recorder which failed is the one released.
			refused = recorder;
			throw new IllegalStateException("prepare failed");
		}
		super.prepare();
	}

	@Implementation
	@Override
	protected void stop() {
		// File.length() is 0 for an empty or missing file, so a clip that was never written fails
		// to stop.
		if (new File(getOutputPath()).length() == 0) {
			throw new RuntimeException("stop failed");
		}
		super.stop();
	}
}
