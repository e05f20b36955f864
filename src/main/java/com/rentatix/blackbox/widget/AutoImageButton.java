/*
 * Image button that dims its image to half opacity while pressed. It can also draw a white, bold,
 * shadowed label centred over the image. The label comes from android:text in the layout and is
 * split into one line per space-separated word. onDraw shrinks the text so that the widest line
 * fits the button width.
 */
package com.rentatix.blackbox.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * 눌림 상태를 투명도로 그리는 이미지 버튼 (selector 없이 한 장의 이미지로).
 * 레이아웃에 android:text 가 있으면 그 글자를 이미지 위에 그린다.
 */
public class AutoImageButton extends ImageButton {

	private String[] labelLines;
	private Paint labelPaint;

	public AutoImageButton(Context context) {
		// This constructor reads no attributes, so a button made in code has no label.
		super(context);
	}

	public AutoImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLabel(context, attrs);
	}

	public AutoImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLabel(context, attrs);
	}

	private void initLabel(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, new int[] { android.R.attr.text });
		CharSequence label = a.getText(0);
		a.recycle();
		if (label == null) {
			return;
		}
		labelLines = label.toString().split(" ");
		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setColor(Color.WHITE);
		labelPaint.setFakeBoldText(true);
		labelPaint.setTextAlign(Paint.Align.CENTER);
		labelPaint.setShadowLayer(2, 0, 0, Color.BLACK);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setImageAlpha(isPressed() ? 128 : 255);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (labelLines == null) {
			return;
		}
		// 버튼 폭에 맞도록 글자 크기를 줄인다
		float density = getResources().getDisplayMetrics().density;
		float textSize = 11 * density;
		labelPaint.setTextSize(textSize);
		float maxWidth = getWidth() - 2 * density;
		for (String line : labelLines) {
			float width = labelPaint.measureText(line);
			if (width > maxWidth) {
				// Example: density 2 gives 22 px text and, for a 100 px wide button, a 96 px
				// limit; a 120 px line scales the size to 22 × 96 / 120 = 17.6 px. The smallest
				// size found across all lines is used.
				textSize = Math.min(textSize, 11 * density * maxWidth / width);
			}
		}
		labelPaint.setTextSize(textSize);
		float lineHeight = textSize * 1.1f;
		// Centres the block of lines vertically; ascent is negative, so subtracting it moves the
		// first baseline down by the text height above the baseline.
		float y = (getHeight() - lineHeight * labelLines.length) / 2 - labelPaint.ascent();
		for (String line : labelLines) {
			canvas.drawText(line, getWidth() / 2f, y, labelPaint);
			y += lineHeight;
		}
	}
}
