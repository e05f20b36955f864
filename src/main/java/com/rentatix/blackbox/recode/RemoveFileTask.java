/*
 * Frees storage on a background thread by deleting recorded videos and their database rows in the
 * order `getMovieDataAll_ASC` returns them, until a byte target derived from the recording
 * interval is met. `onPreExecute` fires `onRemoveFileStarted` and `doInBackground` does the
 * deletion. `onPostExecute` fires `onRemoveFileComplete` and then either `onSuccess` or `onFail`.
 * The choice depends on whether `Common.isAvailableRecording` reports room after deleting, not on
 * how many files were removed.
 */
package com.rentatix.blackbox.recode;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;

import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.Util;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.net.AsyncTaskResult;
import com.rentatix.blackbox.vo.MovieData;

import java.io.File;
import java.util.List;

public class RemoveFileTask extends AsyncTask<Void, Void, AsyncTaskResult<Message>> {
	private final YWMLog logger = new YWMLog(RemoveFileTask.class);
	private Context context;
	private DBHelper dbHelper;
	private RemoveFileCallback removeFileCallback;
	
	/**
	 * Local codes for `Message.what`, only passed from `doInBackground` to `onPostExecute` of this
	 * same task.
	 */
	private final int CMD_REMOVE_FILE_OK = 1002;
	private final int CMD_REMOVE_FILE_ERROR = 1003;
	
	public RemoveFileTask(Context context, DBHelper dbHelper, RemoveFileCallback removeFileCallback) {
		this.context = context;
		this.dbHelper = dbHelper;
		this.removeFileCallback = removeFileCallback;
	} 
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		removeFileCallback.onRemoveFileStarted();
	}
	
	@Override
	protected AsyncTaskResult<Message> doInBackground(Void... params) {
		
		AsyncTaskResult<Message> ret = null;
		try{
			removeFileToRecording();
			Message msg = new Message();
			// The result is judged by space available after the deletion, so deleting nothing can
			// still report success.
			if(Common.isAvailableRecording(context)){
				msg.what = CMD_REMOVE_FILE_OK;
			}else{
				msg.what = CMD_REMOVE_FILE_ERROR;
			}
			
			ret = new AsyncTaskResult<Message>(msg);
			
		}catch (Exception e){
			e.printStackTrace();
			Message msg = new Message();
			msg.what = CMD_REMOVE_FILE_ERROR;
			ret = new AsyncTaskResult<Message>(msg);
		}
		
		return ret;
		
	}
	
	@Override
	protected void onPostExecute(AsyncTaskResult<Message> result) {
		super.onPostExecute(result);
		// Completion is signalled before the outcome callback, so listeners see complete and then
		// success or fail.
		removeFileCallback.onRemoveFileComplete();
		if(result != null && result.getResult() != null){
			Message msg = result.getResult();
			switch(msg.what){
			case CMD_REMOVE_FILE_OK:
				removeFileCallback.onSuccess();
				break;
			case CMD_REMOVE_FILE_ERROR:
				removeFileCallback.onFail();
				break;
			}
		}
		
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// A cancelled task reports only completion, never success or failure.
		removeFileCallback.onRemoveFileComplete();
	}
	
	protected void removeFileToRecording() throws Exception {
		// Integer division turns the interval into whole minutes: 180 gives 3, so the target is 3
		// × `ONE_MINUTE_FILE_SIZE`. Any interval under 60 gives 0, and nothing is deleted.
		int limit = (RecordPreferences.getRecordInterval(context) / 60);
		long reqDelSize = limit * Constants.ONE_MINUTE_FILE_SIZE;
		logger.e("reqDelSize------->" + reqDelSize);
		if(reqDelSize > 0){
			List<MovieData> list = dbHelper.getMovieDataAll_ASC();
			if(list != null && list.size() > 0){
				// Stops once the freed bytes cover the target, so the last file removed may
				// overshoot it. File and subtitle are removed only when the `TMOVIE` row delete
				// returns a positive count.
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
     * Callbacks are invoked on the thread that runs `onPreExecute` and `onPostExecute`.
     */
    public interface RemoveFileCallback{
    	void onRemoveFileStarted();
		void onRemoveFileComplete();
		void onSuccess();
		void onFail();
    }
}
