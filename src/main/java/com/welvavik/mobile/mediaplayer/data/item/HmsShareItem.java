/*
 * Represents one share (a Woon ID) listed under an HMS server and lets the user delete it or
 * change its password. Both actions go through the Woon session owned by the parent HmsShareList.
 * The session's answer is routed back through the parent list's invokeEventActionResult, tagged
 * with the action.
 */
package com.welvavik.mobile.mediaplayer.data.item;

import android.util.Log;

import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.List;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.list.HmsShareList;
import com.welvavik.mobile.mediaplayer.data.listener.ActionEventListener;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonAPI;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonSession;

public class HmsShareItem extends ContentItem {
	static final String Tag = HmsShareItem.class.getSimpleName(); 
	
	public HmsShareItem(String id, String title, HmsShareList parent) {
		super(id, title, AppDataDefine.ItemContentWoonId, parent);
	}
	
	public HmsShareItem( WoonAPI.WidEntry widEntry, List parent ) {
		super( widEntry.wid, widEntry.description, 
				AppDataDefine.ItemContentWoonId,
				null,
				null,
				parent);		
	}
	/**
	 * The parent must be an HmsShareList, or this cast throws; the second constructor accepts any
	 * List.
	 */
	WoonSession getWoonSession() {
		HmsShareList list = (HmsShareList) getParentList();
		return list.getWoonSession();
	}
	public void removeShare(final ActionEventListener e) {
		
		getWoonSession().requestWidDelete(getID(), new WoonSession.WidDeleteEventHandler() {
			@Override
			public void onResult(String result, String message) {
				
				int error = AppDataDefine.ActionSuccess;
				Log.e(Tag, "result :" + result + " , " + message);
				
				// Only an empty result string counts as failure; a null or non-empty result is
				// reported as success.
				if( result != null && result.length() == 0 ) {
					error = AppDataDefine.ActionFailure;
				}				
				if( e != null ) {				
					int actionTag = AppDataDefine.ActionDeleteShare;
					getParentList().invokeEventActionResult(e, actionTag, error);
				}				
			}
		});		
	}
	public void changePassword(String password, final ActionEventListener e) {
		
		getWoonSession().requestWidChangePassword(getID(), password, new WoonSession.EventHandler() {

			@Override
			public void onResult(int error) {
				Log.e(Tag, "result :" + error);				
				if( e != null ) {				
					int actionTag = AppDataDefine.ActionChangePasswordShare;
					// The session's error code is passed on unchanged as the action result.
					getParentList().invokeEventActionResult(e, actionTag, error);
				}				
	        }			
		});
	}
}
