/*
 * Bitmap helpers: decoding through Common, pulling one frame of a video at a requested size with a
 * JPEG disk cache, and masking a bitmap to rounded corners. getVideoFrame checks its cache file
 * before running MediaMetadataRetriever and writes a fresh frame back after scaling.
 */
package com.rentatix.blackbox.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 이미지 공통 함수
 */
public class YWMUtil {

	public static Bitmap bitmapDecoder(String path, int width, int height) {
		return Common.bitmapDecoder(path, width, height);
	}

	/** 동영상의 한 장면 (cacheDir 에 jpg 로 캐시) */
	public static Bitmap getVideoFrame(File cacheDir, String videoPath, int width, int height) {
		if (videoPath == null) {
			return null;
		}
		File cacheFile = null;
		if (cacheDir != null) {
			// The name hashes the path together with the size, so each size of the same video gets
			// its own file; the hash may be negative, giving names such as "-12345.jpg".
			cacheFile = new File(cacheDir, String.valueOf((videoPath + "_" + width + "x" + height).hashCode()) + ".jpg");
			// A cached frame is reused only if written no earlier than the video's last change; if
			// the video file is missing, its lastModified is 0 and any cached frame passes.
			if (cacheFile.exists() && cacheFile.lastModified() >= new File(videoPath).lastModified()) {
				Bitmap cached = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
				if (cached != null) {
					return cached;
				}
			}
		}

		Bitmap frame = null;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(videoPath);
			// With no time given, the retriever picks a representative frame itself.
			frame = retriever.getFrameAtTime();
		} catch (RuntimeException e) {
			// A failed extraction counts as no frame, and the method returns null.
			frame = null;
		} finally {
			try {
				// Release is attempted even after a failure, and its own errors are ignored.
				retriever.release();
			} catch (Exception e) {
			}
		}
		if (frame == null) {
			return null;
		}
		// Scales only when both sizes are positive; otherwise the frame keeps its original size.
		if (width > 0 && height > 0) {
			frame = Bitmap.createScaledBitmap(frame, width, height, true);
		}
		if (cacheFile != null) {
			FileOutputStream out = null;
			try {
				cacheDir.mkdirs();
				out = new FileOutputStream(cacheFile);
				// A write failure is ignored; the frame is still returned, just not cached.
				frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return frame;
	}

	/** 모서리를 둥글게 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		// Clears the new bitmap to transparent so pixels outside the rounded rectangle stay
		// transparent.
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		// SRC_IN keeps the source pixels only where the rounded rectangle was drawn, cutting the
		// corners away.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}
}
