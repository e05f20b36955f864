/*
 * Single-method callback that is handed the View whose image finished loading.
 */
package com.rentatix.blackbox.common.core;

import android.view.View;

public interface LoadCompleteImageListener {
	void loadComplete(View view);
}
