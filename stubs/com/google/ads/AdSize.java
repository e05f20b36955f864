/*
 * Stand-in for the ad network's banner size (legacy AdMob SDK, com.google.ads, not served): BANNER is 320x50 dp.
 */
package com.google.ads;

public class AdSize {

	public static final AdSize BANNER = new AdSize(320, 50);

	private final int height;

	public AdSize(int width, int height) {
		this.height = height;
	}

	public int getHeight() {
		return height;
	}
}
