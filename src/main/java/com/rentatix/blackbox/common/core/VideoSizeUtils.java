/*
 * Builds the list of recording video sizes and stores it, with a selected size, in
 * RecordPreferences. createDefaultVideoSizeValue picks a resource array by the camera screen size.
 * createVideoSizeValue saves that array as a comma-joined string and clears the supported-size
 * flag. It then calls setDefaultVideoSizeValue only when no size has been selected yet.
 */
package com.rentatix.blackbox.common.core;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.AndroidUtil;
import com.rentatix.blackbox.recode.RecordPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VideoSizeUtils {
	private Context context;
	
	/**
	 * Preference order for the fallback choice: the first of these found in the offered list wins,
	 * so 640x480 beats 1920x1080.
	 */
	private final String[] defaultResolution = { "640x480", "720x480", "1280x720", "1920x1080" };
	private boolean isSmallScreen = false;
	
	public VideoSizeUtils(Context context) {
		this.context = context;
	}
	
	@SuppressWarnings("deprecation")
	public void createDefaultVideoSizeValue() {
		Point screenResolution = AndroidUtil.getCameraScreenPoint(context);
		String[] defaultVideoSizes;
		// Both sides must exceed 640x480; for 800x480 the height 480 is not above 480, so the
		// smaller array is used.
		if (((screenResolution.x > 640) && (screenResolution.y > 480))) {
			defaultVideoSizes = context.getResources()
					.getStringArray(R.array.select_videosize);
		} else {
			isSmallScreen = true;
			defaultVideoSizes = context.getResources()
					.getStringArray(R.array.select_videosize_froyo);
		}
		
		createVideoSizeValue(defaultVideoSizes);
	}

	public void createVideoSizeValue(String[] defaultVideoSizes) {
		String strDefaultVideoSizeValues = TextUtils.join(",",
				defaultVideoSizes);
		RecordPreferences.setVideoSizeValues(context.getApplicationContext(), strDefaultVideoSizeValues);
		RecordPreferences.setSupportedVideoSize(context.getApplicationContext(), false);

		String selectedVideoSizeValue = RecordPreferences.getSelectedVideoSizeValue(context.getApplicationContext());
		if (selectedVideoSizeValue == null) {
			setDefaultVideoSizeValue(defaultVideoSizes, strDefaultVideoSizeValues);
		}
	}

	public void setDefaultVideoSizeValue(String[] defaultVideoSizes,
			String strDefaultVideoSize) {
		List<String> list = new ArrayList<String>();
		Collections.addAll(list, defaultVideoSizes);
		setDefaultVideoSizeValue(list, strDefaultVideoSize);
	}
	
	public void setDefaultVideoSizeValue(List<String> list, String strDefaultVideoSize) {
		String oldValue = RecordPreferences.getVideoSizeValue(context.getApplicationContext());
		// This is a substring test on the joined string, so an old value "720x480" matches
		// "640x480,720x480".
		if ((oldValue != null) && (strDefaultVideoSize.contains(oldValue))) {
			RecordPreferences.setSelectedVideoSizeValue(context.getApplicationContext(), oldValue.toLowerCase());
		} else {
			RecordPreferences.setSelectedVideoSizeValue(context.getApplicationContext(), getDefaultResolution(list));
		}
	}
	
	private String getDefaultResolution(List<String> videoSizes) {
		for (String size : defaultResolution) {
			if (videoSizes.contains(size)) {
				return size;
			}
		}
		// When no preferred size is offered, the last entry is chosen; an empty list throws here.
		return videoSizes.get(videoSizes.size() - 1);
	}

}
