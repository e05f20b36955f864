/*
 * Image view that fits its drawable to the view, then lets the user zoom by pinch or double tap
 * and pan while zoomed. Every transform goes through one Matrix: reset sets the fitted base, zoom
 * and scrolling add post-scale and post-translate steps, and fixTranslation re-clamps after each
 * change. scale tracks zoom relative to the fitted base, and canScrollHorizontally reports false
 * at scale 1 or at an image edge so a parent pager can take the swipe.
 */
package com.rentatix.blackbox.common.core;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * 확대(핀치, 더블탭), 이동이 되는 이미지 뷰. 확대하지 않았을 때나 끝까지 이동했을 때는 ViewPager 가 넘길 수 있다.
 */
public class GestureImageView extends ImageView {

	public interface ImageTouchListener {
		public void onClick(View view, MotionEvent event);
	}

	private final Matrix matrix = new Matrix();
	/**
	 * Zoom relative to the fitted image, kept between 1 and maxScale by zoom.
	 */
	private float scale = 1f;
	private float maxScale = 3f;
	private ImageTouchListener imageTouchListener;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down lets the detector deliver the tap, double-tap and scroll
				// events that follow.
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (imageTouchListener != null) {
					imageTouchListener.onClick(GestureImageView.this, e);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (scale > 1f) {
					reset();
				} else {
					// Because scale is 1 here, the factor equals the target zoom: 2, or maxScale
					// if that is lower.
					zoom(Math.min(2f, maxScale), e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// Panning is ignored at base scale, where the fitted image already sits centred.
				if (scale > 1f) {
					matrix.postTranslate(-dx, -dy);
					fixTranslation();
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	public void setMaxZoom(float maxScale) {
		this.maxScale = maxScale;
	}

	public float getScale() {
		return scale;
	}

	public void setImageTouchListener(ImageTouchListener listener) {
		this.imageTouchListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// A new image discards any zoom and is fitted afresh.
		reset();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Refits on layout or resize, since fitting needs a non-zero view size.
		reset();
	}

	/** 화면에 맞춘 원래 크기로 되돌린다 */
	public void reset() {
		scale = 1f;
		matrix.reset();
		Drawable d = getDrawable();
		// Without a drawable, a laid-out view or positive intrinsic sizes (a colour drawable
		// reports -1), the matrix stays identity.
		if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(matrix);
	}

	private void zoom(float factor, float focusX, float focusY) {
		// Clamps the resulting zoom and recomputes the factor actually applied; e.g. at scale 2.5
		// a factor of 2 with maxScale 3 gives newScale 3 and an applied factor of 1.2.
		float newScale = Math.max(1f, Math.min(maxScale, scale * factor));
		factor = newScale / scale;
		scale = newScale;
		matrix.postScale(factor, factor, focusX, focusY);
		fixTranslation();
		setImageMatrix(matrix);
	}

	private RectF getImageRect() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		// Maps the drawable's intrinsic bounds through the current matrix to get its on-screen
		// rectangle.
		matrix.mapRect(rect);
		return rect;
	}

	// 이미지가 화면 밖으로 벗어나지 않게 한다
	private void fixTranslation() {
		RectF rect = getImageRect();
		float dx = 0, dy = 0;
		// An image no wider than the view is centred; e.g. view width 1000 and image width 600 at
		// left 100 give dx 100, moving left to 200. A wider image is pulled back so no gap shows
		// at either edge.
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		if (scale <= 1f) {
			return false;
		}
		RectF rect = getImageRect();
		// The 1-pixel margin keeps rounding error from reporting space at an edge; a negative
		// direction asks whether more of the image lies off the left side.
		return direction < 0 ? rect.left < -1 : rect.right > getWidth() + 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		// Both detectors see every event, the scale detector first.
		gestureDetector.onTouchEvent(event);
		if (getParent() != null && event.getPointerCount() > 1) {
			// 핀치 중에는 페이저가 터치를 가로채지 않게 한다 (이동은 canScrollHorizontally 로 페이저가 판단)
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// Always consumes the touch so the detectors receive the whole gesture.
		return true;
	}
}
