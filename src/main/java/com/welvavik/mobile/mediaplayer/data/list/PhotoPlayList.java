/*
 * Builds a photo slideshow from a ContentList. The constructor first counts the playable items and
 * then fills mList with an ImageData wrapper for each item whose media type equals the filter and
 * that is directly playable. While filling, it converts the current position from an index in the
 * source list to an index in mList. getCount, getItem-style access and the thumbnail list all work
 * on mList, not on the source list.
 */
package com.welvavik.mobile.mediaplayer.data.list;

import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.ContentPlayList;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;

import java.util.ArrayList;

public class PhotoPlayList extends ContentPlayList {

    private ArrayList<ImageData> mList = new ArrayList<ImageData>();
    int mPlayableCount;

    public PhotoPlayList(String Id, String title, int filter, ContentList list, int position) {
        super(Id, title, filter, list, position);
        setFilter(filter);

        // This count is stored in mPlayableCount; getCount does not use it and reports mList's
        // size instead.
        mPlayableCount = getPlayableItem(list);

        createUrlList();
    }

    private void createUrlList() {
        ImageData imageData;
        ContentList list;
        ContentItem item;
        if( (list = getContentList()) != null) {
            for(int i=0;i <= list.getCount();i++){
                item = (ContentItem) list.getItem(i);
                if(item == null) continue;

                if(getFilter() == item.getMediaType() && item.isDirectPlayable(true)){
                    imageData = new ImageData(item);
                    mList.add(imageData);
                    // Converts the position from the source list to the slideshow. For example,
                    // with source [folder, photo, video, photo] and a total position of 3, the
                    // matching item is the second wrapper, so the current position becomes 1.
                    if(getCurrentPositionByTotal()==i)
                        setCurrentPosition( mList.size() -1 );
                }
            }
        }
    }

    public ArrayList<ImageData> getPlayThumbnailList() {
        if(mList != null)
            return mList;
        return null;
    }

    public ImageData getPlayItem(int pos){
        // pos is an index into mList, and ArrayList.get throws for an index outside it.
        return mList.get(pos);
    }

    @Override
    public int getCount() {
        if(mList != null)
            return mList.size();
        return 0;
    }

    /**
     * A thin wrapper that forwards the URL, unique URL and title to the wrapped ContentItem.
     */
    public class ImageData{
        public ContentItem sItem;

        public ImageData(ContentItem item){
            sItem = item;
        }

        public ContentItem getItem(){
            return sItem;
        }

        public String getUrl(){
            return sItem.getMediaUrl();
        }

        public String getUniqueUrl(){
            return sItem.getMediaUniqueUrl();
        }

        public String getTitle(){
            return sItem.getTitle();
        }
    }

    /**
     * Starts from the full count and subtracts every item that is not playable. It does this only
     * when the item at mCurrentPosition is a photo; otherwise the full count is returned
     * unchanged.
     */
    private int getPlayableItem(ContentList list) {
        int count = 0;
        if (list != null) {
            count = list.getCount();
            ContentItem srcItem = (ContentItem) list.getItem(mCurrentPosition);
            ContentItem item = null;
            boolean playable = false;
            if (srcItem.getMediaType() == AppDataDefine.ItemClassPhoto) {
                for (int i = 0; i < list.getCount(); i++) {
                    item = (ContentItem) list.getItem(i);
                    playable = false;
                    // Folders, items of type 2 and items of a different media type than the
                    // current item all count as unplayable.
                    if (item != null && !item.isFolder() && item.getType() != 2
                            && item.getMediaType() == srcItem.getMediaType()) {
                        // Local items are tested with isDirectPlayable(true) and all other items
                        // with false. For example, 5 items holding one folder and one video give a
                        // count of 3.
                        if (item.getType() == AppDataDefine.ItemContentLocal) {
                            playable = item.isDirectPlayable(true);
                        } else {
                            playable = item.isDirectPlayable(false);
                        }
                    }
                    if (!playable) {
                        count--;
                    }
                }
            }
        }
        return count;
    }

}
