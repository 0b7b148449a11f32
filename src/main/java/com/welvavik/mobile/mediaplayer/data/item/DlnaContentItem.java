/*
 * Builds a content entry from one DLNA directory record. It maps the record's MediaClass to a
 * folder, music, video or photo class, then picks the URL, MIME type and extension to play. The
 * constructor reads the record's main ProtocolInfo first. For music and video it may then replace
 * those choices with one of the record's resources, preferring http-get ones. Three helpers parse
 * the colon-separated ProtocolInfo and the URL's extension, and their results feed MimetypeTable
 * to decide whether the item can be played.
 */
package com.welvavik.mobile.mediaplayer.data.item;

import android.util.Log;

import com.humax.mxlib.dlna.data.dmc.CDS_DATA;
import com.humax.mxlib.dlna.data.dmc.CDS_RESOURCE_DATA;
import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.List;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.lib.dlna.DlnaApi;
import com.welvavik.mobile.mediaplayer.mime.MimetypeTable;

public class DlnaContentItem extends ContentItem {
	@Override
	public String getMetaData() {
		return mMetaData;
	}
	public boolean getPlayable() {
		return mIsPlayable;
	}
	public DlnaContentItem(String id, String title, List parent) {
		super(id, title, AppDataDefine.ItemContentDlna, parent);
	}
	/**
	 * Folder records return early, so artist, size, MIME type, metadata and playability keep their
	 * defaults; mIsPlayable stays false.
	 */
	public DlnaContentItem(CDS_DATA data, List parent) {		
	    super(data.ID, data.Title, AppDataDefine.ItemContentDlna, data.media_uri, data.media_thumbnail, parent);
	    // MediaClass values 0, 1, 2 and 3 all become folders.
	    if (data.MediaClass == 2
        || data.MediaClass == 3
        || data.MediaClass == 1
        || data.MediaClass == 0)
	    {
	    	itemClass = AppDataDefine.ItemClassFolder;
	    	return;
	    }
	    
	    mArtist = data.Artist;
	    mFileSize = data.Size;	    
	    mExtension = data.extension;
	    mMetaData = DlnaApi.getSharedInstance().getMediaMetaString(data);
	    // With ProtocolInfo "http-get:*:video/mp4:*" the split gives four fields, so mMime becomes
	    // "video/mp4" and mIsHttp becomes true.
	    mMime = extractMimeString(data.ProtocolInfo);
	    mIsHttp = isHttpGetProtocol(data.ProtocolInfo);
	    mTranscodingUrl = ""; // empty
	    
	    if( data.MediaClass == 6 )
	    {
	    	itemClass = AppDataDefine.ItemClassMusic;
	    	
	    	mDuration = data.duration;
	    	mDate = data.Date;
	    	
	    	String url = data.media_uri;
	    	// For URIs holding the marker HJM, the extension is first set to m3u8. The loop below
	    	// then takes the first resource that is both http-get and has an m3u8 extension. If no
	    	// resource matches, the values from the main ProtocolInfo stay and mIsPlayable stays
	    	// false.
	    	if( url.contains("HJM") ) {
	    		mExtension = "m3u8"; // hls 
	    		// resource 참조해서 
	    		
	    		for( int ri=0; ri<data.Resources.size(); ri++ ) {
	    			CDS_RESOURCE_DATA res = data.Resources.get(ri);
	    			String value = res.Value;
	    			String protocol = res.ProtocolInfo;
	    			
	    			String mime = extractMimeString(protocol);
	    			String ext = extractExtensionString(value);
	    			boolean isHttpGet = isHttpGetProtocol(protocol);

	    			// HistationHttp 우선순위
	    			boolean isM3u8ext = "m3u8".equalsIgnoreCase(ext);

	    			if( isHttpGet && isM3u8ext) {
	    		    	mMediaUrl = value;
	    		    	mMime = mime;
	    		    	mIsHttp = isHttpGet;
	    		    	mIsPlayable = true;
	    		    	mExtension = ext;
	    		    	
	    		    	// The break keeps the first match, so resource order decides between
	    		    	// several m3u8 resources.
	    		    	break;
	    			}
	    		}
	    	}
	    } 
	    else if( data.MediaClass == 5 )
	    {
	    	itemClass = AppDataDefine.ItemClassVideo;
	    	
	    	mResolution = data.resolution;
	    	mDuration = data.duration;
	    	mDate = data.Date;
	    	
		    // Playability is judged first on the MIME type from the main ProtocolInfo and the
		    // record's own extension.
		    mIsPlayable = MimetypeTable.getInstance().isPlayable(mMime, mExtension, false);
	    	
 	    	//histation url adding 
	    	if( !("video/x-mpegURL".equalsIgnoreCase(mMime)&&mMediaUrl.contains("m3u8")&&mIsPlayable) ){
	    		// Resource 0 replaces URL, MIME type, extension and playability even if it is
	    		// worse than the main values; a record with no resources keeps the main values.
	    		if( data.Resources.size() >= 1 ) {
	    			CDS_RESOURCE_DATA res = data.Resources.get(0);
	    			String value = res.Value;
	    			String protocol = res.ProtocolInfo;
	    			
	    			String mime = extractMimeString(protocol);
	    			String ext = extractExtensionString(value);
	    			boolean isHttpGet = isHttpGetProtocol(protocol);
	    			
	    			Log.d("DlnaContentItem", "DlnaContentItem "
	    			+data.Title+"\n"
	    			+value+"\n"
	    			+isHttpGet+"\n"
	    			+mime
	    			);
	    			
	    	    	mMediaUrl = value;
	    	    	mMime = mime;
	    	    	mIsHttp = isHttpGet;
	    	    	mIsPlayable = MimetypeTable.getInstance().isPlayable(mime, ext, false);;
	    	    	mExtension = ext;
	    	    	
	    	    	// HistationHttp 우선순위
	    	    	int mimeClassType = MimetypeTable.getInstance().getClassTypeByMime(mime);
	    	    	// If resource 0 is not a video MIME type or not http-get, every resource is
	    	    	// scanned again, including index 0. The first http-get video one wins and ends
	    	    	// the constructor. If none qualifies, resource 0's values stay.
	    	    	if( mimeClassType != AppDataDefine.ItemClassVideo || !isHttpGet) {
			    		for( int ri=0; ri<data.Resources.size(); ri++ ) {
			    			CDS_RESOURCE_DATA r = data.Resources.get(ri);
			    			String v = r.Value;
			    			String p = r.ProtocolInfo;
			    			
			    			mime = extractMimeString(p);
			    			ext = extractExtensionString(v);
			    			isHttpGet = isHttpGetProtocol(p);
			    			
			    			Log.d("DlnaContentItem", "DlnaContentItem "
			    	    			+data.Title+"\n"
			    	    			+v+"\n"
			    	    			+isHttpGet+"\n"
			    	    			+mime
			    	    	);
	    	    			    			    			    			
			    			mimeClassType =MimetypeTable.getInstance().getClassTypeByMime(mime);
			    			if( mimeClassType == AppDataDefine.ItemClassVideo && isHttpGet) {
				    	    	mMediaUrl = v;
				    	    	mMime = mime;
				    	    	mIsHttp = isHttpGet;
				    	    	mIsPlayable = true;
				    	    	mExtension = ext;
			    		    	return;
			    			}
			    		}
	    	    	}	    	    	
	    		}    		
	    	}
	    }
	    else if( data.MediaClass == 7 )
	    {
	    	// Photos keep the MIME type, URL and extension set above and only add resolution;
	    	// mIsPlayable stays false.
	    	itemClass = AppDataDefine.ItemClassPhoto;
	    	mResolution = data.resolution;
	    }
	}
	
	
    /**
     * Returns the third colon field of a ProtocolInfo string, or "" for null or for fewer than
     * three fields.
     */
    String extractMimeString(String protocolString)
    {
    	if( protocolString != null )
    	{
    		String[] temp = protocolString.split(":");
    		if( temp.length > 2 ) {
    			return temp[2];	
    		}
    	}
    	return "";
    }    
    
    String extractExtensionString(String mediaUrl)
    {
    	if( mediaUrl != null ) {
	        String ext = mediaUrl.substring(
	        	mediaUrl.lastIndexOf(".") + 1, 
	        	mediaUrl.length());
	        if( ext != null && ext.length() > 0 ) {
	        	int qIndex = ext.lastIndexOf("?");
	        	if( qIndex > -1 ) {
	        		ext = ext.substring(0,qIndex);
	        	}
	        	return ext;
	        }
    	}
        return "";
    }    
    /**
     * True only when the string has at least three colon fields and the first equals http-get,
     * ignoring case.
     */
    boolean isHttpGetProtocol(String protocolString)
    {
    	boolean is = false;
    	if( protocolString != null ) {
    		String[] temp = protocolString.split(":");
    		if( temp.length > 2 ) {
    			is = ("http-get".equalsIgnoreCase(temp[0]));	
    		}
    	}
    	return is;    	
    }

    /**
     * Metadata string from DlnaApi; null for folder records.
     */
    private String mMetaData;
    private boolean mIsPlayable;
    private boolean mIsHttp;    
}
