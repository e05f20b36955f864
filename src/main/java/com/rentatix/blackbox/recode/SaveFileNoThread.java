/*
 * Records a finished movie on the calling thread: it enforces the storage limit, inserts the movie
 * row, triggers media scanning and sends the MovieData to the handler as message 1000.
 * checkFileAmount runs before the insert, so the new file counts against the limit and older
 * movies are evicted first.
 */
package com.rentatix.blackbox.recode;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.common.Util;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.util.DateUtil;
import com.rentatix.blackbox.vo.MovieData;

import java.io.File;
import java.util.List;
import java.util.Map;

public class SaveFileNoThread {

	private Context context;
	private Handler handler;
	private String savePath;
    private MovieData movieData ;
    private DBHelper dbHelper;
    
    public SaveFileNoThread(Context context, Handler handler, DBHelper dbHelper, String savePath, MovieData movieData){
		this.context = context;
		this.handler = handler;
		this.dbHelper = dbHelper;
		this.savePath = savePath;
		this.movieData = movieData;		
    }
    

	public void run() {
		Log.d("AUTOBOY_BLACKBOX_APP","savePath:"+savePath);
		long fileSize = Util.getFileSize(savePath);
		checkFileAmount(fileSize);	
        movieData.setEndtime(DateUtil.getTimeInMillis());
        movieData.setFilename(savePath);
        movieData.setFilesize(fileSize);
        if (dbHelper.insertTmovie(movieData)  > 0) {
        	// Files of 1024 bytes or less are stored but not scanned.
        	if(fileSize > 1024){
        		Common.scanFile(context, movieData.getFilename());
        	}
        }			

		// The whole movie folder is also broadcast for scanning, whatever the insert result.
		String savepath = Common.getMovieFolderPath(context);
		Uri uri = Uri.fromFile(new File(savepath));		
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
		
    	Message msg = new Message();
    	msg.what = 1000;
    	msg.obj = movieData;
    	handler.sendMessage(msg);            
	}
	
	/**
	 * The limit comes from preferences in megabytes, so 100 becomes 104,857,600 bytes. The stored
	 * total plus the new file is compared with it. With 95 MB stored, a 10 MB file is 5 MB over,
	 * so movies are deleted in the list's ascending order until reqDelSize drops to 0 or below.
	 */
	private void checkFileAmount(long fileSize){
		long userAmountMb =  RecordPreferences.getMaxFileAmount(context);
		long userAmountBytes = userAmountMb * 1024*1024;		
		Map<String, String> result = dbHelper.selectOne("select sum(filesize) as total_filesize from " + "TMOVIE");
		long currentFolderAmount = UaTools.getValue(result.get("total_filesize"),0) + fileSize;
		
		Log.d("AUTOBOY_BLACKBOX_APP","["+currentFolderAmount+"] is currentFolderAmount");
		
		long reqDelSize = currentFolderAmount - userAmountBytes;
		if(reqDelSize > 0){				
			List<MovieData> list = dbHelper.getMovieDataAll_ASC();
			if(list != null){
				for(int i=0;i<list.size() && reqDelSize > 0;i++){
					long filesize = list.get(i).getFilesize();
					String finename = list.get(i).getFilename();
					File file = new File(finename);

					// Only when the movie row is removed does it delete location rows with the
					// same start time, count the size as freed and delete the file.
					boolean isDeleted = dbHelper.deleteRow("TMOVIE", "IDX", list.get(i).getIdx()) > 0;
					if(isDeleted){
						boolean isDelLocationRows = dbHelper.deleteRow("TLOCATION", "STARTTIME", list.get(i).getStarttime()) > 0;
						Log.d("AUTOBOY_BLACKBOX_APP","["+isDelLocationRows+"] is isDelLocationRows");
						reqDelSize = reqDelSize - filesize;
						file.delete();
						Log.d("AUTOBOY_BLACKBOX_APP","["+finename+"] is deleted");
					}		
				}
			}
		}
		
	}	
    
}
