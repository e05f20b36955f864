/*
 * Clickable linear layout that forwards its pressed state to each direct child, so the icons and
 * labels inside show their pressed look together with the whole button.
 */
package com.rentatix.blackbox.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 홈 화면의 메뉴 버튼 (아이콘 + 글자). 눌림 상태를 자식에게 전한다.
 */
public class MenuButtonLayout extends LinearLayout {

	public MenuButtonLayout(Context context) {
		super(context);
		init();
	}

	public MenuButtonLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setClickable(true);
	}

	@Override
	public void setPressed(boolean pressed) {
		super.setPressed(pressed);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setPressed(pressed);
		}
	}
}
