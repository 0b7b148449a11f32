/*
 * Extends the playback contract with a SurfaceView to render into and media URIs that carry
 * request headers.
 */
package kr.co.garvora.control;

import android.view.SurfaceView;

import java.util.Map;

public interface VideoControl extends PlayControl {
	public void setVideoView(SurfaceView svView);
	public void setUriWithHeaders(String mediaUrl, Map<String, String> headers);
}
