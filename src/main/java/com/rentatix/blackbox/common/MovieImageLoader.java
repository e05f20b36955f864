/*
 * Video thumbnail loader built on CacheImageLoader with the app's cache path and a caller-given
 * image type. displayImage picks the target size and passes it to the inherited four-argument
 * displayImage.
 */
package com.rentatix.blackbox.common;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rentatix.blackbox.R;

/**
 * 동영상 썸네일 비동기 로더 (장면을 캐시 폴더에 저장)
 */
public class MovieImageLoader extends CacheImageLoader {

	public MovieImageLoader(Context context, int defaultIcon, int loadType) {
		super(context, defaultIcon, Constants.CACHE_PATH);
		setImageType(loadType);
	}

	/** activity 는 쓰지 않는다 (view 의 쓰레드로 표시) */
	public void displayImage(String videoPath, Activity activity, ImageView imageView) {
		int width = context.getResources().getDimensionPixelSize(R.dimen.recorder_main_photo_thumbnail_width);
		int height = context.getResources().getDimensionPixelSize(R.dimen.recorder_main_photo_thumbnail_height);
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		// Fixed pixel sizes in the layout override the dimension resources; MATCH_PARENT and
		// WRAP_CONTENT are negative constants, so such views keep the resource sizes.
		if (params != null && params.width > 0 && params.height > 0) {
			width = params.width;
			height = params.height;
		}
		displayImage(videoPath, imageView, width, height);
	}
}
