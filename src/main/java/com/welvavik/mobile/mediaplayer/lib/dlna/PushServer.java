/*
 * A local file server for pushing media; its shared instance is created and started on the first
 * request. Each registered file gets a URL with its extension appended. The DLNA content-feature
 * string passed at registration holds a profile value from the MIME table, plus fixed operation,
 * conversion and flag fields.
 */
package com.welvavik.mobile.mediaplayer.lib.dlna;

import com.humax.mxlib.dlna.Push;
import com.welvavik.mobile.mediaplayer.mime.MimetypeTable;

public class PushServer extends Push {

	static PushServer api = null;
	
	public static PushServer getSharedInstance() {
		
		if (api == null) {
			api = new PushServer();
			api.start();
		}
		
		return api;
	}
	
	public PushServer() {
	}
	
	public void start() {
		startServer();
	}
	
	public void stop() {
		stopServer();
	}
	
	public String createString(String path, String title, String mime, String extension) {
		// The extension is appended to registerFile's result, so extension mp3 yields a URL ending
		// in .mp3.
		String url = registerFile(path, mime, getContentFeature(extension), null) + "." + extension;
		return url;
	}
	
	private String getContentFeature(String extension) {
		
		String pnValue = MimetypeTable.getMimeByExtension(extension);
		
		return "DLNA.ORG_PN=" + pnValue + ";DLNA.ORG_OP=" + "01" + ";DLNA.ORG_CI=" + "0" + ";DLNA.ORG_FLAGS=" + "01100000000000000000000000000000";
	}
}
