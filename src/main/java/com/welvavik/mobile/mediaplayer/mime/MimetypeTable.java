/*
 * Holds a fixed table of rows, each pairing a MIME type and an extension with a media type code
 * and flags for local, network and FFmpeg playback, and answers lookups against it. Every lookup
 * scans the rows in declaration order and stops at the first match, so for a MIME type or
 * extension listed more than once only its earliest row counts. Instance methods are reached
 * through the lazily created singleton, while the static lookups read the same shared array. The
 * playability checks for video types also read the FFmpeg switch from AppConfig, so their answer
 * follows that setting at call time.
 */
package com.welvavik.mobile.mediaplayer.mime;

import com.welvavik.mobile.mediaplayer.AppConfig;

public class MimetypeTable {


    /**
     * One table row; rows built with the five-argument constructor, which covers every audio and
     * image row, keep ffmpegPlayable at its default false.
     */
    public static class MimeTable {
        public int mediaType;
        public String mime;
        public boolean localPlayable;
        public boolean networkPlayable;
        public boolean ffmpegPlayable;
        public String extension;

        MimeTable(int mediaType, String mime, String extension, boolean local, boolean network) {
            this.mediaType = mediaType;
            this.mime = mime;
            this.extension = extension;
            this.localPlayable = local;
            this.networkPlayable = network;
        }

        MimeTable(int mediaType, String mime, String extension, boolean local, boolean network, boolean ffmpeg) {
            this.mediaType = mediaType;
            this.mime = mime;
            this.extension = extension;
            this.localPlayable = local;
            this.networkPlayable = network;
            this.ffmpegPlayable = ffmpeg;
        }
    }

    // media types: 1 video, 2 music, 4 image
    static MimeTable[] mimeTable = {

        new MimeTable(1, "video/mp4","mp4", true, true, true),
        new MimeTable(1, "video/mp4","m4v", true, true, true),
        new MimeTable(1, "video/mp4","mp4v", true, true, true),
        new MimeTable(1, "video/quicktime","mov", true, true, true),
        new MimeTable(1, "video/3gpp","3gp", true, true, true),
        new MimeTable(1, "video/3gpp","3gpp", true, true, true),

        new MimeTable(1, "video/mpeg","ts", false, false, true),
        new MimeTable(1, "video/vnd.dlna.mpeg-tts","ts", false, false, true),
        new MimeTable(1, "video/vnd.dlna.mpeg-tts","tts", false, false, true),
        new MimeTable(1, "video/mpeg","mpg", false, false, false),
        new MimeTable(1, "video/mpeg","mpeg", false, false, false),
        new MimeTable(1, "video/mpeg","ps", false, false, true),
        new MimeTable(1, "video/mpeg","tp", false, false, true),
        new MimeTable(1, "video/divx","divx", false, false, false),
        new MimeTable(1, "video/mpeg2","mpg", false, false, true),
        new MimeTable(1, "video/x-flv","flv", false, false, false),
        new MimeTable(1, "video/x-ms-wmv","wmv", false, false, false),
        new MimeTable(1, "video/x-ms-asf","asf", false, false, false),
        new MimeTable(1, "video/x-msvideo","avi", false, false, false),
        new MimeTable(1, "video/avi","avi", false, false, false),
        new MimeTable(1, "video/x-matroska","mkv", false, false, false),
        new MimeTable(1, "video/x-mpegURL","m3u8", false, true, false),
        new MimeTable(1, "video/mpeg","hjm", false, false, true),

        // MEDIA_TYPE_MUSIC
        new MimeTable(2, "audio/mpeg","mp3", true, true),
        new MimeTable(2, "audio/mpeg","ts", true, true),
        new MimeTable(2, "audio/mpeg","mp2", false, false),
        new MimeTable(2, "audio/aa","aa", true, true),
        new MimeTable(2, "audio/aac","aac", true, true),
        new MimeTable(2, "audio/aax","aax", true, true),
        new MimeTable(2, "audio/aiff","aiff", true, true),
        new MimeTable(2, "audio/wav","wav", true, true),
        new MimeTable(2, "audio/x-wav","wav", true, true),
        new MimeTable(1, "audio/3gpp","3gpp", false, false),
        new MimeTable(2, "audio/x-aac","aac", false, false),
        new MimeTable(2, "audio/vnd.dlna.adts","aac", false, false),
        new MimeTable(2, "audio/mp4","m4a", false, false),
        new MimeTable(2, "audio/x-ac3","ac3", false, false),
        new MimeTable(2, "audio/x-m4a","m4a", false, false),
        new MimeTable(2, "audio/pcm","pcm", false, false),
        new MimeTable(1, "audio/x-mpegURL","m3u8", false, true),
        new MimeTable(2, "audio/mpeg","hjm", false, false),

        // MEDIA_TYPE_IMAGE
        new MimeTable(4, "image/jpeg","jpeg", true, true),
        new MimeTable(4, "image/jpeg","jpg", true, true),
        new MimeTable(4, "image/png","png", true, true),
        new MimeTable(4, "image/gif","gif", true, true),
        new MimeTable(4, "image/bmp","bmp", true, true),
        new MimeTable(4, "image/x-ms-bmp","bmp", true, true),
        new MimeTable(4, "image/tiff","tif", false, false),
        new MimeTable(4, "image/tiff", "tiff", false, false),
        new MimeTable(4, "image/x-ms-bmp","bmp", false, false)
    };


    /**
     * volatile so that a thread seeing a non-null reference in the unlocked check also sees a
     * fully built object.
     */
    private static volatile MimetypeTable instance = null;

    /**
     * The outer check skips the lock once the instance exists; the inner one, under the class
     * lock, stops two racing threads from each creating one.
     */
    public static MimetypeTable getInstance() {
        if (instance == null) {
            synchronized (MimetypeTable.class) {
                if (instance == null) {
                    instance = new MimetypeTable();
                }
            }
        }
        return instance;
    }

    /**
     * Matches substrings in the order video, audio, image: "video/mp4" gives 1, "audio/aac" gives
     * 2, "text/plain" gives 0. The argument must not be null.
     */
    public int getClassTypeByMime(String mime) {
         int mediatype = 0;
        if (mime.contains("video")) {
            mediatype = 1;
        } else if (mime.contains("audio")) {
            mediatype = 2;
        } else if (mime.contains("image")) {
            mediatype = 4;
        }
        return mediatype;
    }

    /**
     * First matching row wins: "TS" is lowered to "ts" and hits the video/mpeg row before the
     * audio one, giving 1; no match gives 0. The argument must not be null.
     */
    public int getClassTypeByExtension(String extension) {
        int mediatype = 0;
        extension = extension.toLowerCase();
        for(int i = 0; i < mimeTable.length; i++) {
            if(mimeTable[i].extension.equalsIgnoreCase(extension)) {
                mediatype = mimeTable[i].mediaType;
                break;
            }
        }
        return mediatype;
    }

    /**
     * Returns the first matching row's MIME type or an empty string; "ts" yields "video/mpeg" and
     * "wav" yields "audio/wav", never "audio/x-wav". A null extension is not accepted.
     */
    public static String getMimeByExtension(String extension) {

        String ret = "";
        extension = extension.toLowerCase();
        for(int i = 0; i < mimeTable.length; i++) {
            if(mimeTable[i].extension.equalsIgnoreCase(extension)) {
                ret = mimeTable[i].mime;
                break;
            }
        }
        return ret;
    }

    /**
     * Reverse of the extension lookup: "video/mp4" gives "mp4", not "m4v", and null, empty or
     * unknown input gives an empty string.
     */
    public static String getExtensionByMime(String mime) {
        if(mime == null || mime.length() == 0) {
            return "";
        }

        mime = mime.toLowerCase();

        for(int i = 0; i < mimeTable.length; i++) {
            if(mimeTable[i].mime.equalsIgnoreCase(mime)) {
                return mimeTable[i].extension;
            }
        }
        return "";
    }

    /**
     * Only the first row with this MIME type is read. For a video type with FFmpeg on, a true
     * FFmpeg flag decides; a false one falls through to that row's local or network flag. Example:
     * "video/mpeg" first hits the "ts" row, whose FFmpeg flag is true, so it returns true with
     * FFmpeg on and false with it off.
     */
    public boolean isPlayable(String mime, boolean local) {

        boolean bPlayable = false;
        if(mime == null || mime.length() == 0) {
            return bPlayable;
        }

        mime = mime.toLowerCase();

        for(int i = 0; i < mimeTable.length; i++) {
            if(mimeTable[i].mime.equalsIgnoreCase(mime)) {
                // The test is on the MIME text containing "video", not on the row's mediaType
                // field.
                if(getClassTypeByMime(mime) == 1 &&
                        AppConfig.getSharedInstance().isFFMpegEnable()) {
                    bPlayable = mimeTable[i].ffmpegPlayable;
                    if(bPlayable == true) {
                        break;
                    }
                }
                if(local)bPlayable = mimeTable[i].localPlayable;
                else bPlayable = mimeTable[i].networkPlayable;
                break;
            }
        }

        return bPlayable;
    }

    /**
     * Both MIME type and extension must match one row. With FFmpeg on for a video type the FFmpeg
     * flag is returned even when false, with no fallback: "video/mpeg" with "mpg" gives false
     * either way, since that row's flags are all false.
     */
    public boolean isPlayable(String mime, String extension, boolean local) {

        boolean bPlayable = false;
        if(mime == null || mime.length() == 0 ||
                extension == null || extension.length() == 0) {
            return bPlayable;
        }

        mime = mime.toLowerCase();
        extension = extension.toLowerCase();

        for(int i = 0; i < mimeTable.length; i++) {
            if(mimeTable[i].mime.equalsIgnoreCase(mime) &&
                    mimeTable[i].extension.equalsIgnoreCase(extension)) {
                if(getClassTypeByMime(mime) == 1 &&
                        AppConfig.getSharedInstance().isFFMpegEnable()) {
                    bPlayable= mimeTable[i].ffmpegPlayable;
                    return bPlayable;
                }
                if(local)bPlayable = mimeTable[i].localPlayable;
                else bPlayable = mimeTable[i].networkPlayable;
                break;
            }
        }

        return bPlayable;
    }

    /**
     * Same first-match lookup as isPlayable, but the FFmpeg setting is ignored.
     */
    public boolean isPlayableForDlnaApi(String mime, boolean local) {
        boolean bPlayable = false;
        if(mime == null || mime.length() == 0) {
            return bPlayable;
        }

        mime = mime.toLowerCase();

        for(int i = 0; i < mimeTable.length; i++) {
            if(mimeTable[i].mime.equalsIgnoreCase(mime)) {
                if(local)bPlayable = mimeTable[i].localPlayable;
                else bPlayable = mimeTable[i].networkPlayable;
                break;
            }
        }

        return bPlayable;
    }

    /**
     * Case-insensitive; a null argument matches nothing, since equalsIgnoreCase returns false for
     * null.
     */
    public static boolean isExistInTable(String str) {
        for(int i = 0; i < mimeTable.length; i++) {
            if(mimeTable[i].extension.equalsIgnoreCase(str) ) {
                return true;
            }
        }
        return false;
    }

    public static boolean isIncludeExtension(String url) {
        boolean bInclude = false;
        String ext = null;
        int pos = url.lastIndexOf(".");
        if (pos > 0 && pos < (url.length() - 1)) {
            ext = (url.substring(pos + 1).toLowerCase());
        }

        if(ext != null) {
            // Calling through getInstance creates the singleton if it does not exist yet.
            if(MimetypeTable.getInstance().isExistInTable(ext)){
                bInclude = true;
            }
        }

        return bInclude;
    }
}
