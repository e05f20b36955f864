/*
 * Holds a video resolution and converts it to and from text of the form width, 'x', height. A flag
 * records whether an alert has already been shown for this size.
 */
package com.rentatix.blackbox.recode;

import android.hardware.Camera;

/**
 * 동영상 해상도 (가로x세로). "1280x720" 문자열과 서로 바뀐다.
 */
public class VideoSize {

	private int width;
	private int height;
	private boolean isAlertNotified;

	public VideoSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Example: "1280x720" gives 1280 by 720; "1280" splits into one part and leaves 0 by 0;
	 * "ax720" fails to parse and also yields 0 by 0.
	 */
	public VideoSize(String value) {
		if (value != null) {
			String[] parts = value.trim().split("x");
			if (parts.length == 2) {
				try {
					width = Integer.parseInt(parts[0].trim());
					height = Integer.parseInt(parts[1].trim());
				} catch (NumberFormatException e) {
					width = 0;
					height = 0;
				}
			}
		}
	}

	public VideoSize(Camera.Size size) {
		this(size.width, size.height);
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getString() {
		return width + "x" + height;
	}

	/**
	 * Equal when both width and height match; the alert flag is ignored, and null is never equal.
	 */
	public boolean compare(VideoSize other) {
		return other != null && other.width == width && other.height == height;
	}

	public boolean isAlertNotified() {
		return isAlertNotified;
	}

	public void setAlertNotified(boolean isAlertNotified) {
		this.isAlertNotified = isAlertNotified;
	}
}
