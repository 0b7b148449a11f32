/*
 * Callback that receives an action's result as an integer type code and an integer message code.
 */
package com.welvavik.mobile.mediaplayer.data.listener;

public interface ActionEventListener {
	public void onActionResult(int type, int msg);
}
