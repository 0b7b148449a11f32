/*
 * A single shared controller built on the DMC service base class; it is created on the first
 * request and reused after that. It points the base class's device handle at a renderer by UDN. It
 * also answers the base class's playability query from the MIME table, returning 1 for playable
 * and 0 otherwise.
 */
package com.welvavik.mobile.mediaplayer.lib.dlna;

import com.humax.mxlib.service.ServiceDMC;
import com.welvavik.mobile.mediaplayer.mime.MimetypeTable;

public class DlnaApi extends ServiceDMC {

	static DlnaApi api = null;
	
	public static DlnaApi getSharedInstance() {
		
		if (api == null) {
			api = new DlnaApi();
		}
		
		return api;
	}
	
    public void initRenderer(String udn) {
    	initDevice(dmc_handle, 2, udn);
    }
    
    public void changeRenderer(String udn) {
    	setUDN(dmc_handle, 2, udn);
    }
    
    @Override
    protected int isAvailablePlayEvent(int curr_type,String mime_type) {
    	boolean result = false;
    	result = MimetypeTable.getInstance().isPlayable(mime_type, false);
    	return result ? 1 : 0;
    }
}
