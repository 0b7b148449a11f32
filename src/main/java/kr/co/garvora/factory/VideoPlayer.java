/*
 * Adapts an IPlayerVideo to the VideoControl contract by forwarding playback, volume, seek,
 * surface and event calls, logging most of them. initialize creates and sets up the inner player,
 * and it must come before any other call. Until it runs, each forwarding method is a no-op and the
 * media getters return 0. The content index and size setters ignore their arguments.
 */
package kr.co.garvora.factory;

import android.app.Activity;
import android.util.Log;
import android.view.SurfaceView;

import java.util.Map;

import kr.co.garvora.control.PlayControl;
import kr.co.garvora.control.VideoControl;
import kr.co.garvora.media.player.IPlayerVideo;

public class VideoPlayer implements VideoControl {
	
	private int mPlayerType = 0;
	private String TAG = "VideoClass";
	private String VIDEO_TAG = "i'm video";

	/**
	 * Null until initialize runs, so every method guards on it before delegating.
	 */
	private IPlayerVideo mVideoPlayer;
	
	public VideoPlayer(int type) {
		super();
		mPlayerType = type;
	}

	@Override
	public int getInstanceType() {
		return mPlayerType;
	}
	
	@Override
	public void initialize(Activity activity) {
		mVideoPlayer = new IPlayerVideo(activity);	
		// Sets up the inner player right after it is built, before any URI or playback call
		// reaches it.
		mVideoPlayer.mediaPlayerInitialize();
		Log.d(TAG, "initialize : " + VIDEO_TAG + " create !");
	}
	
	@Override
	public void setUri(String path) {
		if(mVideoPlayer != null) {
			mVideoPlayer.setUri(path);
			Log.d(TAG, VIDEO_TAG + " setUri : " + path);
		}
		
	}
	@Override
	public void setUriWithHeaders(String mediaUrl, Map<String, String> headers) {
		if(mVideoPlayer != null) {
			// Passes the request headers along with the URL to the inner player. Without a player,
			// the call is dropped.
			mVideoPlayer.setUriWithHeader(mediaUrl, headers);
			Log.d(TAG, VIDEO_TAG + " setUriWithHeaders : " + mediaUrl + " / " + headers);
		}
		
	}
	@Override
	public void setContentIndex(int index) {}
	@Override
	public void setContentSize(int size) {}
	
	@Override
	public void play() {
		if(mVideoPlayer != null) {
			mVideoPlayer.play();
			Log.d(TAG, VIDEO_TAG + " play! ");
		}
		
	}
	
	@Override
	public void pause() {
		if(mVideoPlayer != null) {
			mVideoPlayer.pause();
			Log.d(TAG, VIDEO_TAG + " pause! ");
		}
	}
	
	@Override
	public void stop() {
		if(mVideoPlayer != null) {
			mVideoPlayer.stop();
			Log.d(TAG, VIDEO_TAG + " stop! ");
		}
	}
	
	@Override
	public void setVolume(int volume) {
		if(mVideoPlayer != null) {
			mVideoPlayer.setVolume(volume);
		    Log.d(TAG, VIDEO_TAG + " set volume : " + volume);
		}
	}
	
	@Override
	public void setMute(boolean state) {
		if(mVideoPlayer != null) {
			mVideoPlayer.setMute(state);
			Log.d(TAG, VIDEO_TAG + " set mute : " + state);
		}
	}

	@Override
	public int getVolume() {
		// Starts at 0, so a wrapper that was never initialized reports 0 instead of failing.
		int ret = 0;
		if(mVideoPlayer != null) {
			ret = mVideoPlayer.getVolume();
			Log.d(TAG, VIDEO_TAG + " get volume : " + ret);
		}
		return ret;
	}
	
	@Override
	public void release() {
		if(mVideoPlayer != null) {
			mVideoPlayer.release();
		}
	}
	
	@Override
	public int getMediaDuration() {
		return (mVideoPlayer != null) ? mVideoPlayer.getMediaDuration() : 0;
	}

	@Override
	public int getCurrentPosition() {
		// Uses the inner player's seconds getter and yields 0 before initialize.
		return (mVideoPlayer != null) ? mVideoPlayer.getCurrentSeconds() : 0;
	}
	
	@Override
	public int getCurrentBufferingPosition() {
		return (mVideoPlayer != null) ? mVideoPlayer.getCurrentBufferingSeconds() : 0;
	}
	
	@Override
	public void seekTo(int seconds) {
		if(mVideoPlayer != null) {
			mVideoPlayer.seekTo(seconds);
		}
	}

	@Override
	public void setVideoView(SurfaceView svView) {
		// Hands the rendering surface to the inner player. The call is ignored before initialize,
		// so the surface must be set after initialize has created the player.
		if(mVideoPlayer != null) {
			mVideoPlayer.setVideoView(svView);
		}
	}
	
	@Override
	public void setPlayerEvent(PlayControl.PlayerEvent event) {
		// The listener lives on the inner player and is silently dropped if initialize has not
		// run.
		if(mVideoPlayer != null) {
			mVideoPlayer.setPlayerEvent(event);
		}
	}
	
}
