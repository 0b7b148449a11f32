/*
 * Loads the native crypto library once, when this class is first initialized.
 */
package com.welvavik.mobile.mediaplayer.lib.dlna;

import com.humax.mxlib.common.Common;

public class DlnaService extends Common {

	static {
		System.loadLibrary("crypto");
	}

}
