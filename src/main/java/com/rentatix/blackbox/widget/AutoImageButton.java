package com.rentatix.blackbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 눌림 상태를 투명도로 그리는 이미지 버튼 (selector 없이 한 장의 이미지로).
 */
public class AutoImageButton extends ImageButton {

	public AutoImageButton(Context context) {
		super(context);
	}

	public AutoImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setImageAlpha(isPressed() ? 128 : 255);
	}
}
