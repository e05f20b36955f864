package com.rentatix.blackbox.camera.open;

/**
 * 카메라를 여는 방법.
 */
public interface OpenCameraInterface {

    CameraOpenInfo open(boolean useFrontFacing);
}
