/*
 * Builds an extended user-agent string from the local IP address, the OS release, brand and model,
 * the network kind and the server protocol. It also looks up the device's first non-loopback
 * address of a chosen IP family. The singleton's init replaces the placeholder base agent with
 * real build values once. setUSER_AGENT_EXT must run before getUSER_AGENT_EXT returns anything but
 * the placeholder text. The network kind comes from HuMediaPlayerReceiver.getNetworkType, so that
 * receiver needs its context registered first.
 */
package com.welvavik.mobile.mediaplayer.setting;

import android.os.Build;
import android.util.Log;

import com.welvavik.mobile.mediaplayer.bitmap.util.Utils;
import com.welvavik.mobile.mediaplayer.receiver.HuMediaPlayerReceiver;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class HuMediaPlayerSettings {
    
    private static HuMediaPlayerSettings mMediaPlayerSettingsInstance = null;
    private static String USER_AGENT = "Android VERSION;BRAND;MODEL";
	private static String USER_AGENT_EXT = USER_AGENT+";wifi or 3g;dlna or woon";
	
	public static final int INET4ADDRESS = 1;
    public static final int INET6ADDRESS = 2;
    
    /**
     * Synchronized so that concurrent first calls create the instance and run init only once.
     */
    public static synchronized HuMediaPlayerSettings getInstance () {
        if ( mMediaPlayerSettingsInstance == null ) {
            mMediaPlayerSettingsInstance = new HuMediaPlayerSettings();
            mMediaPlayerSettingsInstance.init();
        }
        return mMediaPlayerSettingsInstance;
    }
    
    private void init(){
    	USER_AGENT = String.format("Android %s;%s;%s", Build.VERSION.RELEASE, Build.BRAND, Build.MODEL);
    }
    
    /**
     * Produces "ip;Android release;brand;model;net;proto". If the IP lookup fails, the first field
     * is the text "null", because String.format renders a null argument that way.
     */
    public void setUSER_AGENT_EXT(boolean isDlna, boolean isWoon){
    	String user_agent = USER_AGENT;
    	String ipAddress;
    	
    	if(Utils.hasJellyBean())
	    	ipAddress = getLocalIpAddress(INET6ADDRESS);
    	else
    		ipAddress = getLocalIpAddress(INET4ADDRESS);
    	
    	boolean bDlna = isDlna;
    	boolean bWoon = isWoon;

    	String wifi_3g;
    	String dlna_woon;
    	int nNetwork = HuMediaPlayerReceiver.getSharedInstance().getNetworkType();
    	switch(nNetwork) {
    		case HuMediaPlayerReceiver.TYPE_WIFI:
    			wifi_3g = "wifi";
    			break;
    		case HuMediaPlayerReceiver.TYPE_3G_OR_LTE:
    			wifi_3g = "3g";
    			break;
    		default:
    			wifi_3g = "none";
    	}
    	
   		// DLNA wins when both flags are true; "none" is used when neither is set.
   		if(bDlna)
   			dlna_woon = "dlna";
   		else if(bWoon)
   			dlna_woon = "woon";
   		else
   			dlna_woon = "none";
    		
    	USER_AGENT_EXT = String.format("%s;%s;%s;%s", ipAddress, user_agent, wifi_3g, dlna_woon);
		Log.d(null, "USER_AGENT_EXT:"+USER_AGENT_EXT);
    }
    
    public String getUSER_AGENT_EXT(){
    	Log.d(null, "USER_AGENT_EXT:"+USER_AGENT_EXT);
    	return USER_AGENT_EXT;
    }
    
    /**
     * Walks interfaces and their addresses in enumeration order and returns the first non-loopback
     * address of the requested family. It returns null if none exists, if enumeration throws
     * SocketException, or if version is neither constant.
     */
    public String getLocalIpAddress(int version) {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        switch (version) {
                        case INET4ADDRESS:
			                if (inetAddress instanceof Inet4Address) {
			                	return inetAddress.getHostAddress().toString();
			                }
			                break;
		                case INET6ADDRESS:
			                if (inetAddress instanceof Inet6Address) {
			                	return inetAddress.getHostAddress().toString();
			                }
			                break;
		                }
                    }
                }
            }
        } catch (SocketException e) {
        }
        return null;
    }
}
