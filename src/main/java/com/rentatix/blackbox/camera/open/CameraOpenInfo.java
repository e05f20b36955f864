/*
 * Immutable pair of an opened Camera and the index it was opened with, kept together so callers
 * can look up that camera's info by index later.
 */
package com.rentatix.blackbox.camera.open;

import android.hardware.Camera;

/**
 * 열린 카메라와 그 번호.
 */
public final class CameraOpenInfo {

    private final Camera camera;
    private final int cameraId;

    public CameraOpenInfo(Camera camera, int cameraId) {
        this.camera = camera;
        this.cameraId = cameraId;
    }

    public Camera getCamera() {
        return camera;
    }

    public int getCameraId() {
        return cameraId;
    }
}
