/*
 * Finishes a recording. It measures the saved video file and deletes earlier recordings when the
 * stored total would pass the user's limit. It then records the new file in the database and
 * notifies the handler. run calls checkFileAmount before the insert, so the new file's size counts
 * toward the limit but its own row can never be deleted.
 */
package com.rentatix.blackbox.recode;

import android.content.Context;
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

public class SaveFileThread implements Runnable {
	private DBHelper dbHelper;
	private Context context;
	private Handler handler;
	private String savePath;
	private MovieData movieData ;
	
	
	public SaveFileThread(Context context,Handler handler, DBHelper dbHelper, String savePath,
			MovieData movieData) {
		super();
		this.context = context;
		this.handler = handler;
		this.dbHelper = dbHelper;
		this.savePath = savePath;
		this.movieData = movieData;

	}
	
	
	public void run () {
		Log.d("AUTOBOY_BLACKBOX_JKJEON", "savePath:" + savePath);
		
		long saveFileSize = Util.getFileSize(savePath);
		
		//파일최대입력크기를 체크하여 초과시 이전 파일 삭제
		checkFileAmount(saveFileSize);
		
		movieData.setEndtime(DateUtil.getTimeInMillis());
		movieData.setFilename(savePath);
		movieData.setFilesize(saveFileSize);
		
		// Scans only when the insert returned a positive value and the file is larger than 1024
		// bytes.
		if (dbHelper.insertTmovie(movieData) > 0 && saveFileSize > 1024) {
			Common.scanFile(context, movieData.getFilename());
		}
		
		
		Message msg = new Message();
		// Code 1000 carries the updated MovieData and is sent even when the insert failed.
		msg.what = 1000;
		msg.obj = movieData;
		handler.sendMessage(msg);

	}

	private void checkFileAmount(long saveFileSize) {
		long lFileAmount = RecordPreferences.getMaxFileAmount(context);
		// The setting is in megabytes; 2048 becomes 2,147,483,648 bytes.
		long lUserFileAmount = lFileAmount * 1024 * 1024;
		Map<String,String> totalSizeMap = dbHelper.selectOne("select sum(filesize) as total_filesize from " + "TMOVIE");
		long currentFolderAmount = saveFileSize + UaTools.getValue(totalSizeMap.get("total_filesize"),0);
		Log.d("AUTOBOY_BLACKBOX_JKJEON", "[" + currentFolderAmount + "] is currentFolderAmount");
		
		// With 2,100 MB stored, a 60 MB new file and a 2,048 MB limit, 112 MB must be freed.
		long reqDelSize = currentFolderAmount - lUserFileAmount ;  //삭제요청사이즈.

		if (reqDelSize > 0) {
			
			List<MovieData> oldestList =  dbHelper.getMovieDataAll_ASC();
			
			if (oldestList != null) {
				// Walks the list in the order returned and stops once the excess is covered; in
				// the example, deleting 50 MB and then 70 MB rows stops after two.
				for (int i = 0; i < oldestList.size() && reqDelSize > 0; i++) {
					long delFileSize = oldestList.get(i).getFilesize();
					File targetFile = new File(oldestList.get(i).getFilename());
					// The file and its location rows, matched by start time, are removed only
					// after the movie row is deleted; otherwise nothing counts toward reqDelSize.
					if (dbHelper.deleteRow("TMOVIE", "IDX", oldestList.get(i).getIdx()) > 0) {
						boolean isDelLocationRows = dbHelper.deleteRow("TLOCATION", "STARTTIME", oldestList.get(i).getStarttime()) > 0;
						Log.d("AUTOBOY_BLACKBOX_JKJEON", "[" + isDelLocationRows + "] is isDelLocationRows");
						reqDelSize = reqDelSize - delFileSize;
						targetFile.delete();
						Log.d("AUTOBOY_BLACKBOX_JKJEON", "[" + oldestList.get(i).getFilename() + "] is deleted");
					}
				}
			}
		}
	}

}
