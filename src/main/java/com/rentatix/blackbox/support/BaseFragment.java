/*
 * Abstract fragment base that holds a progress indicator, a Handler supplied by the parent, a tag
 * string and a Gson instance created on first use. Subclasses must implement onKeyDown so that the
 * host can pass key events to them. Call initialize with the fragment's inflated view while the
 * fragment is attached, because it needs getActivity(). Only after that does
 * setProgressBarVisibility have an indicator to show or hide.
 */
package com.rentatix.blackbox.support;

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

public abstract class BaseFragment extends SherlockFragment {

	private final YWMLog logger = new YWMLog(BaseFragment.class);

	public ProgressIndicator progressIndicator;

	public Handler parentHandler;
	
	private String tag;
	
	private Gson gson;
	
	public abstract boolean onKeyDown(View v, int keyCode, KeyEvent event);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void initialize(View view) {
		progressIndicator = new ProgressIndicator(getActivity());
        // The indicator is masked and added to the view tree only when the view contains
        // rootPanel.
        if (view.findViewById(R.id.rootPanel) != null) {
            final ViewGroup activityRoot = (ViewGroup) view.findViewById(R.id.rootPanel);
            progressIndicator = new ProgressIndicator(getActivity());
            progressIndicator.setEnableMask(true);
            activityRoot.addView(progressIndicator);
        }
	}
	
    public Handler getParentHandler() {
		return parentHandler;
	}
	
	/**
	 * Creates one Gson per fragment the first time it is asked for, and reuses it after that.
	 */
	public Gson getGson() {
		if (gson == null) {
			gson = new Gson();
		}
		return gson;
	}

	public void setParentHandler(Handler parentHandler) {
		this.parentHandler = parentHandler;
	}
	
	/**
	 * Returns the value stored by setTag, which is separate from Fragment.getTag() and the
	 * fragment manager's tag.
	 */
	public String getBaseTag() {
		return tag;
	}
	
	public void setTag(String tag) {
		this.tag = tag;
	}
	
	public void setProgressBarVisibility(boolean isVisible, String message) {
		// Does nothing until initialize has set progressIndicator.
		if (progressIndicator != null) {
			if (isVisible) {
				progressIndicator.show(message);
			} else {
				progressIndicator.dismiss();
			}
		}
	}
}
