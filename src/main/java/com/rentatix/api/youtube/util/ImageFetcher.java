/*
 * Fetches an image from a URL, shrinks it toward the requested size and shows it in an ImageView.
 * loadImage tags the view with the URL and tries the memory cache. On a miss it starts a
 * BitmapWorkerTask on the shared thread pool, which runs processBitmap (download to a disk file if
 * needed, then a two-pass decode) and stores the result in the cache. onPostExecute draws the
 * bitmap only if the view's tag still equals the URL, so a view reused for another URL keeps its
 * newer image. Caching happens only after addImageCache has been called.
 */
package com.rentatix.api.youtube.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.rentatix.blackbox.util.FileCopyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * URL 의 이미지를 받아 (캐시 사용) 크기를 줄여 ImageView 에 표시한다.
 */
public class ImageFetcher {

	private final Context mContext;
	private final int mImageWidth;
	private final int mImageHeight;
	private ImageCache mImageCache;

	public ImageFetcher(Context context, int imageWidth, int imageHeight) {
		// Holds the application context, which is used only for its cache directory when no
		// ImageCache is set.
		mContext = context.getApplicationContext();
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
	}

	public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
		mImageCache = ImageCache.getInstance(fragmentManager, cacheParams);
	}

	public void loadImage(String url, ImageView imageView) {
		if (url == null) {
			return;
		}
		// The tag is set before any lookup, so a task still running for the view's previous URL
		// will find a mismatch and not draw.
		imageView.setTag(url);
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		new BitmapWorkerTask(url, imageView).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * 디스크 캐시에 없으면 받아서 저장하고, 줄여서 읽는다.
	 */
	Bitmap processBitmap(String url) {
		try {
			// Without a cache, each call downloads into a fresh temp file, which is deleted after
			// decoding.
			File file = mImageCache != null ? mImageCache.getDiskCacheFile(url) : File.createTempFile("img", null, mContext.getCacheDir());
			// A zero-length file counts as missing and is downloaded again.
			if (!file.exists() || file.length() == 0) {
				download(url, file);
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getPath(), options);
			int sampleSize = 1;
			// Doubles the sample size while both halved sides stay at or above the target. For a
			// 1000x800 source and a 200x150 target it goes 1, 2, 4 and stops because 125 < 200,
			// giving a 250x200 decode.
			while (options.outWidth / (sampleSize * 2) >= mImageWidth && options.outHeight / (sampleSize * 2) >= mImageHeight) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
			if (mImageCache == null) {
				file.delete();
			}
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	private void download(String urlString, File file) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
		// 받는 동안은 다른 이름으로 쓰고, 다 받은 뒤에 바꾼다 (같은 URL 을 동시에 받을 때 반쯤 쓴 파일을 읽지 않도록)
		File tmp = File.createTempFile("img", null, file.getParentFile());
		try {
			FileCopyUtil.copyStream(conn.getInputStream(), new FileOutputStream(tmp));
			tmp.renameTo(file);
		} catch (IOException e) {
			// The partial temp file is removed and the error rethrown, so processBitmap returns
			// null.
			tmp.delete();
			throw e;
		} finally {
			conn.disconnect();
		}
	}

	private class BitmapWorkerTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final ImageView imageView;

		BitmapWorkerTask(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			Bitmap bitmap = processBitmap(url);
			// Runs on the worker thread, so the cache is filled before the result reaches the UI
			// thread.
			if (bitmap != null && mImageCache != null) {
				mImageCache.addBitmapToCache(url, bitmap);
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap != null && url.equals(imageView.getTag())) {
				imageView.setImageBitmap(bitmap);
			}
		}
	}
}
