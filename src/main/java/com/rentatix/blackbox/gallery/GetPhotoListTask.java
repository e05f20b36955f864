/*
 * Loads a list of PhotoData rows from the database on a background thread and reports the result
 * through a callback. The steps run in AsyncTask order: onPreExecute shows a progress dialog,
 * doInBackground runs the query, and onPostExecute dismisses the dialog and calls onSuccess or
 * onFail.
 */
package com.rentatix.blackbox.gallery;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.vo.PhotoData;
import com.rentatix.blackbox.widget.ABProgressDialog;

import java.util.ArrayList;
import java.util.Map;

public class GetPhotoListTask  extends AsyncTask<Map<String, Object>, Void, ArrayList<PhotoData>>  {

	private Context mContext;
	private FragmentManager mFragmentManager;

	private DBHelper mDBHelper;
	private PhotoListCallbackListener mPhotoListCallbackListener;
	private ABProgressDialog mABProgressDialog;
	private Map<String, Object> map;
	private ArrayList<PhotoData> mPhotoDataItems;

	public GetPhotoListTask(Context context, FragmentManager fm, DBHelper dbHelper, PhotoListCallbackListener photoListCallbackListener) {
		mContext = context;
		mFragmentManager = fm;
		mDBHelper = dbHelper;
		mPhotoListCallbackListener = photoListCallbackListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mABProgressDialog = ABProgressDialog.newInstance(mContext.getString(R.string.loading));
		mABProgressDialog.show(mFragmentManager, "progress");
	}

	@Override
	protected ArrayList<PhotoData> doInBackground(Map<String, Object>... params) {
		try {
			// -1 is the fallback passed here, and any negative value selects the unfiltered query
			// below.
			long startTime = UaTools.getValue(params[0].get(
					"startTime"), (long) -1);

			SharedPreferences sp = ((GlobalApplication)mContext.getApplicationContext()).getPreferences();
			// The time type is stored as a string preference with a fallback of 0, and
			// Common.getDateType maps it to the form the query methods take.
			int timeype = UaTools.getValue(sp.getString(
					mContext.getString(R.string.preference_timetype), null), 0);

			// A negative start time loads every row; otherwise rows are filtered by start time and
			// sorted by savetime, newest first.
			if (startTime < 0) {
				mPhotoDataItems = mDBHelper.getPhotoDataAll(Common.getDateType(timeype));
			}else{
				mPhotoDataItems = mDBHelper.getPhotoDataByStartTime(startTime, Common.getDateType(timeype), "savetime desc");
			}
			return mPhotoDataItems;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<PhotoData> response) {
		mABProgressDialog.getDialog().dismiss();
		
		// Both null and empty lists go to onFail, so onSuccess only ever receives a non-empty
		// list.
		if(response != null && response.size() > 0){
			mPhotoListCallbackListener.onSuccess(response);
		}else{
			mPhotoListCallbackListener.onFail();
		}

		super.onPostExecute(response);
	}

	public interface PhotoListCallbackListener {
		public void onSuccess(ArrayList<PhotoData> photoList);
		public void onFail();
	}
}
