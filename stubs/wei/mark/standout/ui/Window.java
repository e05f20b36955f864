/*
 * Stand-in for wei.mark.standout (StandOut by Mark Wei, the customised fork this app was built on; not served):
 * the floating window of a StandOutWindow, a FrameLayout put in the WindowManager. It holds the body (filled by
 * createAndAttachView) and, with FLAG_DECORATION_SYSTEM, an overlay bar over it (home button, photo status icon,
 * recording time, menu button with the drop-down from getDropDownItems, resize button) and a message line.
 * A drag on the body moves the window (FLAG_BODY_MOVE_ENABLE, kept on the screen with
 * FLAG_WINDOW_EDGE_LIMITS_ENABLE), a long press calls onLongClick, a tap shows the overlay again.
 */
package wei.mark.standout.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import wei.mark.standout.StandOutWindow;
import wei.mark.standout.StandOutWindow.DropDownListItem;
import wei.mark.standout.StandOutWindow.StandOutLayoutParams;
import wei.mark.standout.constants.StandOutFlags;

public class Window extends FrameLayout {

	private static final long OVERLAY_AUTO_HIDE_MILLIS = 5000;

	public final int id;
	private final StandOutWindow mContext;
	private final StandOutLayoutParams originalParams;
	private int flags;
	private int displayWidth, displayHeight;

	private final FrameLayout body;
	private final LinearLayout overlay;
	private final ImageView photoStatusIcon;
	private final TextView recordingTime;
	private final ImageButton menuButton;
	private final ImageButton resizeButton;
	private final TextView message;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable autoHideOverlay = new Runnable() {
		@Override
		public void run() {
			hideOverlay(true);
		}
	};

	private int firstX, firstY, lastX, lastY;
	private boolean moving, longPressed;
	private View touchedView;
	private MotionEvent downEvent;
	private final Runnable longPress = new Runnable() {
		@Override
		public void run() {
			longPressed = true;
			mContext.onLongClick(id, Window.this, touchedView, downEvent);
		}
	};

	public Window(final StandOutWindow context, final int id) {
		super(context);
		this.mContext = context;
		this.id = id;
		this.originalParams = context.getParams(id, this);
		this.flags = context.getFlags(id);
		resetDisplaySize(context.isPortraitMode());

		body = new FrameLayout(context);
		addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		body.setOnTouchListener(bodyTouchListener);
		context.createAndAttachView(id, body);

		int pad = dp(4);
		overlay = new LinearLayout(context);
		overlay.setOrientation(LinearLayout.HORIZONTAL);
		overlay.setGravity(Gravity.CENTER_VERTICAL);
		overlay.setBackgroundColor(0x80000000);
		overlay.setPadding(pad, pad, pad, pad);

		ImageButton homeButton = button(context.getHomeIcon());
		homeButton.setOnClickListener(context.getHomeClickListener());
		overlay.addView(homeButton);

		photoStatusIcon = new ImageView(context);
		photoStatusIcon.setImageResource(android.R.drawable.ic_menu_camera);
		photoStatusIcon.setVisibility(View.GONE);
		overlay.addView(photoStatusIcon);

		recordingTime = new TextView(context);
		recordingTime.setTextColor(Color.WHITE);
		recordingTime.setPadding(pad, 0, pad, 0);
		overlay.addView(recordingTime, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		menuButton = button(android.R.drawable.ic_menu_more);
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopup(mContext.getDropDownItems(id), menuButton);
			}
		});
		overlay.addView(menuButton);

		resizeButton = button(android.R.drawable.ic_menu_zoom);
		resizeButton.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mContext.onClickResize(id, Window.this, v, event);
				return false;
			}
		});
		resizeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.onScaleUp();
			}
		});
		overlay.addView(resizeButton);
		addView(overlay, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

		message = new TextView(context);
		message.setTextColor(Color.WHITE);
		message.setBackgroundColor(0xA0000000);
		message.setPadding(pad, pad, pad, pad);
		message.setVisibility(View.GONE);
		addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

		overlay.setVisibility(isSet(StandOutFlags.FLAG_DECORATION_SYSTEM) ? View.VISIBLE : View.GONE);
	}

	private ImageButton button(int icon) {
		ImageButton button = new ImageButton(getContext());
		if (icon != 0) {
			button.setImageResource(icon);
		}
		button.setBackgroundColor(Color.TRANSPARENT);
		return button;
	}

	private int dp(int value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private boolean isSet(int flag) {
		return (flags & flag) != 0;
	}

	// ---- layout ----

	@Override
	public StandOutLayoutParams getLayoutParams() {
		ViewGroup.LayoutParams params = super.getLayoutParams();
		return params instanceof StandOutLayoutParams ? (StandOutLayoutParams) params : originalParams;
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		if (!(params instanceof StandOutLayoutParams)) {
			throw new IllegalArgumentException("Window" + id + ": LayoutParams must be an instance of StandOutLayoutParams.");
		}
		super.setLayoutParams(params);
	}

	/** Takes new StandOutFlags: decoration, focus and edge limits follow them (commit an edit to apply). */
	public void setFlags(int flags) {
		this.flags = flags;
		StandOutLayoutParams params = getLayoutParams();
		if (isSet(StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE)) {
			params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		} else {
			params.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}
		if (isSet(StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE)) {
			params.flags &= ~WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		} else {
			params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
		}
		if (!isSet(StandOutFlags.FLAG_DECORATION_SYSTEM)) {
			handler.removeCallbacks(autoHideOverlay);
			overlay.setVisibility(View.GONE);
		}
	}

	/** Reads the screen size again; true if it already fits the given orientation. */
	public boolean resetDisplaySize(boolean isPortrait) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		displayWidth = metrics.widthPixels;
		displayHeight = metrics.heightPixels;
		return isPortrait == (displayHeight >= displayWidth);
	}

	public Editor edit() {
		return new Editor(getLayoutParams());
	}

	/** Changes the window's size and place; commit() applies them on the screen. */
	public class Editor {
		private final StandOutLayoutParams mParams;

		Editor(StandOutLayoutParams params) {
			mParams = params;
		}

		/** Size as a fraction of the screen. */
		public Editor setSize(float percentWidth, float percentHeight) {
			return setSize((int) (displayWidth * percentWidth), (int) (displayHeight * percentHeight));
		}

		public Editor setSize(int width, int height) {
			width = Math.max(width, mParams.minWidth);
			height = Math.max(height, mParams.minHeight);
			if (isSet(StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE)) {
				width = Math.min(width, displayWidth);
				height = Math.min(height, displayHeight);
			}
			mParams.width = width;
			mParams.height = height;
			return this;
		}

		public Editor setPosition(int x, int y) {
			if (isSet(StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE)) {
				x = Math.max(0, Math.min(x, displayWidth - mParams.width));
				y = Math.max(0, Math.min(y, displayHeight - mParams.height));
			}
			mParams.x = x;
			mParams.y = y;
			return this;
		}

		public void commit() {
			mContext.updateViewLayout(id, mParams);
		}
	}

	// ---- overlay ----

	public int getOverlayVisibility() {
		return overlay.getVisibility();
	}

	/** Shows the overlay bar; with autoHide it goes again after a few seconds. */
	public void showOverlay(boolean autoHide) {
		handler.removeCallbacks(autoHideOverlay);
		if (!isSet(StandOutFlags.FLAG_DECORATION_SYSTEM)) {
			return;
		}
		overlay.clearAnimation();
		overlay.setVisibility(View.VISIBLE);
		if (autoHide) {
			handler.postDelayed(autoHideOverlay, OVERLAY_AUTO_HIDE_MILLIS);
		}
	}

	public void hideOverlay(boolean animate) {
		handler.removeCallbacks(autoHideOverlay);
		if (animate && overlay.getVisibility() == View.VISIBLE) {
			overlay.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out));
		}
		overlay.setVisibility(View.GONE);
	}

	public void setRecordingTime(String time) {
		recordingTime.setText(time);
	}

	public void setVisiblePhotoStatusIcon(int visibility) {
		photoStatusIcon.setVisibility(visibility);
	}

	public void setResizeIcon(int drawableRes) {
		resizeButton.setImageResource(drawableRes);
	}

	/** The free version's notice on the window. */
	public void setNonPaidVersion(String text) {
		message.setTextColor(Color.WHITE);
		message.setText(text);
		message.setVisibility(View.VISIBLE);
	}

	public void showErrorMessage(String text) {
		message.setTextColor(Color.RED);
		message.setText(text);
		message.setVisibility(View.VISIBLE);
	}

	// ---- menus ----

	/** The menu of getDropDownSubItems, under the menu button. */
	public void showSubPopup(int id) {
		showPopup(mContext.getDropDownSubItems(id), menuButton);
	}

	/** The menu of getContextItems, under the anchor; nothing if there are no items. */
	public void showContextMenu(int id, View anchor) {
		showPopup(mContext.getContextItems(id), anchor);
	}

	private void showPopup(List<DropDownListItem> items, View anchor) {
		if (items == null || items.isEmpty()) {
			return;
		}
		LinearLayout list = new LinearLayout(getContext());
		list.setOrientation(LinearLayout.VERTICAL);
		final PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		int pad = dp(8);
		for (final DropDownListItem item : items) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad * 2, pad);
			if (item.icon > 0) {
				ImageView icon = new ImageView(getContext());
				icon.setImageResource(item.icon);
				row.addView(icon);
			}
			TextView description = new TextView(getContext());
			description.setTextColor(Color.WHITE);
			description.setPadding(pad, 0, 0, 0);
			description.setText(item.description);
			row.addView(description);
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
					if (item.action != null) {
						item.action.run();
					}
				}
			});
			list.addView(row);
		}
		popup.setBackgroundDrawable(new ColorDrawable(0xE0202020));
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mContext.onHideMenu();
			}
		});
		popup.showAsDropDown(anchor);
		mContext.onShowMenu();
	}

	// ---- touches on the body ----

	private final OnTouchListener bodyTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (mContext.onTouchBody(id, Window.this, v, event)) {
				handler.removeCallbacks(longPress);
				return true;
			}
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				firstX = lastX = x;
				firstY = lastY = y;
				moving = false;
				longPressed = false;
				touchedView = v;
				if (downEvent != null) {
					downEvent.recycle();
				}
				downEvent = MotionEvent.obtain(event);
				handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
				mContext.onTouchDown(id, Window.this, v, event);
				break;
			case MotionEvent.ACTION_MOVE:
				int threshold = mContext.getThreshold();
				if (!moving && (Math.abs(x - firstX) > threshold || Math.abs(y - firstY) > threshold)) {
					moving = true;
					handler.removeCallbacks(longPress);
				}
				if (moving && isSet(StandOutFlags.FLAG_BODY_MOVE_ENABLE)) {
					StandOutLayoutParams params = getLayoutParams();
					edit().setPosition(params.x + x - lastX, params.y + y - lastY).commit();
				}
				lastX = x;
				lastY = y;
				break;
			case MotionEvent.ACTION_UP:
				handler.removeCallbacks(longPress);
				if (moving) {
					if (isSet(StandOutFlags.FLAG_BODY_MOVE_ENABLE)) {
						mContext.onWindowPositionChanged(getLayoutParams().x, getLayoutParams().y);
					}
				} else if (!longPressed) {
					showOverlay(true);
				}
				moving = false;
				break;
			case MotionEvent.ACTION_CANCEL:
				handler.removeCallbacks(longPress);
				moving = false;
				break;
			}
			return true;
		}
	};
}
