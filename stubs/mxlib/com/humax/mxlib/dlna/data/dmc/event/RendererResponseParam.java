// Stand-in for the vendor library's renderer answer/event (com.humax.mxlib), as RendererManager uses it.
package com.humax.mxlib.dlna.data.dmc.event;

public class RendererResponseParam {
	public static final int ACTION_INIT = 0, ACTION_SETURI = 1, ACTION_PLAY = 2, ACTION_STOP = 3,
			ACTION_SEEK = 4, EVENT_PLAYSTATE = 5, EVENT_TITLE = 6;

	public String UDN;
	public int action;
	/** 0 success, UPnP error code of a SOAP fault, or -1 when the renderer could not be reached */
	public int errorCode;
	/** 0 playing, 1 stopped or no media, 2 paused, 4 transitioning, -1 unknown */
	public int state = -1;
	/** ACTION_INIT: the renderer's sink protocolInfo list (comma separated) */
	public String protocolInfo = "";
	public String title = "";
}
