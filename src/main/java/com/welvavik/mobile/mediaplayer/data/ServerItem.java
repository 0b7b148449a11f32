/*
 * Base server entry whose content request always reports ActionFailure to the listener, passing
 * itself and a null result. Nothing happens when the listener is null.
 */
package com.welvavik.mobile.mediaplayer.data;

import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.listener.OpenServerEventListener;

public class ServerItem extends Item {

    public ServerItem(String Id, String title, int type) {
        super(Id, title, type);
    }

    public void openServerGetContentList(QueryOption queryOption, OpenServerEventListener Listener) {

        if (Listener != null)
            Listener.onResult(AppDataDefine.ActionFailure, this,null);
    }
}
