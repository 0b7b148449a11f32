/*
 * Models one browsable entry, a file or a folder. It holds media, transcoding and thumbnail URLs,
 * MIME type and extension, metadata, and the parent List it belongs to. isDirectPlayable,
 * isTranscodePlayable and getPlayableUrl combine the MIME table with the item's source type to
 * decide whether the media URL is used as is or the transcoding URL instead. Delete and rename
 * return -1 at this level, and getFileSize(long) formats byte counts for display.
 */
package com.welvavik.mobile.mediaplayer.data;

import android.util.Log;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.listener.ActionEventListener;
import com.welvavik.mobile.mediaplayer.mime.MimetypeTable;

import java.text.DecimalFormat;

/**
 * ContentItem represents an item (file or folder)
 */

public class ContentItem extends Item {
	static private String TAG = ContentItem.class.getSimpleName();
	public  String mMediaUrl = null;
	public  String mTranscodingUrl = null;
	public  String mThumbnailUrl = null;
	public  int itemClass;
	public  String mMime = "";
	public  String mExtension = "";
	public  long mDuration;
	public  long mFileSize;
	public  String mResolution;
	public  String mDate;
	public  String mArtist;
	public List mParent;
	
	protected String GET_THUMBNAIL = "woonthumb";
	protected String GET_FILE = "woonfile";
	protected String GET_IMAGE = "woonimage";
	protected String GET_TRANSCODE = "woontranscode";
	
	private static final double KB = 1024;
	private static final double MB = KB * KB;
	/**
	 * Kept as doubles so the divisions in getFileSize give fractional results.
	 */
	private static final double GB = KB * KB * KB;
	
	
	public ContentItem(String Id, String title, int type, List parent) {
		super(Id, title, type);
		mParent = parent;
	}
	public ContentItem(String Id, String title, int type, String url, String thumbnail, List parent) {
		super(Id, title, type);
		mMediaUrl = url;
		mThumbnailUrl = thumbnail;
		mParent = parent;
	}
	
	public List getParentList() {
		return mParent;
	}
	
	public boolean isFolder(){
		// itemClass is a bit set, and only the folder bit decides this, whatever other bits are
		// set.
		return (itemClass&AppDataDefine.ItemClassFolder)== AppDataDefine.ItemClassFolder;
	}
	
	public void setMediaType(int type){
		itemClass = type;
	}
	public int getMediaType(){
		return itemClass;
	}
	public String getMediaUrl(){
		return mMediaUrl;
	}
	
	public String getMediaUniqueUrl(){
		return getMediaUrl();
	}
	
	public String getThumbnailUrl(){
		return mThumbnailUrl;
	}
	
	public String getThumbnailUniqueUrl(){
        return getThumbnailUrl();
    }
	
	public String getTranscodingUrl(){
		return mTranscodingUrl;
	}
	
	public boolean isDirectPlayable(boolean isPhone){
		// For DLNA items with FFmpeg enabled, an RTSP media URL makes the item not directly
		// playable regardless of MIME type. Every other case is decided by the MIME table.
		if(getType() == AppDataDefine.ItemContentDlna && 
			AppConfig.getSharedInstance().isFFMpegEnable()) {
    		if(mMediaUrl.contains("rtsp://") == true) {
    			return false;
    		}
    	}
		return MimetypeTable.getInstance().isPlayable(mMime,mExtension,isPhone);
	}
	
	public boolean isTranscodePlayable(){
		
		// Local items never count as transcode-playable. For other items, any one of these gives
		// true: a non-empty transcoding URL, an HLS MIME type, or a media URL containing .m3u8.
		if (this.getType() == AppDataDefine.ItemContentLocal) {
			return false;
		}
		
		if(this.getTranscodingUrl() != null && this.getTranscodingUrl().length() >0) {
			return true;
		}
		else if(( mMime != null && mMime.contains("video/x-mpegURL")) 
				||(mMediaUrl != null && mMediaUrl.contains(".m3u8"))) {
			return true;
		}
		return false;
	}

	public String getPlayableUrl(boolean isPhone){
		String url;
		// The media URL is chosen only when the MIME table accepts the format and no transcoding
		// URL is set. Otherwise the transcoding URL is returned, which may be null.
		if(MimetypeTable.getInstance().isPlayable(mMime,mExtension,isPhone) && 
			 (getTranscodingUrl() == null || getTranscodingUrl().length() == 0))
			url = getMediaUrl();
		else
			url = getTranscodingUrl();
		
		Log.e("PLAY", "URL:"+url);
		return url;
		
	}
	
	public String getArtist(){
		return mArtist;
	}
	
	public long getFileSize(){
		return mFileSize;
	}
	
	public long getDuration(){
		return mDuration;
	}
	
	public String getDate(){
		return mDate;
	}
	
	public String getResolution(){
		return mResolution;
	}
	
	public String getMime(){
		return mMime;
	}
	
	public String getExtension(){
		return mExtension;
	}
	public String getMetaData() {
		return "";
	}
	public int getFunctionality() {
		int flags = 0;
        // Each check uses equality, so only a media type exactly equal to one class gets that
        // class's flag.
        if (this.getMediaType() == AppDataDefine.ItemClassVideo) {
            flags |= AppDataDefine.FuncVideoPlayable;
        }
        if (this.getMediaType() == AppDataDefine.ItemClassMusic) {
            flags |= AppDataDefine.FuncMusicPlayable;
        }
        if (this.getMediaType() == AppDataDefine.ItemClassPhoto) {
            flags |= AppDataDefine.FuncPhotoPlayable;
        }
        return flags;
	}
	public int delete(ActionEventListener e) {
		return -1;
	}
	public int rename(String name, ActionEventListener e) {
		return -1;
	}
	
	public void setIconUrl(String url){
		if(url.startsWith("resId")) {
			Integer.valueOf(url.substring(5));
		}
		else {
			url.replaceAll("\\p{Space}", "%20");
			new Thread(new Runnable() {
				@Override
				public void run() {
				}
			}).start();
		}
	}
	
	public String getFileSize(long fileSize) {
		DecimalFormat df = new DecimalFormat("#.##");

		// Uses 1024-based units and at most two decimals. For example, 1536 gives 1.5KB, 1048576
		// gives 1MB and 500 gives 500bytes.
		if (fileSize >= GB) {
			return df.format(fileSize / GB) + "GB";
		} else if (fileSize >= MB) {
			return df.format(fileSize / MB) + "MB";
		} else if (fileSize >= KB) {
			return df.format(fileSize / KB) + "KB";
		} else {
			return (int) fileSize + "bytes";
		}
	}
}
