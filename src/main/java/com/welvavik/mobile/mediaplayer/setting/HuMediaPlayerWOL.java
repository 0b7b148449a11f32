/*
 * Wakes a media server over the LAN by sending a Wake-on-LAN magic packet as a UDP datagram to the
 * Wi-Fi subnet's broadcast address. The constructor computes that address from the DHCP info and
 * builds the packet from the server item's MAC address, so both are fixed for the object's
 * lifetime. start sends on the calling thread. send sends on a new thread, which then holds the
 * socket open for three seconds. cancel interrupts that thread.
 */
package com.welvavik.mobile.mediaplayer.setting;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.util.Log;

import com.welvavik.mobile.mediaplayer.data.item.HmsServerItem;
import com.welvavik.mobile.mediaplayer.data.list.DlnaServerList;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class HuMediaPlayerWOL {
	Context mContext;
	HmsServerItem mServerItem;
	DlnaServerList mDlnaServerList;
	InetAddress mServerAddr;
	byte[] mData;
	Thread mThread;
	AsyncTask mAsyncTask;
	
	public HuMediaPlayerWOL(Context ctx, HmsServerItem serverItem, 
								DlnaServerList dlnaServerList) {
		mContext = ctx;
		mServerItem = serverItem;
		mDlnaServerList = dlnaServerList;
		mServerAddr = getBroadcastAddress();
		mData = getMagicPacket();
	}
	
	public void start() {
		DatagramSocket sender = null;
		try {
			// The send below still runs when the address is null; the resulting exception is
			// caught and printed.
			if(mServerAddr == null){
				Log.e(null, "serverAddr == null");
			}
   			sender = new DatagramSocket();
			DatagramPacket packet = new DatagramPacket(mData, mData.length, mServerAddr, 40000);
  		 	sender.send(packet);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			if(sender != null) sender.close();
		}
	}
	
	public void send() {
		mThread = new Thread(
    							new Runnable(){
									@Override
  									public void run() {
  										DatagramSocket sender = null;
  										try {				
  											if(mServerAddr == null){
  												Log.e(null, "serverAddr == null");
  											} else {			
		   										sender = new DatagramSocket();
		   										DatagramPacket packet = new DatagramPacket(mData, mData.length, mServerAddr, 40000);
 								  		 		sender.send(packet);
 								  		 		
  												//3초간 sleep시킨다.
  												SystemClock.sleep(3000);
  											}
  										} catch(Exception e) {
											e.printStackTrace();
										} finally {
											if(sender != null) sender.close();
										}
  									}
								}
    							);
    	mThread.start();
	}
	
	public void cancel() {
		if(mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}
	
	public InetAddress getHMSPublicIP() {
		InetAddress ipAddress = null;
		try {
			ipAddress = InetAddress.getByName(mServerItem.getHost());
			byte[] ipaddress_bytes = ipAddress.getAddress();
			ipaddress_bytes[3] = (byte)0xFF;
			ipAddress = InetAddress.getByAddress(ipaddress_bytes);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		
		return ipAddress;
	}
	
	public InetAddress getBroadcastAddress() {
		try {
			WifiManager wifi = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
			wifi.getConnectionInfo();
			
			//DhcpInfo is a simple object for retrieving the results of a DHCP request.
			DhcpInfo dhcp = wifi.getDhcpInfo();
			
			if(dhcp != null) {
				// Broadcast address of the DHCP subnet
				int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
				
				byte[] quads = new byte[4];
				// quads[0] takes the lowest byte of the int, so the bytes come out lowest first.
				for (int k = 0; k < 4; k++)
					quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);

				return InetAddress.getByAddress(quads);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}

		return null;
	}
	
	// Wake-on-LAN magic packet: 6 x 0xFF followed by the MAC address repeated 16 times.
	private byte [] getMagicPacket() {
		// 102 bytes is 6 bytes of 0xFF plus 16 copies of the 6-byte MAC.
		byte [] packet = new byte [102];
		try{
			// Get MAC address of the server.
			String mac_str = mServerItem.getMacAddress();
		
			// Convert String type Mac Address to byte Type Mac Address.
			byte [] mac = new byte[6];
			for (int index = 0; index < mac.length; index++){
				// The MAC must be 12 hex digits with no separators, because each pair is read at
				// offset index*2. If it is shorter or not hex, the exception is swallowed and the
				// partly filled array is returned.
				short byte1 = Short.parseShort(mac_str.substring(index*2, index*2+2), 16);
				mac[index] = (byte)byte1;
			}
			
			// Make Magick Packet.
			for (int i = 0; i < 6; i++){
				packet[i] = (byte)0xFF;
			}
		
			// Copy i starts at offset 6*i, so copy 1 occupies 6 to 11 and copy 16 occupies 96 to
			// 101.
			for (int i = 1; i <= 16; i++) {
				for (int j = 0; j < 6; j++) {				
					packet[i*6+j] = mac[j];
				}
			}

		} catch(Exception e) {
		}
		return packet;
	}
}
