/*
 * Checked exception the client's calls throw, wrapping a cause or carrying a message.
 */
package com.welvavik.mobile.mediaplayer.lib.woon;

public class WoonException extends Exception {
	private static final long serialVersionUID = 1L;

	public WoonException(Throwable e) {
        super(e);
    }

    public WoonException(String string) {
        super(string);
    }
}
