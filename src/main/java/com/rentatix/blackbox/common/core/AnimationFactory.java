/*
 * Starts a fade-in by animating the view's alpha from transparent to opaque over the given
 * milliseconds.
 */
package com.rentatix.blackbox.common.core;

import android.view.View;
import android.view.animation.AlphaAnimation;

public class AnimationFactory {

	/** 이미지가 표시될 때 서서히 나타나게 */
	public static void fadeInAnimate(View view, int duration) {
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(duration);
		view.startAnimation(animation);
	}
}
