/*
 * Adapts an IPlayerMusic to the MusicControl contract by passing each playback, volume, seek,
 * repeat and shuffle call straight through, logging most of them. Both inner objects are created
 * only in initialize, so that call must come first. Until it runs, the forwarding methods do
 * nothing and the media getters return 0 or null instead of throwing. Thumbnails come from a
 * separate MediaThumbnail helper, not from the player. The content index and size setters ignore
 * their arguments.
 */
package kr.co.garvora.factory;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import java.util.Map;

import kr.co.garvora.control.MusicControl;
import kr.co.garvora.control.PlayControl;
import kr.co.garvora.media.player.IPlayerMusic;
import kr.co.garvora.media.util.MediaThumbnail;

public class MusicPlayer implements MusicControl {
	
	private int mPlayerType = 0;
	private String TAG = "AudioClass";
	private String AUDIO_TAG = "i'm audio";
	/**
	 * Created by initialize and null before then, which is why each forwarding method checks it
	 * first.
	 */
	private IPlayerMusic mAudioPlayer;
	private MediaThumbnail mMediaThumbnail;
	
	/**
	 * Stores the item type code so getInstanceType can report it back, for example 6 when
	 * PlayFactory builds an audio player.
	 */
	public MusicPlayer(int type) {
		super();
		mPlayerType = type;
	}
	
	@Override
	public int getInstanceType() {
		return mPlayerType;
	}
	
	@Override
	public void initialize(Activity activity) {	
		mAudioPlayer = new IPlayerMusic(activity);	
		// Sets up the inner player right after it is built, before any URI or playback call can
		// reach it.
		mAudioPlayer.mediaPlayerInitialize();
		mMediaThumbnail = new MediaThumbnail(activity);
		Log.d(TAG, "initialize : " + AUDIO_TAG + " create !");
	}
	
	@Override
	public void setUri(String path) {
		if(mAudioPlayer != null) {
			mAudioPlayer.setUri(path);			
			Log.d(TAG, AUDIO_TAG + " setUri : " + path);
		}
	}
	@Override
	public void setContentIndex(int index) {}
	@Override
	public void setContentSize(int size) {}
	@Override
	public void play() {
		if(mAudioPlayer != null) {
			mAudioPlayer.play();			
			Log.d(TAG, AUDIO_TAG + " play! ");
		}
	}
	
	@Override
	public void pause() {
		if(mAudioPlayer != null) {
			mAudioPlayer.pause();		
			Log.d(TAG, AUDIO_TAG + " pause! ");
		}
	}
	
	@Override
	public void stop() {
		if(mAudioPlayer != null) {
			mAudioPlayer.stop();	
			Log.d(TAG, AUDIO_TAG + " stop! ");
		}
	}
	
	@Override
	public void setVolume(int volume) {
		if(mAudioPlayer != null) {
			mAudioPlayer.setVolume(volume);
		    Log.d(TAG, AUDIO_TAG + " set volume : " + volume);
		}
	}
	
	@Override
	public void setMute(boolean state) {
		if(mAudioPlayer != null) {
			mAudioPlayer.setMute(state);
			Log.d(TAG, AUDIO_TAG + " set mute : " + state);
		}
	}

	@Override
	public int getVolume() {
		// Starts at 0, so a wrapper that was never initialized reports 0 instead of failing.
		int ret = 0;
		if(mAudioPlayer != null) {
			ret = mAudioPlayer.getVolume();
			Log.d(TAG, AUDIO_TAG + " get volume : " + ret);
		}
		return ret;
	}
	
	@Override
	public void release() {
		if(mAudioPlayer != null) {
			mAudioPlayer.release();
		}
	}
	
	@Override
	public int getMediaDuration() {
		return (mAudioPlayer != null) ? mAudioPlayer.getMediaDuration() : 0;
	}
	
	@Override
	public int getCurrentPosition() {
		// Delegates to the inner player's seconds getter and yields 0 until initialize has run.
		return (mAudioPlayer != null) ? mAudioPlayer.getCurrentSeconds() : 0;
	}
	
	@Override
	public int getCurrentBufferingPosition() {
		return (mAudioPlayer != null) ? mAudioPlayer.getCurrentBufferingSeconds() : 0;
	}
	
	@Override
	public void seekTo(int seconds) {
		if(mAudioPlayer != null) {
			mAudioPlayer.seekTo(seconds);
		}
	}

	@Override
	public boolean isPlaying() {
		return false;
	}

	@Override
	public void setRepeatMode(int mode) {
		if(mAudioPlayer != null) {
			mAudioPlayer.setRepeat(mode);
		}
	}
	
	@Override
	public void setShuffle(boolean mode) {
		if(mAudioPlayer != null) {
			mAudioPlayer.setShuffle(mode);
		}
	}

	@Override
	public Bitmap getAudioThumbnail(String mediaUrl) {
		// Reads from the thumbnail helper created alongside the player and returns null before
		// initialize.
		return (mMediaThumbnail != null) ? mMediaThumbnail.getAudioThumbnail(mediaUrl) : null;
	}
	
	@Override
	public void setUriWithHeaders(String mediaUrl,
			Map<String, String> headers) {
		if(mAudioPlayer != null) {
			mAudioPlayer.setUriWithHeader(mediaUrl, headers);			
			Log.d(TAG, AUDIO_TAG + " setUriWithHeaders : " + mediaUrl + " / " + headers);
		}
		
	}

	@Override
	public void setPlayerEvent(PlayControl.PlayerEvent event) {
		// The listener is registered on the inner player, so calling this before initialize drops
		// it silently.
		if(mAudioPlayer != null) {
			mAudioPlayer.setPlayerEvent(event);
		}
	}
}
