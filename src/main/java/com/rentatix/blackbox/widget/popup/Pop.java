/*
 * Wraps a PopupWindow sized to its content view, with a transparent background. show centres the
 * popup in the window that holds the anchor view; the anchor only supplies the window, not the
 * position.
 */
package com.rentatix.blackbox.widget.popup;

import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * anchor 뷰 위에 content 를 띄우는 팝업 (사고 정보 창).
 */
public class Pop {
	private final View anchor;
	private final PopupWindow window;

	public Pop(View anchor, View content) {
		this.anchor = anchor;
		window = new PopupWindow(content, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setOutsideTouchable(false);
	}

	public void show() {
		window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
	}

	public void dismiss() {
		window.dismiss();
	}

	public boolean isShowing() {
		return window.isShowing();
	}
}
