/*
 * Uploads recorded videos to the linked YouTube account on the IntentService worker thread, one
 * intent at a time. It does nothing unless an account name is stored and the channel is marked
 * linked. An intent carrying a MovieData under EXTRA_MOVIE_DATA uploads only that video, provided
 * a network is available. Otherwise, when auto upload is on and the network type is allowed, it
 * keeps asking DBHelper for the next uploadable video until none is left or one fails. After each
 * success the video id and upload time are stored through DBHelper, and ACTION_VIDEO_ITEM_CHANGED
 * is broadcast.
 */
package com.rentatix.blackbox.video.youtube;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.db.DBHelper;
import com.rentatix.blackbox.preference.AutoBoyPerferernce;
import com.rentatix.blackbox.recode.RecordPreferences;
import com.rentatix.blackbox.video.YoutubeHelper;
import com.rentatix.blackbox.vo.MovieData;

import java.io.File;

/**
 * 유튜브 업로드 서비스.
 * ADD_MOVIE_DATA 가 있으면 그 영상을 바로 올리고, 없으면 (알람, startUploadService) 자동 업로드 설정일 때
 * 아직 올리지 않은 영상을 차례로 올린다. 실패한 영상은 다음 번에 다시 올린다.
 */
public class UploadService extends IntentService {

	private final YWMLog logger = new YWMLog(UploadService.class);

	public static final String EXTRA_MOVIE_DATA = "ADD_MOVIE_DATA";

	public UploadService() {
		super("UploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		String accountName = AutoBoyPerferernce.getAccountName(context);
		String playlistId = AutoBoyPerferernce.getYoutubePlaylistId(context);
		if (accountName == null || !AutoBoyPerferernce.isYoutubeChannelLinked(context)) {
			return;
		}

		// A null intent takes the same path as an intent without a chosen video.
		MovieData movieData = intent == null ? null : (MovieData) intent.getParcelableExtra(EXTRA_MOVIE_DATA);
		DBHelper dbHelper = new DBHelper(context);

		if (movieData != null) {
			// 사용자가 선택한 영상
			if (Common.isNetworkAvailable(context) && !dbHelper.isUploaded(movieData)) {
				upload(dbHelper, accountName, playlistId, movieData);
			}
			return;
		}

		// 자동 업로드
		if (!RecordPreferences.isYoutubeAutoUpload(context) || !isUploadableNetwork(context)) {
			return;
		}

		String dateType = Common.getDateType(RecordPreferences.getDateType(context));
		// The next video is fetched again after every success. A failed upload ends the loop, so
		// the remaining videos wait for the next start, and a video DBHelper reports as uploaded
		// also ends it.
		MovieData next = dbHelper.getUploadableMovieData(dateType);
		while (next != null && !dbHelper.isUploaded(next)) {
			if (!upload(dbHelper, accountName, playlistId, next)) {
				break;
			}
			next = dbHelper.getUploadableMovieData(dateType);
		}
	}

	/**
	 * WIFI 만 사용 설정이면 WIFI 일 때만 올린다.
	 */
	private boolean isUploadableNetwork(Context context) {
		// Returns false with no active or no connected network. Wi-Fi is always accepted; any
		// other type is accepted only when isYoutubeIsUse3G is set.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		return RecordPreferences.isYoutubeIsUse3G(context) || info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Returns false instead of throwing so the caller can stop its loop; any failure, from getting
	 * the token to updating the database, is only logged.
	 */
	private boolean upload(DBHelper dbHelper, String accountName, String playlistId, MovieData movieData) {
		Context context = getApplicationContext();
		try {
			File file = new File(movieData.getFilename());
			// Falls back to the file name for the title and to an empty description.
			String title = movieData.getTitle() != null ? movieData.getTitle() : file.getName();
			String description = movieData.getAddress() != null ? movieData.getAddress() : "";

			String token = YoutubeHelper.getToken(context, accountName);
			String videoId = YoutubeHelper.uploadVideo(context, token, file, title, description,
				RecordPreferences.isYoutubeIsPublic(context));
			// Without a stored playlist id the video is uploaded but not added to any playlist.
			if (playlistId != null) {
				YoutubeHelper.insertPlaylistItem(context, token, playlistId, videoId);
			}

			// Stored only after the upload and, when a playlist id exists, the playlist insert
			// have both succeeded.
			movieData.setYoutubeVideoId(videoId);
			movieData.setYoutubeUploadTime(System.currentTimeMillis());
			dbHelper.updateYoutubeVideoId(movieData);
			sendBroadcast(new Intent("ACTION_VIDEO_ITEM_CHANGED"));
			logger.d("uploaded " + movieData.getFilename() + " -> " + videoId);
			return true;
		} catch (Exception e) {
			logger.e("upload fail " + movieData.getFilename() + " : " + e);
			return false;
		}
	}
}
