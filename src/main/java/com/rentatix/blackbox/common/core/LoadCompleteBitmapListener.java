/*
 * Single-method callback that receives a Bitmap when loading completes.
 */
package com.rentatix.blackbox.common.core;

import android.graphics.Bitmap;

public interface LoadCompleteBitmapListener {
	void loadCompleteBitmap(Bitmap bitmap);
}
