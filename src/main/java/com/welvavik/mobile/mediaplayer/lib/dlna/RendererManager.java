/*
 * Bridges DlnaApi's device and renderer callbacks to one screen's listener. initilize must come
 * first: it stores the MIME type that playability is judged against, registers this object for
 * both event kinds and loads the renderers already known. finalize undoes the registration and
 * empties the list. A device add or remove event rebuilds the whole list. A renderer response goes
 * to one Renderer, and only an initialize answer also tells the listener that the list changed.
 */
package com.welvavik.mobile.mediaplayer.lib.dlna;

import com.humax.mxlib.dlna.DMC;
import com.humax.mxlib.dlna.data.dmc.event.DeviceAddRemoveParam;
import com.humax.mxlib.dlna.data.dmc.event.RendererResponseParam;

/**
 * Keeps the renderers found by the shared DlnaApi in a RendererList and routes each renderer
 * answer to its Renderer by UDN. "Playable" means the renderer sinks the item's MIME type and
 * DlnaApi accepts that type.
 */
public class RendererManager implements DMC.EventDeviceAddRemove, DMC.EventRendererResponse {

	static final String Tag = RendererManager.class.getSimpleName();

	public interface EventRendererListener {
		void onChangeRenderList(RendererList rendererList);
		void onChangeRender(Renderer renderer);
	}

	/**
	 * Taken from DlnaApi's shared instance in the constructor, so every manager talks through the
	 * same API object.
	 */
	protected DlnaApi api;

	private RendererList mRendererList = new RendererList();
	private EventRendererListener mListener;
	/**
	 * Set by initilize. isPlayable compares sink formats against it, so it has to be set before
	 * any initialize answer arrives.
	 */
	private String mMime;

	public RendererManager() {
		api = DlnaApi.getSharedInstance();
	}

	public void setEventRendererListener(EventRendererListener listener) {
		mListener = listener;
	}

	/**
	 * Starts listening and reports the renderers already known (each one is initialized anew).
	 */
	public void initilize(String mime) {
		mMime = mime;
		DlnaApi.addEventDeviceAddRemove(this);
		DlnaApi.addEventRendererResponse(this);
		refreshRenderList();
	}

	public void rendererSearch() {
		api.msearch();
	}

	public int getRendererListCount() {
		return mRendererList.getCount();
	}

	/**
	 * Counts only renderers that have left STATE_INIT and were found playable; a renderer that is
	 * still initializing is left out even if it sinks the type.
	 */
	public int getPlayableRendererCount() {
		int count = 0;
		for (int i = 0; i < mRendererList.getCount(); i++) {
			Renderer renderer = mRendererList.getItem(i);
			if (renderer.getState() != Renderer.STATE_INIT && renderer.getPlayable()) {
				count++;
			}
		}
		return count;
	}

	public void finalize() {
		DlnaApi.removeEventDeviceAddRemove(this);
		DlnaApi.removeEventRendererResponse(this);
		mRendererList.clearRenderer();
	}

	/**
	 * Hands the API's current renderers and the listener to RendererList, then reports the whole
	 * list. It runs at start-up and on every device add or remove, whichever device changed.
	 */
	private void refreshRenderList() {
		mRendererList.addRenderers(api.getRendererList(), mListener);
		if (mListener != null) {
			mListener.onChangeRenderList(mRendererList);
		}
	}

	@Override
	public void onDeviceAddRemove(DeviceAddRemoveParam param) {
		refreshRenderList();
	}

	@Override
	public void onRendererResponse(RendererResponseParam param) {
		// Answers for a UDN that is not in the list are dropped.
		Renderer renderer = mRendererList.getRenderer(param.UDN);
		if (renderer == null) {
			return;
		}
		// A non-zero error code goes to the renderer alone and skips the action switch, so the
		// listener hears nothing.
		if (param.errorCode != 0) {
			renderer.onResponseError(param.errorCode);
			return;
		}
		switch (param.action) {
		case RendererResponseParam.ACTION_INIT:
			// Playability is decided from the sink protocolInfo the renderer sent. The list
			// listener is called afterwards because the playable count may have changed.
			renderer.onResponseInitialize(param.state, isPlayable(param.protocolInfo), param.title);
			if (mListener != null) {
				mListener.onChangeRenderList(mRendererList);
			}
			break;
		case RendererResponseParam.ACTION_SETURI:
			renderer.onResponseSetUri();
			break;
		case RendererResponseParam.ACTION_PLAY:
			renderer.onResponsePlay();
			break;
		case RendererResponseParam.ACTION_STOP:
			renderer.onResponseStop();
			break;
		case RendererResponseParam.EVENT_PLAYSTATE:
			renderer.onEventPlaystate(param.state);
			break;
		case RendererResponseParam.EVENT_TITLE:
			renderer.onEventPlayingTitle(param.title);
			break;
		default:
			break;
		}
	}

	/**
	 * True when a sink protocolInfo ("http-get:*:video/mp4:*") names the item's MIME type or "*"
	 * and DlnaApi.isAvailablePlayEvent accepts the type.
	 */
	private boolean isPlayable(String sinks) {
		// Example: with sinks "http-get:*:audio/mpeg:*,http-get:*:video/mp4:*" and mime
		// "video/mp4", the first entry's third field is audio/mpeg and does not match, while the
		// second entry matches.
		for (String sink : sinks.split(",")) {
			String[] fields = sink.trim().split(":");
			if (fields.length > 2 && (fields[2].equals("*") || fields[2].equalsIgnoreCase(mMime))) {
				// The first matching entry decides and later entries are not checked; the result
				// then depends only on DlnaApi's check of mMime.
				return api.isAvailablePlayEvent(0, mMime) == 1;
			}
		}
		// Also reached when every entry has fewer than three colon-separated fields.
		return false;
	}
}
