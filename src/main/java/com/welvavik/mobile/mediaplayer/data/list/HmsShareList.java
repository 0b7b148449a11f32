/*
 * Exposes the WID entries of a WOON session as HmsShareItem rows. The session is taken from the
 * server item at construction; refresh asks it for the WID list without blocking, and the callback
 * builds a fresh item list, replaces the current one and notifies listeners with 0 on success or
 * -1 on failure.
 */
package com.welvavik.mobile.mediaplayer.data.list;

import android.util.Log;

import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.item.HmsShareItem;
import com.welvavik.mobile.mediaplayer.data.item.WoonServerItem;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonAPI;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonSession;

import java.util.ArrayList;

public class HmsShareList extends ContentList {
    static final String Tag = HmsShareList.class.getSimpleName();

    public WoonSession getWoonSession() {
        return woonSession;
    }

    WoonSession woonSession;

    public HmsShareList(String title, WoonServerItem serverItem){
        super("", title, AppDataDefine.ListContentHmsWoonId, serverItem);
        woonSession = serverItem.getWoonSession();
    }

    @Override
    public void refresh() {
        // Stays true while the request is pending; the callback clears it just before the new
        // items are published.
        mQuerying = true;
        getWoonSession().reqeustWidList(new WoonSession.WidListEventHandler() {
                @Override
                public void onResult(WoonAPI.WidEntry entry) {
                    int error = 0;
                    ArrayList<Item> listItem = new ArrayList<Item>();
                    if (entry != null && entry.list != null) {
                        for(WoonAPI.WidEntry widItem : entry.list) {
                            HmsShareItem item = new HmsShareItem(widItem, HmsShareList.this);
                            listItem.add(item);
                            Log.e(Tag, "WID " + item.getTitle());
                        }
                    } else {
                        // A null entry or null list still replaces the contents, with an empty
                        // list, so old shares disappear when listeners get -1.
                        error = -1;
                    }

                    mQuerying = false;
                    setArrayList(listItem);
                    invokeEventListChanged(error);
                }
            });

    }

}
