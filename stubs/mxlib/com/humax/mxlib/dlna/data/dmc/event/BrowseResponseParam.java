// Stand-in for the vendor library's BrowseResponseParam (com.humax.mxlib).
package com.humax.mxlib.dlna.data.dmc.event;

public class BrowseResponseParam {
	/** 0 loaded; negative on failure */
	public int errorCode;
}
