/*
 * Shows a camera preview on a surface and records video from that camera to a file with
 * MediaRecorder, then hands each finished clip's metadata to a background save task. Surface
 * callbacks drive the preview, while startRecording checks free space, opens the camera on a
 * helper thread, stops the preview, unlocks the camera, configures the recorder from a
 * CamcorderProfile or from stored preferences, and starts it. stopRecording tears the recorder and
 * camera down in a fixed order and then decides through restoreData whether the clip is saved. The
 * camera, recorder, the isRecording and isPreviewRunning flags and currentMovieData are shared by
 * all paths, and most public entry points synchronize on the view. Failures go to a dialog when a
 * live Activity is attached, otherwise to the RecordingActionListener, and a failed prepare for a
 * new video size triggers one automatic retry at a substitute size.
 */
package com.rentatix.blackbox.recode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.camera.CameraConfigurationManager;
import com.rentatix.blackbox.camera.FinishListener;
import com.rentatix.blackbox.camera.open.CameraOpenInfo;
import com.rentatix.blackbox.camera.open.OpenCameraManager;
import com.rentatix.blackbox.common.AndroidUtil;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.common.Util;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.common.core.VideoSizeUtils;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.notification.NotificationCenter;
import com.rentatix.blackbox.preference.AutoBoyPerferernce;
import com.rentatix.blackbox.util.DateUtil;
import com.rentatix.blackbox.vo.MovieData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The view registers itself as its own holder callback, camera preview, autofocus and error
 * callback, and media recorder info listener, so camera events come back into the methods below.
 */
@SuppressLint("NewApi")
public class JSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback, Camera.AutoFocusCallback,
        Camera.ErrorCallback, MediaRecorder.OnInfoListener {
    private final YWMLog logger = new YWMLog(JSurfaceView.class);
    /**
     * Created on the first camera open and reused for every later open, so one looper thread owns
     * each Camera.open call.
     */
    private CameraHandlerThread mThread = null;
    /**
     * Set on the first successful open so configManager.initFromCameraParameters runs once per
     * view, not on every reopen.
     */
    private boolean initialized;
    /**
     * Parameters read back after configuration; closeDriver clears it, getCameraParameters refills
     * it lazily, and setZoom writes through it directly.
     */
    private Camera.Parameters mSavedParameters;
    private Camera mServiceCamera;
    private Context mContext;
    /**
     * Camera id from OpenCameraManager; set to 0 when the open yields no camera, and getProfile
     * treats the value 1 as the front camera.
     */
    private int cameraId;
    /**
     * Both flags gate re-entry: startPreview returns early when either is true, and startRecording
     * does nothing while recording.
     */
    private boolean isRecording;
    private boolean isPreviewRunning;
    /**
     * Output path of the clip in progress; it is handed to SaveFileTask after stop.
     */
    private String saveFilePath;
    private Activity activity;
    /**
     * The three builders are created lazily on first use and then reused, so their buttons and
     * titles are fixed at creation.
     */
    private AlertDialog.Builder finishDialog;
    private AlertDialog.Builder retryDialog;
    private AlertDialog.Builder previewErrorDialog;
    private MediaRecorder mMediaRecorder;
    /**
     * Metadata for the clip in progress, created right after MediaRecorder.start with the start
     * time as its key; restoreData and the setters below only act when it is non-null.
     */
    private MovieData currentMovieData;
    /**
     * Ascending ladder of video bitrates in bits per second, walked by
     * getVideoEncordingBitrateValue to pick a lower rate for the medium quality setting.
     */
    private final int[] arrayBitrate = new int[]{1000000, 2000000, 3000000, 4000000, 5000000, 6000000, 8000000, 10000000, 13000000, 15000000, 17000000, 20000000};
    /**
     * When true, startPreview does not open the camera itself, surfaceCreated skips the preview,
     * and a successful save shows a summary toast.
     */
    private boolean isBackgroundMode;
    private DBHelper dbHelper;
    private CameraConfigurationManager configManager;
    private SaveFileTask mSaveFileTask;
    private RemoveFileTask mRemoveFileTask;
    /**
     * Remembers video sizes whose prepare failed and which of them the user was already told
     * about, which limits the automatic retry to the first failure per size.
     */
    private RecorderErrorManager mRecorderErrorManager;
    private RecordingActionListener recordingActionListener;
    private NotificationCenter mNotificationCenter;

    /**
     * At most one autoFocus request is pending; these flags say which caller issued it so
     * onAutoFocus knows whether to take a picture.
     */
    private boolean isTakePictureAutoFocusRunning;
    private boolean isRecordingAutoFocusRunning;

    /**
     * Message code for the delayed restart posted while a save task is still running.
     */
    private final int CMD_START_RECORDING = 1;

    /**
     * Error codes passed to RecordingActionListener.onError to tell which stage failed.
     */
    public static final int ERROR_OPEN_CAMERA = 0;
    public static final int ERROR_INIT_CAMERA = 1;
    public static final int ERROR_PREVIEW = 2;
    public static final int ERROR_START_RECORDING = 3;
    public static final int ERROR_STOP_RECORDING = 4;
    public static final int ERROR_DESTORY_CAMERA = 5;
    public static final int ERROR_FORCE_STOP_RECORDING = 6;
    public static final int ERROR_SNAPSHOT = 7;

    /**
     * Receives the JPEG bytes, since it is passed as the third takePicture callback. Camera stops
     * the preview after a picture, so when not recording the preview flag is cleared and the
     * preview restarted before the bytes reach the listener.
     */
    private final Camera.PictureCallback photoCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            try {
                if (!isRecording) {
                    if (mServiceCamera == null) {
                        initCamera();
                    }
                    // startPreview returns immediately while this flag is true, so it must be
                    // cleared for the restart to happen.
                    isPreviewRunning = false;
                    startPreview();
                }
                recordingActionListener.savePhotoData(data);
            } catch (Exception e) {
                logger.d("Error accessing file: " + e.getMessage());
            }
        }
    };

    /**
     * Layout inflation constructor; the listener stays null until setRecordingActionListener is
     * called, and it must be set before the surface is created because surfaceCreated calls it
     * unguarded.
     */
    public JSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initailize(context);
    }

    /**
     * Programmatic constructor that sets the listener and mode before registering the surface
     * callback, so the first surface event already sees them.
     */
    public JSurfaceView(Context context, RecordingActionListener recordingActionListener, boolean isBackgroundMode) {
        super(context);
        this.recordingActionListener = recordingActionListener;
        this.isBackgroundMode = isBackgroundMode;
        initailize(context);
    }

    /**
     * Shared setup for both constructors; the Activity is captured only when the context is one,
     * and without it every error is reported to the listener instead of shown in a dialog.
     */
    private void initailize(Context context) {
        mContext = context;
        dbHelper = new DBHelper(mContext);
        mRecorderErrorManager = new RecorderErrorManager(mContext);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }

        configManager = new CameraConfigurationManager(context.getApplicationContext());

        SurfaceHolder holder = getHolder();
        holder.setKeepScreenOn(false);
        holder.addCallback(this);
        // Push-buffer surfaces are what the camera preview needs on old Android releases; newer
        // releases ignore this type.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        isRecording = false;
    }

    public void setRecordingActionListener(RecordingActionListener recordingActionListener) {
        this.recordingActionListener = recordingActionListener;
    }

    public void setBackgroundMode(boolean isBackgroundMode) {
        this.isBackgroundMode = isBackgroundMode;
    }

    /**
     * Opens the camera only when none is held; success notifies the listener, and any failure is
     * reported and then goes through errorAndRetry, which stops any recorder and offers a retry
     * dialog.
     */
    public synchronized void initCamera() {
        if (mServiceCamera == null) {
            try {
                openDriver();
                recordingActionListener.onOpenCamera();
            } catch (Exception e) {
                recordingActionListener.onError(ERROR_OPEN_CAMERA, false, e);
                errorAndRetry(ERROR_OPEN_CAMERA, e);
            }
        }
    }

    /**
     * Returns true only when the preview is started and the camera is still held. In background
     * mode the camera is not opened here, so the call returns false unless it is already open.
     */
    public synchronized boolean startPreview() {
        boolean isSuccess = false;
        logger.e("startPreview-->" + isBackgroundMode);
        if (isRecording || isPreviewRunning) return isSuccess;
        try {
            if (!isBackgroundMode) {
                initCamera();
            }

            if (mServiceCamera == null) {
                return isSuccess;
            }
            mServiceCamera.setPreviewDisplay(getHolder());

            boolean isAvailableVideoRotation = AutoBoyPerferernce.isAvailableVideoRotation(mContext);
            boolean isTestedRotation = AutoBoyPerferernce.isTestedRotation(mContext);
            // The rotation test runs once per install: only while rotation is marked available but
            // not yet tested, and onPreviewFrame then records the outcome.
            if (isAvailableVideoRotation && !isTestedRotation) {
                mServiceCamera.setOneShotPreviewCallback(this);
            }

            // Autofocus support and display orientation are applied before startPreview so the
            // first frames already use them.
            checkAutofocus();
            orientationChanged();
            mServiceCamera.startPreview();
            isPreviewRunning = true;
            recordingActionListener.onPreviewSuccess();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            errorAndFinish(ERROR_PREVIEW, e);
            return isSuccess;

        } catch (RuntimeException e) {
            e.printStackTrace();
            // With a null size checkPreviewError never retries automatically; it shows the preview
            // error dialog or reports to the listener.
            checkPreviewError(ERROR_PREVIEW, e, null, true);
            return isSuccess;

        } catch (Exception e) {
            e.printStackTrace();
            errorAndFinish(ERROR_PREVIEW, e);
            return isSuccess;
        }

        if (mServiceCamera != null) isSuccess = true;
        return isSuccess;
    }

    /**
     * Synchronized entry point for a normal, non-retry start.
     */
    public synchronized boolean startRecording() {
        return startRecordingInner(false);
    }

    /**
     * Not synchronized, so retryForParepareError can call it from inside a synchronized caller's
     * error path; it turns anything thrown into the matching error handling and returns false in
     * that case.
     */
    public boolean startRecordingInner(boolean isRetry) {
        boolean isSuccess = false;
        try {
            isSuccess = startRecording(isRetry);
            logger.i("isSuccess->" + isSuccess);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            recordingActionListener.onError(ERROR_START_RECORDING, false, e);
            errorAndFinish(ERROR_START_RECORDING, e);

        } catch (IOException e) {
            e.printStackTrace();
            checkPreviewError(ERROR_START_RECORDING, e, null, true);

        } catch (Exception e) {
            e.printStackTrace();
            recordingActionListener.onError(ERROR_START_RECORDING, false, e);
            errorAndFinish(ERROR_START_RECORDING, e);
        }
        return isSuccess;
    }

    /**
     * Starts a recording unless one is running and returns true only after MediaRecorder.start
     * succeeds. The call order follows the MediaRecorder state machine: orientation hint, camera,
     * sources, then format, encoders and size, then output file, preview surface, prepare and
     * start.
     */
    public boolean startRecording(boolean isRetry) throws Exception {
        boolean isSuccess = false;
        VideoSize videoSize = null;
        if (!isRecording) {
            try {
                logger.i("startRecording------------------------1");
                boolean isAvailableSpace = Common.isAvailableRecording(getContext().getApplicationContext());
                // With too little space nothing is recorded now; the remove-file task frees space
                // and calls startRecording again itself when that succeeds.
                if (!isAvailableSpace) {
                    startRemoveFileThread();
                    return isSuccess;
                }

                initCamera();

                if (mServiceCamera == null) {
                    return isSuccess;
                }

                // The recorder draws the preview itself from this point, so a running camera
                // preview is stopped; if no preview ran, the orientation that startPreview would
                // have applied is applied here.
                if (isPreviewRunning) {
                    mServiceCamera.stopPreview();
                } else {
                    orientationChanged();
                }
                logger.i("stopPreview------------------------2");

                mMediaRecorder = new MediaRecorder();

                setAutoboySetting(mMediaRecorder);

                // The camera must be unlocked before setCamera so the media server can use it; a
                // failure here is only logged and setCamera is attempted anyway.
                try {
                    mServiceCamera.unlock();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                mMediaRecorder.setCamera(mServiceCamera);

                logger.i("setCamera------------------------3");
                // Null when the quality index matches no case or the lookup fails, in which case
                // setDefaultProfile configures the recorder from preferences.
                CamcorderProfile profile = getProfile();

                boolean useAudio = RecordPreferences.isUseAudio(getContext().getApplicationContext());
                if (useAudio) {
                    int audioQuality = RecordPreferences.getAudioQuality(getContext().getApplicationContext());
                    // The plain microphone is used only when there is no profile and audio quality
                    // is 2; every other case records from the camcorder audio source.
                    if (profile == null && audioQuality == 2) {
                        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    } else {
                        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
                    }
                }

                mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

                if (profile != null) {
                    videoSize = new VideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
                    // On a retry the profile's frame size is swapped for the substitute from
                    // getNewVideoSize, and videoSize is rebuilt so a second failure is recorded
                    // against the size actually tried.
                    if (isRetry) {
                        VideoSize newVideoSize = getNewVideoSize(videoSize);
                        if (newVideoSize != null) {
                            profile.videoFrameWidth = newVideoSize.getWidth();
                            profile.videoFrameHeight = newVideoSize.getHeight();

                            showNoticeForChangeVideoSize(videoSize, newVideoSize);

                            videoSize = new VideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
                        }
                    }
                    setProfile(mMediaRecorder, profile);
                } else {
                    // Returns the size from preferences, not any substitute it applied, so errors
                    // are keyed on the requested size.
                    videoSize = setDefaultProfile(mMediaRecorder, isRetry);
                }

                saveFilePath = Common.getVideoPath(getContext().getApplicationContext());
                mMediaRecorder.setOutputFile(saveFilePath);
                mMediaRecorder.setPreviewDisplay(getHolder().getSurface());

                // prepare is where an unsupported size usually fails with IOException; that case
                // goes to checkPreviewError with videoSize, which allows one automatic retry per
                // new size.
                mMediaRecorder.prepare();

                mMediaRecorder.start();
                logger.d("mMediaRecorder.start();................");
                isRecording = true;
                ((GlobalApplication) getContext().getApplicationContext()).setRecordingAlive(true);
                // Orientation 0 is stored unless the device was found to support video rotation.
                int orientation = 0;

                if (AutoBoyPerferernce.isAvailableVideoRotation(mContext)) {
                    orientation = RecordPreferences.getScreenOrientation(getContext().getApplicationContext());
                }

                logger.d("orientation................" + orientation);
                // Type starts at 0 here; restoreData later replaces a 0 type with the listener's
                // type, while forceSave can set 2 before that.
                currentMovieData = new MovieData(0, null, DateUtil.getTimeInMillis(), 0, 0, 0, orientation, 0);

                recordingActionListener.onStart();
                isSuccess = true;

            } catch (IllegalStateException e) {
                e.printStackTrace();
                recordingActionListener.onError(ERROR_START_RECORDING, false, e);
                errorAndFinish(ERROR_START_RECORDING, e);

            } catch (IOException e) {
                e.printStackTrace();
                checkPreviewError(ERROR_START_RECORDING, e, videoSize, true);

            } catch (Exception e) {
                e.printStackTrace();
                recordingActionListener.onError(ERROR_START_RECORDING, false, e);
                errorAndFinish(ERROR_START_RECORDING, e);
            }
        }
        return isSuccess;
    }


    /**
     * Decides how a prepare or preview failure is handled. A non-null size not yet recorded as
     * failing is recorded and retried once; for example, a first prepare failure at 1920x1080
     * records that size and restarts with isRetry true, while a second failure at the same size
     * falls through. Otherwise a dialog is shown if the Activity is live, else the listener is
     * told, with the fatal flag true only for start-recording errors.
     */
    private void checkPreviewError(int errorCode, Exception e, VideoSize videoSize, boolean isPreviewMode) {
        boolean isExist = mRecorderErrorManager.isExistError(videoSize);
        if (!isExist && videoSize != null) {
            mRecorderErrorManager.putVideoError(videoSize);
            retryForParepareError();
        } else if (activity != null && !activity.isFinishing()) {
            // The builder is created on the first call only, so the message chosen from
            // isPreviewMode at that time is kept for later shows.
            if (previewErrorDialog == null) {
                previewErrorDialog = new AlertDialog.Builder(activity);
                previewErrorDialog.setTitle(getContext().getString(R.string.app_name));

                if (isPreviewMode) {
                    previewErrorDialog.setMessage(getContext().getString(R.string.error_preview_fail));
                } else {
                    previewErrorDialog.setMessage(getContext().getString(R.string.error_mediarecord_start_fail));
                }

                previewErrorDialog.setPositiveButton(getContext().getString(R.string.retry), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        retryForParepareError();
                    }
                });

                // Exit and cancel both stop the recorder and camera before finishing the Activity,
                // so neither stays locked after the screen goes away.
                previewErrorDialog.setNegativeButton(getContext().getString(R.string.text_exit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopRecordingSafeMode();
                        dialog.dismiss();
                        activity.finish();
                    }
                });

                previewErrorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        stopRecordingSafeMode();
                        dialog.dismiss();
                        activity.finish();
                    }
                });
            }

            previewErrorDialog.show();

        } else {
            if (errorCode == ERROR_START_RECORDING) {
                recordingActionListener.onError(errorCode, true, e);
            } else {
                recordingActionListener.onError(errorCode, false, e);
            }
        }
    }

    /**
     * Stores the video codec of the low-quality profile through setVideoExtIndex, then stops any
     * recorder and camera and starts again in retry mode. CamcorderProfile.get without a camera id
     * reads the first back-facing camera.
     */
    private void retryForParepareError() {
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
        if (profile != null) {
            int videoCodec = profile.videoCodec;
            RecordPreferences.setVideoExtIndex(getContext().getApplicationContext(), videoCodec);
        }
        stopRecordingSafeMode();
        startRecordingInner(true);
    }

    /**
     * Stopping with the restart flag lets the listener tell a restart from a real stop; the camera
     * is closed by the stop, so the new start reopens it.
     */
    public synchronized void restartRecording() {
        stopRecording(true);
        startRecording();
    }

    public synchronized void stopRecording() {
        stopRecording(false);
    }

    /**
     * Acts only while a camera, a recorder and the recording flag are all present. Type and
     * duration are read from the listener before onStop, then the recorder is stopped, reset,
     * released, the camera closed, and the clip passed to restoreData.
     */
    public synchronized void stopRecording(boolean isRestartMode) {
        if (mServiceCamera != null && mMediaRecorder != null && isRecording) {
            int movieType = recordingActionListener.getCurrentMovieType();
            long recordingTime = recordingActionListener.getRecordingTime();
            try {
                recordingActionListener.onStop();
                mMediaRecorder.stop();
                mMediaRecorder.reset();
                lockCamera();
                if (mMediaRecorder != null) {
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                }
                closeDriver();
                restoreData(movieType, recordingTime);
                isRecording = false;
                ((GlobalApplication) getContext().getApplicationContext()).setRecordingAlive(false);
                recordingActionListener.onStopComplete(isRestartMode);

            } catch (RuntimeException e) {
                logger.w("stop failed-->" + e.getMessage());
                lockCamera();
                if (mMediaRecorder != null) {
                    mMediaRecorder.release();
                    mMediaRecorder = null;
                }
                closeDriver();
                restoreData(movieType, recordingTime);
                isRecording = false;
                ((GlobalApplication) getContext().getApplicationContext()).setRecordingAlive(false);
                recordingActionListener.onStopComplete(isRestartMode);

            } catch (Exception e) {
                e.printStackTrace();
                errorAndFinishWithMessage(ERROR_STOP_RECORDING, getContext().getString(R.string.error_mediarecord_fail), e);
            }
        }
    }

    /**
     * Relocks the camera only below Ice Cream Sandwich; from that release MediaRecorder locks it
     * itself on stop. Errors from lock are ignored.
     */
    private void lockCamera() {
        try {
            if (mServiceCamera != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mServiceCamera.lock();
            }
        } catch (RuntimeException e) {
        }
    }

    /**
     * Stops a running recording first, which saves the clip, then releases the camera; nothing
     * happens when no camera is held.
     */
    public synchronized void destoryCamera() {
        if (mServiceCamera != null) {
            logger.i("destoryCamera------------------------" + isBackgroundMode);
            stopRecording();
            closeDriver();

        }
    }

    /**
     * Saves the clip only if the always-save preference is on or the clip was forced (type 2). A
     * type already set is kept, so a forced clip stays type 2, while type 0 takes the listener's
     * current type; the duration is then stored and the save task started.
     */
    public void restoreData(int movieType, long recordingTime) {
        if (currentMovieData != null) {
            boolean isAlwasSave = RecordPreferences.isAlwasSave(getContext().getApplicationContext());
            // 강제저장정보 DB처리
            if (isAlwasSave || currentMovieData.getType() == 2) {
                if (currentMovieData.getType() == 0) {
                    currentMovieData.setType(movieType);
                }
                currentMovieData.setRecordingTime(recordingTime);
                startSaveFileThread();
            }
        }
    }

    public boolean isPreviewRunning() {
        return isPreviewRunning;
    }

    public void setPreviewRunning(boolean isPreviewRunning) {
        this.isPreviewRunning = isPreviewRunning;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean isRecording) {
        this.isRecording = isRecording;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    /**
     * The recording's start time in milliseconds doubles as its key; 0 means no recording has
     * started.
     */
    public long getRecordKey() {
        return currentMovieData != null ? currentMovieData.getStarttime() : 0;
    }

    public void setVideoType(int videoType) {
        if (currentMovieData != null) {
            currentMovieData.setType(videoType);
        }
    }

    public void setIsSave(int isSave) {
        if (currentMovieData != null) {
            currentMovieData.setIsSave(isSave);
        }
    }

    /**
     * Marks the current clip as forced so restoreData saves it whatever the preference says, then
     * restarts so a new clip begins.
     */
    public void forceSave() {
        if (currentMovieData != null) {
            currentMovieData.setType(2);
        }
        restartRecording();
    }

    public void errorAndFinish(int errorCode, Exception e) {
        errorAndFinishWithMessage(errorCode, getContext().getString(R.string.msg_camera_framework_bug), e);
    }

    /**
     * Stops the recorder and camera first, then either shows the open-failure retry dialog or,
     * without a live Activity, passes the notification text to the listener.
     */
    public void errorAndRetry(int errorCode, Exception e) {
        stopRecordingSafeMode();
        if (activity == null || activity.isFinishing()) {
            recordingActionListener.onError(errorCode, false, e, getContext().getString(R.string.error_open_camera_fail_notification));
        } else {
            createRetryDialog();
            retryDialog.setMessage(getContext().getString(R.string.error_open_camera_fail_message));
            retryDialog.show();
        }
    }

    /**
     * 녹화를 안전하게 종료하고 종료메시지를 표시한다.
     *
     * @param message
     */
    public void errorAndFinishWithMessage(int errorCode, String message, Exception e) {
        // The same order as errorAndRetry: the recorder is released before the dialog or listener
        // is involved, so a retry starts from a closed camera.
        stopRecordingSafeMode();
        if (activity == null || activity.isFinishing()) {
            recordingActionListener.onError(errorCode, false, e, message);
        } else {
            createFinishDialog();
            finishDialog.setMessage(message);
            finishDialog.show();
        }
    }

    /**
     * Built only once and only for a live Activity; errorAndFinishWithMessage checks the same
     * condition before using it, so the builder is non-null when shown. Retry reopens the camera
     * and starts recording; exit and cancel go to FinishListener.
     */
    private void createFinishDialog() {
        if (activity != null && !activity.isFinishing() && finishDialog == null) {
            finishDialog = new AlertDialog.Builder(activity);
            finishDialog.setTitle(getContext().getString(R.string.app_name));
            finishDialog.setNegativeButton(getContext().getString(R.string.text_exit), new FinishListener(activity));
            finishDialog.setPositiveButton(getContext().getString(R.string.retry), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    initCamera();
                    startRecording();
                }
            });
            finishDialog.setOnCancelListener(new FinishListener(activity));
        }
    }

    /**
     * Same layout as the finish dialog but kept separate so each keeps its own message.
     */
    private void createRetryDialog() {
        if (activity != null && !activity.isFinishing() && retryDialog == null) {
            retryDialog = new AlertDialog.Builder(activity);
            retryDialog.setTitle(getContext().getString(R.string.app_name));
            retryDialog.setNegativeButton(getContext().getString(R.string.text_exit), new FinishListener(activity));
            retryDialog.setPositiveButton(getContext().getString(R.string.retry), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    initCamera();
                    startRecording();
                }
            });
            retryDialog.setOnCancelListener(new FinishListener(activity));
        }
    }

    /**
     * Only the first address given during a recording is kept; later calls are ignored.
     */
    public void setAddress(String address) {
        if (currentMovieData != null && currentMovieData.getAddress() == null) {
            currentMovieData.setAddress(address);
        }
    }

    /**
     * A new surface needs a new preview, so the flag is cleared first because startPreview returns
     * early while it is set; background mode and a stopped Activity skip this.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!isBackgroundMode && !recordingActionListener.isActivityStoped()) {
            isPreviewRunning = false;
            startPreview();
        }

        recordingActionListener.surfaceCreated(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        recordingActionListener.surfaceChanged(holder, format, width, height);
    }

    /**
     * When the screen is not paused, losing the surface closes the camera and saves any running
     * clip. When paused while recording, the camera is kept and the listener is asked to continue
     * recording in its service.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        recordingActionListener.surfaceDestroyed(holder);
        isPreviewRunning = false;
        if (!recordingActionListener.isPaused()) {
            destoryCamera();
        } else {
            if (isRecording) {
                recordingActionListener.setStartServiceRecording();
            }
        }
    }

    /**
     * Opens the camera through the handler thread and throws if none was obtained. The desired
     * parameters are applied; if the camera rejects them, the snapshot taken before is restored
     * and safe-mode parameters are tried, and a second rejection is only logged.
     */
    public synchronized void openDriver() throws Exception {
        Camera theCamera = null;
        if (mServiceCamera == null) {
            newOpenCamera();
        }

        theCamera = mServiceCamera;
        if (theCamera == null) {
            throw new Exception(getContext().getString(R.string.error_open_camera_fail_message));
        }

        theCamera.setErrorCallback(this);
        if (!initialized) {
            initialized = true;
            configManager.initFromCameraParameters(theCamera);
        }

        Camera.Parameters parameters = theCamera.getParameters();
        // Flattened copy of the parameters before any change, used to undo a rejected
        // configuration.
        String parametersFlattened = parameters == null ? null : parameters.flatten();
        try {
            configManager.setDesiredCameraParameters(theCamera, cameraId, false);
            mSavedParameters = theCamera.getParameters();
        } catch (RuntimeException re) {
            // Reset:
            if (parametersFlattened != null) {
                parameters = theCamera.getParameters();
                parameters.unflatten(parametersFlattened);
                try {
                    theCamera.setParameters(parameters);
                    configManager.setDesiredCameraParameters(theCamera, cameraId, true);
                    mSavedParameters = theCamera.getParameters();
                } catch (RuntimeException re2) {
                    logger.w("Camera rejected even safe-mode parameters! No configuration");
                }
            }
        }

        // Zoom support is probed only while the tested-zoom preference is false; it is then set,
        // so the result is stored once and the listener told to refresh.
        if (mSavedParameters != null && !AutoBoyPerferernce.isTestedZoom(getContext().getApplicationContext())) {
            logger.e("isZoomSupported-->" + mSavedParameters.isZoomSupported());
            AutoBoyPerferernce.setTestedZoom(getContext().getApplicationContext(), true);
            RecordPreferences.setUseZoom(getContext().getApplicationContext(), mSavedParameters.isZoomSupported());

            if (recordingActionListener != null) {
                recordingActionListener.onChangeZoomSetting();
            }
        }
    }

    /**
     * Runs on the handler thread. If the manager returns info without a camera, cameraId is reset
     * and IOException raised so the thread retries; if it returns no info, no camera is set and
     * openDriver then throws.
     */
    private void oldOpenCamera() throws Exception {
        Camera theCamera = mServiceCamera;
        if (theCamera == null) {
            int cameraFacing = RecordPreferences.getCameraFacing(getContext().getApplicationContext());
            CameraOpenInfo cameraInfo = new OpenCameraManager().build().open(cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            if (cameraInfo != null) {
                theCamera = cameraInfo.getCamera();
                if (theCamera == null) {
                    cameraId = 0;
                    throw new IOException();
                }
                cameraId = cameraInfo.getCameraId();
                // Load preview sizes
                loadCameraParameters(theCamera);
                mServiceCamera = theCamera;
            }
        }
    }

    /**
     * Holds the thread's monitor because openCamera calls wait, which requires it; the caller
     * blocks until the handler thread notifies after the open succeeds or the retries run out.
     */
    private void newOpenCamera() {
        if (mThread == null) {
            mThread = new CameraHandlerThread();
        }

        synchronized (mThread) {
            mThread.openCamera();
        }
    }

    public synchronized boolean isOpen() {
        return mServiceCamera != null;
    }

    public synchronized void closeDriver() {
        ((GlobalApplication) getContext().getApplicationContext()).setRecordingAlive(false);
        if (mServiceCamera != null) {
            mServiceCamera.stopPreview();
            isPreviewRunning = false;
            mServiceCamera.release();
            mServiceCamera = null;
            mSavedParameters = null;
        }
    }

    /**
     * Opens the camera on its own looper thread; Camera delivers its callbacks on the looper of
     * the thread that called open, so camera events arrive on this thread instead of the caller's.
     */
    private class CameraHandlerThread extends HandlerThread {
        private Handler mHandler = null;
        private int retryOpenCameraCount = 0;
        private final int MAX_RETRY_COUNT = 3;
        private final int MAX_WATE_TIME_MILLS = 300;

        /**
         * The thread must be started before getLooper returns a looper for the handler.
         */
        CameraHandlerThread() {
            super("CameraHandlerThread");
            start();
            mHandler = new Handler(getLooper());
        }

        synchronized void notifyCameraOpened() {
            notify();
        }

        /**
         * Posts the open to the handler thread and waits for notify. Each attempt sleeps 300 ms
         * first and a failure retries in the same thread: with the count reset to 0 and allowed up
         * to 3, there are five attempts in all before the waiter is released.
         */
        void openCamera() {
            retryOpenCameraCount = 0;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mServiceCamera == null) {
                        try {
                            Thread.sleep(MAX_WATE_TIME_MILLS);
                            oldOpenCamera();
                            notifyCameraOpened();

                        } catch (RuntimeException re) {
                            logger.w("failed to open camera111\n" + re.getMessage() + "\n" + isBackgroundMode);
                            retryOpenCamera(this, re);
                        } catch (IOException ioe) {
                            logger.w("failed to open camera222\n" + ioe.getMessage() + "\n" + isBackgroundMode);
                            retryOpenCamera(this, ioe);
                        } catch (Exception e) {
                            logger.w("failed to open camera333\n" + e.getMessage() + "\n" + isBackgroundMode);
                            retryOpenCamera(this, e);
                        }
                    }
                }
            });

            // wait releases the monitor taken in newOpenCamera, so the handler thread can enter
            // notifyCameraOpened.
            try {
                wait();
            } catch (InterruptedException e) {
                logger.w("wait was interrupted");
                notifyCameraOpened();
            }
        }

        /**
         * Retries by running the same runnable again, recursively, after another 300 ms; once the
         * count passes MAX_RETRY_COUNT it only wakes the waiting caller with no camera.
         */
        private void retryOpenCamera(Runnable runnable, Exception e) {
            if (retryOpenCameraCount <= MAX_RETRY_COUNT) {
                try {
                    Thread.sleep(MAX_WATE_TIME_MILLS);
                    retryOpenCameraCount++;
                    runnable.run();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

            } else {
                notifyCameraOpened();
            }
        }
    }

    public CameraConfigurationManager getConfigManager() {
        return configManager;
    }

    public Camera getCamera() {
        return mServiceCamera;
    }

    /**
     * Maps the quality preference to a profile. Front camera: 0 and 3 give high with a low
     * fallback, 1 gives high with a reduced bitrate, 2 gives low. Back camera: 0 high, 1 high with
     * reduced bitrate, 2 low; any other index returns null, which means default settings.
     */
    private CamcorderProfile getProfile() {
        CamcorderProfile profile = null;
        int videoQualityIndex = RecordPreferences.getVideoQualityIndex(getContext().getApplicationContext());
        try {
            if (cameraId == 1) {
                switch (videoQualityIndex) {
                    case 0:
                        profile = getFrontProfile(CamcorderProfile.QUALITY_HIGH);
                        if (profile == null) profile = getFrontProfile(CamcorderProfile.QUALITY_LOW);
                        break;

                    case 1:
                        profile = getFrontProfile(CamcorderProfile.QUALITY_HIGH);
                        if (profile == null) {
                            profile = getFrontProfile(CamcorderProfile.QUALITY_LOW);
                        } else {
                            CamcorderProfile lowest = getFrontProfile(CamcorderProfile.QUALITY_LOW);
                            if (lowest != null) {
                                // The reduced bitrate is used only when it is positive and still
                                // above the low profile's bitrate.
                                int bitrate = getVideoEncordingBitrateValue(profile.videoBitRate);
                                if (bitrate > 0 && bitrate > lowest.videoBitRate) {
                                    profile.videoBitRate = bitrate;
                                }
                            }
                        }
                        break;

                    case 2:
                        profile = getFrontProfile(CamcorderProfile.QUALITY_LOW);
                        break;

                    case 3:
                        profile = getFrontProfile(CamcorderProfile.QUALITY_HIGH);
                        if (profile == null) profile = getFrontProfile(CamcorderProfile.QUALITY_LOW);
                        break;
                }
            } else {
                switch (videoQualityIndex) {
                    case 0:
                        profile = getHighProfile();
                        break;

                    case 1:
                        profile = getHighProfile();
                        CamcorderProfile lowest = getLowProfile();
                        if (lowest != null) {
                            int bitrate = getVideoEncordingBitrateValue(profile.videoBitRate);
                            if (bitrate > 0 && bitrate > lowest.videoBitRate) {
                                profile.videoBitRate = bitrate;
                            }
                        }

                        break;

                    case 2:
                        profile = getLowProfile();
                        break;
                }
            }

        } catch (NoSuchMethodError ne) {
            logger.w("error->" + ne.getMessage());
        } catch (Exception e) {
            logger.w("error->" + e.getMessage());
        }

        return profile;
    }

    /**
     * The camera-id overload of CamcorderProfile.get exists from Gingerbread; older releases only
     * have the default-camera form.
     */
    private CamcorderProfile getHighProfile() throws Exception {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH) : CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
    }

    private CamcorderProfile getLowProfile() throws Exception {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW) : CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
    }

    private CamcorderProfile getFrontProfile(int quality) throws Exception {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD ? CamcorderProfile.get(cameraId, quality) : CamcorderProfile.get(quality);
    }

    /**
     * Finds the largest ladder entry not above the input, then picks the entry at about two thirds
     * of its index. For 17,000,000 the match is index 10, round(6.6) is 7, so 10,000,000; for
     * 12,000,000 the match is index 7, round(4.62) is 5, so 6,000,000. Inputs below 1,000,000 give
     * 0.
     */
    private int getVideoEncordingBitrateValue(int videoEncordingBitrate) {
        int bitrate = 0;

        int count = 0;
        for (int i = arrayBitrate.length - 1; i >= 0; i--) {
            count++;
            if (videoEncordingBitrate >= arrayBitrate[i]) {
                int index = arrayBitrate.length - count;
                bitrate = arrayBitrate[(int) Math.round(index * 0.66)];
                break;
            }
        }
        return bitrate;
    }

    /**
     * Output format must be set before the encoders and size; audio settings are applied only when
     * audio is enabled, matching the audio source set earlier.
     */
    private void setProfile(MediaRecorder mediaRecorder, CamcorderProfile profile) {
        logger.d("setDefaultProfile starting...");

        mediaRecorder.setOutputFormat(profile.fileFormat);
        mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
        mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
        mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);

        boolean useAudio = RecordPreferences.isUseAudio(getContext().getApplicationContext());
        if (useAudio) {
            mediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
            mediaRecorder.setAudioChannels(profile.audioChannels);
            mediaRecorder.setAudioEncoder(profile.audioCodec);
            mediaRecorder.setAudioSamplingRate(profile.audioSampleRate);
        }

        mediaRecorder.setVideoEncoder(profile.videoCodec);
    }

    /**
     * Configures the recorder from preferences: MPEG-4 at 30 fps with the stored bitrate, size and
     * codec. A size not marked supported that has failed before is replaced by getNewVideoSize
     * when one exists, and the user is told once.
     */
    private VideoSize setDefaultProfile(MediaRecorder mediaRecorder, boolean isRetry) {
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoFrameRate(30);

        int videoEncordingBitrateValue = RecordPreferences.getVideoEncordingBitrateValue(getContext().getApplicationContext());
        mediaRecorder.setVideoEncodingBitRate(videoEncordingBitrateValue);

        VideoSize videoSize = new VideoSize(RecordPreferences.getSelectedVideoSizeValue(getContext().getApplicationContext()));
        logger.e("videoSize-->" + videoSize.getString());

        boolean isSupportedSize = RecordPreferences.isSupportedVideoSize(getContext().getApplicationContext());
        if (isSupportedSize) {
            mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
        } else {
            boolean isExist = mRecorderErrorManager.isExistError(videoSize);
            if (isExist) {
                VideoSize newVideoSize = getNewVideoSize(videoSize);
                if (newVideoSize != null) {
                    mediaRecorder.setVideoSize(newVideoSize.getWidth(), newVideoSize.getHeight());
                    showNoticeForChangeVideoSize(videoSize, newVideoSize);
                } else {
                    mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
                }
            } else {
                mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());
            }
        }

        boolean useAudio = RecordPreferences.isUseAudio(getContext().getApplicationContext());
        if (useAudio) {
            int audioQuality = RecordPreferences.getAudioQuality(getContext().getApplicationContext());
            setSampleRate(mediaRecorder, audioQuality);

            // AAC is used from Android 2.3.3; older releases fall back to AMR narrowband.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            } else {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
        }

        int videoCodec = RecordPreferences.getVideoExt(getContext().getApplicationContext());

        mediaRecorder.setVideoEncoder(videoCodec);
        return videoSize;
    }

    /**
     * Quality 0 leaves the recorder's default sample rate. Quality 2 sorts the resource list
     * ascending so the first valid rate is the lowest, while quality 1 keeps resource order; the
     * first rate passing validSampleRate is set with bitrate 320000 for 1 or 24000 for 2.
     */
    private void setSampleRate(MediaRecorder mediaRecorder, int audioQuality) {
        if (audioQuality == 0) return;

        String[] select_audio_samplerate_value = getContext().getResources().getStringArray(R.array.select_audio_samplerate_value);
        List<String> arrayList = Arrays.asList(select_audio_samplerate_value);

        if (audioQuality == 2) {
            Collections.sort(arrayList, new Comparator<String>() {
                @Override
                public int compare(String o1, String o2) {
                    int val1 = Integer.valueOf(o1);
                    int val2 = Integer.valueOf(o2);
                    return val1 > val2 ? 1 : -1;
                }
            });
        }

        for (String samplerate : arrayList) {
            int sample_rate = Integer.valueOf(samplerate);
            boolean valid;
            if (audioQuality == 1) {
                valid = AndroidUtil.validSampleRate(5, 12, sample_rate);
            } else {
                valid = AndroidUtil.validSampleRate(1, 16, sample_rate);
            }

            if (valid) {
                logger.i("sample_rate-->" + sample_rate);
                mediaRecorder.setAudioSamplingRate(sample_rate);
                if (audioQuality == 1) {
                    mediaRecorder.setAudioEncodingBitRate(320000);
                } else if (audioQuality == 2) {
                    mediaRecorder.setAudioEncodingBitRate(24000);
                }
                break;
            }
        }
    }

    /**
     * Releases the recorder without stopping it and closes the camera, then resets each camera
     * setting and the zoom and autofocus preferences; the setters run after the camera is closed,
     * so they receive a null camera.
     */
    @SuppressLint("NewApi")
    public void initRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        destoryCamera();

        setEffects(null);
        setFlash(null);
        setFocusMode(null);
        setExposure(0);
        setScene(null);
        setWhiteBalance(null);
        RecordPreferences.setZoomValue(getContext().getApplicationContext(), 0);
        RecordPreferences.setUseAutoFocus(getContext().getApplicationContext(), false);
    }

    /**
     * Reads parameters lazily and caches them; returns null once the camera is closed, because
     * closeDriver clears the cache.
     */
    private Camera.Parameters getCameraParameters() {
        if (mServiceCamera != null && mSavedParameters == null) {
            mSavedParameters = mServiceCamera.getParameters();
        }
        return mSavedParameters;
    }

    /**
     * Each setter delegates to configManager and turns any exception into false plus a toast that
     * is shown only while recording.
     */
    public boolean setFlash(String value) {
        try {
            configManager.setFlash(mServiceCamera, value);
            return true;
        } catch (Exception e) {
            showRecorderSettingFailMessage();
            return false;
        }
    }

    /**
     * Null when the camera is closed and nothing is cached.
     */
    public List<String> getFocusMode() {
        List<String> supportedFocusModes = null;
        Camera.Parameters parameters = getCameraParameters();
        if (parameters != null) {
            supportedFocusModes = parameters.getSupportedFocusModes();
        }
        return supportedFocusModes;
    }

    public List<String> getFlashModes() {
        Camera.Parameters parameters = getCameraParameters();
        if (parameters != null) {
            return parameters.getSupportedFlashModes();
        } else {
            return null;
        }
    }

    public String getFlashValue() {
        return configManager.getFlashValue(null);
    }

    public boolean setFocusMode(String value) {
        try {
            configManager.setFocusMode(mServiceCamera, value);
            return true;
        } catch (Exception e) {
            showRecorderSettingFailMessage();
            return false;
        }
    }

    public boolean setExposure(int value) {
        try {
            configManager.setExposure(mServiceCamera, value);
            return true;
        } catch (Exception e) {
            showRecorderSettingFailMessage();
            return false;
        }
    }

    /**
     * Returns 0 when no parameters are available.
     */
    public float getExposurePointStep() {
        Camera.Parameters parameters = getCameraParameters();
        if (parameters != null) {
            return parameters.getExposureCompensationStep();
        }
        return 0;
    }

    /**
     * x holds the minimum and y the maximum exposure compensation index.
     */
    public Point getExposurePoint() {
        Camera.Parameters parameters = getCameraParameters();
        if (parameters != null) {
            return new Point(parameters.getMinExposureCompensation(), parameters.getMaxExposureCompensation());
        } else {
            return null;
        }
    }

    public int getExposurePointValue() {
        return configManager.getExposurePointValue();
    }

    public String getFocusModeValue() {
        return configManager.getFocusModeValue(null);
    }

    public List<String> getScene() {
        Camera.Parameters parameters = getCameraParameters();
        if (parameters != null) {
            return parameters.getSupportedSceneModes();
        } else {
            return null;
        }
    }

    public boolean setScene(String value) {
        try {
            configManager.setScene(mServiceCamera, value);
            return true;
        } catch (Exception e) {
            showRecorderSettingFailMessage();
            return false;
        }
    }

    public String getSceneValue() {
        return configManager.getSceneValue();
    }

    public List<String> getWhiteBalanceList() {
        Camera.Parameters parameters = getCameraParameters();
        if (parameters != null) {
            return parameters.getSupportedWhiteBalance();
        } else {
            return null;
        }
    }

    public boolean setWhiteBalance(String value) {
        try {
            configManager.setWhiteBalance(mServiceCamera, value);
            return true;
        } catch (Exception e) {
            showRecorderSettingFailMessage();
            return false;
        }
    }

    public String getWhiteBalanceValue() {
        return configManager.getWhiteBalanceValue();
    }

    public List<String> getEffectsList() {
        Camera.Parameters parameters = getCameraParameters();
        if (parameters != null) {
            return parameters.getSupportedColorEffects();
        } else {
            return null;
        }
    }

    public boolean setEffects(String value) {
        try {
            configManager.setEffects(mServiceCamera, value);
            return true;
        } catch (Exception e) {
            showRecorderSettingFailMessage();
            return false;
        }
    }

    public String getEffectValue() {
        return configManager.getEffectValue();
    }

    /**
     * Records whether auto focus mode is supported; takePicture and startRecoerderAutoFocus only
     * start autoFocus when this is stored as true.
     */
    private void checkAutofocus() {
        if (mServiceCamera != null) {
            Camera.Parameters parameters = getCameraParameters();
            List<String> list = parameters.getSupportedFocusModes();
            boolean isAvailableFocus = (list != null && list.contains(Camera.Parameters.FOCUS_MODE_AUTO));
            AutoBoyPerferernce.setAvailableFocus(mContext, isAvailableFocus);
            if (recordingActionListener != null) {
                recordingActionListener.onChangeFocusSetting();
            }
        }
    }

    private void showRecorderSettingFailMessage() {
        if (isRecording) {
            ((GlobalApplication) getContext().getApplicationContext()).makeToast(getContext().getString(R.string.message_recorder_setting_failed), Toast.LENGTH_LONG);
        }
    }

    /**
     * With auto focus enabled and no request pending, focusing runs first and the picture is taken
     * in onAutoFocus. Otherwise a picture is taken at once, except while recording with snapshot
     * errors recorded. Returns true whenever nothing throws, including when no picture was taken.
     */
    public boolean takePicture() {
        boolean result = false;
        try {
            if (mServiceCamera != null) {
                if (AutoBoyPerferernce.isAvailableFocus(mContext.getApplicationContext()) && RecordPreferences.isUseAutoFocus(mContext.getApplicationContext())
                        && !isTakePictureAutoFocusRunning && !isRecordingAutoFocusRunning) {
                    isTakePictureAutoFocusRunning = true;
                    mServiceCamera.autoFocus(this);
                } else {
                    int snapshotErrorCount = AutoBoyPerferernce.getSnapshotErrorCount(getContext().getApplicationContext());
                    if (snapshotErrorCount == 0 || !isRecording) {
                        mServiceCamera.takePicture(null, null, photoCallback);
                    }
                }
            }
            result = true;

        } catch (RuntimeException e) {
            e.printStackTrace();
            recordingActionListener.onSnapshotFailed();
        } catch (Exception e) {
            e.printStackTrace();
            recordingActionListener.onSnapshotFailed();
        }
        return result;
    }

    /**
     * setOrientationHint exists from Gingerbread, and is applied only when rotation was found to
     * work; returns true only if the hint was set, with failures ignored.
     */
    private boolean setAutoboySetting(MediaRecorder mediaRecorder) {
        boolean isSuccessAutoboySetting = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            if (AutoBoyPerferernce.isAvailableVideoRotation(getContext().getApplicationContext())) {
                try {
                    int rotation = Common.getVideoOrientationHint(getContext().getApplicationContext());
                    logger.i("rotation-->" + rotation);
                    mediaRecorder.setOrientationHint(rotation);
                    isSuccessAutoboySetting = true;

                } catch (Exception e) {
                }
            }
        }
        return isSuccessAutoboySetting;
    }

    /**
     * Single-frame rotation test: if setting the display orientation succeeds while the preview
     * runs, rotation is marked available; if it throws, unavailable. Both paths mark the test done
     * and clear the one-shot callback.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        try {
            if (mServiceCamera != null) {
                setDisplayOrientation(0);
                mServiceCamera.setOneShotPreviewCallback(null);
                AutoBoyPerferernce.setTestedRotation(mContext, true);
                AutoBoyPerferernce.setAvailableVideoRotation(mContext, true);
                recordingActionListener.onChangeOrientationSetting();
            }

        } catch (Exception e) {
            logger.w("error-->" + e.getMessage());
            if (mServiceCamera != null) {
                if (isPreviewRunning) {
                    mServiceCamera.setOneShotPreviewCallback(null);
                }

                AutoBoyPerferernce.setTestedRotation(mContext, true);
                AutoBoyPerferernce.setAvailableVideoRotation(mContext, false);

                recordingActionListener.onChangeOrientationSetting();
            }
        }
    }

    /**
     * Applies the orientation hint only when rotation is allowed for this context.
     */
    public synchronized void orientationChanged() {
        if (Common.isAvailableRotate(mContext)) {
            int orientation = Common.getCameraOrientationHint(getContext().getApplicationContext());
            setDisplayOrientation(orientation);
        }
    }

    @SuppressLint("NewApi")
    public void setDisplayOrientation(int orientation) {
        if (mServiceCamera != null) {
            mServiceCamera.setDisplayOrientation(orientation);
        }
    }

    /**
     * camera size changed 해당 함수 호출
     */
    public void onCameraPreviewSizeChanged() {
        if (!isRecording) {
            destoryCamera();
            startPreview();
        }
    }

    /**
     * Cancels with interruption so a stale save does not overlap the new one.
     */
    public void stopSaveFileThread() {
        if (mSaveFileTask != null && mSaveFileTask.getStatus() != AsyncTask.Status.FINISHED) {
            mSaveFileTask.cancel(true);
        }
    }

    /**
     * Requires currentMovieData to be non-null; restoreData checks this before calling. Success
     * shows a summary toast only in background mode, while fail and error messages are toasted in
     * either mode.
     */
    public void startSaveFileThread() {
        stopSaveFileThread();

        MovieData movieData = currentMovieData.cloneRecordingFile();

        mSaveFileTask = new SaveFileTask(getContext().getApplicationContext(), dbHelper, saveFilePath, movieData, new SaveFileTask.SaveFileCallback() {

            @Override
            public void onSuccess(MovieData movieData) {
                if (isBackgroundMode && movieData != null) {
                    int dateType = UaTools.getValue(((GlobalApplication) getContext().getApplicationContext()).getPreferences().getString(getContext().getString(R.string.preference_timetype), null), 0);
                    String strDateType = Common.getDateType(dateType);
                    String recordSucessMessage = new StringBuilder(
                            getContext().getString(R.string.save_recording_movie_success))
                            .append("\n")
                            .append(getContext().getString(R.string.save_info_start_time))
                            .append(" ")
                            .append(DateUtil.mills2StrDate(movieData.getStarttime(), strDateType))
                            .append("\n")
                            .append(getContext().getString(R.string.save_info_end_time))
                            .append(" ")
                            .append(DateUtil.mills2StrDate(movieData.getEndtime(), strDateType))
                            .append("\n")
                            .append(getContext().getString(R.string.save_info_recording_type))
                            .append(" ")
                            .append(Common.getTypeStr(getContext(), movieData.getType()))
                            .append("\n")
                            .append(getContext().getString(R.string.save_info_movie_size))
                            .append(" ")
                            .append(Util.calFileSize(movieData.getFilesize()))
                            .append("\n")
                            .append(getContext().getString(R.string.save_info_movie_path))
                            .append(" ")
                            .append(movieData.getFilename())
                            .toString();
                    ((GlobalApplication) getContext().getApplicationContext()).makeToast(recordSucessMessage, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onSaveFileStarted() {
                recordingActionListener.onSaveFileStarted();
            }

            @Override
            public void onFail(String message) {
                if (message != null) {
                    ((GlobalApplication) getContext().getApplicationContext()).makeToast(message, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onError(String message) {
                if (message != null) {
                    ((GlobalApplication) getContext().getApplicationContext()).makeToast(message, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onSaveFileComplete() {
                recordingActionListener.onSaveFileComplete();
            }
        });

        mSaveFileTask.execute();
    }

    public void stopRemoveFileThread() {
        if (mRemoveFileTask != null && mRemoveFileTask.getStatus() != AsyncTask.Status.FINISHED) {
            mRemoveFileTask.cancel(true);
        }
    }

    /**
     * While a save is running, removal is deferred: a start-recording message is posted 100 ms
     * later, and that start rechecks space and comes back here, so this polls every 100 ms until
     * the save ends. Otherwise old files are removed and recording resumes if space now suffices.
     */
    public void startRemoveFileThread() {
        if (mSaveFileTask != null && mSaveFileTask.getStatus() == AsyncTask.Status.RUNNING) {
            handler.sendEmptyMessageDelayed(CMD_START_RECORDING, 100);
        } else {
            stopRemoveFileThread();

            mRemoveFileTask = new RemoveFileTask(getContext().getApplicationContext(), dbHelper, new RemoveFileTask.RemoveFileCallback() {

                @Override
                public void onSuccess() {
                    boolean isAvailableRecording = Common.isAvailableRecording(getContext().getApplicationContext());
                    logger.e("isAvailableRecording-->" + isAvailableRecording);

                    if (isAvailableRecording) {
                        if (!isRecording) {
                            startRecording();
                        }
                    } else {
                        if (recordingActionListener != null) {
                            recordingActionListener.onNoSpaceError();
                        }
                    }
                }

                @Override
                public void onRemoveFileStarted() {
                }

                @Override
                public void onRemoveFileComplete() {

                }

                @Override
                public void onFail() {
                    if (recordingActionListener != null) {
                        recordingActionListener.onNoSpaceError();
                    }
                }
            });

            mRemoveFileTask.execute();
        }
    }

    /**
     * A focus result from a recording request only clears its flag. For a picture request the
     * picture is taken only on success, so a failed focus gives no picture and no failure
     * callback; exceptions are ignored.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (isRecordingAutoFocusRunning) {
            isRecordingAutoFocusRunning = false;
            return;
        }

        try {
            if (isTakePictureAutoFocusRunning) {
                isTakePictureAutoFocusRunning = false;
                if (success && mServiceCamera != null) {
                    int snapshotErrorCount = AutoBoyPerferernce.getSnapshotErrorCount(getContext().getApplicationContext());
                    if (snapshotErrorCount == 0 || !isRecording) {
                        mServiceCamera.takePicture(null, null, photoCallback);
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Works on the cached parameters only, so it does nothing while they are null. Returns true
     * also when zoom is unsupported, and stores the value only after the camera accepts it.
     */
    public boolean setZoom(int value) {
        boolean isSuccess = false;
        try {
            if (mSavedParameters != null && mSavedParameters.isZoomSupported()) {
                mSavedParameters.setZoom(value);
                mServiceCamera.setParameters(mSavedParameters);
                RecordPreferences.setZoomValue(getContext().getApplicationContext(), value);
            }
            isSuccess = true;
        } catch (Exception e) {
            logger.e("error--> " + e.getMessage());
            showRecorderSettingFailMessage();
        }

        return isSuccess;
    }

    /**
     * 0 means zoom is unsupported or the camera is closed.
     */
    public int getMaxZoom() {
        int maxZoom = 0;
        Camera.Parameters parameters = getCameraParameters();
        if (parameters != null && parameters.isZoomSupported()) {
            maxZoom = parameters.getMaxZoom();
        }
        return maxZoom;
    }

    /**
     * Camera errors come from the driver asynchronously and are forwarded without closing anything
     * here.
     */
    @Override
    public void onError(int error, Camera camera) {
        logger.e("Camera onError--> " + error);
        recordingActionListener.onCameraError(error);
    }

    /**
     * Releases the recorder and camera whenever a recorder exists, with no recording check, no
     * reset and no save, so the clip is not recorded in the database. After a failed prepare the
     * recorder was never started, stop throws IllegalStateException, and the catch still releases
     * everything.
     */
    public synchronized void stopRecordingSafeMode() {
        if (mServiceCamera != null && mMediaRecorder != null) {
            try {
                recordingActionListener.onStop();
                mMediaRecorder.stop();
                lockCamera();
                mMediaRecorder.release();
                mMediaRecorder = null;
                closeDriver();
                isRecording = false;

            } catch (RuntimeException e) {
                logger.w("stop failed-->" + e.getMessage());
                lockCamera();
                if (mMediaRecorder != null) {
                    mMediaRecorder.release();
                }
                mMediaRecorder = null;
                closeDriver();
                isRecording = false;

            } catch (Exception e) {
                e.printStackTrace();
                errorAndFinishWithMessage(ERROR_FORCE_STOP_RECORDING, getContext().getString(R.string.error_mediarecord_fail), e);
            }
        }
    }

    /**
     * Created while the view is constructed, so it runs messages on the constructing thread's
     * looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CMD_START_RECORDING:
                    if (!isRecording) {
                        startRecording();
                    }
                    break;
            }
        }
    };

    /**
     * The camera must be open, since it is used without a null check; no request starts while
     * another autoFocus is pending.
     */
    public void startRecoerderAutoFocus() {
        if (AutoBoyPerferernce.isAvailableFocus(mContext.getApplicationContext()) && RecordPreferences.isUseAutoFocus(mContext.getApplicationContext())) {
            if (!isTakePictureAutoFocusRunning && !isRecordingAutoFocusRunning) {
                isRecordingAutoFocusRunning = true;
                mServiceCamera.autoFocus(this);
            }
        }
    }

    /**
     * Returns a substitute size or null. The best preview size from configManager wins if it
     * differs from the request; for example 1920x1080 may become 1280x720, while a best size equal
     * to the request gives null. With no best size it tries the video-size parameter, then
     * recording-size-width and recording-size-height, then the current preview size.
     */
    private VideoSize getNewVideoSize(VideoSize videoSize) {
        VideoSize newVideoSize = null;
        try {
            Camera.Parameters parameters = getCameraParameters();
            if (parameters != null) {
                int requestedWidth = videoSize.getWidth();
                int requestedHeight = videoSize.getHeight();
                Camera.Size optimalPreviewSize = configManager.getBestPreviewSize(requestedWidth, requestedHeight, parameters);
                if (optimalPreviewSize != null) {
                    if (requestedWidth != optimalPreviewSize.width || requestedHeight != optimalPreviewSize.height) {
                        String message = String.format("4444resize video resolution--> x : %d , y : %d", optimalPreviewSize.width, optimalPreviewSize.height);
                        logger.i(message);
                        return new VideoSize(optimalPreviewSize.width, optimalPreviewSize.height);
                    }
                } else {
                    String video_size = parameters.get("video-size");
                    if (!UaTools.isNull(video_size)) {
                        VideoSize parsedSize = new VideoSize(video_size);
                        if (parsedSize != null) {
                            String message = String.format("55555resize video resolution--> x : %d , y : %d", parsedSize.getWidth(), parsedSize.getHeight());
                            logger.i(message);
                            return new VideoSize(parsedSize.getWidth(), parsedSize.getHeight());
                        }
                    }

                    String video_size_width = parameters.get("recording-size-width");
                    String video_size_height = parameters.get("recording-size-height");
                    if (!UaTools.isNull(video_size_width) && !UaTools.isNull(video_size_height)) {
                        VideoSize parsedSize = new VideoSize(new StringBuilder(video_size_width).append("x").append(video_size_height).toString());
                        if (parsedSize != null) {
                            String message = String.format("222resize video resolution--> x : %d , y : %d", parsedSize.getWidth(), parsedSize.getHeight());
                            logger.i(message);
                            return new VideoSize(parsedSize.getWidth(), parsedSize.getHeight());
                        }
                    }

                    Camera.Size previewSize = parameters.getPreviewSize();
                    if (previewSize != null) {
                        String message = String.format("3333resize video resolution--> x : %d , y : %d", previewSize.width, previewSize.height);
                        logger.i(message);
                        return new VideoSize(previewSize.width, previewSize.height);
                    }
                }
            }

        } catch (Exception e) {
            logger.e("getNewVideoSize-->" + e.getMessage());
        }
        return newVideoSize;
    }

    /**
     * Forgets all recorded size failures and notices, so every size gets an automatic retry again.
     */
    public void destory() {
        mRecorderErrorManager.clear();
    }

    /**
     * Created on first use and reused for each notice.
     */
    private NotificationCenter getNotificationCenter() {
        if (mNotificationCenter == null) {
            mNotificationCenter = new NotificationCenter(mContext, Constants.SERVICE_ONGOING_CMD);
        }
        return mNotificationCenter;
    }

    /**
     * Shows the resolution-change notice at most once per original size, tracked through the error
     * manager.
     */
    private void showNoticeForChangeVideoSize(VideoSize oldVideoSize, VideoSize newVideoSize) {
        boolean isNotify = mRecorderErrorManager.isNotifyOnError(oldVideoSize);
        if (!isNotify) {
            mRecorderErrorManager.putNotifyOnError(oldVideoSize);
            String message = String.format(getContext().getString(R.string.warning_camera_resolution), oldVideoSize.getString(), newVideoSize.getString());
            getNotificationCenter().showCustomToast(getContext().getString(R.string.app_name), message, Toast.LENGTH_LONG);
        }
    }

    /**
     * Only logs when the maximum duration is reached; no other info code is acted on.
     */
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            logger.i("Maximum Duration Reached");
        }
    }

    /**
     * Builds the stored list of video sizes only when none exists yet. getSupportedVideoSizes
     * returns null when video sizes match preview sizes, and is absent before Honeycomb; both
     * cases, and an empty list, fall back to default sizes.
     */
    private void loadCameraParameters(Camera theCamera) {
        final String videoSizeValue = RecordPreferences.getVideoSizeValues(getContext().getApplicationContext());
        if (videoSizeValue == null) {
            try {
                final VideoSizeUtils videoSizeUtils = new VideoSizeUtils(getContext().getApplicationContext());
                Camera.Parameters parameters = theCamera.getParameters();
                if (parameters != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    List<Camera.Size> cameraList = parameters.getSupportedVideoSizes();
                    List<String> videoSizeList = cameraSize2VideoSize(cameraList);
                    if (videoSizeList == null || videoSizeList.size() <= 0) {
                        videoSizeUtils.createDefaultVideoSizeValue();
                    } else {
                        videoSizeUtils.createVideoSizeValue(videoSizeList.toArray(new String[videoSizeList.size()]));
                    }
                } else {
                    videoSizeUtils.createDefaultVideoSizeValue();
                }
            } catch (RuntimeException e) {
                logger.w("failed to open camera\n" + e.getMessage());
            } catch (Exception e) {
                logger.w("failed to open camera\n" + e.getMessage());
            }
        }
    }

    /**
     * Sorts the list in place by pixel count, smallest first, and converts each size to its string
     * form; for example 640x480 (307,200 pixels) comes before 1280x720 (921,600). A null list
     * returns null.
     */
    private List<String> cameraSize2VideoSize(List<Camera.Size> cameraList) {
        List<String> videoSizeList = null;
        if (cameraList != null) {
            // Sort the videoSizes from smallest to largest (using height*width as the metric)
            Collections.sort(cameraList, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size a, Camera.Size b) {
                    int aPixels = a.height * a.width;
                    int bPixels = b.height * b.width;
                    if (bPixels > aPixels) {
                        return -1;
                    }
                    if (bPixels < aPixels) {
                        return 1;
                    }
                    return 0;
                }
            });
            videoSizeList = new ArrayList<String>();
            for (Camera.Size size : cameraList) {
                VideoSize videoSize = new VideoSize(size);
                videoSizeList.add(videoSize.getString());
            }
            return videoSizeList;
        }
        return videoSizeList;
    }

    // ===================================================================================================================
    // Interface
    // ===================================================================================================================
    public interface RecordingActionListener {
        /**
         * Receives the JPEG bytes from photoCallback.
         */
        void savePhotoData(byte[] data);

        /**
         * Called before the recorder is stopped, in both the normal and the safe stop path.
         */
        void onStop();

        void onCameraError(int error);

        /**
         * isFatal is true only when checkPreviewError reports a start-recording failure without a
         * live Activity.
         */
        void onError(int errorCode, boolean isFatal, Exception e);

        void onPreviewSuccess();

        void onChangeZoomSetting();

        void onChangeFocusSetting();

        void onSnapshotFailed();

        void onChangeOrientationSetting();

        /**
         * Read at stop, before onStop, to fill in a clip type that is still 0.
         */
        int getCurrentMovieType();

        /**
         * Read at stop, before onStop, and stored as the clip's duration.
         */
        long getRecordingTime();

        void onStart();

        void onSaveFileStarted();

        void onSaveFileComplete();

        /**
         * isRestartMode is true when the stop came from restartRecording.
         */
        void onStopComplete(boolean isRestartMode);

        /**
         * Called when removing old files fails or still leaves too little space.
         */
        void onNoSpaceError();

        /**
         * Checked when the surface is destroyed: when false the camera is closed.
         */
        boolean isPaused();

        /**
         * When true, surfaceCreated does not start the preview.
         */
        boolean isActivityStoped();

        boolean isCallMode();

        boolean isUserLeaveHint();

        void onOpenCamera();

        void surfaceCreated(SurfaceHolder holder);

        void surfaceChanged(SurfaceHolder holder, int format, int width, int height);

        void surfaceDestroyed(SurfaceHolder holder);

        void setForceStartMode(boolean isForceStart);

        /**
         * Called when the surface goes away while paused and recording, so recording continues
         * without the view.
         */
        void setStartServiceRecording();

        void startServiceRecording();

        /**
         * Variant carrying a user-facing message, used when no live Activity can show a dialog.
         */
        void onError(int errorCode, boolean isFatal, Exception e, String message);
    }
}
