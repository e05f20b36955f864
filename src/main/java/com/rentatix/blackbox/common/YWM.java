package com.rentatix.blackbox.common;

import android.app.Activity;

import com.rentatix.blackbox.adv.AdvertizeManager;

/**
 * 화면 공통 기능
 */
public class YWM {

	/**
	 * 화면에 광고를 붙인다. 광고는 ADVERTIZE_INVISIBLE_DELAY_TIME_DEFAULT 초 뒤에 숨는다.
	 */
	public static AdvertizeManager addAdvertisement(Activity activity) {
		AdvertizeManager advertizeManager = new AdvertizeManager(activity, false);
		advertizeManager.startTimer(Constants.ADVERTIZE_INVISIBLE_DELAY_TIME_DEFAULT);
		return advertizeManager;
	}
}
