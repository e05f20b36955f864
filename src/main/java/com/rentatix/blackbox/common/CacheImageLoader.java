/*
 * Loads local pictures or video frames on one background thread, scales them to a requested size,
 * and keeps them both in a memory map and as JPEG files in a cache folder. displayImage serves a
 * memory hit at once. Otherwise it shows the default icon and pushes a request onto a stack shared
 * with PhotosLoader, which pops the newest request, calls getBitmap, caches the result and posts a
 * BitmapDisplayer to the view. The loader thread and the displayer both require the view's tag to
 * equal the path, so callers must set that tag before calling displayImage. The thread starts on
 * the first queued request and ends on stopThread.
 */
package com.rentatix.blackbox.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.rentatix.blackbox.gallery.ImageLoadCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * 로컬 사진(또는 동영상 장면)을 비동기로 읽어 크기를 맞추고, 메모리와 캐시 폴더에 저장해 표시한다.
 * (common.core.UrlImageLoader 와 같은 구조 : 큐, 로딩 쓰레드, tag 확인)
 */
public class CacheImageLoader {
	private final YWMLog logger = new YWMLog(CacheImageLoader.class);

	protected Context context;
	private int defaultIcon;
	private File cacheDir;
	/**
	 * Chooses between decoding the file as a picture and extracting a frame with
	 * YWMUtil.getVideoFrame.
	 */
	private int imageType = Constants.BITMAP_LOAD_TYPE_DEFAULT;
	private ImageLoadCompleteListener loadCompleteListener;
	/**
	 * Written by the loader thread and read on the UI thread, which is why the map is
	 * synchronized.
	 */
	private Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

	private PhotosQueue photosQueue = new PhotosQueue();
	private PhotosLoader photoLoaderThread = new PhotosLoader();

	public CacheImageLoader(Context context, int defaultIcon, String cacheDirPath) {
		this.context = context;
		this.defaultIcon = defaultIcon;
		photoLoaderThread.setPriority(Thread.NORM_PRIORITY - 1);
		// The .nomedia marker is created only when the folder is newly made; a failure is only
		// logged.
		cacheDir = cacheDirPath != null ? new File(cacheDirPath) : context.getCacheDir();
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
			try {
				new File(cacheDir, ".nomedia").createNewFile();
			} catch (IOException e) {
				logger.d("nomedia fail : " + e.getMessage());
			}
		}
	}

	public CacheImageLoader(Context context, int defaultIcon, String cacheDirPath, ImageLoadCompleteListener listener) {
		this(context, defaultIcon, cacheDirPath);
		this.loadCompleteListener = listener;
	}

	/** 1 : 이미지 파일, 2 : 동영상 파일 */
	public void setImageType(int type) {
		this.imageType = type;
	}

	public void displayImage(String path, View view, int width, int height) {
		// The key includes the size, so "a.jpg" at 120x90 becomes "a.jpg_120x90" and each size is
		// cached separately.
		String key = getCacheKey(path, width, height);
		Bitmap bitmap = cache.get(key);
		if (bitmap != null) {
			setBitmap(view, bitmap);
			loadComplete();
		} else {
			if (defaultIcon != 0) {
				if (view instanceof ImageView) {
					((ImageView) view).setImageResource(defaultIcon);
				} else {
					view.setBackgroundResource(defaultIcon);
				}
			}
			queuePhoto(path, view, width, height);
		}
	}

	private void setBitmap(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			Common.setBackground(view, new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private void loadComplete() {
		if (loadCompleteListener != null) {
			loadCompleteListener.loadComplete();
		}
	}

	private void queuePhoto(String path, View view, int width, int height) {
		// Drops older pending requests for the same view, so a recycled view loads only its latest
		// path.
		photosQueue.clean(view);
		synchronized (photosQueue.photosToLoad) {
			photosQueue.photosToLoad.push(new PhotoToLoad(path, view, width, height));
			// Wakes the loader thread if it is waiting on the empty stack.
			photosQueue.photosToLoad.notifyAll();
		}
		// The thread is started only from state NEW, because a Thread can be started once.
		if (photoLoaderThread.getState() == Thread.State.NEW) {
			photoLoaderThread.start();
		}
	}

	public void stopThread() {
		photoLoaderThread.interrupt();
	}

	private String getCacheKey(String path, int width, int height) {
		return path + "_" + width + "x" + height;
	}

	/** 캐시 폴더에 있으면 읽고, 없으면 원본에서 만들어 저장 */
	protected Bitmap getBitmap(String path, int width, int height) {
		if (imageType == Constants.BITMAP_LOAD_TYPE_VIDEO) {
			return YWMUtil.getVideoFrame(cacheDir, path, width, height);
		}
		File cacheFile = new File(cacheDir, String.valueOf(getCacheKey(path, width, height).hashCode()));
		// A saved file is reused only if it is not older than the source. If it fails to decode,
		// the code falls through and rebuilds it.
		if (cacheFile.exists() && cacheFile.lastModified() >= new File(path).lastModified()) {
			Bitmap b = BitmapFactory.decodeFile(cacheFile.getAbsolutePath());
			if (b != null) {
				return b;
			}
		}
		Bitmap b;
		// A zero or negative size means the source is decoded at full size.
		if (width > 0 && height > 0) {
			b = Common.bitmapDecoder(path, width, height);
		} else {
			b = BitmapFactory.decodeFile(path);
		}
		if (b != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(cacheFile);
				// Saved at JPEG quality 90. If saving fails, the decoded bitmap is still returned.
				b.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} catch (IOException e) {
				logger.d("cache save fail : " + e.getMessage());
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return b;
	}

	private class PhotoToLoad {
		String path;
		View view;
		int width;
		int height;

		PhotoToLoad(String path, View view, int width, int height) {
			this.path = path;
			this.view = view;
			this.width = width;
			this.height = height;
		}
	}

	private class PhotosQueue {
		private Stack<PhotoToLoad> photosToLoad = new Stack<PhotoToLoad>();

		void clean(View view) {
			synchronized (photosToLoad) {
				// The index advances only when nothing was removed, because remove shifts the
				// later items down.
				for (int j = 0; j < photosToLoad.size();) {
					if (photosToLoad.get(j).view == view) {
						photosToLoad.remove(j);
					} else {
						++j;
					}
				}
			}
		}
	}

	private class PhotosLoader extends Thread {
		public void run() {
			try {
				do {
					PhotoToLoad p;
					synchronized (photosQueue.photosToLoad) {
						if (photosQueue.photosToLoad.size() == 0) {
							photosQueue.photosToLoad.wait();
						}
						// The stack is checked again after waking, since clean may have emptied
						// it. The continue jumps to the interrupt check.
						if (photosQueue.photosToLoad.size() == 0) {
							continue;
						}
						p = photosQueue.photosToLoad.pop();
					}
					if (p.path == null) {
						continue;
					}
					Bitmap bmp = null;
					try {
						bmp = getBitmap(p.path, p.width, p.height);
					} catch (OutOfMemoryError e) {
						logger.e("OutOfMemoryError " + p.path);
					}
					if (bmp != null) {
						cache.put(getCacheKey(p.path, p.width, p.height), bmp);
					}
					Object tag = p.view.getTag();
					// Skips posting when the view was reused for another path. BitmapDisplayer
					// checks again, because the tag can change before the post runs.
					if (tag != null && tag.equals(p.path)) {
						p.view.post(new BitmapDisplayer(bmp, p));
					}
				} while (!Thread.interrupted());
			} catch (InterruptedException e) {
			}
		}
	}

	private class BitmapDisplayer implements Runnable {
		Bitmap bitmap;
		PhotoToLoad p;

		BitmapDisplayer(Bitmap bitmap, PhotoToLoad p) {
			this.bitmap = bitmap;
			this.p = p;
		}

		public void run() {
			// 그 사이 다른 파일로 바뀐 view 에는 표시하지 않는다.
			Object tag = p.view.getTag();
			if (tag == null || !tag.equals(p.path)) {
				return;
			}
			if (bitmap != null) {
				setBitmap(p.view, bitmap);
			} else if (defaultIcon != 0) {
				if (p.view instanceof ImageView) {
					((ImageView) p.view).setImageResource(defaultIcon);
				} else {
					p.view.setBackgroundResource(defaultIcon);
				}
			}
			// The listener is called even when only the default icon could be shown.
			loadComplete();
		}
	}
}
