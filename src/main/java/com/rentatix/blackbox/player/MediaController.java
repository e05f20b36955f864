/*
 * Builds a horizontal control bar in code and keeps it in step with a MediaPlayerControl. A
 * main-thread handler runs two callbacks: mShowProgress refreshes the seek bar and time labels
 * every second, and mFadeOut hides the bar after a timeout. Showing and hiding, playback
 * completion and each new second of playback are reported to the player handler as
 * SHOW_CONTROLLER, HIDE_CONTROLLER, PLAY_NEXT and SET_PLAY_TIME. While the user drags the seek
 * bar, progress refreshes are paused and the player seeks as the bar moves.
 */
package com.rentatix.blackbox.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * 플레이어 화면의 컨트롤러 영역(이전, 재생/일시정지, 다음, 재생시간, 타임라인)을 다룬다.
 * 재생 위치(초)는 SET_PLAY_TIME 으로 플레이어 핸들러에 알린다.
 */
public class MediaController {

	/**
	 * Positions and durations are in milliseconds, and the buffer value is a percentage from 0 to
	 * 100.
	 */
	public interface MediaPlayerControl {
		void start();

		void pause();

		int getDuration();

		int getCurrentPosition();

		void seekTo(int pos);

		boolean isPlaying();

		int getBufferPercentage();

	}

	/**
	 * Bar auto-hide delay in milliseconds.
	 */
	private static final int sDefaultTimeout = 5000;

	private Context mContext;
	private Handler mPlayerHandler;
	private LinearLayout mRoot;
	private MediaPlayerControl mPlayer;
	private View mAnchor;

	private ImageButton mPauseButton;
	private ImageButton mPrevButton;
	private ImageButton mNextButton;
	private TextView mCurrentTime;
	private TextView mEndTime;
	private SeekBar mProgress;

	private boolean mShowing;
	private boolean mDragging;
	/**
	 * Starts at -1 so the first second of playback is always reported.
	 */
	private int mLastSecond = -1;

	/**
	 * Uses the main looper so the callbacks always touch views on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mFadeOut = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	private final Runnable mShowProgress = new Runnable() {
		@Override
		public void run() {
			setProgress();
			// Re-posts itself every second until setMediaPlayer or release removes it.
			mHandler.postDelayed(this, 1000);
		}
	};

	public MediaController(Context context, Handler handler, LinearLayout controllerView) {
		mContext = context;
		mPlayerHandler = handler;
		mRoot = controllerView;
		initControllerView();
	}

	private void initControllerView() {
		mRoot.setOrientation(LinearLayout.HORIZONTAL);
		mRoot.setGravity(Gravity.CENTER_VERTICAL);

		mPrevButton = new ImageButton(mContext);
		mPrevButton.setImageResource(android.R.drawable.ic_media_previous);
		mRoot.addView(mPrevButton);

		mPauseButton = new ImageButton(mContext);
		mPauseButton.setImageResource(android.R.drawable.ic_media_play);
		mPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPauseResume();
				show(sDefaultTimeout);
			}
		});
		mRoot.addView(mPauseButton);

		mNextButton = new ImageButton(mContext);
		mNextButton.setImageResource(android.R.drawable.ic_media_next);
		mRoot.addView(mNextButton);

		mCurrentTime = new TextView(mContext);
		mRoot.addView(mCurrentTime);

		mProgress = new SeekBar(mContext);
		// A 0 to 1000 scale, so progress is in thousandths of the duration.
		mProgress.setMax(1000);
		mProgress.setOnSeekBarChangeListener(mSeekListener);
		// Zero width with weight 1 lets the seek bar fill the space between the time labels.
		mRoot.addView(mProgress, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

		mEndTime = new TextView(mContext);
		mRoot.addView(mEndTime);

		mShowing = mRoot.getVisibility() == View.VISIBLE;
	}

	public void setMediaPlayer(MediaPlayerControl player) {
		mPlayer = player;
		// Removing the callback first keeps only one refresh loop running. Resetting mLastSecond
		// makes the new player report its first second.
		mHandler.removeCallbacks(mShowProgress);
		mLastSecond = -1;
		if (player != null) {
			mHandler.post(mShowProgress);
		}
		updatePausePlay();
	}

	public void setAnchorView(View view) {
		mAnchor = view;
	}

	/**
	 * Note the order of the parameters: next comes first, then prev.
	 */
	public void setPrevNextListeners(View.OnClickListener next, View.OnClickListener prev) {
		mNextButton.setOnClickListener(next);
		mPrevButton.setOnClickListener(prev);
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void show() {
		show(sDefaultTimeout);
	}

	public void show(int timeout) {
		// The player handler is told only when the visibility actually changes.
		if (!mShowing) {
			mRoot.setVisibility(View.VISIBLE);
			mShowing = true;
			mPlayerHandler.sendEmptyMessage(JJangPlayer.SHOW_CONTROLLER);
		}
		setProgress();
		updatePausePlay();
		// Each call restarts the hide timer. A timeout of 0 keeps the bar visible until hide is
		// called.
		mHandler.removeCallbacks(mFadeOut);
		if (timeout > 0) {
			mHandler.postDelayed(mFadeOut, timeout);
		}
	}

	public void hide() {
		mHandler.removeCallbacks(mFadeOut);
		if (mShowing) {
			mRoot.setVisibility(View.GONE);
			mShowing = false;
			mPlayerHandler.sendEmptyMessage(JJangPlayer.HIDE_CONTROLLER);
		}
	}

	public void toggle() {
		if (mShowing) {
			hide();
		} else {
			show();
		}
	}

	public void doPauseResume() {
		if (mPlayer == null) {
			return;
		}
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
		} else {
			mPlayer.start();
		}
		updatePausePlay();
	}

	/** 재생이 끝나면 다음 영상으로 */
	void onCompletion() {
		updatePausePlay();
		setProgress();
		mPlayerHandler.sendEmptyMessage(JJangPlayer.PLAY_NEXT);
	}

	void updatePausePlay() {
		boolean playing = mPlayer != null && mPlayer.isPlaying();
		mPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
	}

	private int setProgress() {
		// Returns early while dragging so refreshes do not fight the user's thumb.
		if (mPlayer == null || mDragging) {
			return 0;
		}
		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		if (duration > 0) {
			// The long arithmetic avoids int overflow on long videos. Position 30000 of 120000
			// gives 250.
			mProgress.setProgress((int) (1000L * position / duration));
		}
		// Scales the buffer percentage to the bar's 0 to 1000 range.
		mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
		mEndTime.setText(stringForTime(duration));
		mCurrentTime.setText(stringForTime(position));

		int second = position / 1000;
		// Sends one message per whole second change, with the second in arg1, and only once the
		// duration is known.
		if (duration > 0 && second != mLastSecond) {
			mLastSecond = second;
			mPlayerHandler.sendMessage(mPlayerHandler.obtainMessage(JJangPlayer.SET_PLAY_TIME, second, 0));
		}
		return position;
	}

	private String stringForTime(int timeMs) {
		// Negative times show as zero. 3,725,000 ms gives "1:02:05" and 125,000 ms gives "02:05".
		int totalSeconds = Math.max(timeMs, 0) / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format(Locale.US, "%02d:%02d", minutes, seconds);
	}

	private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// show(0) cancels the auto-hide while the user drags.
			show(0);
			mDragging = true;
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (!fromuser || mPlayer == null) {
				return;
			}
			// Maps the bar value back to milliseconds: 250 of a 120000 ms duration gives 30000.
			int newposition = (int) ((long) mPlayer.getDuration() * progress / 1000L);
			mPlayer.seekTo(newposition);
			mCurrentTime.setText(stringForTime(newposition));
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			setProgress();
			updatePausePlay();
			show(sDefaultTimeout);
		}
	};

	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Only the first key-down acts; repeats and key-ups are still consumed for the play keys.
		boolean uniqueDown = event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN;
		if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
				|| keyCode == KeyEvent.KEYCODE_SPACE) {
			if (uniqueDown) {
				doPauseResume();
				show(sDefaultTimeout);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY) {
			if (uniqueDown && mPlayer != null && !mPlayer.isPlaying()) {
				mPlayer.start();
				updatePausePlay();
				show(sDefaultTimeout);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
			if (uniqueDown && mPlayer != null && mPlayer.isPlaying()) {
				mPlayer.pause();
				updatePausePlay();
				show(sDefaultTimeout);
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE || keyCode == KeyEvent.KEYCODE_MENU) {
			// Returns false so the system keeps handling volume and menu.
			return false;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (uniqueDown) {
				hide();
			}
			// Hides the bar but returns false, so normal back handling still runs.
			return false;
		}
		// Any other key shows the bar and is not consumed.
		show(sDefaultTimeout);
		return false;
	}

	public void release() {
		// Stops both repeating callbacks, so the handler no longer touches the views or the
		// player.
		mHandler.removeCallbacks(mShowProgress);
		mHandler.removeCallbacks(mFadeOut);
	}
}
