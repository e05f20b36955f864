/*
 * Records the camera to MP4 files behind a SurfaceView, building a new MediaRecorder for each
 * segment and reporting outcomes to the caller's mainHandler as numbered messages.
 * initMediaRecorder configures a fresh recorder, prepare() tears the old one down and rebuilds it,
 * and start() runs it; the stop variants end a segment and hand its file and MovieData to a save
 * job. The isRecording flag, written under mutex, decides whether teardown paths may release the
 * recorder. A ScheduleSaver is given mHandler and the record interval, and mHandler's case 5 cuts
 * the current segment and starts the next.
 */
package com.rentatix.blackbox.recode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.camera.FinishListener;
import com.rentatix.blackbox.camera.RecordCamera;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.common.Util;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.util.DateUtil;
import com.rentatix.blackbox.vo.MovieData;

import java.io.IOException;

/**
 * Receives surface lifecycle callbacks from the SurfaceView's holder; initMediaRecorder and
 * createSurface register it, and destorySurface removes it.
 */
public class Preview implements android.view.SurfaceHolder.Callback {
	private Activity activity;
    private Context context;
    private SurfaceView surfaceView;
    private MediaRecorder m_mediaRecorder;    
    private String saveFilePath;
    private MovieData currentMovieData ;    
    /**
     * API level parsed from Build.VERSION.SDK; it gates recorder calls that older platforms lack.
     */
    private int sdkVersion;  
    /**
     * Written under mutex; while true, the teardown paths keep the recorder unreleased and start()
     * waits.
     */
    private boolean isRecording = false;
    private boolean isPortaitMode ;
    private boolean isBackground;
    private Object mutex = new Object();
    private DBHelper dbHelper;
    private ScheduleSaver scheduler;
    private Handler mainHandler;
    private boolean isSurfaceAlive = false;
    
    public Preview(Activity activity, Context context , Handler mainHandler) {		
    	this.activity = activity;
        this.context = context;
        this.sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        this.dbHelper = new DBHelper (context);
        this.mainHandler = mainHandler;
        this.isPortaitMode = RecordPreferences.isPortraitMode(context);
        // In portrait mode the camera is opened through RecordCamera, so RecordCamera.init must
        // run before initMediaRecorder reaches initCamera.
        if(isPortaitMode){
        	RecordCamera.init(context);
        }
        
        surfaceView = (SurfaceView) activity.findViewById(R.id.camera_surface_view);
        surfaceView.getHolder().setKeepScreenOn(true);
        
        initMediaRecorder();
    }
    
    /**
     * Builds and configures a recorder only when none exists, so a caller that wants a new one
     * must null it first, as prepare does through destory. The setter order follows
     * MediaRecorder's state machine: sources, then output format, then file, rates, size and
     * encoders, then preview display. Calling them out of order throws IllegalStateException. The
     * output path is re-read from Common.getMovieFilePath on every call.
     */
    public void initMediaRecorder(){
 
    	saveFilePath = Common.getMovieFilePath(context);
		surfaceView.getHolder().addCallback(this); 
	    surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 
			
	    // Stays false when a recorder already exists, which skips all configuration below.
	    boolean isOpenedCamera = false;
	    if (m_mediaRecorder == null) {
	    	m_mediaRecorder = new MediaRecorder();
	    	// In portrait mode the camera is opened separately and handed to the recorder.
	    	if(isPortaitMode){
	    		isOpenedCamera = initCamera(surfaceView.getHolder());
	    	}else{
	    		// No camera is handed over here, so the recorder opens the camera itself through
	    		// setVideoSource.
	    		isOpenedCamera = true;
	    	}
    	}
	    
	    if(isOpenedCamera){
	    	if (RecordPreferences.isUseAudio(context)) 
	    		m_mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC); 
	    	m_mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA); 
	    	m_mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4); 
	    	m_mediaRecorder.setOutputFile(saveFilePath); 
	    	setAutoboySetting(m_mediaRecorder);	    	
	    	
	    	// Preference values 0, 1 and 2 map to 30, 15 and 10 fps; any other value leaves the
	    	// recorder's default frame rate.
	    	int quality = RecordPreferences.getBitrate(context);	    	
	    	if(quality==0){
	    		m_mediaRecorder.setVideoFrameRate(30);
	    	}else if(quality==1){
	    		m_mediaRecorder.setVideoFrameRate(15); 
	    	}else if(quality==2){
	    		m_mediaRecorder.setVideoFrameRate(10); 
	    	}
	    	
	    	// setVideoEncodingBitRate needs API 8, so older devices keep the encoder's default
	    	// bitrate.
	    	if (sdkVersion >= 8 ){
	    		int bitrate = RecordPreferences.getVideoQuality(context);
	    		m_mediaRecorder.setVideoEncodingBitRate( bitrate);			
	    	}
	    	
	    	VideoSize videoSize = RecordPreferences.getVideoSize(context);
	    	m_mediaRecorder.setVideoSize(videoSize.getWidth(), videoSize.getHeight());	
	    	
	    	if (RecordPreferences.isUseAudio(context)) {			
			    // AAC needs API 10; older levels fall back to AMR narrowband.
			    if (sdkVersion  >= 10){		    	
			    	m_mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			    }else{ 
			    	m_mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			    }
	    	}
		    // Below API 10 the video encoder comes from RecordPreferences.getVideoExt instead of
		    // H.264.
		    if(sdkVersion >= 10){ 
		    	m_mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		    }else{
		    	m_mediaRecorder.setVideoEncoder(RecordPreferences.getVideoExt(context));
		    }
		    // A failure here is logged and reported as message 101, and the method then returns
		    // normally.
		    try { 
		    	m_mediaRecorder.setPreviewDisplay(surfaceView.getHolder().getSurface()); 
	        }catch (IllegalStateException e) {
	        	if(e.getMessage() != null) Log.e("AUTOBOY_BLACKBOX_APP", e.getMessage());
	        	mainHandler.sendEmptyMessage(101);
	        }
	    }
    }    
    
    /**
     * Opens the camera driver only if RecordCamera holds no camera yet, then attaches that camera
     * to m_mediaRecorder. setCamera has to come before setVideoSource, so initMediaRecorder calls
     * this before it configures anything. Every failure sends 105 and returns false, so no sources
     * get set.
     */
    private boolean initCamera(SurfaceHolder surfaceHolder) {
        try {
        	if(RecordCamera.get() != null && RecordCamera.get().getCamera()==null){
        		RecordCamera.get().openDriver(); 
        	}
        } catch (IOException ioe) {
        	Log.w("AUTOBOY_BLACKBOX_APP", "Unexpected error initializating camera", ioe);
        	mainHandler.sendEmptyMessage(105);
        	return false;
        } catch (RuntimeException e) {
        	Log.w("AUTOBOY_BLACKBOX_APP", "Unexpected error initializating camera", e);
        	mainHandler.sendEmptyMessage(105);
        	return false;
        } catch (Exception e) {
        	Log.w("AUTOBOY_BLACKBOX_APP", "Unexpected error initializating camera", e);
        	mainHandler.sendEmptyMessage(105);
        	return false;
        }
    
        // Also covers openDriver returning without an exception but leaving no camera.
        if (RecordCamera.get().getCamera() != null) {
        	m_mediaRecorder.setCamera(RecordCamera.get().getCamera());
        }else{
        	mainHandler.sendEmptyMessage(105);
        	return false;
        }
		return true;
        
    }
    
    /**
     * Size changes are ignored; the recorder keeps the size it got from preferences.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { 	 
    	
    } 
 
    /**
     * Three cases: an idle recorder that is already configured is just prepared. During recording
     * the segment is stopped, rebuilt and restarted; stop() clears isRecording, so start() does
     * not block. With no recorder, a full prepare() builds one.
     */
    public void surfaceCreated(SurfaceHolder holder) { 
    	Log.e("AUTOBOY_BLACKBOX_APP","surfaceCreated");
	    if(m_mediaRecorder != null && !isRecording){
	    	try { 
		    	m_mediaRecorder.prepare();
		    }catch (IllegalStateException e) {
		    	if(e.getMessage() != null) Log.e("AUTOBOY_BLACKBOX_APP", e.getMessage()+"[IllegalStateException]");
		    	mainHandler.sendEmptyMessage(101);
		    }catch (IOException e) { 
		    	if(e.getMessage() != null) Log.e("AUTOBOY_BLACKBOX_APP", e.getMessage()+"[IOException]");
		    	mainHandler.sendEmptyMessage(101);
		    } 
		    
	    }else if(isRecording){
	    	stop();
	    	prepare();
		    start();
	    }else{
	    	prepare();
	    }
	    isSurfaceAlive = true;
    } 
 
    /**
     * The scheduler is always stopped, but the recorder is released only when idle; a recording
     * one is kept. Portrait mode also resets the recorder before release and closes the camera
     * driver, again only when idle.
     */
    public void surfaceDestroyed(SurfaceHolder holder) { 
    	Log.e("AUTOBOY_BLACKBOX_APP","surfaceDestroyed");	    
    	
    	stopScheduleSaver();    	
	    if(isPortaitMode){
	    	if(m_mediaRecorder != null && !isRecording) { 
	            m_mediaRecorder.reset();
	        	m_mediaRecorder.release();
	        	m_mediaRecorder = null;
	        	RecordCamera.get().closeDriver();
	    	}	    	
	    }else{
	    	if(m_mediaRecorder != null && !isRecording) { 
	        	m_mediaRecorder.release();
	        	m_mediaRecorder = null;
	    	}
	    }
	    isSurfaceAlive = false;
    } 

	public MediaRecorder getRecorder(){
		return m_mediaRecorder;
	}
	
	public void setRecorder(MediaRecorder m_mediaRecorder){
		this.m_mediaRecorder = m_mediaRecorder;
	}
	
	/**
	 * Does not set isRecording itself; callers mark recording through setRecording(true, type),
	 * which also starts the scheduler.
	 */
	public void start() {
        //We cannot start the camera while recording is taking place.  If
        //recordings are still occurring, wait until they are finished and
        //then start.  If they aren't going on, continue immediately.
		synchronized (mutex) {
		     while (isRecording) {
		           try {
		                  mutex.wait();
		           } catch (InterruptedException e) {
		                  throw new IllegalStateException("Wait() interrupted!", e);
		           }
		     }
		}
            // Failures are reported as message 101 instead of being thrown; success sends 6.
            try {
                  m_mediaRecorder.start();
                  
                  mainHandler.sendEmptyMessage(6);
            } catch (IllegalStateException e) {
                  if(e.getMessage() != null) Log.e("AUTOBOY_BLACKBOX_APP", e.getMessage());
            	  mainHandler.sendEmptyMessage(101);
            } catch (Exception e) {
            	  if(e.getMessage() != null) Log.e("AUTOBOY_BLACKBOX_APP", e.getMessage());
            	  mainHandler.sendEmptyMessage(101);
            }
	}
	
	/**
	 * Full rebuild: destory releases the old recorder (only while isRecording is false, which is
	 * why callers run stop() first). The scheduler is then stopped, initMediaRecorder builds a new
	 * recorder with a freshly read output path, and prepare() readies it. Errors go out as message
	 * 101.
	 */
	public void prepare() {
		Log.d("AUTOBOY_BLACKBOX_APP", "prepare");
		
		if(m_mediaRecorder != null){
			destory();
		}
		
		stopScheduleSaver();
		
		initMediaRecorder();
		Log.d("AUTOBOY_BLACKBOX_APP", "prepare2");
		
            try {
				m_mediaRecorder.prepare();
				Log.d("AUTOBOY_BLACKBOX_APP", "prepare3");
			} catch (IllegalStateException e) {
				if(e.getMessage() != null) Log.e("AUTOBOY_BLACKBOX_APP", e.getMessage());
				mainHandler.sendEmptyMessage(101);
			} catch (IOException e) {
				if(e.getMessage() != null) Log.e("AUTOBOY_BLACKBOX_APP", e.getMessage());
				mainHandler.sendEmptyMessage(101);
			} catch (Exception e) {
				if(e.getMessage() != null) Log.e("AUTOBOY_BLACKBOX_APP", e.getMessage());
				mainHandler.sendEmptyMessage(101);
			}
	}	
	
	/**
	 * isRecording is cleared in finally, so it is false even when the recorder's stop throws; that
	 * failure is reported as 102. Under the always-save preference any existing movie is saved;
	 * otherwise only a movie of type 2 is saved. Message 7 follows in every case.
	 */
	public void stop(){	
		try{
			if(m_mediaRecorder != null){
				m_mediaRecorder.stop();
			}
	    } catch (IllegalStateException e) {
			if(e.getMessage() != null) Log.e("AUTOBOY_BLACKBOX_APP", e.getMessage());
			mainHandler.sendEmptyMessage(102);
	    } catch (Exception e) {
			if(e.getMessage() != null) Log.e("AUTOBOY_BLACKBOX_APP", e.getMessage());
			mainHandler.sendEmptyMessage(102);
	    }finally{
	    	setRecording(false);
	    }
		
		if(RecordPreferences.isAlwasSave(context)){
			if(currentMovieData != null)
				saveFile();
		}else{
			if(currentMovieData.getType() == 2 ){
				saveFile();
			}
		}

	    mainHandler.sendEmptyMessage(7);
	    
	}
	
	/**
	 * Like stop(), but it saves whatever the preference or movie type.
	 */
	public void stopAndSaveFile(){	
		try{
			if(m_mediaRecorder != null){
				m_mediaRecorder.stop();
			}
	    } catch (IllegalStateException e) {
			if(e.getMessage() != null) Log.e("AUTOBOY_BLACKBOX_APP", e.getMessage());
			mainHandler.sendEmptyMessage(102);
	    } catch (Exception e) {
			if(e.getMessage() != null) Log.e("AUTOBOY_BLACKBOX_APP", e.getMessage());
			mainHandler.sendEmptyMessage(102);
	    }finally{
	    	setRecording(false);
	    }
		
		saveFile();
	    mainHandler.sendEmptyMessage(7);
	    
	}
	
	
	/**
	 * isRecording is cleared before destory, because destory releases the recorder only when idle.
	 * The save runs on the calling thread, and only under the always-save preference. If the
	 * recorder's stop throws, destory is skipped and the error is reported as 102.
	 */
	public void destroyAndSaveFile(){	
		try{
			if(m_mediaRecorder != null){
				m_mediaRecorder.stop();
			}
			setRecording(false);
			destory();
	    } catch (IllegalStateException e) {
			if(e.getMessage() != null) Log.e("AUTOBOY_BLACKBOX_APP", e.getMessage());
			mainHandler.sendEmptyMessage(102);
	    } catch (Exception e) {
			if(e.getMessage() != null) Log.e("AUTOBOY_BLACKBOX_APP", e.getMessage());
			mainHandler.sendEmptyMessage(102);
	    }finally{
	    	setRecording(false);
	    }
		
		if(RecordPreferences.isAlwasSave(context)){
			if(currentMovieData != null){
				SaveFileNoThread saveFileNoThread =  new SaveFileNoThread(context, mHandler, dbHelper, saveFilePath, currentMovieData);
				saveFileNoThread.run();
			}
		}
	}	
	
    /**
     * Each call starts a new thread with the current path and MovieData; every caller shown calls
     * it after the recorder's stop has run.
     */
    public void saveFile(){
    	Thread saveFileThread = new Thread(new SaveFileThread(context, mHandler, dbHelper, saveFilePath, currentMovieData), "Recorder_SaveFileThread");
    	saveFileThread.start();
    }  
	
    /**
     * Does nothing unless recording; any running scheduler is stopped first, so at most one
     * exists. The interval is read from preferences on each call.
     */
    private void startScheduleSaver(){    	  		
    	if(isRecording){
    		
    		if(scheduler != null){
    			stopScheduleSaver();
    		}
    		Log.d("AUTOBOY_BLACKBOX_APP","startScheduleSaver");  

    		int record_interval = RecordPreferences.getRecordInterval(context);
    		scheduler = new ScheduleSaver(mHandler, record_interval);
			scheduler.start();
    	}	
    }
    
    /**
     * Does nothing when no scheduler exists; otherwise it cancels the timer, interrupts the thread
     * and drops the reference.
     */
    private void stopScheduleSaver(){   
		if(scheduler != null){
			Log.d("AUTOBOY_BLACKBOX_APP","stopScheduleSaver");  
			scheduler.cancelTimer();
			scheduler.interrupt();
			scheduler = null;
		}
    }
    
    
	/**
	 * Releases the recorder only when idle, but in portrait mode closes the camera driver even if
	 * the recorder was kept.
	 */
	public void destory(){
		stopScheduleSaver();
		if(m_mediaRecorder != null && !isRecording) { 
			m_mediaRecorder.release();
			m_mediaRecorder = null;
		}		
		if(isPortaitMode){
			RecordCamera.get().closeDriver();		
		}
		isSurfaceAlive = false;
	}
	
	/**
	 * Removing the callback first stops later surface events from reaching this object during
	 * teardown.
	 */
	public void destorySurface(){
		surfaceView.getHolder().removeCallback(this); 
		if(m_mediaRecorder != null){
			destory();
		}
	}
	
	/**
	 * initMediaRecorder configures a new recorder only if destorySurface released the old one.
	 */
	public void createSurface(){				
		surfaceView.getHolder().addCallback(this); 		
		initMediaRecorder();
		
		try { 
			m_mediaRecorder.prepare();
	    }catch (IllegalStateException e) {
	    	if(e.getMessage() != null) Log.e("AUTOBOY_BLACKBOX_APP", e.getMessage());
			mainHandler.sendEmptyMessage(101);
	    }catch (IOException e) {
			if(e.getMessage() != null) Log.e("AUTOBOY_BLACKBOX_APP", e.getMessage());
			mainHandler.sendEmptyMessage(101);
	    }catch (Exception e) {
	    	if(e.getMessage() != null) Log.e("AUTOBOY_BLACKBOX_APP", e.getMessage());
			mainHandler.sendEmptyMessage(101);
	    }		
	}
	
	public boolean isRecording(){
		return isRecording;			
	}
	
	public void setRecording(boolean isRecording){
		synchronized (mutex) {
			this.isRecording = isRecording;
		}
	}
	
	/**
	 * Starting creates a fresh MovieData stamped with the current time. That time becomes the
	 * record key and later the STARTTIME used to delete location rows. Stopping leaves the old
	 * MovieData in place for the save.
	 */
	public void setRecording(boolean isRecording, int movieType){
		synchronized (mutex) {
			this.isRecording = isRecording;
		}
		
		if(isRecording){
			currentMovieData = new MovieData(0, null, DateUtil.getTimeInMillis(), 0, movieType, 0);
			startScheduleSaver();
		}
	}
	
	public String getSaveFilePath(){
		return saveFilePath;
	}

	public void setSaveFilePath(String saveFilePath){		
		this.saveFilePath = saveFilePath;
	}
	
	/**
	 * On API 9 and above the loop matches on its second pass (i == jj == 1) and sets an
	 * orientation hint of cnt, which is 0; errors are only logged. Below API 9 nothing is set.
	 */
	private void setAutoboySetting(MediaRecorder recorder){
		if ( sdkVersion >= 9){
	        	int cnt = 0;
	            for (int i = 0, jj = 1; i < 100; i++)
	            {
	                if (i == jj)
	                {
	                    try {
	                    	recorder.setOrientationHint(cnt);
	                    } catch (IllegalStateException e) {
							if(e.getMessage() != null) Log.e("AUTOBOY_BLACKBOX_APP", e.getMessage());
	                    } catch (Exception e) {
							if(e.getMessage() != null) Log.e("AUTOBOY_BLACKBOX_APP", e.getMessage());
	                    }
	                    break;
	                }
	            }
		}
	}
	
	/**
	 * Start time of the current movie, or 0 before any recording has begun.
	 */
	public long getRecordKey(){
		long key = 0;
		if(currentMovieData != null){
			key = currentMovieData.getStarttime();
		}
		return key;
	}
	

	/**
	 * Only the first address is kept; later calls do nothing once one is set.
	 */
	public void setAddress(String addr){
		if(currentMovieData != null){
			if(currentMovieData.getAddress() == null)
				currentMovieData.setAddress(addr);
		}		
	}
	
	public void setMovieType(int type){
		if(currentMovieData != null){
			currentMovieData.setType(type);
		}		
	}
	
	
	/**
	 * The scheduler is stopped even when idle. When recording, the segment is saved, rebuilt and
	 * restarted; stopAndSaveFile clears isRecording, so start() proceeds.
	 */
	public void restartRecord(){
		stopScheduleSaver();
		
		if(isRecording){			
			stopAndSaveFile();
			prepare();
		    start();
		}
	}
	
	/**
	 * Going to the background stops the scheduler, and mHandler's case 5 then skips restarting.
	 */
	public void setBackgroundMode(boolean isBackground){
		this.isBackground = isBackground;		
		if(isBackground){
			stopScheduleSaver();
		}
	}
	
	
	/**
	 * Created during field initialisation with the no-argument constructor, so it is bound to the
	 * Looper of the thread that constructs Preview, and its messages run there. It is passed to
	 * the save jobs and the scheduler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Restarts the segment only while recording in the foreground; prepare() and the
				// call below both leave the scheduler stopped.
				case 5 :
		    		if(isRecording && !isBackground){
		    			stop();
		    			prepare();
					    start();
		    		}
		    		stopScheduleSaver();
					break;
				// Message 1000 carries the saved MovieData, as SaveFileNoThread sends it; the
				// toast lists its start and end times, type, size and path.
				case 1000 :	
					MovieData movieData = (MovieData)msg.obj;					
					// The date format follows the time-type preference, with 0 as its default.
					int type = UaTools.getValue(((GlobalApplication)context).getPreferences().getString(context.getString(R.string.preference_timetype), null), 0);
					String strDateType = Common.getDateType(type);
					
			    	String message = context.getString(R.string.save_recording_movie_success) 
			    			+ "\n" +  context.getString(R.string.save_info_start_time) + " " + DateUtil.mills2StrDate(movieData.getStarttime(), strDateType) 
			    			+ "\n" +  context.getString(R.string.save_info_end_time) + " " + DateUtil.mills2StrDate(movieData.getEndtime(), strDateType)
			    			+ "\n" +  context.getString(R.string.save_info_recording_type) + " " + Common.getTypeStr(context, movieData.getType())
			    			+ "\n" +  context.getString(R.string.save_info_movie_size) + " " + Util.calFileSize(movieData.getFilesize()) 
			    			+ "\n" +  context.getString(R.string.save_info_movie_path) + " " + movieData.getFilename()
			    			;
			    	Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
					toast.show();
					break;
				case 999 :
			    	Toast msgtoast = Toast.makeText(context, context.getString(R.string.error_message_save_recording_fail) , Toast.LENGTH_LONG);
			    	msgtoast.show();
					break;
				default :
					Log.v("AUTOBOY_BLACKBOX_APP", "Unhandled message: " + msg.what);
			}
		}
	};
	
	
    /**
     * Both the OK button and cancelling route to FinishListener for the activity.
     */
    public void errorAndFinish() {
        displayFrameworkBugMessageAndExit();
    }
    
    private void displayFrameworkBugMessageAndExit() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.app_name));
        builder.setMessage(context.getString(R.string.msg_camera_framework_bug));
        builder.setPositiveButton("Ok", new FinishListener(activity));
        builder.setOnCancelListener(new FinishListener(activity));
        builder.show();
    }
	
}
