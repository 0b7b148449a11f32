/*
 * Callback that receives an integer event code together with a server item and a content list.
 */
package com.welvavik.mobile.mediaplayer.data.listener;

import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.ServerItem;

public interface OpenServerEventListener {
	public void onResult(int event,ServerItem server,ContentList list);
}
