/*
 * Remembers failed recorder video sizes as a JSON array of VideoSize entries under one key in the
 * "BLACKBOX_CONFIG" shared preferences, each with an alert flag. Every read parses the whole list
 * with Gson and every write serializes and commits the whole list, so nothing is cached between
 * calls. Entries are matched through VideoSize.compare. Public methods do nothing when context is
 * null, except clear.
 */
package com.rentatix.blackbox.recode;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentatix.blackbox.common.YWMLog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecorderErrorManager {

	private static final YWMLog logger = new YWMLog(RecorderErrorManager.class);
	private final String PREF_VIDEO_ERROR_RESOLUTION = "PREF_VIDEO_ERROR_RESOLUTION";
	private Context context;

	public RecorderErrorManager(Context context) {
		this.context = context;
	}

	public List<VideoSize> getVideoErrorList() {

		// Stays null, not an empty list, when there is no context or nothing stored.
		List<VideoSize> list = null;

		if (context != null) {
			String videoResolution = context
					.getSharedPreferences("BLACKBOX_CONFIG",
							Context.MODE_PRIVATE).getString(
							PREF_VIDEO_ERROR_RESOLUTION, null);

			if (videoResolution != null) {
				Type type = new TypeToken<List<VideoSize>>() {}.getType();
				Gson gson = new Gson();
				list = gson.fromJson(videoResolution, type);

			}

			if (list != null) {
				for (VideoSize videoSize : list) {
					logger.e("getVideoErrorList--resolution-->" + videoSize.getString());
				}
			}
		}

		return list;
	}

	public boolean isExistError(VideoSize videoSize) {

		boolean ret = false;

		if (context != null && videoSize != null) {

			List<VideoSize> list = getVideoErrorList();

			if (list != null) {
				for (VideoSize o : list) {
					if (o != null) {
						// The break stops at the first match, so a later mismatch cannot reset ret
						// to false.
						ret = videoSize.compare(o);
						if (ret)
							break;
					}
				}

			}

		}

		return ret;
	}

	public void putVideoError(VideoSize videoSize) {
		if (context != null) {

			boolean ret = isExistError(videoSize);

			// Each matching size is stored at most once; a null videoSize makes isExistError
			// return false, so it is added.
			if (!ret) {
				List<VideoSize> list = getVideoErrorList();
				if(list == null)
					list = new ArrayList<VideoSize>();
				
				list.add(videoSize);
				addVideoErrorList(list);
			}
		}
	}

	public boolean isNotifyOnError(VideoSize videoSize) {
		boolean ret = false;
		if (context != null) {

			List<VideoSize> list = getVideoErrorList();

			if (list != null) {
				for (VideoSize o : list) {
					// The first matching entry's flag decides; false when nothing matches.
					if (videoSize.compare(o)) {
						ret = o.isAlertNotified();
						break;
					}
				}
			}

		}

		return ret;
	}

	public void putNotifyOnError(VideoSize videoSize) {

		if (context != null) {

			List<VideoSize> list = getVideoErrorList();

			if (list != null) {

				// Only the first match is flagged, and the list is rewritten even when none
				// matched.
				for (int i = 0; i < list.size(); i++) {
					if (videoSize.compare(list.get(i))) {
						list.get(i).setAlertNotified(true);
						break;
					}
				}

				addVideoErrorList(list);

			}

		}
	}

	private void addVideoErrorList(List<VideoSize> list) {
		Gson gson = new Gson();
		String newVideoResolution = gson.toJson(list);
		logger.e("putVideoError-->" + newVideoResolution);

		// commit() writes synchronously, so the next getVideoErrorList reads the new JSON.
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE)
				.edit().putString(PREF_VIDEO_ERROR_RESOLUTION, newVideoResolution)
				.commit();

	}
	
	public void clear(){
		// Putting null removes the key, so getVideoErrorList then returns null.
		context.getSharedPreferences("BLACKBOX_CONFIG", Context.MODE_PRIVATE).edit().putString(PREF_VIDEO_ERROR_RESOLUTION, null).commit();
	}

}
