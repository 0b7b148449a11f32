/*
 * Tracks one renderer found on the network and drives playback on it through the shared DLNA
 * controller. Commands go out only while the renderer is READY, and sending one switches it to
 * BUSY. The onResponse callbacks either return it to READY or carry the sequence on: a play
 * request first stops current playback, the stop response sends the queued URI, and the URI
 * response sends play. Visible changes set a dirty flag, and the listener is notified once per
 * dirty period.
 */
package com.welvavik.mobile.mediaplayer.lib.dlna;

import android.util.Log;

import com.humax.mxlib.common.data.core.DEVICE_TINY;
import com.humax.mxlib.dlna.data.dmc.CDS_DATA;

public class Renderer {

	static final String Tag = Renderer.class.getSimpleName();

	public static final int STATE_INIT = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_BUSY = 2;

	public static final int PLAYSTATE_PLAY = 1;
	public static final int PLAYSTATE_STOP = 2;
	public static final int PLAYSTATE_PAUSE = 3;
	public static final int PLAYSTATE_UNKNOWN = 4;
	
	String udn;
	String title;
	String ip;
	String manufacturerName;
	String playingTitle;

	/**
	 * Holds a pending play request while a stop is in progress. A non-null cdsForPlay makes
	 * onResponseStop take the CDS path; otherwise it uses the metadata string.
	 */
	boolean shouldPlayAfterStop;
	String urlForPlay;
	String metadataForPlay;
	CDS_DATA cdsForPlay;

	boolean playable = false;

	int state = STATE_INIT;
	int playState;
	/**
	 * Resume position in milliseconds, applied as a seek in seconds once the DMC reports playing.
	 */
	int currentPlayTime;

	/**
	 * Set when something the listener should see has changed; checkFireEvent clears it when it
	 * notifies.
	 */
	boolean dirty;

	RendererManager.EventRendererListener mListener;

	protected DlnaApi api;

	public String getUDN() {
		return udn;
	}

	public String getTitle() {
		return title;
	}

	public String getIp() {
		return ip;
	}

	public String getPlayingTitle() {
		return playingTitle;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	public String getPlayingStatus() {

		String retval = "";

		retval = "Play";

		return retval;
	}

	public Renderer(DEVICE_TINY device, RendererManager.EventRendererListener listener) {

		udn = device.szUDN;
		title = device.szName;
		ip = device.szLocationURL;
		manufacturerName = device.szManufacturerName;
		playingTitle = "";

		api = DlnaApi.getSharedInstance();

		mListener = listener;

		dirty = false;

		// reset calls initRenderer for this UDN, so constructing a Renderer starts device
		// initialization.
		reset();
	}

	public void reset() {

		state = STATE_INIT;
		playState = PLAYSTATE_UNKNOWN;

		api.initRenderer(udn);
	}

	public int getState() {
		return state;
	}

	public boolean getPlayable() {
		return playable;
	}
	
	public int getPlayState() {
		return playState;
	}
	
	public void setPlayPosition(int position) {
		currentPlayTime = position;
	}

	public boolean playWithCdsData(String url, CDS_DATA metaCdsData) {
		boolean success = false;

		// The controller is shared by all renderers, so it is pointed at this UDN before every
		// command.
		api.changeRenderer(udn);

		shouldPlayAfterStop = false;

		// Returns false unless READY. If playback is not stopped, the device is stopped first and
		// the URL and CDS data are kept, and onResponseStop starts it afterward.
		if (state == STATE_READY) {
			if (playState == PLAYSTATE_STOP) {
				state = STATE_BUSY;
				api.invokeSetUriWithCdsData(url, metaCdsData);
			} else {
				shouldPlayAfterStop = true;
				urlForPlay = url;
				cdsForPlay = metaCdsData;

				state = STATE_BUSY;
				api.invokeStop();
			}
			success = true;
		}

		return success;
	}
	
	public boolean playWithMetadata(String url, String metadata, String dmrPlayingTitle) {
		
		boolean success = false;

		api.changeRenderer(udn);

		shouldPlayAfterStop = false;
		
		// The title is stored even when the request is refused because the renderer is not READY.
		playingTitle =dmrPlayingTitle;

		if (state == STATE_READY) {
			if (playState == PLAYSTATE_STOP) {
				state = STATE_BUSY;
				api.setUriWithMeta(url, metadata);
			} else {
				shouldPlayAfterStop = true;
				urlForPlay = url;
				metadataForPlay = metadata;
				// Clearing the CDS data makes onResponseStop use the metadata path for this
				// request.
				cdsForPlay = null;

				state = STATE_BUSY;
				api.invokeStop();
			}
			success = true;
		}

		return success;
	}

	protected void setPlaystate(int playstate) {
		// Only a real change sets dirty, so repeated identical reports fire no event.
		if (playstate != playState) {
			playState = playstate;
			dirty = true;
		}
	}

	private void checkFireEvent() {

		if (dirty) {
			dirty = false;

			if (mListener != null) {
				mListener.onChangeRender(this);
			}
		}
	}

	// DMC states: 0 playing, 1 stopped, 2 paused, anything else unknown
	private void changeDmcState(int state) {

		switch (state) {
		case 0:
			setPlaystate(PLAYSTATE_PLAY);
			break;
		case 1:
			setPlaystate(PLAYSTATE_STOP);
			break;
		case 2:
			setPlaystate(PLAYSTATE_PAUSE);
			break;
		default:
			setPlaystate(PLAYSTATE_UNKNOWN);
			break;
		}
	}

	public void onResponseInitialize(int dmc_state, boolean isPlayable, String playingTitle) {
		state = STATE_READY;
		
		// Forcing dirty means initialization always notifies the listener, even if the play state
		// did not change.
		dirty = true;

		changeDmcState(dmc_state);
		playable = isPlayable;
		this.playingTitle = playingTitle;
		
		checkFireEvent();
	}

	public void onResponseError(int error) {

		// Only a BUSY renderer is released here; the play state is unchanged and no event fires.
		if (state == STATE_BUSY) {
			state = STATE_READY;
		}
	}

	public void onResponseStop() {

		setPlaystate(PLAYSTATE_STOP);
		state = STATE_READY;

		// Resumes a play request that had to stop the device first; the renderer stays BUSY until
		// the URI response arrives.
		if (shouldPlayAfterStop) {
			shouldPlayAfterStop = false;
			state = STATE_BUSY;
			if (cdsForPlay != null) api.invokeSetUriWithCdsData(urlForPlay, cdsForPlay);
			else api.setUriWithMeta(urlForPlay, metadataForPlay);
		}

		checkFireEvent();
	}

	public void onResponsePlay() {

		state = STATE_READY;
		setPlaystate(PLAYSTATE_PLAY);

		checkFireEvent();
	}

	public void onResponsePause() {

		state = STATE_READY;
		setPlaystate(PLAYSTATE_PAUSE);

		checkFireEvent();
	}

	public void onResponseSetUri() {

		// Setting the URI is only half of a play request, so the renderer stays BUSY until
		// onResponsePlay.
		state = STATE_BUSY;

		api.invokePlay();

		checkFireEvent();
	}
	
	public void onEventPlayingTitle(String playingTitle) {
		
		dirty = true;
		this.playingTitle = playingTitle;
		
		checkFireEvent();
	}
	
	public void onEventPlaystate(int now_playing_state) {

		changeDmcState(now_playing_state);
		
		printLog(now_playing_state);
		
		// seek to the stored position once playback has started
		if(currentPlayTime > 0 && now_playing_state == 0) {
			Log.d(Renderer.class.getSimpleName(), "___________ seek "  + currentPlayTime / 1000);
			// Positions are kept in milliseconds, so 90500 becomes a seek to 90 seconds. Clearing
			// the value stops later play events from seeking again.
			api.invokeSeek(currentPlayTime / 1000);
			currentPlayTime = 0;
		}
		
		checkFireEvent();
	}
	
	private void printLog(int param) {
		switch (param) {
		case 1:
			System.out.println("_______AVRCP_STOPPED");
			break;
		case 5:
			System.out.println("_______AVRCP_NO_MEDIA");
			break;
		case 0:
			System.out.println("_______AVRCP_PLAYING");
			break;
		case 4:
			System.out.println("_______AVRCP_TRANSITIONING");
			break;
		case 2:
			System.out.println("_______AVRCP_PAUSED");
			break;
		default:
			break;
		}
	}
}
