/*
 * Keeps a list of items for DLNA servers that report a pairing ID, and rebuilds it whenever a
 * device appears or disappears. start registers the add/remove handler and stop unregisters the
 * same handler, so stop is meant to follow start. refresh fetches the server list from DlnaApi,
 * keeps only devices of type 5 that have a non-empty pairing ID, frees the fetched list and
 * notifies listeners.
 */
package com.welvavik.mobile.mediaplayer.data.list;

import android.util.Log;

import com.humax.mxlib.common.data.core.DEVICE_TINY;
import com.humax.mxlib.dlna.DMC;
import com.humax.mxlib.dlna.data.dmc.event.DeviceAddRemoveParam;
import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.List;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.factory.ItemFactory;
import com.welvavik.mobile.mediaplayer.lib.dlna.DlnaApi;

import java.util.ArrayList;

public class PairableHmsServerList extends List {

    final static String Tag = PairableHmsServerList.class.getSimpleName();
    static String CREATE_KEYWORD = "pairablewoonlist://";

    private ArrayList<Item> mList;

    DMC.EventDeviceAddRemove mHandlerEventDeviceAddRemove = null;

    private DlnaApi mDlnaApi;

    public PairableHmsServerList(String title){
        super(CREATE_KEYWORD, title, AppDataDefine.ListServerPairableWoon);
        initialize();
        mDlnaApi = DlnaApi.getSharedInstance();
    }

    private void initialize() {
        mList = new ArrayList<Item>();
        // The same mList object is passed here once, and refresh then changes it in place instead
        // of passing a new list.
        super.setArrayList(mList);
    }

    @Override
    public void start() {
        // Each device add or remove event triggers a full rebuild rather than an incremental
        // update.
        mHandlerEventDeviceAddRemove = new DMC.EventDeviceAddRemove() {

            @Override
            public void onDeviceAddRemove(DeviceAddRemoveParam p) {
                Log.d( Tag , "onDeviceAddRemove event");
                refresh();
            }
        };
        DlnaApi.addEventDeviceAddRemove( mHandlerEventDeviceAddRemove );
        super.start();
    }

    @Override
    public void stop() {
        DlnaApi.removeEventDeviceAddRemove( mHandlerEventDeviceAddRemove );
        super.stop();
    }

    @Override
    public void refresh() {
        ArrayList<DEVICE_TINY> dlnaList = mDlnaApi.getServerList();

        // The list is emptied first, so devices that are gone drop out.
        mList.clear();

        for(DEVICE_TINY device : dlnaList) {
            if(device.nDeviceType == 5) {
                String pairingId = mDlnaApi.getPairingDeviceUDN( device.szUDN );
                String pairingIp = mDlnaApi.getConnectedDeviceIPAddress( 1 , device.szUDN );
                // Devices without a pairing ID are only logged and get no item.
                if( pairingId != null && pairingId.length() > 0 ) {
                    Item item = ItemFactory.createPairableHmsServerItem(pairingId , device.szName, pairingIp, device.szUDN);
                    mList.add(item);
                }

                Log.d( Tag , device.szName + " pairing id: " + pairingId);
            }
        }

        // Every field used from the devices has already been copied into items, so the list is
        // freed only after the loop.
        mDlnaApi.freeDeviceList(dlnaList);

        invokeEventListChanged(0);
    }
}
