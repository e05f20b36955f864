/*
 * Stand-in for the ad network's banner view (legacy AdMob SDK, com.google.ads, not served):
 * a plain empty view of the banner's size; loadAd fetches nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	private final AdSize adSize;
	private final String adUnitId;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		this.adUnitId = adUnitId;
		setMinimumHeight((int) (adSize.getHeight() * activity.getResources().getDisplayMetrics().density));
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
		removeAllViews();
	}
}
