/*
 * Stand-in for wei.mark.standout (StandOut by Mark Wei, the customised fork this app was built on; not served):
 * a working replacement of the members the app calls. StandOutWindow is a Service that shows its windows
 * (ui.Window, a FrameLayout) as floating views in the WindowManager. Its onStartCommand handles the fork's
 * intents by calling the hooks a subclass overrides (VISIBLE -> visible, HIDE -> hideWindow, STOP_RECORDING ->
 * toggleRecordingAction, ACTION_TOGGLE_PHOTO -> togglePhotoAction, GO_HOME -> goHome) and answers STOP_NOW
 * (-1000) after the kill and stop-and-destroy intents, which tell the subclass to stop the service.
 */
package wei.mark.standout;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import java.util.List;

import wei.mark.standout.constants.StandOutFlags;
import wei.mark.standout.ui.Window;

public abstract class StandOutWindow extends Service {

	public static final int DEFAULT_ID = 0;
	/** onStartCommand's answer after a kill or stop-and-destroy intent: the service should stop now. */
	public static final int STOP_NOW = -1000;

	public static final String ACTION_INIT = "INIT";
	public static final String ACTION_VISIBLE = "VISIBLE";
	public static final String ACTION_HIDE = "HIDE";
	public static final String ACTION_STOP_RECORDING = "STOP_RECORDING";
	public static final String ACTION_TOGGLE_PHOTO = "ACTION_TOGGLE_PHOTO";
	public static final String ACTION_GO_HOME = "GO_HOME";
	public static final String ACTION_KILL_AUTOBOY = "KILL_AUTOBOY";
	public static final String ACTION_STOP_AND_DESTORY = "STOP_AND_DESTORY";

	private static final String NOTIFICATION_CHANNEL = "standout";

	private final SparseArray<Window> windows = new SparseArray<Window>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private WindowManager mWindowManager;
	private boolean startedForeground;

	// ---- static intent builders ----

	private static Intent intent(Context context, Class<? extends StandOutWindow> cls, int id, String action) {
		return new Intent(context, cls).putExtra("id", id).setAction(action);
	}

	/** The intent to bind (or start) the service with; the subclass reads its extras. */
	public static Intent getInitIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return intent(context, cls, id, ACTION_INIT);
	}

	public static Intent getVisibleIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return intent(context, cls, id, ACTION_VISIBLE);
	}

	public static Intent getHideIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return intent(context, cls, id, ACTION_HIDE);
	}

	public static Intent getGoHomeIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return intent(context, cls, id, ACTION_GO_HOME);
	}

	public static Intent getToggleRecordingIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return intent(context, cls, id, ACTION_STOP_RECORDING);
	}

	public static Intent getTogglePhotoIntent(Context context, Class<? extends StandOutWindow> cls, int id) {
		return intent(context, cls, id, ACTION_TOGGLE_PHOTO);
	}

	public static Intent getKillAutoboyIntent(Context context, Class<? extends StandOutWindow> cls) {
		return intent(context, cls, DEFAULT_ID, ACTION_KILL_AUTOBOY);
	}

	/** Has the service release its camera (stopAndDestory()), close the window and stop. */
	public static void stopAndDestory(Context context, Class<? extends StandOutWindow> cls, int id) {
		context.startService(intent(context, cls, id, ACTION_STOP_AND_DESTORY));
	}

	// ---- Service ----

	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (intent != null) {
			String action = intent.getAction();
			int id = intent.getIntExtra("id", DEFAULT_ID);
			if (ACTION_VISIBLE.equals(action)) {
				visible(id);
			} else if (ACTION_HIDE.equals(action)) {
				hideWindow(id);
			} else if (ACTION_STOP_RECORDING.equals(action)) {
				toggleRecordingAction(id);
			} else if (ACTION_TOGGLE_PHOTO.equals(action)) {
				togglePhotoAction(id);
			} else if (ACTION_GO_HOME.equals(action)) {
				goHome(id);
			} else if (ACTION_KILL_AUTOBOY.equals(action)) {
				killAutoboy();
				return STOP_NOW;
			} else if (ACTION_STOP_AND_DESTORY.equals(action)) {
				stopAndDestory();
				close(id);
				return STOP_NOW;
			}
		}
		return START_NOT_STICKY;
	}

	// ---- what a subclass must give ----

	public abstract String getAppName();

	public abstract int getAppIcon();

	/** Puts the window's content into frame (the window body). */
	public abstract void createAndAttachView(int id, FrameLayout frame);

	public abstract StandOutLayoutParams getParams(int id, Window window);

	// ---- hooks with defaults ----

	/** A mix of StandOutFlags. */
	public int getFlags(int id) {
		return 0;
	}

	/** The text of the ongoing notification shown while a window is shown; null for none. */
	public String getPersistentNotificationMessage(int id) {
		return null;
	}

	/** The intent (to this service) of the ongoing notification; null for none. */
	public Intent getPersistentNotificationIntent(int id) {
		return null;
	}

	public Animation getShowAnimation(int id) {
		return AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
	}

	public Animation getHideAnimation(int id) {
		return AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
	}

	/** The VISIBLE intent: show the window again. */
	public void visible(int id) {
	}

	/** The HIDE intent: hide the window. */
	public void hideWindow(int id) {
	}

	/** The window was taken off the screen by hide(id) and waits to be shown again. */
	public void onStandbyWindow(int id) {
	}

	/** The STOP_RECORDING intent (notification's record button). */
	public void toggleRecordingAction(int id) {
	}

	/** The ACTION_TOGGLE_PHOTO intent (notification's photo button). */
	public void togglePhotoAction(int id) {
	}

	/** The GO_HOME intent and the window's home button. */
	public void goHome(int id) {
	}

	/** The kill intent (notification's stop button). */
	public void killAutoboy() {
	}

	/** The stop-and-destroy intent, before the window is closed. */
	public void stopAndDestory() {
	}

	/** Not started by the library: a subclass's own entry to start in the background. */
	public void startBackground(int id) {
	}

	/** Whether the windows are laid out for a portrait screen. */
	public boolean isPortraitMode() {
		return getResources().getDisplayMetrics().heightPixels >= getResources().getDisplayMetrics().widthPixels;
	}

	/** The window was dragged to (x, y). */
	public void onWindowPositionChanged(int x, int y) {
	}

	/** How far (pixels) a touch moves before it is a drag. */
	public int getThreshold() {
		return 10;
	}

	/** The resize button was clicked. */
	public void onScaleUp() {
	}

	/** The resize button was touched. */
	public void onClickResize(int id, Window window, View view, MotionEvent event) {
	}

	public void onShowMenu() {
	}

	public void onHideMenu() {
	}

	public int getHomeIcon() {
		return 0;
	}

	public View.OnClickListener getHomeClickListener() {
		return null;
	}

	public void onTouchDown(int id, Window window, View view, MotionEvent event) {
	}

	public void onLongClick(int id, Window window, View view, MotionEvent event) {
	}

	/** A touch on the window body; true if handled (then the window does not move or tap). */
	public boolean onTouchBody(int id, Window window, View view, MotionEvent event) {
		return false;
	}

	/** The items of the window's menu button. */
	public List<DropDownListItem> getDropDownItems(int id) {
		return null;
	}

	/** The items of Window.showSubPopup. */
	public List<DropDownListItem> getDropDownSubItems(int id) {
		return null;
	}

	/** The items of Window.showContextMenu; null for no menu. */
	public List<DropDownListItem> getContextItems(int id) {
		return null;
	}

	// ---- windows ----

	public final boolean isExistingId(int id) {
		return windows.get(id) != null;
	}

	public final Window getWindow(int id) {
		return windows.get(id);
	}

	/** Shows the window (creating it the first time) and returns it. */
	public final synchronized Window show(int id) {
		Window window = windows.get(id);
		if (window != null) {
			handler.removeCallbacksAndMessages(window);
			if (window.getParent() != null) {
				window.getChildAt(0).clearAnimation();
				return window;
			}
		}
		Animation animation = getShowAnimation(id);
		if (window == null) {
			window = new Window(this, id);
		}
		mWindowManager.addView(window, window.getLayoutParams());
		if (animation != null && window.getChildCount() > 0) {
			window.getChildAt(0).startAnimation(animation);
		}
		windows.put(id, window);
		String message = getPersistentNotificationMessage(id);
		if (message != null && !startedForeground) {
			startForeground(getClass().hashCode() - 1, getPersistentNotification(id, message));
			startedForeground = true;
		}
		return window;
	}

	/** Takes the window off the screen but keeps it; show(id) brings it back. */
	public final synchronized void hide(int id) {
		Window window = windows.get(id);
		// Unknown ids are ignored here, unlike StandOut, which throws IllegalArgumentException;
		// StandOut also lets onHide cancel the hide and closes a window that lacks
		// FLAG_WINDOW_HIDE_ENABLE.
		if (window != null && window.getParent() != null) {
			removeAfterAnimation(window, getHideAnimation(id));
			onStandbyWindow(id);
		}
	}

	/** Takes the window off the screen and forgets it. */
	public final synchronized void close(int id) {
		Window window = windows.get(id);
		// An unknown id returns quietly here, unlike StandOut, which throws
		// IllegalArgumentException; StandOut's onClose hook can also cancel the close.
		if (window == null) {
			return;
		}
		windows.remove(id);
		if (window.getParent() != null) {
			removeAfterAnimation(window, getHideAnimation(id));
		}
		if (windows.size() == 0 && startedForeground) {
			stopForeground(true);
			startedForeground = false;
		}
	}

	private void removeAfterAnimation(final Window window, Animation animation) {
		long duration = 0;
		if (animation != null && window.getChildCount() > 0) {
			window.getChildAt(0).startAnimation(animation);
			duration = animation.getDuration();
		}
		handler.postAtTime(new Runnable() {
			@Override
			public void run() {
				if (window.getParent() != null) {
					window.getChildAt(0).clearAnimation();
					mWindowManager.removeView(window);
				}
			}
		}, window, SystemClock.uptimeMillis() + duration);
	}

	/** Applies the window's layout parameters on the screen. */
	public void updateViewLayout(int id, StandOutLayoutParams params) {
		Window window = windows.get(id);
		if (window != null) {
			window.setLayoutParams(params);
			if (window.getParent() != null) {
				mWindowManager.updateViewLayout(window, params);
			}
		}
	}

	private Notification getPersistentNotification(int id, String message) {
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			nm.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, getAppName(), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(getAppIcon()).setContentTitle(getAppName()).setContentText(message).setOngoing(true);
		Intent intent = getPersistentNotificationIntent(id);
		if (intent != null) {
			builder.setContentIntent(PendingIntent.getService(this, 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}
		return builder.build();
	}

	// ---- nested types ----

	/** One row of a window menu: an icon (or -1), a text and what it does. */
	public static class DropDownListItem {
		public int icon;
		public String description;
		public Runnable action;

		public DropDownListItem(int icon, String description, Runnable action) {
			this.icon = icon;
			this.description = description;
			this.action = action;
		}
	}

	/** A window's place and size on the screen. */
	public class StandOutLayoutParams extends WindowManager.LayoutParams {
		public int minWidth, minHeight;

		public StandOutLayoutParams(int id, int w, int h, int xpos, int ypos, int minWidth, int minHeight) {
			super(w, h, Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? TYPE_APPLICATION_OVERLAY : TYPE_PHONE,
					FLAG_NOT_TOUCH_MODAL | FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
			int windowFlags = getFlags(id);
			if ((windowFlags & StandOutFlags.FLAG_WINDOW_FOCUSABLE_DISABLE) != 0) {
				flags |= FLAG_NOT_FOCUSABLE;
			}
			if ((windowFlags & StandOutFlags.FLAG_WINDOW_EDGE_LIMITS_ENABLE) == 0) {
				flags |= FLAG_LAYOUT_NO_LIMITS;
			}
			gravity = android.view.Gravity.TOP | android.view.Gravity.LEFT;
			x = xpos;
			y = ypos;
			this.minWidth = minWidth;
			this.minHeight = minHeight;
		}
	}
}
