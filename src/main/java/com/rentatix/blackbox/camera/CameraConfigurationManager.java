/*
 * Holds the chosen camera settings (flash, focus mode, exposure compensation, scene, white
 * balance, colour effect) so they outlive a single Camera object. Each setter records the value
 * and, when a camera is passed, writes it to that camera at once; setDesiredCameraParameters later
 * copies the recorded values onto a newly opened camera. initFromCameraParameters should run first
 * on a new camera, since it picks the preview size that setDesiredCameraParameters applies.
 */
package com.rentatix.blackbox.camera;

import java.util.List;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

/**
 * 카메라 파라미터 설정 (ZXing CameraConfigurationManager 방식).
 * 각 설정값을 기억해 두었다가 카메라가 다시 열리면 적용한다.
 */
public final class CameraConfigurationManager {

    private final Context context;
    private Point screenResolution;
    /**
     * Stays null when the camera reports neither supported sizes nor a current size; the preview
     * size is then left as it is.
     */
    private Point cameraResolution;

    private String flashValue;
    private String focusModeValue;
    /**
     * Defaults to 0, which setDesiredCameraParameters still range-checks before applying.
     */
    private int exposureValue;
    private String sceneValue;
    private String whiteBalanceValue;
    private String effectValue;

    public CameraConfigurationManager(Context context) {
        this.context = context;
    }

    public void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Orders the display size long side first, matching how preview sizes are listed; e.g.
        // 1080x1920 becomes 1920x1080.
        screenResolution = new Point(Math.max(metrics.widthPixels, metrics.heightPixels), Math.min(metrics.widthPixels, metrics.heightPixels));
        Camera.Size size = getBestPreviewSize(screenResolution.x, screenResolution.y, parameters);
        if (size != null) {
            cameraResolution = new Point(size.width, size.height);
        } else if (parameters.getPreviewSize() != null) {
            cameraResolution = new Point(parameters.getPreviewSize().width, parameters.getPreviewSize().height);
        }
    }

    public void setDesiredCameraParameters(Camera camera, int cameraId, boolean safeMode) {
        Camera.Parameters parameters = camera.getParameters();
        if (parameters == null) {
            return;
        }
        if (cameraResolution != null) {
            parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        }
        // Safe mode applies only the preview size and leaves every stored optional setting off the
        // camera.
        if (!safeMode) {
            applyValue(parameters, flashValue, parameters.getSupportedFlashModes(), "flash-mode");
            applyValue(parameters, focusModeValue, parameters.getSupportedFocusModes(), "focus-mode");
            applyValue(parameters, sceneValue, parameters.getSupportedSceneModes(), "scene-mode");
            applyValue(parameters, whiteBalanceValue, parameters.getSupportedWhiteBalance(), "whitebalance");
            applyValue(parameters, effectValue, parameters.getSupportedColorEffects(), "effect");
            // Compensation is applied only inside the range the camera reports; a value outside it
            // leaves the camera's setting untouched.
            if (exposureValue >= parameters.getMinExposureCompensation() && exposureValue <= parameters.getMaxExposureCompensation()) {
                parameters.setExposureCompensation(exposureValue);
            }
        }
        camera.setParameters(parameters);
    }

    private static void applyValue(Camera.Parameters parameters, String value, List<String> supported, String key) {
        // A value is written only when it was set and the camera lists it as supported; otherwise
        // the camera keeps its own setting for that key.
        if (value != null && supported != null && supported.contains(value)) {
            parameters.set(key, value);
        }
    }

    /**
     * Returns an exact match at once, otherwise the size whose pixel area is closest to the
     * requested area. Example: for 1920x1080 (2,073,600 pixels), 1280x720 differs by 1,152,000 and
     * 1600x1200 by 153,600, so 1600x1200 wins. On a tie the earlier size stays, because the
     * comparison is strict.
     */
    public Camera.Size getBestPreviewSize(int reqWidth, int reqHeight, Camera.Parameters parameters) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Camera.Size best = null;
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (size.width == reqWidth && size.height == reqHeight) {
                return size;
            }
            // Areas are multiplied as long so large sizes cannot overflow int.
            long diff = Math.abs((long) size.width * size.height - (long) reqWidth * reqHeight);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }

    public void setFlash(Camera camera, String flashMode) {
        // Stored even when no camera is open, so it reaches the next camera through
        // setDesiredCameraParameters; this direct path does not check the supported list.
        flashValue = flashMode;
        if (camera != null && flashMode != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(flashMode);
            camera.setParameters(parameters);
        }
    }

    public String getFlashValue(Object parameters) {
        return flashValue;
    }

    public void setFocusMode(Camera camera, String focusMode) {
        focusModeValue = focusMode;
        if (camera != null && focusMode != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFocusMode(focusMode);
            camera.setParameters(parameters);
        }
    }

    public String getFocusModeValue(Object parameters) {
        return focusModeValue;
    }

    public void setExposure(Camera camera, int value) {
        // Stored and applied without the min/max check that setDesiredCameraParameters performs.
        exposureValue = value;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setExposureCompensation(value);
            camera.setParameters(parameters);
        }
    }

    public int getExposurePointValue() {
        return exposureValue;
    }

    public void setScene(Camera camera, String scene) {
        // Same pattern as setFlash: a null scene is stored but not sent to the camera.
        sceneValue = scene;
        if (camera != null && scene != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setSceneMode(scene);
            camera.setParameters(parameters);
        }
    }

    public String getSceneValue() {
        return sceneValue;
    }

    public void setWhiteBalance(Camera camera, String whiteBalance) {
        whiteBalanceValue = whiteBalance;
        if (camera != null && whiteBalance != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setWhiteBalance(whiteBalance);
            camera.setParameters(parameters);
        }
    }

    public String getWhiteBalanceValue() {
        return whiteBalanceValue;
    }

    public void setEffects(Camera camera, String effect) {
        effectValue = effect;
        if (camera != null && effect != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setColorEffect(effect);
            camera.setParameters(parameters);
        }
    }

    public String getEffectValue() {
        return effectValue;
    }
}
