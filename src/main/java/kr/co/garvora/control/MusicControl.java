/*
 * Extends the common playback contract with audio-only operations: URIs with headers, repeat and
 * shuffle modes, playing state and thumbnails.
 */
package kr.co.garvora.control;

import android.graphics.Bitmap;

import java.util.Map;

public interface MusicControl extends PlayControl{
	public void setUriWithHeaders(String mediaUrl, Map<String, String> headers); 
	public void setRepeatMode(int mode);
	public void setShuffle(boolean mode);
	public boolean isPlaying();
	public Bitmap getAudioThumbnail(String mediaUrl);
}
