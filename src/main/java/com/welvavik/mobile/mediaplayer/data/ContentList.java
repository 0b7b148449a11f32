/*
 * Browses a server's folder tree as a List. The ServerItem constructor seeds a HistoryList with
 * the root folder, and openList, openParent and openRoot move mCurrentFolder through that history
 * and call refresh to reload. While mQuerying is set the count reads -1. The other constructor
 * only wraps one ContentItem, with no server or history. It also builds play lists that start at a
 * given position.
 */
package com.welvavik.mobile.mediaplayer.data;

import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.list.PhotoPlayList;

import java.util.ArrayList;

public class ContentList extends List {
    static final String tag = ContentList.class.getSimpleName();
    boolean mShowGoUpFlag = true;
    protected QueryOption mQueryOption = null;
    protected ServerItem mServerItem;
    protected FolderInfo mCurrentFolder;
    private HistoryList mHistoryList;
    
    protected boolean mQuerying;
    protected boolean mCancel;
    
    public ContentList(String Id, String title, int type, ContentItem item, int level) {
    	super(Id, title, type);
        ArrayList<Item> lstItem= new ArrayList<Item>();
        lstItem.add(item);
        setArrayList(lstItem);
    }
    
    public ContentList(String Id, String title, int type, ServerItem item) {
    	super(Id, title, type);
        mServerItem = item;
        mCurrentFolder = new FolderInfo(Id,title);
        mHistoryList = new HistoryList();
        mHistoryList.push(mCurrentFolder);
        mQuerying = false;
        mCancel = false;
    }
    
    public ServerItem getServerItem(){
    	return mServerItem;
    }
    
    public void setShowGoUpFlag(boolean flag){
        mShowGoUpFlag = flag;
        if(isStarted() == true){
            // Changing the flag reloads the list only once it has been started.
            refresh();
        }
    }
    
    public void stop(){
    	super.stop();
    	mCancel = true;
    }
    
    public int getCount() {
    	// A value of -1 tells callers the content is still being queried, as distinct from an
    	// empty list.
    	if(mQuerying)
    		return -1;
    	return super.getCount();
    }
    
    public boolean getShowGoUpFlag(){
        return mShowGoUpFlag;
    }
    
    public boolean shouldMakeGoUpButton(){
    	if(isRoot() == true || getShowGoUpFlag() == false){
    		return false;
    	}else{
    		return true;
    	}
    }
    
	public boolean isRoot() {
		return mHistoryList.isRoot();
	}
	public String getCurrentFolderPath() {
		return mHistoryList.getCurrentFolderPath();
	}
	public void openList(int idx) {
        ContentItem item = (ContentItem)getItem(idx);
        // Non-folder entries, and positions that getItem maps to null, leave the current folder
        // unchanged.
        if(item != null && item.isFolder()){ 
    		mCurrentFolder   = new FolderInfo(item.getID(), item.getTitle());
    		mHistoryList.push(mCurrentFolder);
    		refresh();
        }
	}
	public void openParent() {
    	FolderInfo folder = mHistoryList.pop();
    	// pop returns null at the root, so nothing is reloaded there.
    	if(folder != null){
			mCurrentFolder = folder;
			if(mCurrentFolder != null){
				refresh();
			}
    	}
	}
	public void openRoot() {
    	// Pops back to the root entry and reloads, even when already at the root.
    	FolderInfo folder = mHistoryList.popRoot();
		mCurrentFolder = folder;
		refresh();
	}
    public void setQueryOptions(QueryOption option){
    	mQueryOption = option;
    }
    public QueryOption getQueryOption(){
    	return mQueryOption;
    }
    public PlayList createPlayList(int position, int mediaType) {
        return new ContentPlayList(getID(), getTitle(), mediaType, this, position);
    }
    
    public PlayList createPhotoPlayList(int position) {
        return new PhotoPlayList(getID(), getTitle(), AppDataDefine.ItemClassPhoto,  this, position);
    }    
}
