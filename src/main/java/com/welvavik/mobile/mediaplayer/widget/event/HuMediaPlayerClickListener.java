/*
 * Callback contract for media-player UI events, together with the message codes passed as its
 * first argument. The codes cover content loading, multi-select, HMS settings, adding ids or
 * servers, paging and wake-on-LAN.
 */
package com.welvavik.mobile.mediaplayer.widget.event;

import android.view.View;

public interface HuMediaPlayerClickListener {
	
	final static int START_GET_CONTENT = 1;
	final static int FINISH_GET_CONTENT = 2;
	final static int START_MULTI_SELECTED = 3;
	final static int FINISH_MULTI_SELECTED = 4;
	final static int PLAY_MULTI_SELECTED = 5;
	final static int STOP_MULTI_SELECTED = 6;
	final static int FINISH_CURRENT_ACTIVITY = 7;
	final static int CHANGE_LAYOUT_WOON_ID = 8;
	final static int WAKE_UP_ON_LAN = 9;
	
	final static int SETTING_HMS = 17;
	final static int SETTING_HMS_DELETE = 18;
	final static int SETTING_HMS_FINISH = 19;
	
	final static int MULTIPLE_SELECT_CHANGED = 20;
	final static int MULTIPLE_SELECT_DELETE = 21;
	
	final static int ADD_MY_WOON_ID = 22;
	final static int ADD_HMS_SERVER = 23;
	final static int ADD_WOON_ID = 24;	
	
	final static int PAGER_SWITCH = 25;
	
	/**
	 * The meaning of resId, v, startItem and items depends on the message code; a sender may pass
	 * -1 or null for values it does not use.
	 */
	void onClickEvent(
			int message, 
			int resId, 
			View v, 
			int startItem, 
			Object items);
	
	/**
	 * This code is declared after the method but belongs with WAKE_UP_ON_LAN; its value 16 falls
	 * between the other groups.
	 */
	final static int WAKE_UP_ON_LAN_DIM = 16;
}
