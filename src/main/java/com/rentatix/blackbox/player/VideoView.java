/*
 * Plays a video file on this SurfaceView through a MediaPlayer and serves as the playback target
 * for the player's MediaController. setVideoPath frees any previous player and starts asynchronous
 * preparation. Calls to start or seekTo made before preparation finishes are stored in
 * mTargetPlaying and mSeekWhenPrepared, and the prepared listener applies them. The surface
 * callbacks attach or detach the display, so the player and the surface may appear in either
 * order. mPrepared guards the player queries, and release clears it.
 */
package com.rentatix.blackbox.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.rentatix.blackbox.common.YWMLog;

/**
 * 플레이어 화면의 영상 뷰 (MediaPlayer 를 SurfaceView 에 그린다). 컨트롤러는 player.MediaController.
 */
public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl {

	private final YWMLog logger = new YWMLog(VideoView.class);

	private MediaPlayer mMediaPlayer;
	private MediaController mMediaController;
	private SurfaceHolder mSurfaceHolder;
	private String mPath;
	/**
	 * True only between onPrepared and the next release; while false, the player is null or still
	 * preparing and must not be queried.
	 */
	private boolean mPrepared;
	/**
	 * The desired play state, kept apart from the player so that a start() issued before
	 * preparation takes effect in onPrepared.
	 */
	private boolean mTargetPlaying;
	/**
	 * The pending seek in milliseconds; zero means there is none.
	 */
	private int mSeekWhenPrepared;
	private int mVideoWidth;
	private int mVideoHeight;

	public VideoView(Context context) {
		super(context);
		init();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The callback field is already set here, because instance field initializers run before the
	 * constructor body.
	 */
	private void init() {
		getHolder().addCallback(mSHCallback);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * Links both ways: the controller drives this view, and this view refreshes the controller on
	 * touch, preparation and completion.
	 */
	public void setMediaController(MediaController controller) {
		mMediaController = controller;
		if (controller != null) {
			controller.setMediaPlayer(this);
		}
	}

	public void setVideoPath(String path) {
		mPath = path;
		// A new file starts from the beginning and discards any seek pending for the previous one.
		mSeekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	private void openVideo() {
		// The old player is always released first, so at most one MediaPlayer exists; a null path
		// leaves none.
		release();
		if (mPath == null) {
			return;
		}
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
			mMediaPlayer.setDataSource(mPath);
			// If the surface does not exist yet, surfaceCreated attaches it later.
			if (mSurfaceHolder != null) {
				mMediaPlayer.setDisplay(mSurfaceHolder);
			}
			mMediaPlayer.setScreenOnWhilePlaying(true);
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			// On failure no player remains, but mTargetPlaying is kept.
			logger.e("Unable to open content: " + mPath + " " + e);
			release();
		}
	}

	/**
	 * mPrepared is cleared even when there was no player to free.
	 */
	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
	}

	/**
	 * Unlike pause, this frees the player, so playing again needs setVideoPath.
	 */
	public void stopPlayback() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
		release();
		mTargetPlaying = false;
		if (mMediaController != null) {
			mMediaController.updatePausePlay();
		}
	}

	public String getVideoPath() {
		return mPath;
	}

	@Override
	public void start() {
		if (mPrepared) {
			mMediaPlayer.start();
		}
		mTargetPlaying = true;
	}

	@Override
	public void pause() {
		if (mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
		mTargetPlaying = false;
	}

	@Override
	public int getDuration() {
		return mPrepared ? mMediaPlayer.getDuration() : -1;
	}

	@Override
	public int getCurrentPosition() {
		// Before preparation this reports the pending seek, so the controller shows where playback
		// will begin.
		return mPrepared ? mMediaPlayer.getCurrentPosition() : mSeekWhenPrepared;
	}

	@Override
	public void seekTo(int msec) {
		// Example: seekTo(5000) before preparation stores 5000, and onPrepared replays it to the
		// player and clears the stored value.
		if (mPrepared) {
			mMediaPlayer.seekTo(msec);
			mSeekWhenPrepared = 0;
		} else {
			mSeekWhenPrepared = msec;
		}
	}

	@Override
	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		// No real buffering level is read; a prepared video counts as fully buffered.
		return mPrepared ? 100 : 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
		int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
		if (mVideoWidth > 0 && mVideoHeight > 0) {
			// 영상 비율 유지
			if (mVideoWidth * height > width * mVideoHeight) {
				// Shrinks whichever side is too long for the aspect ratio. Example: a 1280x720
				// video in 1080x1080 has 1280*1080 > 1080*720, so height = 1080*720/1280 = 607.
				height = width * mVideoHeight / mVideoWidth;
			} else if (mVideoWidth * height < width * mVideoHeight) {
				width = height * mVideoWidth / mVideoHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Only the press toggles the controller, and returning true consumes every touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mMediaController != null) {
			mMediaController.toggle();
		}
		return true;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		stopPlayback();
		if (mMediaController != null) {
			mMediaController.release();
		}
	}

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared(MediaPlayer mp) {
			mPrepared = true;
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			// The stored seek and start are replayed now that mPrepared is true, so they reach the
			// player.
			if (mSeekWhenPrepared != 0) {
				seekTo(mSeekWhenPrepared);
			}
			if (mTargetPlaying) {
				start();
			}
			if (mMediaController != null) {
				mMediaController.show();
			}
			requestLayout();
		}
	};

	private MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			requestLayout();
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp) {
			mTargetPlaying = false;
			if (mMediaController != null) {
				mMediaController.onCompletion();
			}
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		public boolean onError(MediaPlayer mp, int framework_err, int impl_err) {
			logger.e("Error: " + framework_err + "," + impl_err);
			mTargetPlaying = false;
			release();
			// Returning true marks the error as handled, so MediaPlayer skips the completion
			// listener.
			return true;
		}
	};

	SurfaceHolder.Callback mSHCallback = new SurfaceHolder.Callback() {
		public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		}

		public void surfaceCreated(SurfaceHolder holder) {
			mSurfaceHolder = holder;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(holder);
			}
		}

		// The display is detached while the player is kept, and surfaceCreated reattaches it.
		public void surfaceDestroyed(SurfaceHolder holder) {
			mSurfaceHolder = null;
			if (mMediaPlayer != null) {
				mMediaPlayer.setDisplay(null);
			}
		}
	};
}
