/*
 * Wraps one MediaPlayer and the system AudioManager to play a single audio source and reports each
 * step to a PlayControl.PlayerEvent set through setPlayerEvent. Callers first run
 * mediaPlayerInitialize, which builds the listeners, creates the player and requests audio focus.
 * Then setUri or setUriWithHeader resets the player and starts an asynchronous prepare. The
 * prepared callback stores the duration and moves PLAYER_STATUS to STATUS_PREPARED, which play()
 * requires. Volume methods convert between a 0–100 percent and the music stream's steps. release
 * frees the player and gives back audio focus.
 */
package kr.co.garvora.media.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.Map;

import kr.co.garvora.control.PlayControl;

public class IPlayerMusic {

	// sub modules
	private MediaPlayer mMediaPlayer;
	private AudioManager mAudioManager;
	private Context mContext;
	public PlayControl.PlayerEvent mPlayerEvent;

	private Map<String, String> mHeaders;
	private String mPath;

	// player event listener
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaPlayer.OnErrorListener mOnErrorListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
	private AudioManager.OnAudioFocusChangeListener mAudioFocusChangeListener;

	/**
	 * NOT_AVAILABLE marks a duration or buffer position that is not known yet. _AVAILABLE is
	 * stored in mBuffringPosition while onInfo reports a buffering stall, so
	 * getCurrentBufferingSeconds returns 999 during a stall.
	 */
	private int NOT_AVAILABLE = -100;
	private int _AVAILABLE = 999;
	
	private int STATUS_INIT = 0;
	private int STATUS_PREPARED = 1;
	private int STATUS_PLAY = 2;
	private int STATUS_PAUSED = 3;
	private int STATUS_STOPPED = 4;
	private int STATUS_UNKNOWN = 5;

	/**
	 * Starts at STATUS_UNKNOWN and becomes STATUS_INIT when mediaPlayerInitialize creates the
	 * player or a new source is set; play() acts only in STATUS_PREPARED or STATUS_PAUSED.
	 */
	private int PLAYER_STATUS = STATUS_UNKNOWN;

	/**
	 * setRepeat keeps mRepeatMode inside these three values; mRepeatMode and mShuffleMode are
	 * stored here but not read by playback.
	 */
	private int REPEAT_OFF = 0;
	private int REPEAT_ALL = 1;
	private int REPEAT_ONE = 2;

	/**
	 * Holds milliseconds from getDuration in onPrepared and is reset on every new source, so
	 * getMediaDuration returns 0 until the next prepare finishes.
	 */
	int mMediaDuration = NOT_AVAILABLE;
	int mBuffringPosition = NOT_AVAILABLE;
	int mRepeatMode = REPEAT_OFF;

	boolean mShuffleMode = false;

	/**
	 * A percent is multiplied by 0.15 and rounded, e.g. 50 -> 7.5 -> step 8; getVolume uses 6.7 to
	 * map back.
	 */
	double volumeRateAndroid = 0.15; // android volume range 0~15
	double volumeRatePercent = 6.7; // percent range 0~100 => android 15 -> percent = 100
									// 100 / 15 = 6.6666667
	private String mVolumeListenerStr = "android.media.VOLUME_CHANGED_ACTION";

	private String tag = "audio";
	private String _tag = "________";

	public IPlayerMusic(Context con) {
		mContext = con;
	}

	// ----------------------------------------------------
	// Interface

	public void finish() {
		unregisterCallback();
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any other broadcast action is ignored; on a volume change the current stream step is
			// converted to a percent and reported.
			if (mVolumeListenerStr.equals(intent.getAction())) {
				int vol = getVolume();
				if( mPlayerEvent != null ) {
					mPlayerEvent.onCurrentVolume(vol);
				} 
			}
		}
	};

	public void unregisterCallback() {
		if (mAudioManager != null) {
			// Gives the focus back; a later mediaPlayerInitialize requests it again.
			mAudioManager.abandonAudioFocus(mAudioFocusChangeListener);
			mAudioManager = null;
		}
	}

	/**
	 * Must run before setUri, setUriWithHeader or setVolume, since those use mMediaPlayer and
	 * mAudioManager directly. Listener objects are rebuilt on each call, but the player is created
	 * only when none exists, so a repeat call keeps the current player and status.
	 */
	public void mediaPlayerInitialize() {
		setMediaPlayerEvent();

		if (mMediaPlayer == null) {

			setPlayerStatus(STATUS_INIT);

			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
			mMediaPlayer.setOnInfoListener(mOnInfoListener);
			mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
			mMediaPlayer.setOnErrorListener(mOnErrorListener);
			mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
			mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
		}

		// Request audio focus for playback
		if (mAudioManager == null) {
			
			// The focus listener must exist before the request so that unregisterCallback can
			// abandon focus with the same object.
			setAudioManagerEvent();

			mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
			int result = mAudioManager.requestAudioFocus(mAudioFocusChangeListener,
					// Use the music stream.
					AudioManager.STREAM_MUSIC,
					// Request permanent focus.
					AudioManager.AUDIOFOCUS_GAIN);
			// The result is only logged; playback is not blocked when focus is refused.
			if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				Log.d(tag, _tag + "Successful to request audioFocus listener");
			} else {
				Log.d(tag, _tag + "failure to request focus listener");
			}
		}

	}

	/**
	 * reset returns the player to idle so it accepts a new source. prepareAsync returns at once,
	 * and play() does nothing until onPrepared sets STATUS_PREPARED.
	 */
	public void setUri(String uri) {

		mPath = uri;

		try {
			mMediaPlayer.reset();
			setPlayerStatus(STATUS_INIT);
			mMediaDuration = NOT_AVAILABLE;
			mMediaPlayer.setDataSource(mPath);

			Log.e(tag, _tag + "setUri ()");
			mMediaPlayer.prepareAsync();

		} catch (IllegalStateException e) {
			// An IllegalStateException is only printed; onError is sent only for the IOException
			// from setDataSource.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			if (mPlayerEvent != null)
				mPlayerEvent.onError();
		}
	}

	/**
	 * Status and duration are reset inside openVideoWithHeaders, whose own catch already reports
	 * every exception.
	 */
	public void setUriWithHeader(String uri, Map<String, String> headers) {
		mPath = uri;
		mHeaders = headers;
		try {
			openVideoWithHeaders();
			Log.e(tag, _tag + "setUri ()");
		} catch (IllegalStateException e) {

			e.printStackTrace();
		}
	}

	// for playlist
	public void setPrevUri() {

	}

	public void setNextUri() {

	}

	/**
	 * Sends mHeaders with the request for mPath; any exception is printed and reported to
	 * mPlayerEvent.onError.
	 */
	public void openVideoWithHeaders() {
		try {

			mMediaPlayer.reset();
			setPlayerStatus(STATUS_INIT);
			mMediaDuration = NOT_AVAILABLE;
			// The header map is sent with the request for the parsed URI.
			mMediaPlayer.setDataSource(mContext, Uri.parse(mPath), mHeaders);
			mMediaPlayer.prepareAsync();
			// Re-attaches the listener objects the fields hold at this moment; setMediaPlayerEvent
			// replaces them on each mediaPlayerInitialize call.
			mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
			mMediaPlayer.setOnInfoListener(mOnInfoListener);
			mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
			mMediaPlayer.setOnErrorListener(mOnErrorListener);
			mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
			mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		} catch (Exception ex) {
			ex.printStackTrace();
			if (mPlayerEvent != null)
				mPlayerEvent.onError();
		}
	}

	// Control player
	public void play() {

		try {

			if (mMediaPlayer != null) {

				// In STATUS_INIT, STATUS_STOPPED or STATUS_PLAY this does nothing; after stop() a
				// new setUri and prepare are needed before play works again.
				if ((PLAYER_STATUS == STATUS_PREPARED) || (PLAYER_STATUS == STATUS_PAUSED)) {
					// Sets this player's own gain to full; the system stream level is controlled
					// separately by setVolume(int).
					mMediaPlayer.setVolume(1, 1);
					mMediaPlayer.start();
					if (mPlayerEvent != null)
						mPlayerEvent.onPlay();
					
					
					setPlayerStatus(STATUS_PLAY);
					Log.e(tag, _tag + "play () " + printPlayerStatus());
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void pause() {
		
		try {
			
			if (mMediaPlayer != null) {
				// If the player is in a state where pause is not allowed, the exception is thrown
				// here, so neither onPause nor the status change happens.
				mMediaPlayer.pause();
				if (mPlayerEvent != null)
					mPlayerEvent.onPause();
				setPlayerStatus(STATUS_PAUSED);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void resume() {
		try {
			
			if (mMediaPlayer != null) {
				// Unlike play(), this skips the status check and sends no onPlay event.
				mMediaPlayer.start();
				setPlayerStatus(STATUS_PLAY);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void stop() {

		try {
			
			if (mMediaPlayer != null) {
				// STATUS_STOPPED blocks play() until a new source is prepared.
				mMediaPlayer.stop();
				if (mPlayerEvent != null)
					mPlayerEvent.onStop();
				setPlayerStatus(STATUS_STOPPED);
				Log.d(tag, _tag + " stop ()");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void release() {

		try {

			if (mMediaPlayer != null) {
				// A failed stop, for example on a player that was never prepared, must not prevent
				// release.
				try {
					mMediaPlayer.stop();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				mMediaPlayer.release();
				Log.d(tag, _tag + " release ()");
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs even if release throws, so the next mediaPlayerInitialize creates a fresh
			// player and requests focus again.
			mMediaPlayer = null;
			finish();
		}

	}

	public void seekTo(int msec) {

		try {

			if (mMediaPlayer != null) {
				// onSeekTo is reported as soon as the seek is requested; the seek-complete
				// listener is empty.
				mMediaPlayer.seekTo(msec);
				if (mPlayerEvent != null)
					mPlayerEvent.onSeekTo(msec);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void setVolume(int percent) {

		double vol = percent;

		try {
			
			vol = vol * volumeRateAndroid;
			int size = (int) Math.round(vol);
			// Flag 0 changes the level without showing system volume UI; if mediaPlayerInitialize
			// has not run, the null manager throws here and no event is sent.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, size, 0);
			Log.e(tag, _tag + "setVolume " + size + "/" + percent);
			if( mPlayerEvent != null ) {
				// Reports the requested percent, not the rounded step that was stored.
				mPlayerEvent.onCurrentVolume(percent);
            }

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public void setMute(boolean flag) {
		
		try {
			
			Log.d(tag, _tag + "setMute (" + flag + ")");
			
			if (flag == true && mAudioManager != null) {
				mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			} else {
				mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	public int getVolume() {
		
		int vol = 0;
		
		try {

			if (mAudioManager != null) {
				vol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				// Step 8 -> 53.6 -> 54, so a set-then-get round trip can drift by a point; step 15
				// -> 100.5 is capped at 100.
				double volPercent = vol * volumeRatePercent;
				if (volPercent > 100)
					volPercent = 100;
				return (int) Math.round(volPercent);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Returns 0 with no audio manager or after an exception.
		return 0;

	}
	
	public int getCurrentSeconds() {

		try {
			
			if (mMediaPlayer != null) {
				int msec = mMediaPlayer.getCurrentPosition();
				return msec;
			}
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return 0;
	}
	
	public int getCurrentBufferingSeconds() {

		// Returns the buffered position in milliseconds, 999 during a stall, or 0 when unknown.
		if (mBuffringPosition != NOT_AVAILABLE)
			return mBuffringPosition;

		return 0;
	}
	
	public int getMediaDuration() {

		try {
			
			// Also returns 0 once release has cleared the player.
			if (mMediaPlayer != null && mMediaDuration != NOT_AVAILABLE)
				return mMediaDuration;
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		return 0;
	}
	
	
	public void setRepeat(int mode) {

		// Any value outside 0–2, e.g. 7 or -1, falls back to REPEAT_OFF.
		if (mode >= REPEAT_OFF && mode <= REPEAT_ONE)
			mRepeatMode = mode;
		else
			mRepeatMode = REPEAT_OFF;

	}
	
	
	public void setShuffle(boolean isShuffle) {
		mShuffleMode = isShuffle;
	}

	// local event
	
	private void setAudioManagerEvent() {
		
		// Focus changes are received but ignored, so losing focus does not pause playback.
		mAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
			
			@Override
			public void onAudioFocusChange(int focusChange) {
				
			}
		};
		
	}

	private void setMediaPlayerEvent() {
		
		mOnPreparedListener = new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				
				
				setPlayerStatus(STATUS_PREPARED); // prepare playback complete.

				// Reads the duration from the field's player, which is the one this listener was
				// attached to.
				mMediaDuration = mMediaPlayer.getDuration();

				if (mPlayerEvent != null)
					mPlayerEvent.onPrepared(true);

			}
		};

		mOnInfoListener = new MediaPlayer.OnInfoListener() {

			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {

				// The stall marker set on BUFFERING_START stops onBufferingUpdate from overwriting
				// the value until BUFFERING_END clears it.
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {

					mBuffringPosition = _AVAILABLE;

				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {

					mBuffringPosition = NOT_AVAILABLE;
				}

				return false;
			}
		};

		mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {

			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {

				if (mBuffringPosition != _AVAILABLE) {
					// Converts the buffered percent into milliseconds, e.g. 40% of 200000 ms gives
					// 80000.
					mBuffringPosition = (int) ((percent / 100f) * mMediaDuration);
				}

			}
		};

		mOnErrorListener = new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int type, int extra) {

				// Media server died.
				if (type == MediaPlayer.MEDIA_ERROR_SERVER_DIED) {

					// Only a media-server death reaches onError. Returning false lets MediaPlayer
					// go on to call the completion listener.
					if (mPlayerEvent != null)
						mPlayerEvent.onError();
				}

				return false;
			}
		};

		mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				if (mPlayerEvent != null) {
					Log.e(tag, _tag + "onComplete ()");
					mPlayerEvent.onComplete();
				}

			}
		};

		mOnSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mp) {

			}
		};
	}

	// ------------------------------------------------------
	// status

	private void setPlayerStatus(int code) {
		// Every status change is logged through printPlayerStatus.
		PLAYER_STATUS = code;
		Log.i(tag, "status (" + printPlayerStatus() + ")");
	}

	private String printPlayerStatus() {

		String sStatus = "";

		// An unmatched code returns an empty string.
		if (PLAYER_STATUS == STATUS_INIT) {
			sStatus = "STATUS_INIT";
		} else if (PLAYER_STATUS == STATUS_PREPARED) {
			sStatus = "STATUS_PREPARED";
		} else if (PLAYER_STATUS == STATUS_PLAY) {
			sStatus = "STATUS_PLAY";
		} else if (PLAYER_STATUS == STATUS_PAUSED) {
			sStatus = "STATUS_PAUSED";
		} else if (PLAYER_STATUS == STATUS_STOPPED) {
			sStatus = "STATUS_STOPPED";
		} else if (PLAYER_STATUS == STATUS_UNKNOWN) {
			sStatus = "STATUS_UNKNOWN";
		}

		return sStatus;
	}
	
	public void setPlayerEvent(PlayControl.PlayerEvent mEvent) {
		mPlayerEvent = mEvent;
	}

}
