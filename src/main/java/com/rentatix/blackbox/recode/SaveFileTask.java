/*
 * Finishes a completed recording on a background thread. A file at or above the preferred minimum
 * size is kept: older recordings are trimmed to stay under the user's storage quota, the movie
 * record is stamped, an SRT subtitle may be written from stored GPS points, and the file is
 * inserted into the database and registered with MediaStore. A smaller file is copied to the temp
 * video folder and reported as a failure message. In either case more old recordings are deleted
 * if recording space is still short. The outcome travels as a `Message` code to `onPostExecute`,
 * which calls `onSaveFileComplete` and then exactly one of `onSuccess`, `onError` or `onFail`.
 */
package com.rentatix.blackbox.recode;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Message;
import android.provider.MediaStore.Video;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.common.Util;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.net.AsyncTaskResult;
import com.rentatix.blackbox.util.DateUtil;
import com.rentatix.blackbox.util.FileCopyUtil;
import com.rentatix.blackbox.util.LocationUtils;
import com.rentatix.blackbox.vo.GpsData;
import com.rentatix.blackbox.vo.MovieData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SaveFileTask extends AsyncTask<Void, Void, AsyncTaskResult<Message>> {
	private final YWMLog logger = new YWMLog(SaveFileTask.class);
	private Context context;
	private DBHelper dbHelper;
	private String savePath;
	private MovieData movieData;
	private SaveFileCallback saveFileCallback;
	/**
	 * Up to six decimals with trailing zeros dropped: 37.5 prints as "37.5" and 37.1234567 as
	 * "37.123457".
	 */
	private DecimalFormat gpsFormat = new DecimalFormat("#.######");
	/**
	 * Reference point for reusing an address in `createSrtFile`; reset to null at the start of
	 * each call.
	 */
	private GpsData oldGpsData;
	
	private final int CMD_SAVE_FILE_OK = 1000;
	private final int CMD_SAVE_FILE_ERROR = 1001;
	private final int CMD_SAVE_FILE_FAIL = 999; //사용자 설정값보다 작으면 temp폴더로 이동.
	
	public SaveFileTask(Context context, DBHelper dbHelper, String savePath, MovieData movieData, SaveFileCallback saveFileCallback) {
		this.context = context;
		this.dbHelper = dbHelper;
		this.savePath = savePath;
		this.movieData = movieData;
		this.saveFileCallback = saveFileCallback;
	} 
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		saveFileCallback.onSaveFileStarted();
	}
	
	@Override
	protected AsyncTaskResult<Message> doInBackground(Void... params) {
		
		AsyncTaskResult<Message> ret = null;
		try{
			logger.d("savePath:"+savePath);
			Message msg = new Message();
			// `>=` keeps a file exactly at the minimum; both values are also passed to
			// `Util.calFileSize` for the message.
			long fileSize = Util.getFileSize(savePath);
			
			int videoFileMinSize = RecordPreferences.getVideoMinSizeValue(context); 
			
			logger.d("fileSize:" + fileSize);
			logger.d("videoFileMinSize:" + videoFileMinSize);
			if(fileSize >= videoFileMinSize) {
				// Runs before the new row is inserted, so the new file's size is added to the
				// database total explicitly.
				checkFileAmount(fileSize);
				// The end time is stamped here; `scanVideoFile` later uses it for duration and
				// date fields.
				movieData.setEndtime(DateUtil.getTimeInMillis());
				movieData.setFilename(savePath);
				movieData.setFilesize(fileSize);
				
				boolean isAutoCreateSubtitle = RecordPreferences.isAutoCreateSubtitle(context); 
				logger.d("isAutoCreateSubtitle --> " + isAutoCreateSubtitle);
				// Must follow `setFilename`, because `createSrtFile` builds the subtitle path from
				// the stored filename.
				if(isAutoCreateSubtitle){
					String subTitle = createSrtFile(movieData);
					logger.d("subTitlePath --> " + subTitle);
					movieData.setSubTitle(subTitle);
				}
				
				//db 저장.
				if(dbHelper.insertTmovie(movieData) > 0){
					// MediaStore registration happens only when the insert returns a positive
					// value; `msg` is set to OK either way.
					scanVideoFile(movieData);
				}

				msg.what = CMD_SAVE_FILE_OK;
				msg.obj = movieData;
			}else{
				// `setDelete(true)` is set before the copy, and the temp directory is created
				// first so the target path exists.
				FileCopyUtil fileCopyUtil = new FileCopyUtil();
				String temp_path = Common.getVideoTempPath(context);
				String fileName = Util.getFileName(savePath);
				fileCopyUtil.setDelete(true);

				String path = temp_path + File.separator + fileName;

				File file = new File(temp_path);
				if (!file.exists())
					file.mkdirs();
				fileCopyUtil.copyTransferFile(savePath, path);
				msg.what = CMD_SAVE_FILE_FAIL;
				// Fills the resource string with minimum size, actual size and destination path,
				// in that order.
				String error_msg = String.format(context.getString(R.string.message_video_length_warnning), Util.calFileSize(videoFileMinSize), Util.calFileSize(fileSize), path);
				msg.obj = error_msg;
			}
			
			// Runs after both branches, so even a rejected short clip can trigger extra cleanup.
			if(!Common.isAvailableRecording(context)){
				removeFileToRecording();
			}
			
			ret = new AsyncTaskResult<Message>(msg);
			
		}catch (Exception e){
			e.printStackTrace();
			Message msg = new Message();
			msg.what = CMD_SAVE_FILE_ERROR;
			msg.obj = context.getString(R.string.error_message_save_recording_fail);
			ret = new AsyncTaskResult<Message>(msg);
		}
		
		return ret;
		
	}
	
	@Override
	protected void onPostExecute(AsyncTaskResult<Message> result) {
		super.onPostExecute(result);
		// Completion is always signalled before the outcome callback.
		saveFileCallback.onSaveFileComplete();
		if(result != null && result.getResult() != null){
			Message msg = result.getResult();
			switch(msg.what){
			case CMD_SAVE_FILE_OK:
				// The OK code carries a `MovieData` in `obj`; the other two codes carry a message
				// `String`.
				saveFileCallback.onSuccess((MovieData)msg.obj);
				break;
			case CMD_SAVE_FILE_ERROR:
				saveFileCallback.onError((String)msg.obj);
				break;
			case CMD_SAVE_FILE_FAIL:	//사용자 설정값보다 작으면 temp폴더로 이동.
				saveFileCallback.onFail((String)msg.obj);
				break;
			}
		}
		
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		saveFileCallback.onSaveFileComplete();
	}
	
	protected void removeFileToRecording() throws Exception {
		// Same rule as in the deletion task: interval in whole minutes times
		// `ONE_MINUTE_FILE_SIZE`, so intervals under 60 delete nothing.
		int limit = (RecordPreferences.getRecordInterval(context) / 60);
		long reqDelSize = limit * Constants.ONE_MINUTE_FILE_SIZE;
		logger.e("reqDelSize------->" + reqDelSize);
		if(reqDelSize > 0){
			List<MovieData> list = dbHelper.getMovieDataAll_ASC();
			if(list != null && list.size() > 0){
				// Walks the list in the order it is returned, stopping once the target is covered;
				// a row that fails to delete leaves its file in place.
				for(int i=0; i<list.size() && reqDelSize > 0; i++){
					if(dbHelper.deleteRow("TMOVIE", "IDX", list.get(i).getIdx()) > 0) {
						int deleteCount = dbHelper.deleteRow("TLOCATION", "STARTTIME", list.get(i).getStarttime());
						long filesize = list.get(i).getFilesize();
						String finename = list.get(i).getFilename();
						File file =  new File(finename);
						logger.d("["+deleteCount+"] is deleteCount");
						reqDelSize -= filesize;
						file.delete();
						Util.deleteSrtFile(finename);
					}
				}
			}
		}
	}

    /**
     * Called from `onPreExecute` and `onPostExecute`; `onError` covers exceptions, `onFail` covers
     * clips below the minimum size.
     */
    public interface SaveFileCallback{
    	void onSaveFileStarted();
		void onSaveFileComplete();
		void onSuccess(MovieData movieData);
		void onError(String errorMessage);
		void onFail(String errorMessage);
    }
    
    //갤러리에 스캔.
    private void scanVideoFile(MovieData movieData) {
		// The time-format index comes from preferences with 0 as the default, and selects the date
		// pattern used in the title.
		ContentValues values = new ContentValues();
		int dateType = UaTools.getValue(((GlobalApplication) context).getPreferences().getString(context.getString(R.string.preference_timetype), null), 0);
		String strDateType = Common.getDateType(dateType);
		String str_date = DateUtil.mills2StrDate(movieData.getStarttime(), strDateType);
		
		String title = "Autoboy Blackbox - " + str_date; 
		values.put(Video.Media.TITLE,  title);
		if(!UaTools.isNull(movieData.getAddress())){
			values.put(Video.Media.DESCRIPTION, movieData.getAddress());
		}
		values.put(Video.Media.ALBUM, "Autoboy");
		values.put(Video.Media.ARTIST, "Autoboy");
		values.put(Video.Media.DISPLAY_NAME,  title);
		// Duration is end minus start in milliseconds.
		values.put(Video.Media.DURATION, movieData.getEndtime() - movieData.getStarttime());
		values.put(Video.Media.SIZE, movieData.getFilesize());
		values.put("resolution", RecordPreferences.getSelectedVideoSizeValue(context.getApplicationContext()));
		long currentTime = movieData.getEndtime();
		// `DATE_ADDED` and `DATE_MODIFIED` take seconds, `DATE_TAKEN` takes milliseconds:
		// 123,456,789 ms stores 123,456 and 123,456,789 respectively.
		values.put(Video.Media.DATE_ADDED, currentTime / 1000);
		values.put(Video.Media.DATE_TAKEN, currentTime);
		values.put(Video.Media.DATE_MODIFIED, currentTime / 1000);
		values.put(Video.Media.MIME_TYPE, "video/mp4");
		values.put(Video.Media.DATA, movieData.getFilename());

		// The GPS tag is looked up by the recording's start time; latitude and longitude are added
		// only when one is found.
		GpsData gpsdata = dbHelper.getGpsTag(movieData.getStarttime());
		if (gpsdata != null) {
			values.put(Video.Media.LATITUDE, gpsdata.getLat());
			values.put(Video.Media.LONGITUDE, gpsdata.getLon());
		}

		// On a successful insert, a scan broadcast is sent for the new URI; a null URI is only
		// logged.
		Uri videoUri = context.getContentResolver().insert(Video.Media.EXTERNAL_CONTENT_URI, values);
		if (videoUri == null) {
			logger.e("Video insert failed");
		} else {
			context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, videoUri));
		}

	}
    
    /**
     * Converts the megabyte quota to bytes (500 MB is 524,288,000) and adds the new file to the
     * database size total. A total of 520,000,000 plus a 10,000,000 file gives 530,000,000,
     * leaving 5,712,000 to free, and recordings are deleted in list order until that many bytes
     * are gone.
     */
    private void checkFileAmount(long fileSize){
    	long userAmountMb = RecordPreferences.getMaxFileAmount(context); //mb
		long userAmountBytes = userAmountMb * 1024 * 1024;
		Map<String, String> map = dbHelper.selectOne("select sum(filesize) as total_filesize from TMOVIE");
		// The summed column arrives as a string and is parsed with 0 as the default passed to
		// `UaTools.getValue`.
		long currentFolderAmount = UaTools.getValue(map.get("total_filesize"), 0) + fileSize;
		logger.d("["+currentFolderAmount+"] is currentFolderAmount");

		long reqDelSize = (currentFolderAmount - userAmountBytes);
		logger.d("reqDelSize-->" + reqDelSize);

		if (reqDelSize > 0) {
			List<MovieData> list = dbHelper.getMovieDataAll_ASC();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size() && reqDelSize > 0; i++) {
					long filesize = list.get(i).getFilesize();
					String finename = list.get(i).getFilename();
					File file = new File(finename);
					// The file and its subtitle are deleted only after the `TMOVIE` row delete
					// succeeds, so disk and database stay in step.
					if (dbHelper.deleteRow("TMOVIE", "IDX", list.get(i).getIdx()) > 0){
						int deleteCount = dbHelper.deleteRow("TLOCATION", "STARTTIME", list.get(i).getStarttime());
						logger.d("["+deleteCount+"] is deleteCount");
						reqDelSize -= filesize;
						file.delete();
						Util.deleteSrtFile(finename);
					}
				}
			}
		}
    }
    
    /**
     * Works from files on disk rather than database sums. Files are sorted by
     * `fileListBySortDate`, and the folder size is recomputed before each one so deletion stops as
     * soon as the total drops below the quota. Files with no database row are deleted outright.
     */
    private void checkFileAmount() throws Exception{ //사용자가 지정한 설정값보다 많으면 삭제한다.
		String sourcePath = Common.getMovieFolderPath(context);
		long userAmountMb = RecordPreferences.getMaxFileAmount(context); //mb
		long userAmountBytes = userAmountMb * 1024 * 1024;
		long currentFolderAmount = Util.getFolderSize(sourcePath);

		// `<=` means a folder exactly at the quota is also trimmed.
		if (userAmountBytes <= currentFolderAmount) {
			FileCopyUtil fileCopyUtil = new FileCopyUtil();

			File sourceDir = new File(sourcePath);
			if (sourceDir.isDirectory()) {
				String[] files = sourceDir.list();
				List<File> fileList = new ArrayList<File>();
				File file = null;
				for (int i = 0; i < files.length; i++) {
					String path = sourcePath + File.separator + files[i];
					file = new File(path);

					if (file != null)
						fileList.add(file);
				}

				fileCopyUtil.fileListBySortDate(fileList);
 
				for (Iterator<File> iter = fileList.iterator(); iter.hasNext();) {
					file = (File) iter.next();

					// 폴더 사이즈를 구한다.
					currentFolderAmount = fileCopyUtil.getFolderSize(sourcePath);

					// 사용자 설정값보다 폴더 사이즈가 작으면 삭제 안함.
					if (currentFolderAmount < userAmountBytes) {
						// Leaves the loop rather than skipping, since later files cannot change
						// the folder size already measured.
						break;
					}

					if (file != null && file.exists()) {
						MovieData movieData = dbHelper.getMovieDataByFileName(file.getPath());

						String file_name = file.getPath();
						if (movieData != null) {
							logger.d("file_name->" + file_name);
							int isSave = movieData.getIsSave();
							if (isSave == 1)	//미보호 모드일때만 삭제한다.
								continue;
							
							// Protected rows (`isSave == 1`) were skipped above; for the rest, the
							// file goes first, then the `TMOVIE` row by index and the `TLOCATION`
							// rows by start time.
							boolean ret = file.delete();
							logger.d("movieData == null->file.delete("+ret);
							logger.d("["+movieData.getIdx()+"] is movieData");
							int deleteCount = dbHelper.deleteRow("TMOVIE", "IDX", movieData.getIdx());
							logger.d("checkFileAmount ["+deleteCount+"] deleteCount");
							deleteCount = dbHelper.deleteRow("TLOCATION", "STARTTIME", movieData.getStarttime());
							logger.d("checkFileAmount ["+deleteCount+"] is deleteCount");
						} else {
							boolean ret = file.delete();
							logger.d("movieData == null->file.delete("+ret);
						}
						// The subtitle sidecar is removed whether or not a database row existed.
						Util.deleteSrtFile(file_name);
					}

				}
			}
		}
	}

   /**
    * Returns the new subtitle path, or null when no GPS list exists. The path swaps the extension,
    * so "/v/clip.mp4" becomes "/v/clip.srt"; a name with no dot makes `lastIndexOf` return -1 and
    * `substring` throw.
    */
   private String createSrtFile(MovieData movieData) throws IOException {
	   
	   int count = 1;
	   List<GpsData> list = dbHelper.getGpsData(movieData.getStarttime());
	   oldGpsData = null;
	   if (list != null) {

			String fileName = movieData.getFilename(); //확장자를 변경해서 파일을 만든다.
			String basePath = fileName.substring(0, fileName.lastIndexOf("."));
			String path = basePath + ".srt";
			
			FileOutputStream fos = new FileOutputStream(path);
			// The subtitle text is written as UTF-16.
			OutputStreamWriter oswr = new OutputStreamWriter (fos, "UTF16");
			BufferedWriter out = new BufferedWriter(oswr);
			String strLatLon, strAddress, strSpeed;
			int speedType = RecordPreferences.getSpeedType(context.getApplicationContext()); // 0 : mph, 1 : km
			String strSpeedType;
			if (speedType == Constants.SPEED_TYPE_MPH)
				strSpeedType = "MPH";
			else
				strSpeedType = "Km/h";

			// 이전 주소를 재사용할 최대 거리
			int checkDistanceValue;
			// Maximum distance, as returned by `LocationUtils.getDistance`, at which a point
			// without an address reuses the previous address: 1000 for KPH and 1760 otherwise.
			if(speedType == Constants.SPEED_TYPE_KPH){
				checkDistanceValue = 1000;
			}else{
				checkDistanceValue = 1760;
			}

			String strDateType = Common.getDateType(UaTools.getValue(((GlobalApplication) context).getPreferences().getString(context.getString(R.string.preference_timetype), null), 0));
			
			for (int i = 0; i < list.size(); i++) {
				GpsData gpsData = list.get(i);
				if (gpsData != null) {

					GpsData gpsNext = null;
					// Each cue ends at the next point's timestamp; the last cue ends at
					// `getLastSrtTime`.
					if(list.size() > i + 1){
						gpsNext = list.get(i + 1);
					}
					
					String from = Util.getSrtTime(movieData.getStarttime(), gpsData.getTimestamp());
					String to = null;
					if(gpsNext == null){
						to = Util.getLastSrtTime(movieData.getStarttime());
					}else{
						to = Util.getSrtTime(movieData.getStarttime(), gpsNext.getTimestamp());
					}
					
					// Example in KPH: point A has an address, so it is written with A's
					// coordinates and A becomes the reference. Point B has none and lies 300 away,
					// so A's address is reused with B's coordinates. Point C has none and lies
					// 1500 away, so C's coordinates are written as the address line, no coordinate
					// line is written, and C becomes the reference.
					if(!UaTools.isNull(gpsData.getAddress())){
						strAddress = gpsData.getAddress();
						strLatLon = String.format("%s,%s", gpsFormat.format(gpsData.getLat()), gpsFormat.format(gpsData.getLon()));
						oldGpsData = gpsData;
					}else{
						if(oldGpsData != null && !UaTools.isNull(oldGpsData.getAddress())){
							float distance = LocationUtils.getDistance(oldGpsData.getLat(), oldGpsData.getLon(), gpsData.getLat(), gpsData.getLon());
							logger.d("distance-->"+distance);
							if(distance < checkDistanceValue){
								strAddress = oldGpsData.getAddress();	//이전 오래된 주소를 넣는다
								strLatLon = String.format("%s,%s", gpsFormat.format(gpsData.getLat()), gpsFormat.format(gpsData.getLon()));
							}else{
								strLatLon = null;
								strAddress = String.format("%s,%s", gpsFormat.format(gpsData.getLat()), gpsFormat.format(gpsData.getLon()));
								oldGpsData = gpsData;
							}
						}else{
							strLatLon = null;
							strAddress = String.format("%s,%s", gpsFormat.format(gpsData.getLat()), gpsFormat.format(gpsData.getLon()));
							oldGpsData = gpsData;
						}
					}
					
					String gpsTimeStamp = DateUtil.mills2StrDate(gpsData.getTimestamp(), strDateType);
					int speed = Util.getSpeed(gpsData.getSpeed(), speedType);
					strSpeed = String.format("[%s]    %d%s", gpsTimeStamp, speed, strSpeedType);
					// Each cue block is: index, "from --> to", speed line, optional coordinates
					// line, address line, then a blank separator line.
					out.write(String.valueOf(count));	//X number
					out.newLine();
					out.write(from);	//from
					out.write(" --> ");	
					out.write(to);	//to
					out.newLine();
					out.write(strSpeed);
					out.newLine();
					if(strLatLon != null){
						out.write(strLatLon);
						out.newLine();
					}
					if(strAddress != null){
						out.write(strAddress);
						out.newLine();
					}
					out.newLine();
					count++;
				}
			}
			
			// Closing the writer flushes the buffered cues to the file before the path is
			// returned.
			out.close();
			return path;
	   }
	   
	   return null;

   }

}
