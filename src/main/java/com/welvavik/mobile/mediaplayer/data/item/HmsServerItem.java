/*
 * Represents a home media server reached through a Woon account, either paired directly
 * (isHmsServer true) or listed as a DMS under an account, and stores it in SharedPreferences.
 * Opening content or share lists first logs in through tryLogin and builds the list only on
 * success. Wake-up is split in two parts that share fields. wakeUpServer installs the Woon ID
 * query listener and logs in, while wakeUpOnServer starts a background thread that polls once a
 * second. The thread hands its outcome to uiHandler, which calls the stored wakeupEvent listener
 * and drops the thread.
 */
package com.welvavik.mobile.mediaplayer.data.item;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.humax.mxlib.ra.data.rac.WID_CONNECTION_DATA;
import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.data.QueryOption;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.list.HmsShareList;
import com.welvavik.mobile.mediaplayer.data.list.WoonContentList;
import com.welvavik.mobile.mediaplayer.data.listener.OpenServerEventListener;
import com.welvavik.mobile.mediaplayer.data.listener.WakeupServerEventListener;
import com.welvavik.mobile.mediaplayer.lib.dlna.DlnaApi;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonAPI;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonManager;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonSession;
import com.welvavik.mobile.mediaplayer.setting.HuMediaPlayerWOL;

public class HmsServerItem extends WoonServerItem {
	static final String TAG = HmsServerItem.class.getSimpleName();

	public static final int WAKEUP_SUCCESS = 0;
	public static final int WAKEUP_FAILURE = -1;
	
	public static WoonServerItem loadItem(SharedPreferences prefs, String keyHeader) {
		return loadHmsServerItem(prefs, keyHeader);
	}
	
	/**
	 * Builds a directly paired server: the type is ItemServerHms, the root is "/0", and
	 * capabilities come from DlnaApi for the item's UDN.
	 */
	public HmsServerItem(PairableHmsServerItem item) {
		super(item.getID(), item.getPassword(), item.getTitle());
    	super.setType(AppDataDefine.ItemServerHms);
    	isHmsServer = true;
    	dmsUDN = item.getUDN();
    	rootPathID = "/0";
    	mHost = item.getHost();
    	mPort = item.getPort();
    	mStatus = item.getStatus();
    	mReachable = item.getReachable();
    	mMacAddress = AppConfig.getMacAddr(item.getHost());
    	mHmxCap = DlnaApi.getSharedInstance().get_UserDevCap(item.getUDN(), "urn:schemas-humax-co-kr:metadata-1-0", "X_HMXCAP", 1);
	}
	/**
	 * Builds a DMS listed under an account: the root is "/" plus deviceID, so deviceID "3" gives
	 * "/3". Only selected entries get user tag 1.
	 */
	public HmsServerItem(String id, String password, WoonAPI.DeviceEntry entry) {
		super(id, password, entry.name);
		super.setType(AppDataDefine.ItemServerHmsDms);
		dmsUDN = entry.udn;
		rootPathID = "/" + entry.deviceID;
		dmsManaged = entry.selected;
		mHost = entry.ip;
		if( this.dmsManaged ) {
			setUserTag(1L);
		}
	}
	/**
	 * Used when loading from preferences; the flag alone chooses between the two server types.
	 */
	public HmsServerItem(String id, String password, String title, boolean isHmsServer, String dmsUDN, String rootPathID, String macAddress, String hmxCap) {
		super(id, password, title);
		
	    if( isHmsServer ) {
	    	super.setType(AppDataDefine.ItemServerHms);
	    }
	    else {
	    	super.setType(AppDataDefine.ItemServerHmsDms);	    	
	    }

		this.dmsUDN = dmsUDN;
		this.isHmsServer = isHmsServer;
		this.rootPathID = rootPathID;
		this.mMacAddress = macAddress;
		this.mHmxCap = hmxCap;
	}

	/**
	 * Only RESULT_OK builds a list. RESULT_FAIL and RESULT_NETWORK_FAIL pass their code with a
	 * null list, and any other login result reaches no listener.
	 */
	@Override
	public void openServerGetContentList(final QueryOption option, final OpenServerEventListener evt) {
		tryLogin(new TryLoginEventListener() {
			@Override
			public void onLoginResult(int result) {
				if( result == RESULT_OK )
				{
					WoonContentList list = new WoonContentList(
						rootPathID, 
						mTitle, 
						HmsServerItem.this);
				
					// The list and item content types follow the server type, so the list creates
					// matching item kinds.
					if( isHmsServer() ) {
						list.setContentType(
								AppDataDefine.ListContentHms, 
								AppDataDefine.ItemContentHms);
					}
					else {
						list.setContentType(
								AppDataDefine.ListContentHmsDms,
								AppDataDefine.ItemContentHmsDms);				
					}
						
					list.setQueryOptions(option);
					list.start();
		
					if( evt != null ) {
						evt.onResult( AppDataDefine.ActionSuccess, HmsServerItem.this, list );
					}
				}
				else if( result == RESULT_FAIL || result == RESULT_NETWORK_FAIL ) {
					if( evt != null ) {
						evt.onResult( result, HmsServerItem.this, null);
					}
				}
			}
		});
	}
	public boolean isDmsManaged() {
		return this.dmsManaged;
	}
	
	public String getUDN() {
		return dmsUDN;
	}
	public String getMacAddress() {
		return mMacAddress;
	}
	
	public String getHmxCap() {
		return mHmxCap;
	}
	
	public boolean isHmsServer() { 
		return isHmsServer; 
	}

	@Override
	public String getHost() {
		return mHost;
	}
	
	public boolean isHmsDmsServer() { return !isHmsServer; }
	
	/**
	 * These keys must match loadHmsServerItem, and "isMyWoonServer" holds isHmsServer. Host, port and
	 * status are not stored.
	 */
	@Override
	public void saveItem(SharedPreferences.Editor ed, final String keyHeader) {
		
		String key = keyHeader + ".";
		
		ed.putString(key + "id", mId);
		ed.putString(key + "password", mPassword);
		ed.putString(key + "title", mTitle);
		ed.putString(key + "dmsUdn", dmsUDN);
		ed.putBoolean(key + "isMyWoonServer", isHmsServer);
		ed.putString(key + "rootPathID", rootPathID);
		ed.putString(key + "macAddress", mMacAddress);
		ed.putString(key + "hmxCap", mHmxCap);
		
	}
	
	

	/**
	 * Missing keys give "" and false, so an absent entry loads as a DMS-type item with empty
	 * strings. Host, port and status stay at their defaults.
	 */
	public static HmsServerItem loadHmsServerItem(SharedPreferences prefs, String keyHeader) {
		
		String key = keyHeader + ".";
		
		String id = prefs.getString(key + "id", "");
		String password = prefs.getString(key + "password", "");
		String title = prefs.getString(key + "title", "");
		String dmsUdn = prefs.getString(key + "dmsUdn", "");
		String rootPathID = prefs.getString(key + "rootPathID", "");
		String macAddress = prefs.getString(key + "macAddress", "");
		String hmxCap = prefs.getString(key + "hmxCap", "");
		boolean isMyWoonServer = prefs.getBoolean(key + "isMyWoonServer", false);
		
		
		return new HmsServerItem(id, password, title, isMyWoonServer, dmsUdn, rootPathID, macAddress, hmxCap);
	}

	/**
	 * On any login result other than RESULT_OK the listener is never called.
	 */
	public void openShareList(final QueryOption option, final OpenServerEventListener e)
	{
		tryLogin(new TryLoginEventListener() {
			@Override
			public void onLoginResult(int result) {
				if( result != RESULT_OK ) {
					return;
				}
				
				HmsShareList list = new HmsShareList(mTitle, HmsServerItem.this);
				list.setQueryOptions(option);
				list.start();
				
				if( e != null ) {
					e.onResult(AppDataDefine.ActionSuccess, HmsServerItem.this, list);
				}						
			}
		});			
	}


	@Override
	public boolean isExistHmsInLocalNetwork(){
		return super.isExistHmsInLocalNetwork();
	}
	
	/**
	 * Plain string equality against the stored UDN, which is "" unless a constructor or load set
	 * it.
	 */
	public boolean existDMS(String dlnaUDN)
	{
		
		return dmsUDN.equals(dlnaUDN);
	}

	/**
	 * After login the Woon ID is queried. Status 0 reports failure only once more than
	 * timeout_sec*1000 ms have passed since the call, and dropping mWakeUpThread there also
	 * ends wakeUpOnServer's polling loop, which then posts nothing. A nonzero status posts
	 * MSG_SUCCESS one second later.
	 */
	public void wakeUpServer(HuMediaPlayerWOL instance, final int timeout_sec, final WakeupServerEventListener e) {
		// Measured on the uptime clock, so the timeout counts from this call and not from the
		// first query response.
		final long startTick = SystemClock.uptimeMillis();
		// the ui handler reports success through this listener
		wakeupEvent = e;
			// wakeUpOnServer's login handler also queries with this field, so it uses the listener
			// stored by the latest wakeUpServer call.
			mQueryHandler = new WoonManager.EventQueryListener() {
				@Override
				public void onQueryResponse(WID_CONNECTION_DATA data) {
					updateWoonData(data);
					Log.e(TAG, "wakeUpServer onQueryResponse "+ getWoonStatus());
					if( getWoonStatus() == StatusDead ) 
					{
						long tick = SystemClock.uptimeMillis() - startTick;
						if( tick > timeout_sec*1000 ) {			
							
							e.onResult(WAKEUP_FAILURE);
							mWakeUpThread = null;
						} else{
							// Clearing the flag keeps the polling loop in wakeUpOnServer running.
							isConnectedServer = false;
						}
					}
					else
					{

						Message msg = new Message();
						msg.what = MSG_SUCCESS;
						// Every live response posts another delayed success; uiHandler reports
						// through wakeupEvent stored above.
						uiHandler.sendMessageDelayed(msg, 1000);
					}
				}
			};

		mLoginHandler = new WoonSession.EventHandler() {
			@Override
			public void onResult(int result) {
				Log.e(TAG, "wakeUpServer onLoginResult");
				WoonManager.getSharedInstance().queryWoonId(getID(), mQueryHandler);
			}
		};

    	// The query starts only from the login callback, so no status is read before login
    	// answers.
    	getWoonSession().requestLogin(mPassword, mLoginHandler);
	
}
	private WakeupServerEventListener wakeupEvent;
	WoonManager.EventQueryListener mQueryHandler; 
	WoonSession.EventHandler mLoginHandler; 
	private volatile Thread mWakeUpThread;
	
	/**
	 * Polls once a second, for at most maxMinute*60 rounds (120 with maxMinute 2), calling
	 * instance.start() and a Woon ID query each round. The loop stops early once isConnectedServer
	 * is true, then posts MSG_SUCCESS or MSG_FAIL after one second. After Cancel it stops and posts
	 * nothing.
	 */
	public void wakeUpOnServer(final HuMediaPlayerWOL instance, final int timeout_sec, final WakeupServerEventListener e) {
			mWakeUpThread = new Thread(new Runnable() {
				@Override
				public void run() {
						// Cancel drops this thread as mWakeUpThread: polling stops and nothing is
						// reported. (An interrupt alone can be swallowed by the Woon ID query.)
						if(!Thread.interrupted()){
							Log.d(TAG, "________interrupted : "+Thread.interrupted());
							
							// poll once a second for up to maxMinute minutes
							for(int i = 0 ; i < maxMinute*60 && isConnectedServer==false && mWakeUpThread == Thread.currentThread() ; i++){
									// Each round repeats the wake request and a fresh query, and
									// wakeUpCall stores the listener again for uiHandler.
									instance.start();
									wakeUpCall(e);
								Log.d(TAG, "_________tick : "+i);
								SystemClock.sleep(1000);
							}
							// The loop may have ended because Cancel or uiHandler replaced
							// mWakeUpThread; in that case nothing is posted.
							if(mWakeUpThread != Thread.currentThread()){
								return;
							}
							if(!isConnectedServer){
								Message msg = new Message();
								msg.what = MSG_FAIL;
								uiHandler.sendMessageDelayed(msg, 1000);
							}else{
								Message msg = new Message();
								msg.what = MSG_SUCCESS;
								uiHandler.sendMessageDelayed(msg, 1000);
							}
						}
				}
			});
			// The thread is started before the login request below, so polling and login run at
			// the same time.
			mWakeUpThread.start();

		mLoginHandler = new WoonSession.EventHandler() {
			@Override
			public void onResult(int result) {
				Log.e(TAG, "wakeUpServer onLoginResult");
				WoonManager.getSharedInstance().queryWoonId(getID(), mQueryHandler);
			}
		};
		
		getWoonSession().requestLogin(mPassword, mLoginHandler);
		
	}
	public void wakeUpOnServerCancel(){
		if(mWakeUpThread != null){
			mWakeUpThread.interrupt();
			mWakeUpThread = null;
		}
		// Removing all pending messages stops a queued success or failure from reaching the
		// listener after cancel.
		uiHandler.removeCallbacksAndMessages(null);
	}
	
	/**
	 * Only updates isConnectedServer from the Woon status; the polling thread reads it and decides
	 * what to report.
	 */
	private void wakeUpCall(final WakeupServerEventListener e){
		wakeupEvent = e;
		WoonManager.getSharedInstance().queryWoonId(mId, new WoonManager.EventQueryListener() {
			@Override
			public void onQueryResponse(WID_CONNECTION_DATA data) {
				updateWoonData(data);
				Log.e(TAG, "wakeUpServer onQueryResponse "+ getWoonStatus());
				if( getWoonStatus() == StatusDead ) 
				{
					isConnectedServer = false;
				}
				else
				{
					isConnectedServer = true;
				}
			}
		});
	}
	
	/**
	 * Message codes for uiHandler; they equal the WAKEUP_ codes but are separate fields.
	 */
	private int MSG_FAIL = -1;
	private int MSG_SUCCESS = 0;
	private int maxMinute = 2;
	private boolean isConnectedServer = false;
	 /**
	  * Created with the no-argument Handler, so messages run on the Looper of the thread that
	  * built this item. Both outcomes interrupt and drop the polling thread.
	  */
	 Handler uiHandler = new Handler(){
	
		 @Override
		public void handleMessage(Message msg) {
			if(msg.what == MSG_SUCCESS){
				wakeupEvent.onResult(WAKEUP_SUCCESS);
			}else if(msg.what == MSG_FAIL){
				isConnectedServer = false;
				wakeupEvent.onResult(WAKEUP_FAILURE);
			}
			if(mWakeUpThread != null){
				mWakeUpThread.interrupt();
				mWakeUpThread = null;
			}
			super.handleMessage(msg);
		}
		
	};
	
	/**
	 * Public fields written directly by the constructors and read by saveItem; their defaults are
	 * empty strings and false.
	 */
	public String dmsUDN = "";
	public String rootPathID = "";
	public boolean dmsManaged = false;
	public boolean isHmsServer = false;
	public String mMacAddress = "";
	public String mHmxCap = "";
}
