/*
 * Keeps one process-wide instance that starts lookups by pin and routes each asynchronous answer
 * back to the listener that asked for it. getSharedInstance creates it lazily and picks the host
 * and port from an AppConfig flag; the constructor registers the instance for its own events.
 * queryWoonId stores a listener per pin in a map and starts the query. onRaClientEvent finds the
 * entry by the answer's wid, calls that listener and drops the entry. A one-permit semaphore
 * serialises all map access between those two paths.
 */
package com.welvavik.mobile.mediaplayer.lib.woon;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.humax.mxlib.ra.RAC;
import com.humax.mxlib.ra.data.rac.WID_CONNECTION_DATA;
import com.humax.mxlib.ra.event.rac.RaClientEventParam;
import com.welvavik.mobile.mediaplayer.AppConfig;

import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.Semaphore;

public class WoonManager extends RAC implements RAC.EventRaClient{
	
	static final String tag = WoonManager.class.getSimpleName();
	
	private int mHandle;
	
	private Handler mHandler;
	public String checkRegisterID = null;
	
	/**
	 * Listeners run while this permit is held, and the permit is not reentrant. A listener that
	 * calls queryWoonId on the same thread would therefore block forever.
	 */
	private final Semaphore useMap = new Semaphore(1);
	
	static WoonManager manager = null;
	
	/**
	 * Keyed by pin, so at most one listener waits per pin at a time.
	 */
	Map<String, QueryInfo> map = new Hashtable<String, QueryInfo>();
	
	public WoonManager(String host, int port)
	{
		super(host, port);
		// Registering itself routes responses to this instance's queries into onRaClientEvent.
		addEventRaClient(this);
	}
	
	Handler newHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	
        }
    };
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	public static WoonManager getSharedInstance() {
		
		// Created on the first call only; later calls return the same instance even if the config
		// flag has changed since.
		if( manager == null) {
			String connectionUrl = "portal.example";
			int port = 80;
			boolean isStage = AppConfig.getSharedInstance().getHumaxConnectionServerUse();

			if(isStage) {
				manager = new WoonManager(connectionUrl, port);
				Log.d(tag,"_______connection info : "+connectionUrl+" ("+port+")" );
			}else {
				manager = new WoonManager("relay.example", 9998);
				Log.d(tag,"_______connection info : relay.example (9998)" );
			}
		}
		
		return manager;
	}
	
	public void queryWoonId(String pin)
	{
		invokeQueryWid(null, pin, 1);
		Log.e(tag, "queryWoonId "+pin);
	}
	
	private void notifyQueryInfo(String pin, QueryInfo queryInfo)
	{
		/* 
		 * error현황을 app단에 넘겨 주기 위한 부분
		 */
		WID_CONNECTION_DATA pinData = new WID_CONNECTION_DATA();
		// Only wid carries information here; the other fields are fixed placeholders, so the
		// listener gets a reply for its pin with no address data.
		pinData.status = 0;
		pinData.wid = pin;
		pinData.desc = "";
		pinData.local_addr ="";
		pinData.public_addr = "";
		
		EventQueryListener queryListener = queryInfo.listener;
		if(queryListener != null) {
			queryListener.onQueryResponse(pinData);
		}
	}
	public boolean queryWoonId(String pin, EventQueryListener listener)
	{
		boolean ret = false;
		// A null listener returns false, and no query is started.
		if(listener == null){
			ret =  false;
		} else {
			useMap.acquireUninterruptibly();
			try {
				QueryInfo queryInfo = map.get(pin);
				// If an older query for the same pin is still waiting, its listener is answered at
				// once with the placeholder data and removed. Only the newest listener then
				// remains: pin "1234" queried twice gives the first caller a placeholder and the
				// second the real answer.
				if(queryInfo != null) {
					notifyQueryInfo(pin, queryInfo);
					map.remove(pin);
				}
				map.put( pin , new QueryInfo(listener));
				ret =  true;
				// The query starts only after the entry exists, so an answer on another thread
				// waits for the permit and then finds its listener.
				queryWoonId(pin);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				useMap.release();
			}
		}
		return ret;	
	}
	class QueryInfo {
		public QueryInfo(EventQueryListener listener)
		{
			this.listener = listener;
			// uptimeMillis is used because wall-clock changes do not affect it.
			this.start_time = SystemClock.uptimeMillis();
		}
		public EventQueryListener listener;
		public long start_time;
	}
	
	public interface EventQueryListener {
		public void onQueryResponse(WID_CONNECTION_DATA data);
	}
	
	@Override
	public void onRaClientEvent(RaClientEventParam param){
		
		WID_CONNECTION_DATA mPinData = param.wcd_data;
		if(mPinData == null) {
			Log.e(tag, "PinmgrEvent +pin id null");
		} else {
			
			useMap.acquireUninterruptibly();
			try {
				// Entries stored under the pin are matched against the answer's wid. An answer
				// with an unknown wid is only logged.
				QueryInfo queryInfo = map.get(mPinData.wid);
				if(queryInfo != null) {
					EventQueryListener listener = queryInfo.listener;
				
					Log.e(tag, "onQueryResponse+ " 
							+ mPinData.wid+" status :"
							+ mPinData.status +" reachable : "
							+mPinData.reachable
							+" host:"
							+mPinData.public_addr
							+"("+mPinData.local_addr+")"
							+" port"
							+mPinData.public_port
							);
					if(listener != null) {
						listener.onQueryResponse(mPinData);
						// The entry is removed after its listener is called, so each query gets
						// one answer; a later event for the same wid finds no entry.
						map.remove(mPinData.wid);
					}
					
				}
				
				Log.e(tag, "onQueryResponse- "+ mPinData.wid);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				useMap.release();
			}
			if(mPinData != null)
				Log.e(tag, "PinmgrEvent -"+ mPinData.wid);
		}
		
	}

}
