/*
 * Abstract Sherlock fragment base that also listens for account-change broadcasts. In onCreate it
 * registers a receiver on the hosting activity; in onDestroy it unregisters that same receiver.
 * When an "ACTION_ACCOUNT_CHANGED" broadcast arrives, the receiver calls the subclass's
 * onAccountChanged. Subclasses also supply onKeyDown and reload. Like BaseFragment, it holds a
 * progress indicator set up by initialize, a parent Handler, a tag and a Gson instance created on
 * first use.
 */
package com.rentatix.blackbox.support;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.Gson;
import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.common.core.ProgressIndicator;

public abstract class BaseYoutubeFragment extends SherlockFragment {

	private final YWMLog logger = new YWMLog(BaseYoutubeFragment.class);

	public ProgressIndicator progressIndicator;

	public Handler parentHandler;
	
	private String tag;
	
	private Gson gson;
	
	public abstract boolean onKeyDown(View v, int keyCode, KeyEvent event);
	public abstract void onAccountChanged();
	public abstract void reload();

	/**
	 * Public so that senders can build a matching broadcast Intent.
	 */
	public static final String ACTION_ACCOUNT_CHANGED = "ACTION_ACCOUNT_CHANGED";
	
	/**
	 * Registration and unregistration must use this one instance; unregistering a different
	 * receiver object would fail.
	 */
	MainServiceReceiver receiver = new MainServiceReceiver();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		regReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Relies on the fragment still being attached, so that getActivity() returns the same
		// activity it registered with.
		getActivity().unregisterReceiver(receiver);
	}

	public void initialize(View view) {
		progressIndicator = new ProgressIndicator(getActivity());
		if (view.findViewById(R.id.rootPanel) != null) {
			final ViewGroup activityRoot = (ViewGroup) view
					.findViewById(R.id.rootPanel);
			// The indicator is masked and attached only when the view contains rootPanel.
			progressIndicator = new ProgressIndicator(getActivity());
			progressIndicator.setEnableMask(true);
			activityRoot.addView(progressIndicator);
		}
	}

	public Handler getParentHandler() {
		return parentHandler;
	}

	public Gson getGson() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}

	public void setParentHandler(Handler parentHandler) {
		this.parentHandler = parentHandler;
	}

	public String getBaseTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setProgressBarVisibility(boolean isVisible, String message) {
		if (progressIndicator != null) {
			if (isVisible) {
				progressIndicator.show(message);
			} else {
				progressIndicator.dismiss();
			}
		}
	}
	
	private class MainServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Checks the action before notifying, so only ACTION_ACCOUNT_CHANGED intents reach
			// onAccountChanged.
			if (intent != null) {
				if (ACTION_ACCOUNT_CHANGED.equals(intent.getAction())) {
					onAccountChanged();
				}
			}
		}
	}

	private void regReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_ACCOUNT_CHANGED);
		// Registered through the activity, so broadcasts are delivered for as long as the fragment
		// exists between onCreate and onDestroy.
		getActivity().registerReceiver(receiver, filter);
	}
}
