/*
 * Keeps thumbnail bitmaps in a byte-bounded LruCache and writes each added bitmap as a PNG into a
 * folder under the app cache directory. getInstance stores the cache on a retained fragment that
 * has no view and is found by tag, so one instance and its memory contents survive activity
 * recreation. Hits are read back through getBitmapFromMemCache, and disk copies are located
 * through getDiskCacheFile, which only builds the path.
 */
package com.rentatix.api.youtube.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 썸네일 캐시: 메모리(LruCache, 화면 회전에도 RetainFragment 로 유지)와 디스크(캐시 폴더/uniqueName).
 */
public class ImageCache {

	private static final String TAG = "ImageCache";

	private final LruCache<String, Bitmap> mMemoryCache;
	private final File mDiskCacheDir;

	public static class ImageCacheParams {
		/**
		 * Budget in bytes because sizeOf reports bytes, so 4 MiB holds about a hundred 100x100
		 * ARGB_8888 bitmaps.
		 */
		public int memCacheSize = 1024 * 1024 * 4;
		public File diskCacheDir;

		public ImageCacheParams(Context context, String uniqueName) {
			diskCacheDir = new File(context.getCacheDir(), uniqueName);
		}
	}

	private ImageCache(ImageCacheParams params) {
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Pixel memory of the bitmap; e.g. 100x100 ARGB_8888 gives 400 row bytes times 100
				// rows, 40,000 bytes.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
		mDiskCacheDir = params.diskCacheDir;
		// Creates the folder up front so addBitmapToCache can open files in it directly.
		mDiskCacheDir.mkdirs();
	}

	/**
	 * FragmentManager 에 보관된 캐시를 찾고, 없으면 만든다.
	 */
	public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheParams params) {
		RetainFragment retainFragment = (RetainFragment) fragmentManager.findFragmentByTag(TAG);
		if (retainFragment == null) {
			retainFragment = new RetainFragment();
			// commitAllowingStateLoss lets the fragment be added even after the activity has saved
			// its state.
			fragmentManager.beginTransaction().add(retainFragment, TAG).commitAllowingStateLoss();
		}
		// Params are used only when no cache exists yet; later calls get the existing cache
		// whatever params they pass.
		if (retainFragment.imageCache == null) {
			retainFragment.imageCache = new ImageCache(params);
		}
		return retainFragment.imageCache;
	}

	public void addBitmapToCache(String data, Bitmap bitmap) {
		if (data == null || bitmap == null) {
			return;
		}
		// The memory entry is always replaced, but the disk copy is written only when no file for
		// this key exists, so a new bitmap under the same key keeps the first PNG.
		mMemoryCache.put(data, bitmap);
		File file = getDiskCacheFile(data);
		if (!file.exists()) {
			OutputStream out = null;
			try {
				out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} catch (IOException e) {
				// Removes a partly written file so a later call can write it again instead of
				// finding it present.
				file.delete();
			} finally {
				try {
					if (out != null) out.close();
				} catch (IOException e) {}
			}
		}
	}

	public Bitmap getBitmapFromMemCache(String data) {
		return mMemoryCache.get(data);
	}

	public File getDiskCacheFile(String data) {
		// Masking the hash to an unsigned 32-bit value keeps a minus sign out of file names; e.g.
		// a hash of -1 becomes "4294967295".
		return new File(mDiskCacheDir, String.valueOf(data.hashCode() & 0xffffffffL));
	}

	public static class RetainFragment extends Fragment {
		private ImageCache imageCache;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeps this fragment instance, and with it imageCache, across configuration changes
			// such as rotation.
			setRetainInstance(true);
		}
	}
}
