/*
 * Keeps the user's registered Woon servers and saves them in SharedPreferences as a count plus one
 * "WoonItem" key prefix per index. The constructor loads the saved servers and starts a runnable
 * that runs again every 5 seconds. On each pass it re-queries a server whose data is over 60
 * seconds old, or every server when the receiver reports a Woon request. Listeners are told of a
 * change only when a reply actually changes an item. registerWoon and removeItem change the
 * in-memory list and then rewrite the whole saved list with saveList.
 */
package com.welvavik.mobile.mediaplayer.data.list;

import android.content.SharedPreferences;
import android.util.Log;

import com.humax.mxlib.ra.data.rac.WID_CONNECTION_DATA;
import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.List;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.factory.ItemFactory;
import com.welvavik.mobile.mediaplayer.data.item.WoonServerItem;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonManager;
import com.welvavik.mobile.mediaplayer.receiver.HuMediaPlayerReceiver;

import java.util.ArrayList;

public class WoonServerList extends List {

	private  String TAG = WoonServerList.class.getSimpleName();

	String PREF_COUNT = "Count";
	static String CREATE_KEYWORD = "woonlist://";
	private SharedPreferences mPrefs = null;
	
	private ArrayList<Item> mList = null;


	public WoonServerList ( String title, SharedPreferences pref ) {
		super(CREATE_KEYWORD, title, AppDataDefine.ListServerWoon ) ;
	
		mPrefs = pref;
		mList = new ArrayList<Item>(); 
		super.setArrayList(mList);
		loadList();
		
		// The first pass is posted with no delay; each pass posts the next one, so polling goes on
		// as long as the handler runs.
		mConstructorThreadHandler.postDelayed(r, 0);
	}
	
	// Periodically re-queries servers whose data is stale, every 5 seconds
	Runnable r = new Runnable() { 

		@Override 
		public void run() {
			for ( int i=0;i<mList.size();i++ ) {
				 final WoonServerItem item = (WoonServerItem) mList.get(i);
				 
				 if (item.getDirtyTimeSecond() > 60
						 || HuMediaPlayerReceiver.getSharedInstance().isWoonRequest()) {
					 WoonManager.getSharedInstance().queryWoonId(item.getID(), new WoonManager.EventQueryListener() {
						 @Override
						 public void onQueryResponse(WID_CONNECTION_DATA data) {
							 // Compare New data
							 if ( true == item.updateWoonData(data) ) {
								 // Only a reply that updateWoonData reports as different leads to
								 // a list-changed event.
								 invokeEventListChanged(0);
							}
						}
					 });
				 }
			}
			mConstructorThreadHandler.postDelayed(r, 5000);
		}
	};

	/**
	 * Looks only at IDs: it returns true if any registered server has the same Woon ID.
	 */
	public boolean checkWoon ( final String woonid, final String password, WID_CONNECTION_DATA connData ) {
		
		WoonServerItem item = null;
		boolean isDataExist = false;
		
		if ( mList != null ) {
			for ( int i=0;i<mList.size();i++ ) {
				item = (WoonServerItem) mList.get(i); 
			
				if ( woonid.equals(item.getID()) ) {
					isDataExist = true;
				}
			}
		}
		return isDataExist;
	}
	
	public boolean registerWoon ( final String woonid, final String password, WID_CONNECTION_DATA conndata ) {
		

		WoonServerItem item = (WoonServerItem) ItemFactory.createWoonServerItem( woonid, password, 
				conndata.desc, conndata.network_area );
		// Fills the new item with the connection data at once, so it shows current details before
		// the first periodic query.
		item.updateWoonData(conndata);

		mList.add(item);
		saveList();
		invokeEventListChanged(0);
		
		return true;
	}

	public void SaveList() {
		saveList();
	}

	
	private void saveList() {
		SharedPreferences.Editor ed = mPrefs.edit();

		// The count is written first and entries are written at indices 0 to size-1; loadList
		// never reads keys at or past the count, so stale keys from a longer earlier list are
		// ignored.
		ed.putInt(PREF_COUNT, mList.size());

		for ( int i=0;i<mList.size();i++ ) {
			WoonServerItem webitem = (WoonServerItem)mList.get(i);
			webitem.saveItem(ed, "WoonItem" + i );
		}

		ed.commit();
	}

	private void loadList() {
		int count = mPrefs.getInt(PREF_COUNT, 0 );
		
		for ( int i=0;i<count;i++ ) {
			// Rebuilds the list in saved index order, which saveList keeps equal to the order of
			// mList.
			WoonServerItem webitem = WoonServerItem.loadItem(mPrefs, "WoonItem" + i );		
			mList.add(webitem);
		}
	}

	public void removeItem(WoonServerItem woon) {
		// find the correct index to remove and remove it !
		int count = mPrefs.getInt(PREF_COUNT, 0 );
		
		// Compares against the saved entries and then removes mList at the same index, which
		// relies on saved order matching mList. Only the first match is removed, and saveList then
		// shifts the later entries down by one.
		for ( int i=0;i<count;i++ ) {
			WoonServerItem webitem = WoonServerItem.loadItem(mPrefs, "WoonItem" + i );		
			Log.d(TAG, "__________Delete" + woon.getID() + " / " + webitem.getID());
			if(woon != null && webitem != null) {
				try{
					if ( woon.getID().equals(webitem.getID()) )
						{
							Log.d(TAG, "__________Delete Shot !" + woon.getID());
							mList.remove(i);
							break;
						}
					}catch(NullPointerException e){
						e.printStackTrace();
						break;
					}
			}
		}
		saveList();
	}
}
