/*
 * Wraps one android.media.MediaPlayer behind a state machine whose states are FFVideoView's
 * bit-flag constants. Each public call checks mState against the states it accepts, calls the
 * platform player, then records the new state. Asynchronous outcomes arrive through the inner
 * Events object, which updates mState and forwards to whichever listener is set at that moment.
 * After release drops the platform player, every guarded call does nothing.
 */
package com.welvavik.ffmpegplayer;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The player FFVideoView drives. It loads the ffmpeg library FFMpegLibMgr found, so AudioDriver's
 * native method links, and hands the decoding to android.media.MediaPlayer. It tracks
 * FFVideoView's state bits; calls made after release or in the wrong state are ignored.
 */
public class FFMediaPlayer {
	static {
		// Runs once, when the class is first used and before any player is built; a failing load
		// makes that first use throw.
		System.load(FFMpegLibMgr.getInstance().getInternalLibPath());
	}

	/**
	 * Any one of these states allows start, seek and the time queries. PLAYBACK_COMPLETE is
	 * included so a finished clip can be started again.
	 */
	private static final int PLAYABLE = FFVideoView.MEDIA_PLAYER_PREPARED | FFVideoView.MEDIA_PLAYER_STARTED
			| FFVideoView.MEDIA_PLAYER_PAUSED | FFVideoView.MEDIA_PLAYER_PLAYBACK_COMPLETE;

	private MediaPlayer mPlayer = new MediaPlayer();
	private int mState = FFVideoView.MEDIA_PLAYER_IDLE;

	private OnPreparedListener mOnPreparedListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;

	public interface OnPreparedListener {
		void onPrepared(FFMediaPlayer mp);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(FFMediaPlayer mp, int width, int height);
	}

	public interface OnCompletionListener {
		void onCompletion(FFMediaPlayer mp);
	}

	public interface OnErrorListener {
		boolean onError(FFMediaPlayer mp, int what, int extra);
	}

	public FFMediaPlayer() {
		// One Events object receives all four platform callbacks and owns the state changes they
		// cause.
		Events events = new Events();
		mPlayer.setOnPreparedListener(events);
		mPlayer.setOnVideoSizeChangedListener(events);
		mPlayer.setOnCompletionListener(events);
		mPlayer.setOnErrorListener(events);
	}

	private boolean inState(int states) {
		// True when mState shares a bit with the mask, so a mask of several states accepts any of
		// them. Always false once mPlayer is null.
		return mPlayer != null && (mState & states) != 0;
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener l) {
		mOnVideoSizeChangedListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setDataSource(String path) throws IOException {
		if (inState(FFVideoView.MEDIA_PLAYER_IDLE)) {
			mPlayer.setDataSource(path);
			// Only allowed from IDLE, so a second call after INITIALIZED is ignored.
			mState = FFVideoView.MEDIA_PLAYER_INITIALIZED;
		}
	}

	public void setDisplay(SurfaceHolder holder) throws IOException {
		if (mPlayer != null) {
			mPlayer.setDisplay(holder);
		}
	}

	public void prepareAsync() {
		if (inState(FFVideoView.MEDIA_PLAYER_INITIALIZED)) {
			// Set before the call so the state already reads PREPARING; Events.onPrepared later
			// moves it to PREPARED.
			mState = FFVideoView.MEDIA_PLAYER_PREPARING;
			mPlayer.prepareAsync();
		}
	}

	public void start() {
		if (inState(PLAYABLE)) {
			mPlayer.start();
			mState = FFVideoView.MEDIA_PLAYER_STARTED;
		}
	}

	public void pause() {
		if (inState(FFVideoView.MEDIA_PLAYER_STARTED)) {
			mPlayer.pause();
			mState = FFVideoView.MEDIA_PLAYER_PAUSED;
		}
	}

	public void seekTo(int ms) {
		if (inState(PLAYABLE)) {
			// Seeking leaves the current state unchanged.
			mPlayer.seekTo(ms);
		}
	}

	public void release() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		// IDLE here does not reopen the player: inState still fails because mPlayer is null.
		mState = FFVideoView.MEDIA_PLAYER_IDLE;
	}

	public int getDuration() {
		// Returns 0 while idle, initialized or preparing, rather than asking the platform player.
		return inState(PLAYABLE) ? mPlayer.getDuration() : 0;
	}

	public int getCurrentPosition() {
		return inState(PLAYABLE) ? mPlayer.getCurrentPosition() : 0;
	}

	public boolean isPlaying() {
		return inState(FFVideoView.MEDIA_PLAYER_STARTED);
	}

	public int getVideoWidth() {
		// Guarded only by null, so width and height are asked of the platform player in any state.
		return mPlayer != null ? mPlayer.getVideoWidth() : 0;
	}

	public int getVideoHeight() {
		return mPlayer != null ? mPlayer.getVideoHeight() : 0;
	}

	/**
	 * The platform player sends the sound out itself; AudioDriver is only set up.
	 */
	public int getAudioSampleRate() {
		return 48000;
	}

	public int getCurrentState() {
		return mState;
	}

	private class Events implements MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
			MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mState = FFVideoView.MEDIA_PLAYER_PREPARED;
			// Listeners are read when the callback fires, so the setters may be called at any time
			// after construction.
			if (mOnPreparedListener != null)
				mOnPreparedListener.onPrepared(FFMediaPlayer.this);
		}

		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			if (mOnVideoSizeChangedListener != null)
				mOnVideoSizeChangedListener.onVideoSizeChanged(FFMediaPlayer.this, width, height);
		}

		@Override
		public void onCompletion(MediaPlayer mp) {
			// An unhandled error also ends here; the player stays in the error state.
			if (mState != FFVideoView.MEDIA_PLAYER_STATE_ERROR)
				mState = FFVideoView.MEDIA_PLAYER_PLAYBACK_COMPLETE;
			if (mOnCompletionListener != null)
				mOnCompletionListener.onCompletion(FFMediaPlayer.this);
		}

		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			mState = FFVideoView.MEDIA_PLAYER_STATE_ERROR;
			// Returns true only when a listener is set and reports the error as handled.
			return mOnErrorListener != null && mOnErrorListener.onError(FFMediaPlayer.this, what, extra);
		}
	}
}
