/*
 * Callback whose only result is an integer event code.
 */
package com.welvavik.mobile.mediaplayer.data.listener;

public interface WakeupServerEventListener {
	public void onResult(int event);
}
