/*
 * Watches system connectivity broadcasts and records the active network's type, name and local IP
 * address. It raises one-shot refresh flags for two server lists whenever that IP address changes.
 * The broadcast callback fills the current fields and then calls checkNetworkChange, which
 * compares them against the previous snapshot. isHybridRequest and isWoonRequest each read and
 * clear their own flag. RegisterReceiver must run first: it supplies the context that both the
 * broadcast registration and getNetworkType rely on.
 */
package com.welvavik.mobile.mediaplayer.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.welvavik.mobile.mediaplayer.bitmap.util.Utils;
import com.welvavik.mobile.mediaplayer.setting.HuMediaPlayerSettings;

public class HuMediaPlayerReceiver {
	/**
	 * Previous snapshot; null means no baseline yet, so the next connected event becomes the
	 * baseline instead of counting as a change.
	 */
	private String mPrevNetworkTypeName = null;
	private static String mPrevNetworkName = null;
    private String mPrevNetworkIpAddr = null;
    
    private String mCurrentNetworkTypeName = null;
    private static String mCurrentNetworkName = null;
    private String mCurrentNetworkIpAddr = null;
    
    static HuMediaPlayerReceiver mReceiver = null;
    
    private boolean LOG_SHOW = false;
    private String TAG = HuMediaPlayerReceiver.class.getSimpleName();
    
    private Context mContext;
    private Context mReceiverRegisterContext;
    
    private boolean is3gMode;
    private boolean isNetworkChange;
    private boolean isHybridServerRefresh;
    private boolean isWoonServerRefresh;
    
    /**
     * The values 1, 2 and 4 are single bits, so TYPE_UNKNOWN never equals either known type.
     */
    public static final int TYPE_3G_OR_LTE = 1;
    public static final int TYPE_WIFI = 2;
    public static final int TYPE_UNKNOWN = 4;
    
    /**
     * Same values as the INET constants in HuMediaPlayerSettings, which is why they can be passed
     * straight to getLocalIpAddress.
     */
    public static final int INET4ADDRESS = 1;
    public static final int INET6ADDRESS = 2;
    
    public static HuMediaPlayerReceiver getSharedInstance() {
        if(mReceiver == null){
        	mReceiver = new HuMediaPlayerReceiver();
        }
        return mReceiver;
    }
    
    /**
     * Keeps ctx for getNetworkType and also registers the broadcast receiver on it; until this
     * runs, getNetworkType returns TYPE_UNKNOWN.
     */
    public void RegisterReceiver(Context ctx) {
    	mContext = ctx;
	    registerReceiver(ctx);
    }
    
    private void registerReceiver(Context ctx) {
	    mReceiverRegisterContext = ctx;
	    IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
	    filter.addAction(Intent.ACTION_SCREEN_ON);
	    filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
	    ctx.registerReceiver(receiver, filter);
    }
	
	/**
	 * Unregistering a receiver that is not registered throws IllegalArgumentException, so a
	 * repeated call only prints the stack trace.
	 */
	public void UnRegisterReceiver(){
		 try {
            mReceiverRegisterContext.unregisterReceiver(receiver);
       	} catch (IllegalArgumentException ex) {
     		ex.printStackTrace();
       	}
	}		
	
	/**
	 * Read-and-clear: returns true once after an IP change, then false until checkNetworkChange
	 * sets the flag again. The Woon flag is separate, so each caller sees the change
	 * independently.
	 */
	public boolean isHybridRequest(){
		if(LOG_SHOW)Log.d(TAG, "_____ changeNetworkEvent : HybridServerList ("+isHybridServerRefresh+")");
		boolean temp = isHybridServerRefresh;
		isHybridServerRefresh = false;
		return temp;
	}
	
	public boolean isWoonRequest(){
		if(LOG_SHOW)Log.d(TAG, "_____ changeNetworkEvent : WoonServerList ("+isWoonServerRefresh+")");
		boolean temp = isWoonServerRefresh;
		isWoonServerRefresh = false;
		return temp;
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String strAction = intent.getAction();
			// Screen on and off actions are delivered too, but only connectivity changes are
			// handled.
			if (strAction != null && strAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = cm.getActiveNetworkInfo();
				if ( info != null && info.isConnected() ) {
					mCurrentNetworkTypeName = info.getTypeName();
					// Matches the type names case-insensitively; any other type leaves is3gMode
					// and the network name as they were.
					if ( mCurrentNetworkTypeName.equalsIgnoreCase("wifi")) {
						is3gMode = false;
						WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
						WifiInfo wifiInfo = wifi.getConnectionInfo();
						if (wifiInfo != null) {
							mCurrentNetworkName = wifiInfo.getSSID();
						}
					} else if (mCurrentNetworkTypeName.equalsIgnoreCase("mobile")) {
						is3gMode = true;
						TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
						if (manager != null) {
							mCurrentNetworkName = manager.getNetworkOperatorName();
						}
					}
					
					// Jelly Bean and later read an IPv6 address, older releases an IPv4 one, so
					// the value compared across events is always of one family.
					if(Utils.hasJellyBean()) {
						mCurrentNetworkIpAddr = HuMediaPlayerSettings.getInstance().getLocalIpAddress(INET6ADDRESS);
					} else {
						mCurrentNetworkIpAddr = HuMediaPlayerSettings.getInstance().getLocalIpAddress(INET4ADDRESS);
					}	
					if(LOG_SHOW)Log.d(TAG, "_________"+strAction+"("+info.isConnected()+")"+"  "+mCurrentNetworkTypeName+" / "+mCurrentNetworkName+"("+mCurrentNetworkIpAddr+")");
					checkNetworkChange();
				} else {
					// On disconnect the baseline is dropped, so reconnecting never raises the
					// refresh flags even if the address differs.
					mPrevNetworkTypeName = null;
					mPrevNetworkIpAddr = null;
					mPrevNetworkName = null;
					if(LOG_SHOW)Log.d(TAG, "_________"+strAction+"(false)");
				}
			}
		}
	};
	
	public void checkNetworkChange(){
		if(mPrevNetworkTypeName == null) mPrevNetworkTypeName = mCurrentNetworkTypeName;
		if(mPrevNetworkName == null) mPrevNetworkName = mCurrentNetworkName;
		if(mPrevNetworkIpAddr == null) mPrevNetworkIpAddr = mCurrentNetworkIpAddr;
		if(mPrevNetworkIpAddr != null && !mPrevNetworkIpAddr.equals(mCurrentNetworkIpAddr)) {
			isWoonServerRefresh = true;
			isHybridServerRefresh = true;
			isNetworkChange = true;
			
			mPrevNetworkTypeName = mCurrentNetworkTypeName;
			mPrevNetworkName = mCurrentNetworkName;
			mPrevNetworkIpAddr = mCurrentNetworkIpAddr;
		}
		isNetworkChange = false;
	}
	
	/**
	 * Asks ConnectivityManager directly rather than using the broadcast state. Connecting counts
	 * as well as connected. Wi-Fi takes precedence when both networks qualify, and the result is
	 * TYPE_UNKNOWN when neither does or no context is set.
	 */
	public int getNetworkType(){
		int nwType = TYPE_UNKNOWN;
		if(mContext == null) return nwType;
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

		boolean data3gCon = false;
        boolean wifiCon = false;
        
        if(cm == null) {
	        data3gCon = false;
	        wifiCon = false;
        } else {
            //데이터망 확인
            data3gCon = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? false :
            	cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
            //wifi 망 연결확인
            wifiCon = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? false :
            	cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
        }
        if ( wifiCon )
        	nwType = HuMediaPlayerReceiver.TYPE_WIFI;
		else if ( data3gCon )
			nwType = HuMediaPlayerReceiver.TYPE_3G_OR_LTE;
		
		return nwType;
	}
}
