/*
 * Keeps one static table that ties file extensions to a media type code, a MIME string and two
 * playability flags, and answers lookups against it. Each table lookup builds a case-insensitive
 * regex that matches any string containing the query. It then scans rows in order and stops at the
 * first hit, so row order decides ties. A separate method maps a few exact extensions to fixed
 * profile strings without using the table.
 */
package kr.co.garvora.media.util;

public class MediaUtil {

	/**
	 * One table row. The extension field may list several extensions joined by '/', and the
	 * substring match searches them as one string.
	 */
	public static class MimeTable {
		public int type;
		public String mime;
		public String extension;
		
		/**
		 * localPlayable is read only by getItemTypeByMime, and networkPlayable only by
		 * getAvailableByExtension.
		 */
		public boolean localPlayable;
		public boolean networkPlayable;
		
		MimeTable(int type, String mime, String extension, boolean localPlayable, boolean networkPlayable) {
			this.type = type;
			this.mime = mime;
			this.extension = extension;
			this.localPlayable = localPlayable;
			this.networkPlayable = networkPlayable;
		}
	}
	
	/**
	 * Table rows copy these values when the class initializes, so reassigning one of these fields
	 * later does not change the codes the lookups return.
	 */
	public static int ItemTypeVideo = 0;
	public static int ItemTypeAudio = 1;
	public static int ItemTypePhoto = 2;
	public static int ItemTypeUnknown = 3;
	// The last entry is a terminator and is skipped by the lookups below
	static MimeTable[] mimeTable = {
		new MimeTable(ItemTypeVideo, "video/mp4", "mp4/m4v/mp4v", 		true, 	true),
		new MimeTable(ItemTypeVideo, "video/x-ms-wmv", "wmv", 			true, 	true),
		new MimeTable(ItemTypeVideo, "video/quicktime", "mov", 			false, 	false),
		new MimeTable(ItemTypeVideo, "video/3gpp", "3gp/3gpa/3gpp", 	false, 	false),
		new MimeTable(ItemTypeVideo, "video/mpeg", "mpeg/ts/ps/tp", 	false, 	false),
		new MimeTable(ItemTypeVideo, "video/divx", "divx",				false, 	false),
		new MimeTable(ItemTypeVideo, "video/mpeg2", "mpg",				false, 	false),
		new MimeTable(ItemTypeVideo, "video/x-flv", "flv",				false, 	false),
		new MimeTable(ItemTypeVideo, "video/x-ms-asf", "asf",			false, 	false),
		new MimeTable(ItemTypeVideo, "video/x-msvideo", "avi",			false, 	false),
		new MimeTable(ItemTypeVideo, "video/x-matroska", "mkv",			false, 	false),
		new MimeTable(ItemTypeVideo, "video/x-mpegURL", "m3u",		 	false, 	false),
		new MimeTable(ItemTypeVideo, "video/x-mpegURL", "m3u8",		 	false, 	false),
		new MimeTable(ItemTypeVideo, "application/x-shockwave-flash", "swf",		false, 	false),
		new MimeTable(ItemTypeVideo, "video/divx", "divx", 				false, 	false),
		new MimeTable(ItemTypeVideo, "video/vnd.dlna.mpeg-tts", "tts", 	false, 	false),
		new MimeTable(ItemTypeVideo, "video/kr3g", "k3g", 				false, 	false),
		new MimeTable(ItemTypeAudio, "audio/mpeg", "mp3", 				true, 	true),
		new MimeTable(ItemTypeAudio, "audio/x-ms-wma", "wma", 			true, 	true),
		new MimeTable(ItemTypeAudio, "audio/aac", "aac", 				false, 	false),
		new MimeTable(ItemTypeAudio, "audio/ogg", "ogg",				false,	false),
		new MimeTable(ItemTypeAudio, "audio/x-wav", "wav", 				false, 	false),
		new MimeTable(ItemTypeAudio, "audio/aac", "adts",				false, 	false),
		new MimeTable(ItemTypeAudio, "audio/x-m4a", "m4a",				false, 	false),
		new MimeTable(ItemTypeAudio, "audio/x-m4r", "m4r",				false, 	false),
		new MimeTable(ItemTypeAudio, "audio/x-m4b", "m4b",				false, 	false),
		new MimeTable(ItemTypeAudio, "audio/x-flac", "flac",			false,	false),
		new MimeTable(ItemTypeAudio, "audio/L16;rate=44100;channels=2", "pcm/lpcm", 		false, 	false),
		new MimeTable(ItemTypeAudio, "audio/3gpp", "amr", 				false, 	false),
		new MimeTable(ItemTypePhoto, "image/jpeg", "jpg/jpeg", 			true, 	true),
		new MimeTable(ItemTypePhoto, "image/gif", "gif", 				false, 	false),
		new MimeTable(ItemTypePhoto, "image/png", "png", 				true,	true),
		new MimeTable(ItemTypePhoto, "image/x-ms-bmp", "bmp", 			false, 	false),
		new MimeTable(ItemTypePhoto, "image/tiff", "tif/tiff",			false, 	false),
		new MimeTable(ItemTypeUnknown, "text/smi", "smi", 				false, 	false),
		new MimeTable(ItemTypeUnknown, "text/srt", "srt", 				false, 	false),
		new MimeTable(ItemTypeUnknown, "text/url", "url", 				false, 	false),
		new MimeTable(ItemTypeUnknown, null, null, 						false, 	false)
	};
	
	
	/**
	 * Returns the type of the first row whose extension list contains the query, ignoring case, or
	 * ItemTypeUnknown when none does. The query is inserted as regex text, so "ts" hits
	 * "mpeg/ts/ps/tp" (video) and "." hits the first row. A null query becomes the text "null",
	 * which no row contains.
	 */
	public static int getItemTypeByExtension(String theExtension) {
		int ret = ItemTypeUnknown;
		String pattern = "(?i).*" + theExtension + ".*";
		
		// Stopping one short of the end keeps the terminator's null extension away from matches,
		// which would throw NullPointerException.
		for (int i = 0; i < mimeTable.length-1; i++) {
			if (pattern != null && mimeTable[i].extension.matches(pattern)) {
				ret = mimeTable[i].type;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Uses the same substring match on the MIME column. For "mpeg" the first hit is "video/mpeg",
	 * which is not locally playable, so the result is ItemTypeUnknown even though the playable
	 * "audio/mpeg" row comes later.
	 */
	public static int getItemTypeByMime(String theMime) {
		int ret = ItemTypeUnknown;
		String pattern = "(?i).*" + theMime + ".*";
		
		for (int i = 0; i < mimeTable.length-1; i++) {
			if (mimeTable[i].mime.matches(pattern)) {
				// Only locally playable entries report their type
				if(mimeTable[i].localPlayable)
					ret = mimeTable[i].type;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns the MIME of the first row whose extension list contains the query, or an empty
	 * string, not null, when none does. For example, "jpeg" gives "image/jpeg" through the
	 * "jpg/jpeg" row.
	 */
	public static String getMimeByExtension(String theExtension) {
		String ret = "";
		String pattern = "(?i).*" + theExtension + ".*";
		
		for (int i = 0; i < mimeTable.length-1; i++) {
			if (pattern != null && mimeTable[i].extension.matches(pattern)) {
				ret = mimeTable[i].mime;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Answers from the networkPlayable flag of the first extension match, and returns false when
	 * nothing matches. "MP3" matches "mp3" ignoring case and gives true, while "mov" gives false.
	 */
	public static boolean getAvailableByExtension(int itemType, String theExtension) {
		boolean ret = false;
		String pattern = "(?i).*" + theExtension +".*";
		
		for (int i = 0; i < mimeTable.length-1; i++) {
			if (pattern != null && mimeTable[i].extension.matches(pattern)) {
				ret = mimeTable[i].networkPlayable;
				break;
			}
		}
		
		return ret;
	}
	
	/**
	 * Compares exactly against the all-lowercase or all-uppercase form, so "Mp4", "m4v" and any
	 * unlisted extension return null. A null argument throws NullPointerException from compareTo.
	 */
	public static String getPNByExtension(String theExtension) {
		String pnValue = null;
		
		if (theExtension.compareTo("MP4") == 0 || theExtension.compareTo("mp4") == 0) {
			pnValue = "MPEG4_P2_MP4_SP_AAC";
		} else if (theExtension.compareTo("AVI") == 0 || theExtension.compareTo("avi") == 0) {
			pnValue = "MPEG4_P2_ASF_SP_G726";
		} else if (theExtension.compareTo("WMV") == 0 || theExtension.compareTo("wmv") == 0) {
			pnValue = "WMVED_BASE";
		} else if (theExtension.compareTo("MKV") == 0 || theExtension.compareTo("mkv") == 0) {
			pnValue = "MP_UNKNOWN";
		} else if (theExtension.compareTo("MP3") == 0 || theExtension.compareTo("mp3") == 0) {
			pnValue = "MP3";
		} else if (theExtension.compareTo("AAC") == 0 || theExtension.compareTo("aac") == 0) {
			pnValue = "AAC_ISO_320";
		} else if (theExtension.compareTo("JPG") == 0 || theExtension.compareTo("jpg") == 0) {
			pnValue = "JPEG_MED";
		} else if (theExtension.compareTo("PNG") == 0 || theExtension.compareTo("png") == 0) {
			pnValue = "PNG_LRG";
		}
		
		return pnValue;
	}
}
