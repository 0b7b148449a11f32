/*
 * Represents a plain DLNA media server. Opening it makes it DlnaApi's current server, starts a
 * content list at the root container "0", and reports success or failure to the listener according
 * to whether DlnaApi sees the device as alive.
 */
package com.welvavik.mobile.mediaplayer.data.item;

import com.welvavik.mobile.mediaplayer.data.QueryOption;
import com.welvavik.mobile.mediaplayer.data.ServerItem;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.list.DlnaContentList;
import com.welvavik.mobile.mediaplayer.data.listener.OpenServerEventListener;
import com.welvavik.mobile.mediaplayer.lib.dlna.DlnaApi;

public class DlnaServerItem extends ServerItem {
	@Override
	public void openServerGetContentList(QueryOption option,	OpenServerEventListener evt) {
		// The current server is set before the list starts, so the list's queries go to this
		// device.
		DlnaApi.getSharedInstance().setCurrentServer(getID());
		DlnaContentList list = new DlnaContentList("0", mTitle, this);
		list.setQueryOptions(option);
		list.start();
		if (evt != null) {
			// The alive check runs after start(). Only a return of 1 counts as success, and the
			// started list is passed on in both outcomes.
			if (DlnaApi.getSharedInstance().isAliveDevice(getID()) == 1) {
				evt.onResult(AppDataDefine.ActionSuccess, this, list);
			} else {
				evt.onResult(AppDataDefine.ActionFailure, this, list);
			}
		}

	}
	public DlnaServerItem(String id, String title) {
		super(id, title, AppDataDefine.ItemServerDlna);
	}	
}
