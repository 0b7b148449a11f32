/*
 * Server item for device storage; opening it builds a LocalContentList from this server's ID and
 * title, applies the query options and starts it.
 */
package com.welvavik.mobile.mediaplayer.data.item;

import com.welvavik.mobile.mediaplayer.data.QueryOption;
import com.welvavik.mobile.mediaplayer.data.ServerItem;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.list.LocalContentList;
import com.welvavik.mobile.mediaplayer.data.listener.OpenServerEventListener;

public class LocalServerItem extends ServerItem
{
    public LocalServerItem(String ID, String title)
    {
        super(ID, title, AppDataDefine.ItemServerLocal);
    }

    @Override
    public void openServerGetContentList(QueryOption option, OpenServerEventListener l)
    {
        LocalContentList localServer
                = new LocalContentList(getID(), mTitle, this, "");
        localServer.setQueryOptions(option);
        localServer.start();
        if( l != null )
        {
            // Success is reported with the started list as soon as start() returns, whatever the
            // list later finds; a null listener is allowed.
            l.onResult(AppDataDefine.ActionSuccess,this,localServer);
        }
    }
}
