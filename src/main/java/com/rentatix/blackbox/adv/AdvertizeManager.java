/*
 * Adds a banner AdView to the activity's content frame, at the top or bottom, and loads an ad at
 * once. startTimer shows the banner and schedules hideRunnable on a main-thread handler to set it
 * GONE after the given seconds; destory cancels that pending hide, destroys and detaches the view
 * and drops the activity. When the activity has no content view the banner is never created, and
 * startTimer then only cancels callbacks.
 */
package com.rentatix.blackbox.adv;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.rentatix.blackbox.common.YWMLog;

/**
 * 화면 아래에 배너 광고를 붙이고, 정해진 시간(초)이 지나면 광고를 숨긴다.
 */
public class AdvertizeManager {

	private final YWMLog logger = new YWMLog(AdvertizeManager.class);

	private static final String AD_UNIT_ID = "autoboy_banner";

	private Activity activity;
	private boolean isTop;
	private AdView adView;
	/**
	 * Bound to the main looper so the hide step touches the view on the UI thread whichever thread
	 * calls startTimer.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			if (adView != null) {
				adView.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * @param isTop true 면 화면 위쪽, false 면 아래쪽에 배너를 붙인다
	 */
	public AdvertizeManager(Activity activity, boolean isTop) {
		this.activity = activity;
		this.isTop = isTop;
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (content == null) {
			logger.d("no content view for advertisement");
			return;
		}
		adView = new AdView(activity, AdSize.BANNER, AD_UNIT_ID);
		// The content view is a FrameLayout, so FrameLayout params let gravity pin the banner to
		// the top or bottom edge, centred horizontally.
		content.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, (isTop ? Gravity.TOP : Gravity.BOTTOM)
						| Gravity.CENTER_HORIZONTAL));
		adView.loadAd(new AdRequest());
	}

	/**
	 * @param seconds 광고가 보이는 시간(초). 지나면 광고를 숨긴다.
	 */
	public void startTimer(int seconds) {
		// Cancels an earlier hide so each call restarts the countdown; e.g. calling with 10 and
		// then with 30 hides 30 seconds after the second call.
		handler.removeCallbacks(hideRunnable);
		if (adView != null) {
			adView.setVisibility(View.VISIBLE);
			// Long multiplication keeps large second counts from overflowing int milliseconds.
			handler.postDelayed(hideRunnable, seconds * 1000L);
		}
	}

	public void destory() {
		handler.removeCallbacks(hideRunnable);
		if (adView != null) {
			adView.destroy();
			if (adView.getParent() != null) {
				((ViewGroup) adView.getParent()).removeView(adView);
			}
			adView = null;
		}
		activity = null;
	}
}
