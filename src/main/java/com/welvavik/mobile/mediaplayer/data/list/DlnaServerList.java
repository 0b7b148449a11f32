/*
 * Keeps a list of DLNA media servers found by the shared DlnaApi, as items made by ItemFactory
 * from each device's UDN and name. Both refresh forms rebuild the whole list from a device list,
 * free that list through the API, then notify listeners with 0. start registers a device
 * add/remove handler that calls the no-argument refresh, and stop unregisters it.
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

public class DlnaServerList extends List {
    static final String Tag = DlnaServerList.class.getSimpleName();
	static String CREATE_KEYWORD = "dlnalist://";
	int SUCCESS = 0;
	
	DlnaApi dlnaApi;
	DMC.EventDeviceAddRemove handlerEventDeviceAddRemove = null;
	/**
	 * The base class receives this same instance through setArrayList, so it is cleared and
	 * refilled in place, never replaced.
	 */
	ArrayList<Item> list = new ArrayList<Item>();
	
	public DlnaServerList(String title) {
		super(CREATE_KEYWORD, title, AppDataDefine.ListServerDlna);
		super.setArrayList(list);
		dlnaApi = DlnaApi.getSharedInstance();
	}
	
	public void refresh() {
		ArrayList<DEVICE_TINY> dlnaList = dlnaApi.getServerList();
		
		// The list is emptied before the loop, so a device missing from the new result disappears
		// from the list.
		list.clear();
		for(DEVICE_TINY device : dlnaList) {
			Item item = ItemFactory.createDlnaServerItem(device.szUDN, device.szName);
			list.add(item);
			Log.d(Tag, device.szName+" : "+device.nDeviceType);
		}
		
		// The device list is freed only after every entry has been copied into an item.
		dlnaApi.freeDeviceList(dlnaList);
		invokeEventListChanged(SUCCESS);
	}
	
	/**
	 * Passes the changed device's UDN and added flag to the API when the event carries a device,
	 * and falls back to the full server list otherwise.
	 */
	public void refresh(DeviceAddRemoveParam param) {
		ArrayList<DEVICE_TINY> dlnaList;
		
		if(param.device != null) {
			dlnaList = dlnaApi.getServerList(param.device.UDN, param.added);
		} else {
			dlnaList = dlnaApi.getServerList();
		}
		
		list.clear();
		for(DEVICE_TINY device : dlnaList) {
			Item item = ItemFactory.createDlnaServerItem(device.szUDN, device.szName);
			list.add(item);
			Log.d(Tag, device.szName+" : "+device.nDeviceType);
		}
		
		dlnaApi.freeDeviceList(dlnaList);
		invokeEventListChanged(SUCCESS);
	}
    
	@Override
	public void start() {
		handlerEventDeviceAddRemove = new DMC.EventDeviceAddRemove() {			
			@Override
			public void onDeviceAddRemove(DeviceAddRemoveParam param) {
				Log.d(Tag, "onDeviceAddRemove event add:" +param.added + " ");
				if(param.device != null) {
					Log.d(Tag, "onDeviceAddRemove event:"+param.device.FriendlyName + " "+param.device.UDN);
				}
				
				// The handler uses the no-argument refresh, so the event's device details are only
				// logged here.
				refresh();
			}
		};
        DlnaApi.addEventDeviceAddRemove(handlerEventDeviceAddRemove);
        super.start();
	}
	
	public void stop() {
		// Removes the handler created by start, so start and stop are expected in pairs.
		DlnaApi.removeEventDeviceAddRemove(handlerEventDeviceAddRemove);
		super.stop();
	}
}
