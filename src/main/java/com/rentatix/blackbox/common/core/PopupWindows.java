/*
 * Wraps an Android PopupWindow so that subclasses only supply a content view and an optional
 * background. The constructor installs a touch interceptor that closes the window on any touch
 * outside it. A subclass calls setContentView and then preShow before displaying the window.
 * preShow runs the onShow hook, applies the background, sizing and touch flags, and attaches the
 * root view. dismiss() closes the window and then runs the onDismiss hook.
 */
package com.rentatix.blackbox.common.core;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * PopupWindow 를 감싼 기본 팝업 (바깥을 누르면 닫힌다).
 */
public class PopupWindows {
	protected Context mContext;
	protected PopupWindow mWindow;
	protected View mRootView;
	protected Drawable mBackground = null;
	protected WindowManager mWindowManager;

	public PopupWindows(Context context) {
		mContext = context;
		mWindow = new PopupWindow(context);
		// Outside touches close the window directly through mWindow, so this path does not run the
		// onDismiss hook; only this class's dismiss() does.
		mWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					mWindow.dismiss();
					return true;
				}
				return false;
			}
		});
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	protected void onDismiss() {
	}

	protected void onShow() {
	}

	@SuppressWarnings("deprecation")
	protected void preShow() {
		// Precondition: setContentView must have been called first, otherwise showing fails here
		// rather than with an empty window.
		if (mRootView == null) {
			throw new IllegalStateException("setContentView was not called with a view to display.");
		}
		// The hook runs before the window is configured, so a subclass can still change mRootView
		// or mBackground inside onShow.
		onShow();
		// With no background set, an empty BitmapDrawable is used, so the window always has some
		// background drawable.
		if (mBackground == null) {
			mWindow.setBackgroundDrawable(new BitmapDrawable());
		} else {
			mWindow.setBackgroundDrawable(mBackground);
		}
		mWindow.setWidth(LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setContentView(mRootView);
	}

	public void setBackgroundDrawable(Drawable background) {
		mBackground = background;
	}

	public void setContentView(View root) {
		mRootView = root;
		mWindow.setContentView(root);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		mWindow.setOnDismissListener(listener);
	}

	public boolean isShowing() {
		return mWindow.isShowing();
	}

	/**
	 * Closes first and then runs the subclass hook, so the hook sees the window already hidden.
	 */
	public void dismiss() {
		mWindow.dismiss();
		onDismiss();
	}
}
