/*
 * Builds an OpenCameraInterface that scans the device cameras for the first one facing the
 * requested way and opens it, falling back to camera 0 when none matches. It returns null only
 * when the device reports no cameras.
 */
package com.rentatix.blackbox.camera.open;

import android.hardware.Camera;

/**
 * 원하는 방향(전면/후면)의 카메라를 찾아 연다. 없으면 0번 카메라.
 */
public final class OpenCameraManager {

    public OpenCameraInterface build() {
        return new OpenCameraInterface() {
            @Override
            public CameraOpenInfo open(boolean useFrontFacing) {
                int numCameras = Camera.getNumberOfCameras();
                if (numCameras == 0) {
                    return null;
                }
                int wanted = useFrontFacing ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
                // Stays 0 when no camera faces the wanted way; e.g. a front-facing request on a
                // device with only a back camera opens camera 0.
                int index = 0;
                for (int i = 0; i < numCameras; i++) {
                    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                    Camera.getCameraInfo(i, cameraInfo);
                    if (cameraInfo.facing == wanted) {
                        index = i;
                        break;
                    }
                }
                // The index returned is the one actually opened, which may not face the requested
                // way when the fallback was used.
                return new CameraOpenInfo(Camera.open(index), index);
            }
        };
    }
}
