/*
 * Closes the activity whenever a broadcast with the action "ACTION_KILL_PROCESS" arrives,
 * registering that receiver in onCreate and removing it in onDestroy. When the view passed to
 * initialize holds a rootPanel, a masked ProgressIndicator is added to it, and
 * getProgressIndicator returns it; otherwise it returns null. A stop flag is cleared on resume and
 * set on stop. Subclasses must supply an ImageFetcher.
 */
package com.rentatix.blackbox.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.rentatix.api.youtube.util.ImageFetcher;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.core.ProgressIndicator;

public abstract class BaseFragmentYoutubeActivity extends BaseFragmentActivity {

	private ProgressIndicator progressIndicator;
	/**
	 * Zero means no title is applied in onCreate; the no-argument constructor leaves it at zero.
	 */
	private int mTitleRes;

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("ACTION_KILL_PROCESS".equals(intent.getAction())) {
				finish();
			}
		}

	};

	public BaseFragmentYoutubeActivity() {
	}

	public BaseFragmentYoutubeActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mTitleRes != 0)
			setTitle(mTitleRes);

		regReceiver();
	}

	@Override
	public void initialize(View view) {
		if (view.findViewById(R.id.rootPanel) != null) {
			final ViewGroup activityRoot = (ViewGroup) view
					.findViewById(R.id.rootPanel);
			progressIndicator = new ProgressIndicator(this);
			progressIndicator.setEnableMask(true);
			activityRoot.addView(progressIndicator);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate, so the receiver is held only between the two
		// callbacks.
		unregisterReceiver(receiver);
	}

	private void regReceiver() {
		IntentFilter intentFilter = new IntentFilter("ACTION_KILL_PROCESS");
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public ProgressIndicator getProgressIndicator() {
		return progressIndicator;
	}

	/**
	 * False while resumed and true after onStop; setActivityStop lets callers override it between
	 * those callbacks.
	 */
	private boolean isActivityStop;

	@Override
	protected void onResume() {
		super.onResume();
		isActivityStop = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isActivityStop = true;
	}

	@Override
	public boolean isActivityStop() {
		return isActivityStop;
	}

	@Override
	public void setActivityStop(boolean isActivityStop) {
		this.isActivityStop = isActivityStop;
	}

	public abstract ImageFetcher ensureFetcher();
}
