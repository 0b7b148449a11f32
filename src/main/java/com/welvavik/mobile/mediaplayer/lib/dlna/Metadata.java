/*
 * Builds a DIDL-Lite item description for one media resource. The UPnP class comes from a content
 * type code, and the title, album-art URI, protocol info and resource URL are filled into fixed
 * markup. The whole result is entity-escaped text rather than raw markup, so the tags come out as
 * &lt;item ...&gt; and similar.
 */
package com.welvavik.mobile.mediaplayer.lib.dlna;

import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;

import org.apache.commons.lang.StringEscapeUtils;

public class Metadata {
	
	private static volatile Metadata instance = null;
	
	public static Metadata getInstance() {
		if(instance == null) {
			synchronized (Metadata.class) {
				instance = new Metadata();
			}
		}
		return instance;
	}

	public static String getMetadata(String url, String thumbnailUrl, String title, String mimeString, String pnString, int contentType) {
		
		final String mimeTemplate = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" " 
							+ "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" "
							+ "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" " 
							+ "xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">"
							+ "<item id=\"1\" parentID=\"0\" restricted=\"1\">";
		
		final String classAudioItem = "object.item.audioItem";
		final String classVideoItem = "object.item.videoItem";
		final String classImageItem = "object.item.imageItem.photo";
		
		StringBuilder ret = new StringBuilder();
		String itemClass = "object.item";
		
		
		// Any content type other than photo, music or video keeps the generic object.item class.
		if(contentType == AppDataDefine.ItemClassPhoto)
			itemClass = classImageItem;
		else if(contentType == AppDataDefine.ItemClassMusic)
			itemClass = classAudioItem;
		else if(contentType == AppDataDefine.ItemClassVideo)
			itemClass = classVideoItem;
		
		// A null or empty profile name becomes the wildcard, so null gives DLNA.ORG_PN=*.
		String PNStr= "*";
		if(pnString == null || pnString.equals(""))
			PNStr = "*";
		else
			PNStr = pnString;
		
		String template_1 = mimeTemplate+"<dc:title>";
		String template_2 = "</dc:title>"+"<upnp:class>"+itemClass+"</upnp:class>"+"<upnp:albumArtURI>";
		// protocolInfo takes the form http-get:*:<mime>:<fourth field>. For example, mimeString
		// audio/mpeg with pnString MP3 gives
		// http-get:*:audio/mpeg:DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=....
		String template_3 = "</upnp:albumArtURI>"+"<res protocolInfo=\"http-get:*:"+mimeString+":DLNA.ORG_PN="+PNStr+";DLNA.ORG_OP=01;DLNA.ORG_CI=1;DLNA.ORG_FLAGS=00900000000000000000000000000000\">";
		String template_4 = "</res>"+ "</item>"+"</DIDL-Lite>";
		
		// The markup pieces are escaped separately so the inserted values can sit between them.
		// For example, "<res" becomes "&lt;res" and each quote becomes "&quot;".
		String metaStr_1 = StringEscapeUtils.escapeHtml(template_1);
		String metaStr_2 = StringEscapeUtils.escapeHtml(template_2);
		String metaStr_3 = StringEscapeUtils.escapeHtml(template_3);
		String metaStr_4 = StringEscapeUtils.escapeHtml(template_4);
		String thumbnailUrlStr = StringEscapeUtils.escapeHtml(thumbnailUrl);
		String URL = StringEscapeUtils.escapeHtml(url);
		
		// The title is escaped as XML: HTML names such as "&eacute;" are not XML.
		ret.append(metaStr_1)
		.append(StringEscapeUtils.escapeXml(title)).append(metaStr_2)
		.append(thumbnailUrlStr).append(metaStr_3)
		.append(URL).append(metaStr_4);
		
		// The pieces interleave in a fixed order: title, then album-art URI, then the resource URL
		// inside the res element.
		return ret.toString();
		
	}
}
