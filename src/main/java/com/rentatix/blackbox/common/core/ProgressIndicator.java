/*
 * Full-screen loading overlay that centres a spinner above an optional white message. It starts
 * hidden, and show and dismiss only toggle its visibility. setEnableMask decides whether the
 * overlay dims and blocks what lies beneath it or lets touches pass through.
 */
package com.rentatix.blackbox.common.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 화면 위에 겹쳐 보이는 로딩 표시 (rootPanel 에 addView 된다)
 */
public class ProgressIndicator extends FrameLayout {

	private TextView mTxtMessage;
	private boolean isEnableMask;

	public ProgressIndicator(Context context) {
		super(context);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER);
		panel.addView(new ProgressBar(context));
		mTxtMessage = new TextView(context);
		mTxtMessage.setTextColor(Color.WHITE);
		mTxtMessage.setGravity(Gravity.CENTER);
		panel.addView(mTxtMessage);
		// The spinner-and-text panel keeps its natural size and sits in the centre of the
		// full-screen frame.
		addView(panel, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));

		// Hidden until show() is called.
		setVisibility(View.GONE);
	}

	/**
	 * With the mask on, the frame is painted semi-transparent black (alpha 0x88 of 0xFF) and made
	 * clickable, so it consumes touches; with it off, the frame is transparent.
	 */
	public void setEnableMask(boolean enable) {
		isEnableMask = enable;
		setBackgroundColor(enable ? 0x88000000 : Color.TRANSPARENT);
		setClickable(enable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 마스크 사용시 아래 화면으로 터치를 넘기지 않는다
		return isEnableMask || super.onTouchEvent(event);
	}

	public void show(String message) {
		mTxtMessage.setText(message);
		// A null message hides the text view so only the spinner shows, while an empty string
		// keeps the view visible.
		mTxtMessage.setVisibility(message == null ? View.GONE : View.VISIBLE);
		// Raises the overlay above its siblings, including views added after it, before it becomes
		// visible.
		bringToFront();
		setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		setVisibility(View.GONE);
	}
}
