/*
 * Base container for items, with a started state and a listener that is told when the list
 * changes. The constructor captures a Handler and the thread id of the creating thread. Change and
 * action notifications raised on other threads are posted back to that thread. Subclasses fill the
 * item array and override refresh, which start calls.
 */
package com.welvavik.mobile.mediaplayer.data;

import android.os.Handler;

import com.welvavik.mobile.mediaplayer.data.listener.ActionEventListener;
import com.welvavik.mobile.mediaplayer.data.listener.ListEventListener;

import java.util.ArrayList;

public class List {
	static final String tag = List.class.getSimpleName();
	public static int ERROR  = -1;
	public static int SUCCESS = 0;
	
	private ArrayList<Item> mList = null;
	ListEventListener mListEventListener;
	private boolean mStarted;
	
	private String mId;
	private String mTitle;
	private int mType;
	
	/**
	 * This field is static, so every new List replaces the handler shared by all instances.
	 * Handler() needs a Looper on the constructing thread.
	 */
	protected static Handler mConstructorThreadHandler;
    protected int mConstructorTid = 0;
	
	public List(String Id, String title, int type) {
		mId = Id;
		mTitle = title;
		mType = type;
		mStarted = false;
		
		mConstructorThreadHandler = new Handler();
        mConstructorTid = android.os.Process.myTid();
	}	
	
	protected void setArrayList(ArrayList<Item> list){
		mList = list;
	}
	
	protected void setType(int type) {
		mType = type;
	}

	protected void setTitle(String title) {
		this.mTitle = title;
	}

	protected void setID(String Id) {
		this.mId = Id;
	}	
	
	public int getType() {
		return mType;
	}
	
	public String getTitle() {
		return mTitle;
	}

	public String getID() {
		return mId;
	}
	
	public int getCount() {
        return mList != null ? mList.size(): 0;
    }
    
    public Item getItem(int pos) {
        return (mList != null && pos < mList.size()) ? mList.get(pos) : null;
    }
	
	public void start(){
		assert(mStarted == false);
		mStarted = true;
		refresh();
	}
	public boolean isStarted(){
		return mStarted;
	}
	public void stop(){
		assert(mStarted == true);
		mStarted = false;
		// Stopping drops the listener, so no further change callbacks reach it.
		setEventListener(null);
	}
   
	public void refresh(){};

	public void setEventListener(ListEventListener listener) {
	    mListEventListener = listener;
	}
	
    public void invokeEventListChanged( final int error ){
        
	    if(mListEventListener != null){
            // Calls made on the creating thread are delivered at once, and others are posted. The
            // listener is checked again when the runnable runs because stop may have cleared it in
            // the meantime.
            if(mConstructorTid != android.os.Process.myTid()) {
                mConstructorThreadHandler.post(new Runnable(){
                    public void run(){
                        if(mListEventListener != null){
                            mListEventListener.onListChanged(getCount(), error);
                        }
                    }
                });
            } else {
                mListEventListener.onListChanged(getCount(), error);
            }        
	    }
	}
	public void invokeEventActionResult(final ActionEventListener evt, final int code, final int error) {
	    if (evt != null) {
	        // Action results are always posted, even from the creating thread, so the callback
	        // runs after the current call returns.
	        mConstructorThreadHandler.post(new Runnable() {
	            public void run() {
	            	evt.onActionResult(code, error);
	            }
	        });
	    }
	}	
}
