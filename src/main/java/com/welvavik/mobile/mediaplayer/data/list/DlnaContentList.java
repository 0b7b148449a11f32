/*
 * Presents one DLNA container as a content list backed by a browse or search handle from the
 * shared DlnaApi. refresh reopens the current folder through openContainer, which releases any old
 * handle, opens a plain browse when the filter is FilterAll and no search text is set and a UPnP
 * search otherwise, then reads the item count. Browse responses arriving through onBrowseResponse
 * update that count and notify listeners; start must register this object for those events, and
 * stop closes the handle and unregisters.
 */
package com.welvavik.mobile.mediaplayer.data.list;

import android.util.Log;

import com.humax.mxlib.dlna.DMC;
import com.humax.mxlib.dlna.data.dmc.CDS_DATA;
import com.humax.mxlib.dlna.data.dmc.event.BrowseResponseParam;
import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.QueryOption;
import com.welvavik.mobile.mediaplayer.data.ServerItem;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.factory.ItemFactory;
import com.welvavik.mobile.mediaplayer.data.item.DlnaContentItem;
import com.welvavik.mobile.mediaplayer.lib.dlna.DlnaApi;
import com.welvavik.mobile.mediaplayerphone.R;

public class DlnaContentList extends ContentList implements DMC.EventBrowseResponse {
    static final String Tag = DlnaContentList.class.getSimpleName();
	/**
	 * 0 means no open handle; closeHandle resets it to 0 after closing.
	 */
	private int handle = 0;
	public DlnaApi api = DlnaApi.getSharedInstance();
	/**
	 * Starts at -1; openContainer notifies listeners only when the count it reads is 0 or more.
	 */
	private int count = -1;
	
    public DlnaContentList(String ID, String title, ServerItem serverItem) {
        super(ID, title, AppDataDefine.ListContentDlna, serverItem);

    }

    private void closeHandle() {
        if (handle != 0) {
            api.closeDirectoryHandle(handle);
            handle = 0;
        }

    }

    private void openContainer(String id) {
    	// Closing first keeps a refresh from leaving the previous handle open.
    	closeHandle();
    	// With no query option the handle stays 0 and the count is still read for handle 0.
    	if(mQueryOption != null) {
    		if(QueryOption.getFilter() == QueryOption.FilterAll && mQueryOption.getSearchString().length() == 0) {
    			handle = api.openDirectoryHandle(id, 0, 0);
    		} else {
    			String searchStr = mQueryOption.getSearchString();
    			searchStr = getSearchCriteria(searchStr);
    			handle = api.openSearchContentObjectHandle(id, 0, 0, searchStr);
    		}
    	}
        count = api.getItemCount(handle);
        Log.e(Tag, "openContainer:" + id + " == " + count);
        if (count >= 0) {
            invokeEventListChanged(0);
        }
    }

    public void refresh() {
    	if (mCurrentFolder != null) {
    		openContainer(mCurrentFolder.Id);
    	}
    }

    public int getCount() {
    	int retcount = count;
        // The go-up row counts as one extra item, then the total is capped at the query maximum;
        // example: count 10 plus go-up gives 11, and a maximum of 5 returns 5.
        if (shouldMakeGoUpButton()) retcount++;
        if(mQueryOption.getQueryMax() > 0 && retcount >= mQueryOption.getQueryMax()) {
        	retcount = mQueryOption.getQueryMax();
        }
        return retcount;
    }
    
    public Item getItem(int position) {
        // Position 0 becomes the go-up button and every later position shifts down by one before
        // indexing the handle.
        if (shouldMakeGoUpButton()) {
            if (position == 0) {
                return ItemFactory.createGoUpButtonItem(
                        AppConfig.getSharedInstance().getResources().getString(R.string.str_upper_folder_id));
            }
            position--;
        }
    	CDS_DATA cdsItem = api.getItem(handle, position);
        if (cdsItem != null) return new DlnaContentItem(cdsItem, this);
        else return null;
    }

    public String getContentUrl(int position) {
        // Indexes the handle directly, with no go-up row offset.
        CDS_DATA cdsItem = api.getItem(handle, position);
        if (cdsItem != null) return cdsItem.media_uri;
        return null;
    }

    public void start() {
        // Registering before super.start lets browse responses reach onBrowseResponse from the
        // start.
        DlnaApi.addEventBrowseResponse(this);
        super.start();
    }

    public void stop() {
        closeHandle();
        DlnaApi.removeEventBrowseResponse(this);
        super.stop();
    }

    /**
     * Builds a UPnP search expression from the static filter flags and the search text; example:
     * video and music with text a"b give the video and audio class tests joined by " or " inside
     * parentheses, followed by and dc:title contains "a\"b".
     */
    private String getSearchCriteria(String searchStr) {    	
        // div filter
    	boolean videoFilter = ((QueryOption.getFilter() & QueryOption.FilterVideo) == QueryOption.FilterVideo);
    	boolean musicFilter = ((QueryOption.getFilter() & QueryOption.FilterMusic) == QueryOption.FilterMusic);
    	boolean photoFilter = ((QueryOption.getFilter() & QueryOption.FilterPhoto) == QueryOption.FilterPhoto);
    	// No media flag set means every item class matches.
    	boolean allFilter = !(videoFilter || musicFilter || photoFilter);

        String searchCriteria;
        if(allFilter) {
            searchCriteria = "( upnp:class derivedfrom \"object.item\") ";
        } else {            
            String strClassCriteria = "";
            if(videoFilter) {            	
                if(strClassCriteria.length() > 0) strClassCriteria += " or ";
            	strClassCriteria += "upnp:class derivedfrom \"object.item.videoItem\" ";
            }
            if(musicFilter) {
                if(strClassCriteria.length() > 0) strClassCriteria += " or ";
            	strClassCriteria += "upnp:class derivedfrom \"object.item.audioItem\" ";
            }
            if(photoFilter) {
                if(strClassCriteria.length() > 0) strClassCriteria += " or ";
            	strClassCriteria += "upnp:class derivedfrom \"object.item.imageItem\" ";
            }            
            searchCriteria = "( " + strClassCriteria + " )";
        }

        if(searchStr.length() > 0) {
        	// escape backslashes and quotes inside the quoted search value
        	String escapedStr = searchStr.replace("\\", "\\\\").replace("\"", "\\\"");
        	searchCriteria += " and dc:title contains \"" + escapedStr + "\" ";
        }

        return searchCriteria;
    }

    public void onBrowseResponse(BrowseResponseParam param) {
        // Error code -200 reopens the current folder; any other code re-reads the object count and
        // is forwarded to listeners as is.
        if (param.errorCode < 0 && param.errorCode == -200) {
            refresh();
        } else {
            count = api.getContentObjectCount(handle);
            invokeEventListChanged(param.errorCode);
        }
    }
}
