/*
 * Callback that reports a list change as a code and one integer argument.
 */
package com.welvavik.mobile.mediaplayer.data.listener;

public interface ListEventListener {

	public void onListChanged(int what,int arg1);
}
