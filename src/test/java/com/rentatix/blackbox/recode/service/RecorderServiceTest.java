package com.rentatix.blackbox.recode.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.recode.JSurfaceView;
import com.rentatix.blackbox.vo.RecorderStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.ui.Window;

@RunWith(RobolectricTestRunner.class)
public class RecorderServiceTest {

	@Test
	public void explore() throws Exception {
		GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		info.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, info);
		Intent init = StandOutWindow.getInitIntent(app, RecorderService.class, 0);
		init.putExtra("isEnableBackgroundRecording", true);
		ServiceController<RecorderService> sc = Robolectric.buildService(RecorderService.class, init).create();
		RecorderService service = sc.get();
		IRecorderService binder = IRecorderService.Stub.asInterface(service.onBind(init));
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("window after bind: " + service.getDefaultWindow());
		binder.forceStartRecording(new RecorderStatus(true, false));
		shadowOf(Looper.getMainLooper()).idle();
		Window w = service.getDefaultWindow();
		System.out.println("window: " + w + " vis=" + (w == null ? -1 : w.getVisibility()) + " parent=" + (w == null ? null : w.getParent()));
		JSurfaceView sv = service.getSurfaceView();
		System.out.println("surface " + sv);
		for (SurfaceHolder.Callback cb : shadowOf((SurfaceView) sv).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(sv.getHolder());
		}
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("recording " + service.isRecording() + " bg " + binder.isBackgroundMode());
	}
}
