/*
 * Wraps an HmsServerItem as a separate server entry of type ItemServerHmsId, so a list can show a
 * Woon ID while keeping its owning server.
 */
package com.welvavik.mobile.mediaplayer.data.item;

import com.welvavik.mobile.mediaplayer.data.ServerItem;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;

public class HmsServerWoonIdItem extends ServerItem {
	public HmsServerWoonIdItem(String id, HmsServerItem server, String title) {
		super(id, title, AppDataDefine.ItemServerHmsId);
		mServerItem = server;
	}

	public HmsServerItem getHmsServeritem() { return mServerItem; }

	private HmsServerItem mServerItem;
}
