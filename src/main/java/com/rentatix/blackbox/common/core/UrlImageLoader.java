/*
 * Loads images from URLs into Views on one background thread, backed by a memory map of bitmaps
 * and a directory of downloaded files. displayImage looks up the map first: on a hit it shows the
 * bitmap at once, otherwise it shows the default icon and pushes a PhotoToLoad onto a stack.
 * PhotosLoader pops the newest request, reads the file or downloads it, scales and rounds the
 * bitmap, stores it in the map and posts a BitmapDisplayer to the view's Activity. Settings such
 * as isImageBackground, cacheId and the listeners are read on both the caller's thread and the
 * loader thread.
 */
package com.rentatix.blackbox.common.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.Constants;
import com.rentatix.blackbox.common.Utils;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.common.YWMUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class UrlImageLoader {

	private YWMLog logger;
	
	private Context context;
	private int defaltIcon;
	private LoadCompleteImageListener loadCompleteImageListener;
	private LoadCompleteBitmapListener loadCompleteBitmapListener;
	private int roundedPixel;
	/**
	 * Keyed by getCacheUrl; written only by the loader thread and only with non-null bitmaps, so a
	 * key found here always has a bitmap. Entries leave only through clearCache.
	 */
	private Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private File cacheDir;
	private boolean isImageBackground;
	private ProgressListener progressListener;
	/**
	 * When false, getBitmap downloads again even if the file on disk decodes; the memory map is
	 * still checked first by displayImage.
	 */
	private boolean isUseCache = true;
	private boolean isForceResize = true;
	/**
	 * Appended to the URL for the memory key and folded into the file-name hash, so one URL under
	 * two cacheIds gives two separate entries.
	 */
	private String cacheId;
	
	PhotosQueue photosQueue = new PhotosQueue();
	PhotosLoader photoLoaderThread = new PhotosLoader();

	public UrlImageLoader(Context context) {
		logger = new YWMLog(UrlImageLoader.class);
		
		this.context = context;
		// The thread is started lazily by the first queuePhoto call, not here.
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		
		checkCacheDir(context);
	}
	
	public UrlImageLoader(Context context, int defaltIcon) {
		this(context);
		this.defaltIcon = defaltIcon;
	}
	
	/**
	 * Uses Constants.CACHE_PATH when external storage is mounted, else the app's internal cache
	 * dir; the .nomedia marker keeps the Android media scanner out of it and is made only when the
	 * directory is newly created.
	 */
	private void checkCacheDir(Context context) {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED))
			cacheDir = new File(Constants.CACHE_PATH);
		else
			cacheDir = context.getCacheDir();
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
			try {
				new File(cacheDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * width and height steer the sample size in decodeFile, while resizeWidth and resizeHeight,
	 * when both are positive, win for the final scaling in PhotosLoader.
	 */
	public void displayImage(String url, ImageView imageView, int width, int height, int resizeWidth, int resizeHeight) {
		String cacheUrl = getCacheUrl(url);

		if (cache.containsKey(cacheUrl)) {
			Bitmap bitmap = cache.get(cacheUrl);

			if (bitmap != null) {
				if (isImageBackground) {
					Common.setBackground(imageView, new BitmapDrawable(context.getResources(), bitmap));
				} else {
					imageView.setImageBitmap(bitmap);
				}
				
				// On a hit the listeners run at once on the caller's thread rather than after a
				// fade-in.
				loadComplete(imageView, bitmap);
			}
		} else {
			if (isImageBackground) {
				if (defaltIcon != 0)
					imageView.setBackgroundResource(defaltIcon);
			} else {
				if (defaltIcon != 0)
					imageView.setImageResource(defaltIcon);
			}

			queuePhoto(url, imageView, width, height, resizeWidth, resizeHeight);
		}
	}
	
	public void displayImage(String url, ImageView imageView, int width, int height) {
		logger.d("displayImage ImageView >> " + url);
		
		String cacheUrl = getCacheUrl(url);

		if (cache.containsKey(cacheUrl)) {
			Bitmap bitmap = cache.get(cacheUrl);

			if (bitmap != null) {
				if (isImageBackground) {
					Common.setBackground(imageView, new BitmapDrawable(context.getResources(), bitmap));
				} else {
					imageView.setImageBitmap(bitmap);
				}
				
				loadComplete(imageView, bitmap);
			}
		} else {
			if (isImageBackground) {
				if (defaltIcon != 0)
					imageView.setBackgroundResource(defaltIcon);
			} else {
				if (defaltIcon != 0)
					imageView.setImageResource(defaltIcon);
			}

			queuePhoto(url, imageView, width, height);
		}
	}
	
	/**
	 * Switches this loader into background mode for good, so later ImageView calls also set
	 * backgrounds instead of image bitmaps.
	 */
	public void displayImage(String url, View view, int width, int height) {
		logger.d("displayImage View >> " + url);
		
		setImageBackground(true);
		
		String cacheUrl = getCacheUrl(url);

		if (cache.containsKey(cacheUrl)) {
			Bitmap bitmap = cache.get(cacheUrl);

			if (bitmap != null) {
				Common.setBackground(view, new BitmapDrawable(context.getResources(), bitmap));
			}
				
			loadComplete(view, bitmap);
		} else {
			if (defaltIcon != 0)
				view.setBackgroundResource(defaltIcon);

			queuePhoto(url, view, width, height);
		}
	}

	/**
	 * Clean drops any older pending request for the same view, so a reused view loads only its
	 * latest URL; notifyAll wakes the loader if it is waiting on an empty stack. The thread is
	 * started only while still NEW, so after stopThread ends it, new requests are queued but not
	 * loaded.
	 */
	private void queuePhoto(String url, View view, int width, int height) {
		photosQueue.Clean(view);
		
		PhotoToLoad p = new PhotoToLoad(url, view, width, height);
		
		synchronized (photosQueue.photosToLoad) {
			photosQueue.photosToLoad.push(p);
			photosQueue.photosToLoad.notifyAll();
		}

		if (photoLoaderThread.getState() == Thread.State.NEW)
			photoLoaderThread.start();
	}

	private void queuePhoto(String url, View view, int width, int height, int resizeWidth, int resizeHeight) {
		photosQueue.Clean(view);
		
		PhotoToLoad p = new PhotoToLoad(url, view, width, height, resizeWidth, resizeHeight);
		
		synchronized (photosQueue.photosToLoad) {
			photosQueue.photosToLoad.push(p);
			photosQueue.photosToLoad.notifyAll();
		}

		if (photoLoaderThread.getState() == Thread.State.NEW)
			photoLoaderThread.start();
	}

	class PhotosQueue {
		private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

		/**
		 * The index moves on only when nothing was removed, because removal shifts later items
		 * down: for [A,B,A] and view A, index 0 is removed leaving [B,A], B is kept, then A is
		 * removed, leaving [B].
		 */
		public void Clean(View view) {
			synchronized (photosToLoad) {
				for (int j = 0; j < photosToLoad.size();) {
					if (j >= photosToLoad.size())
						break;

					if (photosToLoad.get(j).view == view) {
						photosToLoad.remove(j);
					} else {
						++j;
					}
				}
			}
		}
	}

	class PhotosLoader extends Thread {

		/**
		 * Runs until interrupted, either through wait throwing InterruptedException or
		 * Thread.interrupted at the end of each pass; continue jumps to that check.
		 */
		public void run() {
			try {
				do {
					synchronized (photosQueue.photosToLoad) {
						if (photosQueue.photosToLoad.size() == 0) {
							photosQueue.photosToLoad.wait();
						}
					}
					// A wake-up can find nothing to load, so the size is checked again before
					// popping.
					if (photosQueue.photosToLoad.size() == 0) {
						continue;
					}
					
					PhotoToLoad photoToLoad;
					synchronized (photosQueue.photosToLoad) {
						photoToLoad = photosQueue.photosToLoad.pop();
					}
					
					logger.d("debug", "url is " + photoToLoad.url);
					if (photoToLoad.url == null)
						continue;
					
					Bitmap bmp = getBitmap(photoToLoad.url, photoToLoad.width, photoToLoad.height);
					
					if (bmp != null) {
						// Resize sizes take precedence over width and height; with resize 0x0 and
						// 200x100 the bitmap is stretched to exactly 200x100 whatever its aspect
						// ratio.
						if (isForceResize) {
							int thumbnail_width = 0;
							int thumbnail_height = 0;
							if (photoToLoad.resizeWidth > 0 && photoToLoad.resizeHeight > 0) {
								thumbnail_width = photoToLoad.resizeWidth;
								thumbnail_height = photoToLoad.resizeHeight;
							} else if (photoToLoad.width > 0 && photoToLoad.height > 0) {
								thumbnail_width = photoToLoad.width;
								thumbnail_height = photoToLoad.height;
							}
							
							if (thumbnail_width > 0 && thumbnail_height > 0) {
								bmp = Bitmap.createScaledBitmap(bmp, thumbnail_width, thumbnail_height, true);
							}
							logger.d("width-->" + bmp.getWidth());
							logger.d("height-->" + bmp.getHeight());
						}
						
						// Rounding happens after scaling, so the radius is in final pixels; zero
						// or less skips it.
						if (roundedPixel > 0) {
							bmp = YWMUtil.getRoundedCornerBitmap(bmp, roundedPixel);
						}
						
						cache.put(getCacheUrl(photoToLoad.url), bmp);
					}
					
					// The caller must set the view's tag to the URL as a String; a view reused for
					// another URL no longer matches and the result is not shown. A null bitmap is
					// still posted so the default icon appears.
					String tag = (String) photoToLoad.view.getTag();

					if (tag.equals(photoToLoad.url)) {
						BitmapDisplayer bd = new BitmapDisplayer(bmp, photoToLoad.view);
						
						// The view's Context must be an Activity, since the display has to run on
						// its UI thread.
						Activity a = (Activity) photoToLoad.view.getContext();
						
						a.runOnUiThread(bd);
					}
				} while (!Thread.interrupted());
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * The file name is the decimal hashCode of the URL, plus cacheId if set, so it may start with
	 * a minus sign. Any failure returns null, and an IOException also deletes the partly written
	 * file so it is not decoded later.
	 */
	private Bitmap getBitmap(String url, int width, int height) {
		
		logger.d("url-->" + url + ", cacheId-->" + cacheId);
		
		String filename = null;
		if (cacheId == null) {
			filename = String.valueOf(url.hashCode());
		} else {
			filename = String.valueOf((url + cacheId).hashCode());
		}

		File f = new File(cacheDir, filename);

		Bitmap b = decodeFile(f, width, height);

		if (b == null || !isUseCache) {
			try {
				URL imageUrl = new URL(url);
				
				long totalSize = 0;
				if (progressListener != null) {
					// Total size is fetched only for a progress listener; without one copyStream
					// never reports.
					totalSize = Utils.getFileSizeAtURL(imageUrl); 
				}
				
				InputStream is = imageUrl.openStream();
				OutputStream os = new FileOutputStream(f);
				
				copyStream(is, os, totalSize);
				
				b = decodeFile(f, width, height);
			} catch (IOException e) {
				logger.d("IOException in loadBitmap()" + url);
				f.delete();
				b = null;
			} catch (OutOfMemoryError e) {
				logger.d("OutOfMemoryError in loadBitmap()");
				b = null;
			} catch (Exception e) {
				logger.d("Exception in loadBitmap()");
				b = null;
			}
		}

		return b;
	}
	
	public void stopThread() {
		photoLoaderThread.interrupt();
	}

	/**
	 * Copies in 1024-byte chunks, reporting the running byte count each time, and closes both
	 * streams whether it ends normally or by an IOException, which is rethrown.
	 */
	private void copyStream(InputStream is, OutputStream os, long totalSize) throws IOException {
		try {
			int count;
			byte[] bytes = new byte[1024];
			
			long progress=0;
			while (true) {
				count = is.read(bytes, 0, 1024);
				if (count == -1) {
					break;
				}
				
				if (progressListener != null) {
					progress += count;
					progressListener.onProgress(totalSize, progress);
				}
				
				os.write(bytes, 0, count);
			}
			closeStream(is);
			closeStream(os);
			
		} catch (IOException ex) {
			closeStream(is);
			closeStream(os);
			throw ex;
		}
	}

	private void closeStream(Closeable stream) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The first decode reads only the bounds. The loop then finds the largest divisor that keeps
	 * both sides at least the target: a 1000x800 image with target 300x200 tries 1, 2, 3, stops at
	 * 4 because 250 < 300, and steps back to 3. A missing file yields null, which getBitmap takes
	 * as a cache miss.
	 */
	private Bitmap decodeFile(File f, int width, int height) {
		Bitmap bitmap = null;
		try {
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(f), null, o);
			o.inJustDecodeBounds = false;

			int scale = 1;

			int w = width;
			int h = height;

			// without a target size there is nothing to scale down to
			while (w > 0 || h > 0) {
				if ((o.outWidth / scale) >= w && (o.outHeight / scale) >= h)
					scale++;
				else
					break;
			}

			// If no target is given or the image is already smaller, scale ends at 0, which
			// BitmapFactory treats as no subsampling.
			scale--;

			o.inSampleSize = scale;
			logger.d("decodeFile->" + o.inSampleSize);

			bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null,
					o);
		} catch (FileNotFoundException e) {
			logger.d("FileNotFoundException in decodeFile()");
		}

		return bitmap;
	}

	/**
	 * The four-argument constructor leaves resizeWidth and resizeHeight at 0, so PhotosLoader
	 * falls back to width and height.
	 */
	private class PhotoToLoad {
		public String url;
		public View view;

		private int width;
		private int height;
		
		private int resizeWidth;
		private int resizeHeight;
		
		public PhotoToLoad(String url, View view, int width, int height) {
			this.url = url;
			this.view = view;
			this.width = width;
			this.height = height;
		}
		
		public PhotoToLoad(String url, View view, int width, int height, int resizeWidth, int resizeHeight) {
			this.url = url;
			this.view = view;
			this.width = width;
			this.height = height;
			this.resizeWidth = resizeWidth;
			this.resizeHeight = resizeHeight;
		}
	}
	
	
	class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		View view;

		public BitmapDisplayer(Bitmap b, View view) {
			bitmap = b;
			this.view = view;
		}

		/**
		 * Runs on the UI thread; the fade-in and listeners run whether or not a bitmap was loaded.
		 */
		public void run() {
			if (bitmap != null) {
				if (isImageBackground) {
					Common.setBackground(view, new BitmapDrawable(context.getResources(), bitmap));
				} else {
					if (view instanceof ImageView) {
						((ImageView) view).setImageBitmap(bitmap);
					}
				}
			} else {
				if (isImageBackground) {
					if (defaltIcon != 0)
						view.setBackgroundResource(defaltIcon);
				} else {
					if (defaltIcon != 0)
						((ImageView) view).setImageResource(defaltIcon);
				}
			}
			
			AnimationFactory.fadeInAnimate(view, 500);
			loadComplete(view, bitmap);
		}
	}
	
	public interface ProgressListener {
		public void onProgress(long totalSize, long progress);
	}
	
	public ProgressListener getProgressListener() {
		return progressListener;
	}

	public void setProgressListener(ProgressListener progressListener) {
		this.progressListener = progressListener;
	}
	
	public void setLoadCompleteImageListener(LoadCompleteImageListener loadCompleteImageListener) {
		this.loadCompleteImageListener = loadCompleteImageListener;
	}
	
	public void setLoadCompleteBitmapListener(LoadCompleteBitmapListener loadCompleteBitmapListener) {
		this.loadCompleteBitmapListener = loadCompleteBitmapListener;
	}

	/**
	 * The view listener runs for every completion, the bitmap listener only when a bitmap exists.
	 */
	private void loadComplete(View view, Bitmap bitmap) {
		if (loadCompleteImageListener != null)
			loadCompleteImageListener.loadComplete(view);
		
		if (loadCompleteBitmapListener != null && bitmap != null)
			loadCompleteBitmapListener.loadCompleteBitmap(bitmap);
	}
	
	public void setImageBackground(boolean isImageBackground) {
		this.isImageBackground = isImageBackground;
	}
	
	/**
	 * Deletes every file in the cache directory, the .nomedia marker included.
	 */
	public void clearCache() {
		cache.clear();
		File[] files = cacheDir.listFiles();
		for (File f : files) {
			f.delete();
		}
	}

	public boolean isUseCache() {
		return isUseCache;
	}

	public void setUseCache(boolean isUseCache) {
		this.isUseCache = isUseCache;
	}

	/**
	 * With url "a.png" and cacheId "2" the key is "a.png2".
	 */
	private String getCacheUrl(String url) {
		return cacheId != null ? url + cacheId : url;
	}

	public String getCacheId() {
		return cacheId;
	}

	/**
	 * Changing it changes both memory keys and file names, so images loaded under the old value
	 * are no longer found.
	 */
	public void setCacheId(String cacheId) {
		this.cacheId = cacheId;
	}

	public boolean isForceResize() {
		return isForceResize;
	}

	public void setForceResize(boolean isForceResize) {
		this.isForceResize = isForceResize;
	}
	
	public int getRoundedPixel() {
		return roundedPixel;
	}

	public void setRoundedPixel(int roundedPixel) {
		this.roundedPixel = roundedPixel;
	}

}
