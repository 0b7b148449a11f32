package com.welvavik.mobile.mediaplayer.data.item;

import android.util.Log;

import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.list.WoonContentList;
import com.welvavik.mobile.mediaplayer.data.listener.ActionEventListener;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonAPI;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonSession;
import com.welvavik.mobile.mediaplayer.mime.MimetypeTable;

public class WoonContentItem extends ContentItem
{
    boolean isEditable = false;
    int mNetworkArea = 0;
    int SUCCESS = 0;
    int FAIL = -1;
    final static String tag = WoonContentItem.class.getSimpleName();
    String mThumbnailUniqueUrl = "";
    String mMediaUniqueUrl = "";

    public WoonContentItem(WoonAPI.Entry mWebContent, int type, WoonContentList list)
    {   
        super(mWebContent.path, mWebContent.title, type, list);
        // The list's server item must be a WoonServerItem; its network area is copied once here.
        mNetworkArea = ((WoonServerItem)list.getServerItem()).getNetworkArea();

        if( mWebContent.thumb_exists ) {
            // Null marks a thumbnail URL to be built in getThumbnailUrl; the empty string means
            // none and is returned unchanged.
            mThumbnailUrl = null;
            mThumbnailUniqueUrl =  "woonthumb://" + list.getServerItem().getID() + mWebContent.path;
        } else {
            mThumbnailUrl = "";
        }

        mMediaUniqueUrl =  "woonurl://" + list.getServerItem().getID() + mWebContent.path;

        if( mWebContent.is_dir )
        {
            itemClass = AppDataDefine.ItemClassFolder; 
            isEditable = mWebContent.is_editable;
        }
        else
        {   	
            this.mMime = mWebContent.mime_type;
            mMediaUrl = null;
            // The size text must contain at least one digit; null or digit-free text throws.
            this.mFileSize = getFileSizeToLong(mWebContent.size);
            this.mArtist = mWebContent.artist;
            this.mDate = getFormatDate(mWebContent.modified);
            
            // Defaulted so the equals call and extension lookup below never see null.
            if( mMime == null ) mMime ="";     

            isEditable = mWebContent.is_editable;

            MimetypeTable mimeTable = MimetypeTable.getInstance();

            this.mExtension = MimetypeTable.getExtensionByMime(this.mMime);
            if( mWebContent.support_transcode ) {
                this.mTranscodingUrl = null;
                // Transcodable MPEG audio gets extension "ts" while its MIME stays "audio/mpeg".
                if( this.mMime.equals("audio/mpeg") ) {
                    this.mExtension = "ts";
                    this.mMime = "audio/mpeg";
                }
            } else {
                mTranscodingUrl = "";
            }

            // Uses the server's MIME rather than the defaulted one, so an entry with no MIME keeps
            // the superclass's item class.
            if(mWebContent.mime_type != null)
                itemClass = mimeTable.getClassTypeByMime(mWebContent.mime_type);
        }
    }

    public WoonContentItem(String Id, String mURL, WoonContentList parentList) 
    {
        super(Id, mURL, AppDataDefine.ItemContentWoon, parentList);
    }
    
    public boolean isEditable() {

        return isEditable;

    }

    public int getNetworkArea() {

        return mNetworkArea;

    }

    /* Overrides */
    @Override
    public String getMediaUrl() {
        // Built once from the current session and cached, so a later host change does not alter a
        // URL already built.
        if( mMediaUrl == null ) {
            mMediaUrl = getUrl(GET_FILE, getID());
        }
        return mMediaUrl;
    }

    @Override
    public  String getMediaUniqueUrl() {
        return mMediaUniqueUrl;
    }

    @Override
    public String getThumbnailUrl() {
        if( mThumbnailUrl == null ) {
            mThumbnailUrl = getUrl(GET_THUMBNAIL, getID());
        }
        return mThumbnailUrl;
    }

    @Override
    public  String getThumbnailUniqueUrl() {
        return mThumbnailUniqueUrl;
    }

    @Override
    public String getTranscodingUrl() {
        // The empty string set for non-transcodable entries means none; only null triggers
        // building a stream URL.
        if( mTranscodingUrl == null ) {
            mTranscodingUrl = getUrl(GET_TRANSCODE, getID());
        }
        return mTranscodingUrl;
    }

    /**
     * The parent list must be a WoonContentList or the cast throws.
     */
    public WoonSession getWoonSession() 
    {
        WoonContentList parent = (WoonContentList)getParentList();
        return parent.getWoonSession();
    }

    /**
     * Deletes the share entry for this item's ID; an empty wid in the reply counts as FAIL,
     * anything else as SUCCESS, and the result goes out through the parent list.
     */
    public void removeShare(final ActionEventListener e)
    {
        WoonSession session = getWoonSession();
        session.requestWidDelete(getID(),  new WoonSession.WidDeleteEventHandler() 
        {
            @Override
            public void onResult(String wid, String status) {

                int errorCode = SUCCESS;
                Log.e(tag,"result : "+ wid + " , " + status);

                if( wid.length() == 0 ) {
                    errorCode = FAIL;
                }

                if( e!= null ) {
                    getParentList().invokeEventActionResult(e, AppDataDefine.ActionDelete, errorCode);
                }
            }
        });
    }

    /**
     * Two steps: ask whether share_id is free, and only if the reply is RESULT_ID_AVAILABLE add
     * the share with permission 4 and the password. Any other query result goes straight to the
     * listener as onActionResult(-1, result).
     */
    public void shareItem(String share_id, final String password, final ActionEventListener e) {

        final String shareId = share_id;

        getWoonSession().requestWidQuery(share_id, new WoonSession.WidQueryEventHandler()
        {
            @Override
            public void onResult(int result) {

                Log.e(tag,"result" + result);

                if(result == WoonSession.RESULT_ID_AVAILABLE) {

                    getWoonSession().requestWidAdd(shareId, getID(), getTitle(), 4,
                            password, new WoonSession.WidAddEventHandler()
                            {
                                @Override
                                public void onResult(String wid, String path, String description, int permission, String status, int code)
                                {
                                    int errorCode = SUCCESS;

                                    // A null or empty wid is a failure whatever the code.
                                    if(wid == null || wid.length() <= 0 ) {
                                        errorCode = FAIL;
                                    } else {
                                        // ErrorLoginFailure, ErrorServerError and ErrorServerFailure
                                        // pass through. With a non-empty wid, any other code counts as
                                        // success.
                                        if( code == AppDataDefine.ErrorLoginFailure
                                                || code == AppDataDefine.ErrorServerError
                                                || code == AppDataDefine.ErrorServerFailure ) {
                                            errorCode = code;
                                        }
                                    }

                                    if( e!= null ) {
                                        getParentList().invokeEventActionResult(e, AppDataDefine.ActionAddShare, errorCode);
                                    }
                                }
                            });
                } else {
                    if( e!= null ) {
                        e.onActionResult(-1, result);
                    }
                }
            }
        });
    }

    @Override
    public int getFunctionality() {

        int func = super.getFunctionality();


        // Only items typed ItemContentHms gain delete and rename; other Woon items keep the
        // superclass's set.
        if(getType() == AppDataDefine.ItemContentHms) {
            func |= AppDataDefine.FuncDeletable | AppDataDefine.FuncRenameable;
        }

        return  func;
    }

    /**
     * The type is compared with String.matches, so each constant acts as a regular expression over
     * the whole string; an unknown type returns "". GET_IMAGE asks for an "iphone_bestfit"
     * thumbnail and GET_TRANSCODE a stream with "0".
     */
    public String getUrl(String type, String path) {          
        String url = "";

        if( type.matches(GET_FILE)){
            url = getWoonSession().getUrlFile(path);
        } else if( type.matches(GET_IMAGE) ) {
            url = getWoonSession().getUrlThumbnail(path, "iphone_bestfit");
        } else if( type.matches(GET_THUMBNAIL) ) {
            url = getWoonSession().getUrlThumbnail(path,"");
        } else if( type.matches(GET_TRANSCODE)) {     
            url = getWoonSession().getUrlStream(path,"0");
        }

        return url;
    }

    @Override
    public int delete(final ActionEventListener e)
    {
        // Returns 0 at once; the outcome arrives later as SUCCESS or FAIL through e.
        getWoonSession().requestDelete(getID(), new WoonSession.EventHandler() {
            @Override
            public void onResult(int result) {
                int error = SUCCESS;
                if( result == WoonSession.RESULT_OK ) {
                   Log.d(tag,"_______requestDelete success");
                   error = SUCCESS;
                } else {
                   Log.d(tag,"_______requestDelete fail");
                   error = FAIL;
                }

                if( e!= null ) {
                    e.onActionResult(AppDataDefine.ActionDelete,error);
                }
            }
        });
        return 0;
    }

    @Override
    public int rename(String title, final ActionEventListener e)
    {
        // Like delete, returns 0 at once and reports RESULT_OK as SUCCESS, anything else as FAIL.
        getWoonSession().requestRename(getID(), title ,new WoonSession.EventHandler() {
            @Override
            public void onResult(int result) {
                
                int error = SUCCESS;

                if( result == WoonSession.RESULT_OK ) {
                   Log.d(tag,"_______requestRename success");
                   error = SUCCESS;
                } else {
                   Log.d(tag,"_______requestRename fail");
                   error = FAIL;
                }

                if( e!= null ) {
                    e.onActionResult(AppDataDefine.ActionRename, error);
                }
            }
        });
        return 0;
    }

    /**
     * Strips every non-digit and parses the rest, e.g. "1,048,576" gives 1048576; an empty result
     * or one too large for long throws NumberFormatException.
     */
    private long getFileSizeToLong(String size)
    {
        String modifiedReg = size.replaceAll("[^\\d]*", "");
        return Long.parseLong(modifiedReg);
    }

    /**
     * Takes 12 characters starting two past the first comma, e.g. "Mon, 05 Jan 2015 10:00:00"
     * gives "05 Jan 2015 " with its trailing space. With no comma it starts at index 1, a string
     * too short throws StringIndexOutOfBoundsException, and null gives "".
     */
    private String getFormatDate(String time)
    {
        String modifiedTxt = "";
        if( time != null ) {
            int startIndex = time.indexOf(",") + 2;
            int lastIndex = 12 + startIndex;
            modifiedTxt = time.substring(startIndex,lastIndex);
        }
        return modifiedTxt;
    }

    String[] month = { "jan","feb","mar","apr","may","jun","jul","aug","sep","oct","nov","dec" };

}
