/*
 * Base Sherlock fragment activity that can set its title from a resource and finishes itself on an
 * "ACTION_KILL_PROCESS" broadcast. The receiver is registered in onCreate and unregistered in
 * onDestroy. onResume and onStop broadcast "ACTION_ACTIVITY_RESUME" and "ACTION_ACTIVITY_STOP",
 * and they keep a stopped flag. initialize adds a masked progress indicator to the rootPanel of
 * the given view. getProgressIndicator returns null until initialize has found a rootPanel.
 */
package com.rentatix.blackbox.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.core.ProgressIndicator;

public class BaseFragmentActivity extends SherlockFragmentActivity {

	private ProgressIndicator progressIndicator;
	/**
	 * Title string resource id; 0 means no title is set in onCreate.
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

	public BaseFragmentActivity() {
	}

	/**
	 * Intended for a subclass's no-argument constructor to call as super(titleRes), because
	 * Android creates activities through their no-argument constructor.
	 */
	public BaseFragmentActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 0 is never a valid resource id, so it works as "not set".
		if (mTitleRes != 0)
			setTitle(mTitleRes);

		regReceiver();
	}

	public void initialize(View view) {
		if (view.findViewById(R.id.rootPanel) != null) {
			final ViewGroup activityRoot = (ViewGroup) view
					.findViewById(R.id.rootPanel);
			// Created only when rootPanel exists; otherwise progressIndicator stays as it was,
			// which is null if initialize never found one.
			progressIndicator = new ProgressIndicator(this);
			progressIndicator.setEnableMask(true);
			activityRoot.addView(progressIndicator);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with regReceiver in onCreate, so that the receiver is released when the activity
		// is destroyed.
		unregisterReceiver(receiver);
	}

	private void regReceiver() {
		IntentFilter intentFilter = new IntentFilter("ACTION_KILL_PROCESS");
		registerReceiver(receiver, intentFilter);
	}

	public ProgressIndicator getProgressIndicator() {
		return progressIndicator;
	}

	private boolean isActivityStop;

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared on resume and set on stop, so it is true only while the activity is
		// stopped (unless setActivityStop overrides it).
		isActivityStop = false;
		Intent intent = new Intent("ACTION_ACTIVITY_RESUME");
		sendBroadcast(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		isActivityStop = true;
		Intent intent = new Intent("ACTION_ACTIVITY_STOP");
		sendBroadcast(intent);
	}

	public boolean isActivityStop() {
		return isActivityStop;
	}

	public void setActivityStop(boolean isActivityStop) {
		this.isActivityStop = isActivityStop;
	}
}
