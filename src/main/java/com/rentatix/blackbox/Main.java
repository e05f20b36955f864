/*
 * Launch screen that runs before the recorder: it prepares one-time settings, can post a usage log
 * that may return version data and an update prompt, then tidies the video folder and its database
 * rows before opening Recorder. onCreate chooses between two paths: AddLogLoader first, when the
 * recording start is not forced and the application holds no auth data, or startup directly. Every
 * path that does not end in finish() reaches startup, which runs CheckFileLoader; that task's
 * onPostExecute always starts Recorder and closes this activity. The update dialog's listeners
 * decide whether startup still runs, and isGoMarket carries that decision into onResume.
 */
package com.rentatix.blackbox;

import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.rentatix.blackbox.common.AndroidUtil;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.CustomAlertDialog;
import com.rentatix.blackbox.common.Device;
import com.rentatix.blackbox.common.IntentHandler;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.common.Util;
import com.rentatix.blackbox.common.exception.YWMException;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.net.AsyncTaskResult;
import com.rentatix.blackbox.net.ServiceManager;
import com.rentatix.blackbox.preference.AutoBoyPerferernce;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.recode.Recorder;
import com.rentatix.blackbox.recode.service.RecorderService;
import com.rentatix.blackbox.support.BaseActivity;
import com.rentatix.blackbox.util.FileCopyUtil;
import com.rentatix.blackbox.vo.AutoboyAuthVo;
import com.rentatix.blackbox.vo.AutoboyLogVo;
import com.rentatix.blackbox.vo.MovieData;
import com.rentatix.blackbox.vo.ResultVo;
import com.rentatix.blackbox.vo.type.RequestType;
import com.rentatix.blackbox.vo.type.RouteType;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import wei.mark.standout.StandOutWindow;

public class Main extends BaseActivity {

	
    /**
     * Used from CheckFileLoader's background thread by checkOtherFile and checkFileAmount, so it
     * must be created in onCreate before startup can run.
     */
    private DBHelper dbHelper;
    /**
     * Set only by updateListener after the store is opened, so that onResume continues to startup
     * when the user comes back.
     */
    private boolean isGoMarket;
    /**
     * Filled from the application in onCreate or from the server reply in AddLogLoader; onResume
     * only continues when it is non-null.
     */
    private AutoboyAuthVo mAuthVo;
    /**
     * Passed as the last argument to postRequest; the reply counts as an error if it does not
     * arrive within this limit.
     */
    private final int ConnectTimeout = 5;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Window id 0 of RecorderService is stopped so that no floating recorder window stays open
        // while this screen works.
        StandOutWindow.stopAndDestory(this, RecorderService.class, 0);
         
        //풀 스크린 설정
		if (RecordPreferences.isFullScreen(getApplicationContext())) {
			// Window flags are set before super.onCreate and setContentView so the layout is
			// created fullscreen.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
            
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_loading_pro);

        dbHelper = new DBHelper(this);
        initPreference();
        //업로드 서비스 시작.
        Common.startUploadService(this, false);
        
        // Set to true by callers that want recording to start at once; it skips the log request
        // even if no auth data is cached.
        boolean forceStartRecording = getIntent().getBooleanExtra("forceStartRecording", false);
        
        mAuthVo = ((GlobalApplication) getApplicationContext()).getAutoboyAuthVo();
        // The log request runs only on a normal launch without cached auth data, so it happens at
        // most once while the application holds the result.
        if (forceStartRecording == false && mAuthVo == null) {
            AddLogLoader addLogLoader = new AddLogLoader();
            addLogLoader.execute();
        } else {
            startup();
        }
    }

    /**
     * Each block runs once per install: a flag in AutoBoyPerferernce is checked and then set, so
     * later user changes to these recorder settings are not overwritten.
     */
    private void initPreference() {
    	// The update date is written only when it still reads 0, which marks it as never set.
    	if(AutoBoyPerferernce.getUpdateDate(getApplicationContext()) == 0) {
    		Date date = new Date();
    		AutoBoyPerferernce.setUpdateDate(getApplicationContext(), date.getTime());
    	}
        boolean isInitializeVideoEncoder = AutoBoyPerferernce.getBoolean(this, "PREF_IS_INITIALIZE_VIDEO_ENCODER_H264", false);
        if (!isInitializeVideoEncoder) {
            AutoBoyPerferernce.putBoolean(this, "PREF_IS_INITIALIZE_VIDEO_ENCODER_H264", true);
            RecordPreferences.setVideoExtIndex(getApplicationContext(), 2);
        }

        boolean isInitializeVideoQuality = AutoBoyPerferernce.getBoolean(this, "PREF_IS_INITIALIZE_VIDEO_QUALITY", false);
        if (!isInitializeVideoQuality) {
            AutoBoyPerferernce.putBoolean(this, "PREF_IS_INITIALIZE_VIDEO_QUALITY", true);
            RecordPreferences.setVideoQuality(getApplicationContext(), Constants.VIDEO_QUALITY_USER);
        }
        
        boolean isForceFloatingView = AutoBoyPerferernce.getBoolean(this, "PREF_IS_FORCE_FLOATING_VIEW", false);
        if (!isForceFloatingView) {
        	RecordPreferences.setShowFloatingView(getApplicationContext(), true);
        	AutoBoyPerferernce.putBoolean(this, "PREF_IS_FORCE_FLOATING_VIEW", true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 업데이트 안내창을 띄우면 true를 리턴한다.
     */
    private boolean isForceNewVersion(final AutoboyAuthVo authVo) {
        // Returns true whenever a dialog is shown, so the caller skips startup and leaves it to
        // the dialog's listeners.
        boolean isForce = false;

        // A version code the user dismissed with "do not show" is stored under
        // PREF_CANCELD_VERSION_CODE, so no dialog appears for that code until the server offers a
        // different one.
        if (authVo.getVersionVo().getAppVersionCode() != AutoBoyPerferernce.getInt(this, "PREF_CANCELD_VERSION_CODE", 0)) {
            Device device = new Device(this);
            // Only a server version code higher than the installed one leads to a prompt; equal or
            // lower codes return false.
            if (device != null && authVo.getVersionVo().getAppVersionCode() > device.getPackageVersionCode()) {
                boolean forceUpdate = UaTools.isYn2Bool(authVo.getVersionVo().getForceYn(), false);
                int targetVersion = authVo.getVersionVo().getTargetVersion();

                // 타겟버전이 있으면 해당 버전으로 강제 업데이트 체크.
                if (forceUpdate && device.getPackageVersionCode() >= targetVersion) {
                    String message = String.format(getString(R.string.ywm_message_for_force_update), authVo.getVersionVo().getAppVersionName());

                    CustomAlertDialog alert = new CustomAlertDialog(this, getString(R.string.app_name), message, getString(
                            R.string.confirm), getString(R.string.cancel));
                    // 백버튼 등으로 취소할 수 있도록 설정
                    alert.setCancelable(true);
                    // In the forced dialog, confirm opens the store and closes the app, and both
                    // cancel and back close it, so startup never runs from here.
                    alert.setPositiveListener_(forceUpdateListener);
                    alert.setNegativeListener_(finishListener);
                    alert.setOnCancelListener(forceDismissListener);
                    alert.createDialog();
                    alert.show();
                    isForce = true;
                } else {
                    String message = String.format(getString(R.string.ywm_message_for_nomal_update), authVo.getVersionVo().getAppVersionName());

                    CustomAlertDialog alert = new CustomAlertDialog(this, getString(R.string.app_name), message, getString(
                            R.string.confirm), getString(R.string.message_do_not_show));
                    // 백버튼 등으로 취소할 수 있도록 설정
                    alert.setCancelable(true);
                    // In the normal dialog, confirm opens the store and sets isGoMarket, and back
                    // continues to startup.
                    alert.setPositiveListener_(updateListener);
                    alert.setNegativeListener_(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The version code is stored before continuing, so this prompt does
                            // not return for that release.
                            AutoBoyPerferernce.putInt(Main.this, "PREF_CANCELD_VERSION_CODE", authVo.getVersionVo().getAppVersionCode());
                            startup();
                        }
                    });
                    alert.setOnCancelListener(dismissListener);
                    alert.createDialog();
                    alert.show();
                    isForce = true;
                }
            }
        }

        return isForce;
    }

    /**
     * Common join point after the launch checks; it must run on the UI thread because the
     * AsyncTask is created and executed here.
     */
    private void startup() {
    	//다른 자질구레한 파일들 체크.
    	CheckFileLoader checkLoader = new CheckFileLoader();
    	checkLoader.execute();
    }
    
    private class CheckFileLoader extends AsyncTask<Void, Void, AsyncTaskResult<ResultVo>> {

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
			// Shows the loading view while file cleanup runs; it is not hidden again here, because
			// the activity finishes when the task ends.
			findViewById(R.id.fullscreen_loading).setVisibility(View.VISIBLE);
    	}
    	
    	@Override
		protected AsyncTaskResult<ResultVo> doInBackground(Void... params) {
			ResultVo resultVo = null;
			try {
				// Order matters: stale rows and orphan files are removed first, so the size checks
				// that follow measure only the files still in use.
				checkOtherFile();
				checkTempFileAmount();
				checkFileAmount();
				// resultVo stays null; the result only wraps an exception when cleanup fails.
				return new AsyncTaskResult<ResultVo>(resultVo);
			} catch (Exception e) {
				e.printStackTrace();
				return new AsyncTaskResult<ResultVo>(e);
			}
		}

		@Override
		protected void onPostExecute(AsyncTaskResult<ResultVo> result) {
			super.onPostExecute(result);
			// The launching intent is reused, so its extras, including a forceStartRecording
			// passed in, reach Recorder unchanged.
			Intent intent = getIntent();
			intent.setClass(Main.this, Recorder.class);
            // The extra is added only when auto start is on; otherwise any value already in the
            // intent is kept, and a cleanup failure does not stop the launch.
            boolean forceStartRecording = RecordPreferences.isAutoStart(getApplicationContext());
            if(forceStartRecording)
            	intent.putExtra("forceStartRecording", forceStartRecording);
			startActivity(intent);
			finish();
		}
    }
	/*
	파일이 없는 영상의 DB 정보와 위치 정보 삭제
	DB와 매칭되지 않는 파일과 자막(.srt) 삭제
	*/
    private void checkOtherFile() throws Exception {

    	// Pass one removes TMOVIE rows, and TLOCATION rows with the same start time, whose file is
    	// missing or is not a regular file.
    	List<MovieData> items = dbHelper.getMovieDataAll();
		if(items != null &&  items.size() > 0) {
			
			for (int i=0; i < items.size(); i++) {
				MovieData movieData = items.get(i);
				
				if (movieData != null) {
					File file = new File(movieData.getFilename());
	
					// 파일이 존재하지 않거나 폴더라면?
					if (file == null || file.isFile() == false || file.exists() == false) {
						
						//영상 정보 삭제
						dbHelper.deleteRow("TMOVIE", "IDX",
								movieData.getIdx());
						
						//이동 위치 삭제
						dbHelper.deleteRow("TLOCATION", "STARTTIME",
								movieData.getStarttime());

					}
				}
			}
		}
		
		//동영상이 저장된 폴더의 모든 파일을 가져옴.
		File viewFile;
		// Pass two deletes every file in the movie folder whose full path matches no TMOVIE
		// filename. The list still holds rows just deleted, but their files do not exist.
		String sourcePath = Common.getMovieFolderPath(getApplicationContext());
		viewFile = new File(sourcePath);
        if (viewFile.isDirectory()) {
            String tmpUri;
            String files[] = viewFile.list();
            for (int i = 0; i < files.length; i++) {
            	//srt 파일은 넘어감.
            	if(files[i].trim().contains(".srt"))
            		continue;
                // The path is built as folder + "/" + name, so it matches only if the database
                // stores paths in exactly this form.
                tmpUri = sourcePath + "/" + files[i];
                enclosePreviewFile(tmpUri, items);
            }
        }
    }
    
    private void enclosePreviewFile(String fileUri, List<MovieData> items) {
    	
    	File file = new File(fileUri);
    	
    	if(file.exists()) {
			boolean isMatching = false;
			
			//db에서 파일명이 일치하는지 검색
			if(items != null &&  items.size() > 0) {
				for (int j=0; j < items.size(); j++) {
					// Exact string comparison; the same file under a different path spelling
					// counts as unmatched and is deleted.
					if(items.get(j).getFilename().equals(fileUri)) {
						isMatching = true;
						break;
					}
				}
			}
			
			//파일 삭제.
			if(isMatching == false) {
				file.delete();
				// The subtitle that belongs to the deleted file is removed as well, since .srt
				// names were skipped in the folder scan.
				Util.deleteSrtFile(fileUri);
			}
		}
	}

    /**
     * 임시파일 폴더의 용량이 정해진 용량을 넘어가면 지우자
     */
    private void checkTempFileAmount() throws Exception {
    	String tempDirectoryPath = Common.getVideoTempPath(getApplicationContext());
		FileCopyUtil copyUtil = new FileCopyUtil();
		// Trimming of the temp folder is left to FileCopyUtil, with Constants.TEMP_FILE_MAX_SIZE
		// as the limit.
		copyUtil.deleteFileByCapacity(tempDirectoryPath, Constants.TEMP_FILE_MAX_SIZE);
    }
    /**
     * 영상 폴더가 설정 용량을 넘으면 날짜순으로 파일을 지운다. 보관된 영상은 지우지 않는다.
     */
    private void checkFileAmount() throws Exception {
    	String path = Common.getMovieFolderPath(getApplicationContext());
    	// The preference holds megabytes; for example 500 becomes 500 * 1024 * 1024 = 524,288,000
    	// bytes, and the long type keeps this from overflowing.
    	long limitByteSize = RecordPreferences.getMaxFileAmount(getApplicationContext());
    	
    	// MB 단위 설정값을 바이트로 변환
    	limitByteSize = limitByteSize * 1024 * 1024;
    	
    	long folderBytes = Util.getFolderSize(path); 
    	
    	// 용량이 넘어가면 정리 들어간다..
        if (limitByteSize <= folderBytes) {

        	FileCopyUtil copyUtil = new FileCopyUtil();
        	
        	File viewFile = new File(path);
            if (viewFile.isDirectory()) {
                String tmpUri;
                String files[] = viewFile.list();
                List<File> fileList = new ArrayList<File>();
                File file;
                for (int i = 0; i < files.length; i++) {
                    tmpUri = path + File.separator + files[i];
                    file = new File(tmpUri);
                    if (file != null) {
                    	fileList.add(file);
                    }
                }
                
                // Files are deleted in the order this sort leaves them, so the date order decides
                // which recordings go first.
                copyUtil.fileListBySortDate(fileList);
                
                for (File tempFile : fileList) {
	            	// The folder size is measured again before each deletion, so deleting stops as
	            	// soon as the total is below the limit, not after a fixed count.
	            	folderBytes = copyUtil.getFolderSize(path);
	            	if (folderBytes < limitByteSize) {
	            		break;
	            	}
	            	
	            	// Skips entries already removed, such as files deleted in an earlier step.
	            	if(tempFile == null 
	            			|| tempFile.exists() == false) {
	            		continue;
	            	}
	            	
	            	MovieData movieData = dbHelper.getMovieDataByFileName(tempFile.getPath());
	            	String fileUri = tempFile.getPath();
	            	
	            	if (movieData != null) {
	            		//보관된 영상이면 지우지 않는다.
	            		if(movieData.getIsSave() == 1) {
	            			// A saved recording (isSave 1) is kept together with its subtitle,
	            			// even if this leaves the folder over its limit.
	            			continue;
	            		} else {
	            			//지울 파일이면 db에서 정보 삭제
	            			tempFile.delete();
	            			//영상 정보 삭제
							dbHelper.deleteRow("TMOVIE", "IDX",
									movieData.getIdx());
							
							//이동 위치 삭제
							dbHelper.deleteRow("TLOCATION", "STARTTIME",
									movieData.getStarttime());
						}
	            	} else{
	            		//DB에 없는 파일 삭제
	            		tempFile.delete();
	            	} 
	                
	                //자막 파일 삭제
	            	Util.deleteSrtFile(fileUri);
                }
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // After the user goes to the store from the normal update dialog, returning to this screen
        // resumes the launch flow.
        if (isGoMarket && mAuthVo != null) {
            startup();
        }
    }

    private class AddLogLoader extends AsyncTask<String, Void, AsyncTaskResult<ResultVo>> {

        @Override
        protected AsyncTaskResult<ResultVo> doInBackground(String... params) {
            ResultVo resultVo = null;

            try {
                // Without a network the result wraps null, which onPostExecute treats like a
                // failed request and so goes on to startup.
                if (Common.isNetworkAvailable(Main.this)) {
                    ServiceManager serviceManager = new ServiceManager(Main.this);

                    Device device = new Device(Main.this);

                    // The log record holds package version, OS version, SIM country, pro flag as
                    // Y/N and Android id, and is sent as JSON.
                    AutoboyLogVo vo = new AutoboyLogVo(0, device.getPackageVersionCode(), device.getPackageVersionName(),
                            device.getOSVersion(), device.getSimCountryIso(),
                            UaTools.boolean2Yn(((GlobalApplication) getApplicationContext()).isProVersion()),
                    null, AndroidUtil.getAndroidId(Main.this));
                    
                    Gson gson = new Gson();
                    String json = gson.toJson(vo);
                    
                    // ConnectTimeout 동안 응답이 없으면 오류 처리
                	resultVo = serviceManager.postRequest
                    		(RouteType.Autoboy, "addLog", json, RequestType.JSON, ConnectTimeout);
                	return new AsyncTaskResult<ResultVo>(resultVo);
                }
                return new AsyncTaskResult<ResultVo>(resultVo);
            } catch (YWMException e) {
                e.printStackTrace();
                return new AsyncTaskResult<ResultVo>(e);
            } catch (Exception e) {
                e.printStackTrace();
                return new AsyncTaskResult<ResultVo>(e);
            }
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<ResultVo> result) {
            super.onPostExecute(result);
            // Hides the loading view that CheckFileLoader shows again if startup follows.
            findViewById(R.id.fullscreen_loading).setVisibility(View.GONE);
            ResultVo resultVo = result.getResult();
            // Every branch that shows no dialog calls startup, so a failed or empty reply never
            // stops the launch.
            if (resultVo != null && resultVo.isSuccess()) {
                String json = resultVo.getJson();
                Gson gson = new Gson();
                mAuthVo = gson.fromJson(json, AutoboyAuthVo.class);
                if (mAuthVo != null) {
                    if (mAuthVo.getVersionVo() != null) {
                        ((GlobalApplication) getApplicationContext()).setAutoboyAuthVo(mAuthVo);
                        if (!isForceNewVersion(mAuthVo)) {
                            startup();
                        }
                    } else {
                        startup();
                    }
                } else {
                    startup();
                }
            } else {
                startup();
            }
        }
    }

    private OnClickListener finishListener = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            finish();
        }
    };

    private OnClickListener updateListener = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            IntentHandler.goMarket(Main.this);
            isGoMarket = true;
        }
    };

    private OnClickListener forceUpdateListener = new OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            IntentHandler.goMarket(Main.this);
            finish();
        }
    };

    private OnCancelListener dismissListener = new OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            startup();
        }
    };

    private OnCancelListener forceDismissListener = new OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            finish();
        }
    };

    @Override
    public void onBackPressed() {
        // Back closes this screen at once, without waiting for a running task.
        finish();
    }
}
