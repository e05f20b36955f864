/*
 * Loads a list of MovieData records from the database on a background thread while a loading
 * dialog is shown, then reports either the list or a failure to a callback. The caller passes a
 * map whose MOVIE_DATA_TYPE entry picks the query. The date type comes from the stored time-type
 * preference.
 */
package com.rentatix.blackbox.history;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;

import com.rentatix.blackbox.GlobalApplication;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.vo.MovieData;
import com.rentatix.blackbox.widget.ABProgressDialog;

import java.util.List;
import java.util.Map;

public class GetVideoListTask extends AsyncTask<Map<String, Object>, Void, List<MovieData>> {
	/**
	 * Both callbacks are invoked on the UI thread from onPostExecute, after the loading dialog is
	 * dismissed.
	 */
	public interface VideoListCallbackListener {
		public void onSuccess(List<MovieData> movieDataList);

		public void onFail();
	}

	private VideoListCallbackListener mVideoListCallbackListener;
	private ABProgressDialog mABProgressDialog;
	private List<MovieData> mMovieDataItems;
	private FragmentManager mFragmentManager;
	private DBHelper mDBHelper;
	private Context mContext;
	private Map<String, Object> map;

	public GetVideoListTask(Context context, FragmentManager fragmentManager,
			DBHelper dbHelper,
			VideoListCallbackListener videoListCallbackListener) {
		this.mContext = context;
		this.mFragmentManager = fragmentManager;
		this.mDBHelper = dbHelper;
		this.mVideoListCallbackListener = videoListCallbackListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mABProgressDialog = ABProgressDialog.newInstance(mContext
				.getString(R.string.loading));
		mABProgressDialog.show(mFragmentManager, "progress");
	}

	@Override
	protected List<MovieData> doInBackground(Map<String, Object>... params) {
		try {
			map = params[0];

			// A missing or non-Integer entry throws here; the catch below turns that into a null
			// result and onFail.
			int type = (Integer) map.get(Constants.MOVIE_DATA_TYPE);

			GlobalApplication application = (GlobalApplication) this.mContext
					.getApplicationContext();
			SharedPreferences pref = application.getPreferences();
			String timeTypeValue = pref.getString(
					mContext.getString(R.string.preference_timetype), null);
			int timeType = UaTools.getValue(timeTypeValue, 0);

			// Types 1 and 2 filter by type; any other value lists saved movies instead.
			if (type == 1 || type == 2) {
				this.mMovieDataItems = mDBHelper.getMovieDataByType(type,
						Common.getDateType(timeType));
			} else {
				this.mMovieDataItems = mDBHelper.getSavedMovie(Common
						.getDateType(timeType));
			}
			return this.mMovieDataItems;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(List<MovieData> result) {
		// The dialog is dismissed before the callback, so it is gone whether the load succeeded or
		// failed.
		this.mABProgressDialog.getDialog().dismiss();
		if (result != null) {
			mVideoListCallbackListener.onSuccess(result);
		} else {
			mVideoListCallbackListener.onFail();
		}
		super.onPostExecute(result);
	}
}
