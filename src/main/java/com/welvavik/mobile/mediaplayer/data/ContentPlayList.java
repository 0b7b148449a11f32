/*
 * Exposes a ContentList as a play list starting at a given position, reading items straight from
 * that list.
 */
package com.welvavik.mobile.mediaplayer.data;

public class ContentPlayList extends PlayList {
    static final String tag = ContentPlayList.class.getSimpleName();
    ContentList mContentList;
    
    public int mCurrentPosition;

    public ContentPlayList(String Id, String title, int mediaType, ContentList list, int currentPosition) {
        super(Id, title, list.getType(),  currentPosition);
        
        mContentList = list;
        mCurrentPosition = currentPosition;
        setCurrentPosition( mCurrentPosition );
        // The count is taken once here. If the list is still querying it reads -1, and later
        // changes are not seen by getCount.
        MAX_COUNT = mContentList.getCount();
        
        setGoUpFlag(list.getShowGoUpFlag());
    }
    
	public ContentList getContentList(){
        return mContentList;
    }
    
    public int getCurrentPositionByTotal() {
        return mCurrentPosition;
    }
    
    public Item getItem(int pos) {
        return mContentList.getItem(pos);
    }
    
	public int getCount() {
        return MAX_COUNT;
    }
}
