/*
 * Adapts an IPlayerPhoto to the PhotoControl contract. It forwards only URI setting, stop, event
 * registration and bitmap retrieval to the inner object. The play, pause and volume methods and
 * the deprecated position methods do nothing or return 0.
 */
package kr.co.garvora.factory;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import kr.co.garvora.control.PhotoControl;
import kr.co.garvora.control.PlayControl;
import kr.co.garvora.media.player.IPlayerPhoto;

public class PhotoPlayer implements PhotoControl{
	
	private int mPlayerType = 0;
	private String TAG = "PhotoClass";
	private String PHOTO_TAG = "i'm photo";
	private IPlayerPhoto mPhotoPlayer;
	
	public PhotoPlayer(int type) {
		super();
		mPlayerType = type;
	}

	@Override
	public int getInstanceType() {
		return mPlayerType;
	}
	
	@Override
	public void initialize(Activity activity) {
		// Only builds the inner object. Unlike the music and video wrappers, there is no separate
		// mediaPlayerInitialize step.
		mPhotoPlayer = new IPlayerPhoto(activity);	
		Log.d(TAG, "initialize : " + PHOTO_TAG + " create !");
	}
	
	@Override
	public void setUri(String path) {
		if(mPhotoPlayer != null) {
			mPhotoPlayer.setUri(path);
		}
	}
	@Override
	public void setContentIndex(int index) {}
	@Override
	public void setContentSize(int size) {}
	@Override
	public void play() {}
	@Override
	public void pause() {}
	@Override
	public void stop() {
		if(mPhotoPlayer != null) {
			mPhotoPlayer.stop();
		}
	}
	@Override
	public void setVolume(int volume) {}
	@Override
	public void setMute(boolean state) {}
	@Override
	public int getVolume() {return 0;}
	@Deprecated
	@Override
	public void release() {}
	@Deprecated
	@Override
	public int getMediaDuration() {return 0;}
	@Deprecated
	@Override
	public int getCurrentPosition() {return 0;}
	@Deprecated
	@Override
	public int getCurrentBufferingPosition() {return 0;}
	@Deprecated
	@Override
	public void seekTo(int mesc) { }
	@Override
	public Bitmap getBitmap() {
		// Returns null when initialize has not run, and otherwise whatever image the inner player
		// holds.
		return (mPhotoPlayer != null) ? mPhotoPlayer.getBitmap() : null;
	}
	
	@Override
	public void setPlayerEvent(PlayControl.PlayerEvent event) {
		// Dropped silently if initialize has not yet created the inner player.
		if(mPhotoPlayer != null) {
			mPhotoPlayer.setPlayerEvent(event);
		}
	}
}
