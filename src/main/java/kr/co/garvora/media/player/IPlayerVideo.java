/*
 * Wraps an Android MediaPlayer that plays a video from a path, or from a URI with request headers,
 * onto a SurfaceView, and forwards player, surface and system volume events to a
 * PlayControl.PlayerEvent. Callers run mediaPlayerInitialize first: it builds the listeners,
 * creates the player and registers a volume broadcast receiver. setVideoView then hooks the
 * surface, and setUri or setUriWithHeader resets the player and prepares the source
 * asynchronously. PLAYER_STATUS holds the lifecycle state that play checks, and the listeners
 * cache the duration and buffering position for the getters. release frees the player and
 * unregisters the receiver, so a later session starts again at mediaPlayerInitialize.
 */
package kr.co.garvora.media.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.util.Map;

import kr.co.garvora.control.PlayControl;

public class IPlayerVideo {

	/**
	 * Sentinel meaning a cached duration or buffering value is not known yet; _AVAILABLE instead
	 * marks that a buffering stall is in progress.
	 */
	private int NOT_AVAILABLE 		= -100;
	private int _AVAILABLE			= 999;

	private int STATUS_INIT 		= 0;
	private int STATUS_PREPARED 	= 1;
	private int STATUS_PLAY 		= 2;
	private int STATUS_PAUSED 		= 3;
	private int STATUS_STOPPED 		= 4;
	private int STATUS_UNKNOWN		= 5;

	/**
	 * Starts as UNKNOWN and becomes INIT only when mediaPlayerInitialize creates a player.
	 */
	private int PLAYER_STATUS	= STATUS_UNKNOWN;

	int mMediaDuration	= NOT_AVAILABLE;
	int mBuffringPosition	= NOT_AVAILABLE;

	/**
	 * Scale factors between a 0 to 100 volume and the music stream's index: 0.15 maps a percent to
	 * an index, and 6.7, close to its inverse, maps an index back.
	 */
	double volumeRateAndroid = 0.15;
	double volumeRatePercent = 6.7;

	private Context mContext;
	private Activity mActivity;
	private AudioManager mAudioManager;

	private MediaPlayer mMediaPlayer;
	private String mPath;
	private Map<String, String> mHeaders;

	private SurfaceView mSurfaceView;
	private SurfaceHolder mSurfaceHolder;

	private String mVolumeListenerStr = "android.media.VOLUME_CHANGED_ACTION";

	/**
	 * Screen size, captured on the first setVideoRatio call; 0 for both means it has not been read
	 * yet.
	 */
	private float DEVICE_WIDTH = 0f;
	private float DEVICE_HEIGHT = 0f;

	/**
	 * Surface size fitted for the current source; doCleanUp zeroes both so each newly opened
	 * source is fitted once.
	 */
	private int changeWidth = 0;
	private int changeHeight = 0;

	private String tag = "video";
	private String _tag = "________";

	public PlayControl.PlayerEvent mPlayerEvent;

	/**
	 * Context and Activity are the same object; the Activity is kept for reading display metrics.
	 */
	public IPlayerVideo(Activity ctx) {
		this.mActivity = ctx;
		this.mContext = ctx;

	}
	public void finish(){
		unregisterCallback();
	}

	/**
	 * Valid only while the receiver is registered, which mediaPlayerInitialize does when it
	 * creates a player.
	 */
	public void unregisterCallback(){
		mContext.unregisterReceiver(mReceiver);
	}

	/**
	 * The listeners are rebuilt on every call, but the player and receiver are created only when
	 * no player exists, so repeated calls do not register the receiver twice.
	 */
	public void mediaPlayerInitialize(){
		setMediaPlayerEvent();
		if(mMediaPlayer == null){
			setPlayerStatus(STATUS_INIT);
			mMediaPlayer = new MediaPlayer();
			// Volume changes are reported until release unregisters this with the player.
			mContext.registerReceiver(mReceiver, new IntentFilter(mVolumeListenerStr));
		}
		if(this.mAudioManager == null){
			this.mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		}
	}

	/**
	 * setSurfaceViewEvent must run before addCallback, because it creates the callback object
	 * being added. The callback attaches the display only if a player already exists when the
	 * surface is created.
	 */
	public void setVideoView(SurfaceView surface) {
		mSurfaceView = surface;
		setSurfaceViewEvent();
		mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(mSurfaceCallback);
		Log.e( tag, _tag + "setVideoView ()" );
	}

	public void setUri(String path){
		this.mPath = path;
		try {
			openVideo();
			Log.e( tag, _tag + "setUri ()" );
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	public void setUriWithHeader(String path, Map<String, String> headers){
		this.mPath = path;
		this.mHeaders = headers;
		try {
			openVideoWithHeaders();
			Log.e( tag, _tag + "setUri ()" );
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	public void setPrevUri(){

	}
	public void setNextUri(){

	}
	/**
	 * Zeroes the fitted size, returns the player to idle and loads the path; any failure is
	 * reported through onError.
	 */
	public void openVideo(){
		try {
			doCleanUp();
			// reset returns the player to idle so setDataSource can be called again.
			// mediaPlayerInitialize must run first, or the null player throws and the catch
			// reports onError, as for a source that cannot be opened.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(this.mPath);
			// Preparation finishes later in onPrepared, which sets STATUS_PREPARED and caches the
			// duration; until then play does nothing.
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
			mMediaPlayer.setOnInfoListener(mOnInfoListener);
			mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
			mMediaPlayer.setOnErrorListener(mOnErrorListener);
			mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
			mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
			mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {	e.printStackTrace();	if(mPlayerEvent != null){ mPlayerEvent.onError(); }	}
	}

	/**
	 * Same sequence as openVideo, but the path is parsed as a Uri and the headers go to the player
	 * through the Context-based setDataSource.
	 */
	public void openVideoWithHeaders(){
		try {
			doCleanUp();
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(this.mContext, Uri.parse(this.mPath), this.mHeaders);
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
			mMediaPlayer.setOnInfoListener(mOnInfoListener);
			mMediaPlayer.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
			mMediaPlayer.setOnErrorListener(mOnErrorListener);
			mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
			mMediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
			mMediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {	e.printStackTrace();	if(mPlayerEvent != null){ mPlayerEvent.onError(); }	}
	}

	public void play(){
		try {
			// Starts only from PREPARED or PAUSED. Otherwise play is a silent no-op.
			if(mMediaPlayer != null && (PLAYER_STATUS == STATUS_PREPARED || PLAYER_STATUS == STATUS_PAUSED ) ){
				mMediaPlayer.start();
				if(mPlayerEvent != null){ mPlayerEvent.onPlay(); }
				setPlayerStatus(STATUS_PLAY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Unlike play, no state is checked; if the player throws, the exception is printed and neither
	 * onPause nor the status change happens.
	 */
	public void pause(){
		try {
			if( mMediaPlayer != null){
				mMediaPlayer.pause();
				if(mPlayerEvent != null){ mPlayerEvent.onPause(); }
				setPlayerStatus(STATUS_PAUSED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restarts playback like play, but skips the state check and sends no onPlay event.
	 */
	public void resume(){
		try {
			if(mMediaPlayer != null){
				mMediaPlayer.start();
				setPlayerStatus(STATUS_PLAY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void stop(){
		try {
			if( mMediaPlayer != null ){
				mMediaPlayer.stop();
				if(mPlayerEvent != null){ mPlayerEvent.onStop(); }
				setPlayerStatus(STATUS_STOPPED);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * stop has its own try so that a player in a state where stop is not allowed is still
	 * released. The finally block always drops the player and unregisters the receiver, even if
	 * release throws.
	 */
	public void release(){
		try {
			if(this.mMediaPlayer != null){
				try { mMediaPlayer.stop(); } catch (IllegalStateException e) { e.printStackTrace(); }
				mMediaPlayer.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			this.mMediaPlayer = null;
			this.finish();
		}
	}

	/**
	 * ms is in milliseconds; onSeekTo fires as soon as the seek is requested, and onSeekCompleted
	 * fires later from the player's listener.
	 */
	public void seekTo(int ms){
		try {
			if( mMediaPlayer != null ){
				mMediaPlayer.seekTo(ms);
				if(mPlayerEvent != null){ mPlayerEvent.onSeekTo(ms); }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Converts a 0 to 100 value into a stream index: 50 gives round(7.5) = 8. The caller's value,
	 * not the index, is reported to onCurrentVolume.
	 */
	public void setVolume(int volume){
		try {
			int audioVolume = (int) Math.round(volume * this.volumeRateAndroid);
			mAudioManager.setStreamVolume( AudioManager.STREAM_MUSIC, audioVolume, 0);

			if(mPlayerEvent != null){ mPlayerEvent.onCurrentVolume(volume); }
		} catch (Exception e) {	e.printStackTrace();	}
	}

	public void setMute(boolean state){
		try {
			if(state && mAudioManager != null){
				mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			} else {
				mAudioManager.setStreamMute(AudioManager.STREAM_MUSIC, false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps the stream index back to 0 to 100: index 8 gives 53.6, rounded to 54, and index 15
	 * gives 100.5, clamped to 100. Returns 0 when there is no AudioManager or the call fails.
	 */
	public int getVolume(){
		try {
			if(mAudioManager != null){
				double audioVolume = mAudioManager.getStreamVolume( AudioManager.STREAM_MUSIC) * this.volumeRatePercent ;
				if (audioVolume > 100) {audioVolume = 100;}
				return (int) Math.round(audioVolume);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns the player's position in milliseconds, or 0 when there is no player.
	 */
	public int getCurrentSeconds(){
		try {
			if( mMediaPlayer != null){
				return mMediaPlayer.getCurrentPosition();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	/**
	 * Returns the last position computed from a buffering update, or 0 when none is known. While a
	 * stall reported by onInfo lasts, it returns the 999 marker.
	 */
	public int getCurrentBufferingSeconds(){
		if (mBuffringPosition != NOT_AVAILABLE)
			return mBuffringPosition;
		else return 0;
	}

	/**
	 * Returns the duration in milliseconds cached by onPrepared or onVideoSizeChanged; returns 0
	 * before that or once the player is gone.
	 */
	public int getMediaDuration(){
		try {
			if( mMediaPlayer != null){
				if(mMediaDuration != NOT_AVAILABLE){
					return mMediaDuration;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}


	/**
	 * Stores the listeners in fields that openVideo attaches, so this must run before a source is
	 * opened.
	 */
	private void setMediaPlayerEvent(){
		//************************************************
		//		MediaPlayer Event
		//************************************************
		mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				setPlayerStatus(STATUS_PREPARED);
				mMediaDuration = mMediaPlayer.getDuration();
				if( mPlayerEvent != null  ){
					mPlayerEvent.onPrepared(true);
				}
			}
		};

		mOnInfoListener	= new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if( what == MediaPlayer.MEDIA_INFO_BUFFERING_START ){
					mBuffringPosition = _AVAILABLE;
				}else if(what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					mBuffringPosition = NOT_AVAILABLE;
				}

				return false;
			}
		};

		mOnBufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if(mBuffringPosition != _AVAILABLE){
					// Turns a percent into a position: 40 percent of a 120000 ms duration gives
					// 48000. Updates are skipped during a stall, so the 999 marker stays until
					// BUFFERING_END.
					mBuffringPosition = (int) ( (percent/100f) * mMediaDuration);
				}
			}
		};

		mOnErrorListener = new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				switch (what) {

				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
				{
					if( mPlayerEvent != null ) mPlayerEvent.onError();
				}
					break;
				}
				// Returning false makes MediaPlayer also call onCompletion. Of the player's
				// errors, only server-died reaches mPlayerEvent.onError.
				return false;
			}
		};

		mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.d( tag, "__________onCompletion" );
				if (mPlayerEvent != null) {	mPlayerEvent.onComplete();	}
			}
		};

		mOnVideoSizeChangedListener	= new MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				// Resizes the surface to fit the new frame size before the listener is told.
				setVideoRatio();

				mMediaDuration = mMediaPlayer.getDuration();
				if (mPlayerEvent != null) {
					mPlayerEvent.onVideoSizeChanged(width, height);
				}
			}
		};

		mOnSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
			@Override
			public void onSeekComplete(MediaPlayer mp) {
				if (mPlayerEvent != null) {
					mPlayerEvent.onSeekCompleted();
				}
			}
		};
	}

	private MediaPlayer.OnPreparedListener mOnPreparedListener;

	private MediaPlayer.OnInfoListener mOnInfoListener;

	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;

	private MediaPlayer.OnErrorListener mOnErrorListener;

	private MediaPlayer.OnCompletionListener mOnCompletionListener;

	private MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

	private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

	private void doCleanUp() {
		changeWidth = 0;
		changeHeight = 0;
	}

	/**
	 * Stores the status and logs its name; a value outside the six constants logs an empty name.
	 */
	private void setPlayerStatus(int status){
		String sStatus = "";
		this.PLAYER_STATUS = status;

		if(this.PLAYER_STATUS == STATUS_INIT){
			sStatus = "STATUS_INIT";
		} else if(this.PLAYER_STATUS == STATUS_PREPARED){
			sStatus = "STATUS_PREPARED";
		}else if(this.PLAYER_STATUS == STATUS_PLAY){
			sStatus = "STATUS_PLAY";
		}else if(this.PLAYER_STATUS == STATUS_PAUSED){
			sStatus = "STATUS_PAUSED";
		}else if(this.PLAYER_STATUS == STATUS_STOPPED){
			sStatus = "STATUS_STOPPED";
		}else if(this.PLAYER_STATUS == STATUS_UNKNOWN){
			sStatus = "STATUS_UNKNOWN";
		}

		Log.i( tag, "status (" + sStatus + ")"  );

	}
	/**
	 * Fits the video inside the screen while keeping its aspect ratio. Example with a 1080x1920
	 * screen and a 1920x1080 video: 1920/1920 is not greater than 1080/1080, so a height of 1920
	 * is tried first. That gives a width of 3413, which exceeds 1080, so the width becomes 1080
	 * and the height 1080*1080/1920 = 607.
	 */
	private void setVideoRatio(){
		DisplayMetrics metrics =  new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		if (DEVICE_WIDTH == 0 && DEVICE_HEIGHT == 0) {
			DEVICE_WIDTH = metrics.widthPixels;
			DEVICE_HEIGHT = metrics.heightPixels;
		}

		mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
		float originalWidth = mMediaPlayer.getVideoWidth();
		float originalHeight = mMediaPlayer.getVideoHeight();
		//Video 비율이 from server x DeviceScreen 비율이 video size 가 결정되어야 함
		if( (changeWidth == 0) || (changeHeight == 0) ){
			if ((originalWidth / DEVICE_HEIGHT) > (DEVICE_WIDTH / originalHeight)) {
				changeWidth = (int) DEVICE_WIDTH;
				changeHeight = (int) (DEVICE_WIDTH * originalHeight / originalWidth);
				if ( changeHeight > DEVICE_HEIGHT ) {	changeHeight = (int) DEVICE_HEIGHT; changeWidth = (int) (DEVICE_HEIGHT * originalWidth / originalHeight); }
			} else {
				changeHeight = (int) DEVICE_HEIGHT;
				changeWidth = (int) (DEVICE_HEIGHT * originalWidth / originalHeight);
				if ( changeWidth > DEVICE_WIDTH	) { changeWidth = (int) DEVICE_WIDTH; changeHeight = (int) (DEVICE_WIDTH * originalHeight / originalWidth);	}
			}
		}

		// When the player reports a 0x0 video, the width works out to 0/0, which is NaN and casts
		// to 0, so the view falls back to WRAP_CONTENT.
		if( changeWidth > 0 && changeHeight > 0){
			ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
			lp.width = changeWidth;
			lp.height = changeHeight;
			mSurfaceView.setLayoutParams(lp);

		} else {
			ViewGroup.LayoutParams lp = mSurfaceView.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			mSurfaceView.setLayoutParams(lp);
		}

	}

	private SurfaceHolder.Callback mSurfaceCallback;
	private void setSurfaceViewEvent(){
		//************************************************
		//		SurfaceView Event

		mSurfaceCallback = new SurfaceHolder.Callback(){
			public void surfaceCreated(SurfaceHolder holder) {
				Log.i( tag, _tag + "surfaceCreated" );

				if(mMediaPlayer != null){
					mMediaPlayer.setDisplay(mSurfaceHolder);
					Log.i( tag, "setDisplay !!!");

				}

			}

			// Forwards the new format and size to the listener without resizing anything.
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				Log.i( tag, _tag + "surfaceChanged" );
				if(mPlayerEvent != null) {
					mPlayerEvent.onVideoViewChanged(holder, format, width, height);
				}
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
			}
		};

	}


	/**
	 * Reports the recomputed 0 to 100 volume on every volume-change broadcast. Only the action is
	 * checked, so a change to any stream triggers a report.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ( mVolumeListenerStr.equals( intent.getAction()) ){
				int volume = getVolume();
				if (mPlayerEvent != null) mPlayerEvent.onCurrentVolume(volume);
			}
		}
	};

	/*********************************************
	 * Event manager
	 **************************************************/

	public void setPlayerEvent(PlayControl.PlayerEvent e){
		// May be null; every callback site checks for it, so events are dropped until a listener
		// is set.
		this.mPlayerEvent = e;
	}

}
