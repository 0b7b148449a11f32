/*
 * Backs a grid of thumbnails for a play list. At construction it copies each entry's thumbnail
 * key, URL and title into ImageData rows. getView inflates a music or photo cell and hands the
 * row's key and URL to the ImageFetcher to load into the cell's ImageView. Entries without a
 * content item are left out, so row positions can differ from play list positions. The constructor
 * works out which row matches the play list's current index, and getTitle reads that row.
 */
package com.welvavik.mobile.mediaplayer.bitmap.ui;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.welvavik.mobile.mediaplayer.bitmap.util.ImageFetcher;
import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.PlayList;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.list.PhotoPlayList;
import com.welvavik.mobile.mediaplayerphone.R;

import java.util.ArrayList;

public class ImageThumbnailAdapter extends BaseAdapter {
    private String TAG = ImageThumbnailAdapter.class.getSimpleName();
    private Context mContext;
    private ImageFetcher mImageFetcher;
    private ArrayList<ImageData> mList;
    private PlayList mPlayList;
    private int mItemType;
    private Handler mUiHandler;
    /**
     * The constructor sets this from the item type: AUDIO_ITEM for music, PHOTO_ITEM for photos,
     * and 0 for any other type.
     */
    private int DEFAULT_LENGTH = 0;
    private int mCurIndex;
    
    private static final int PHOTO_ITEM = 150;
    private static final int AUDIO_ITEM = 400;

    /**
     * Screen density factor, read from the context's display metrics after the rows are built.
     */
    private final float mDensity;

    /**
     * Simple data type holding the thumbnail urls and the title of an item.
     */
    public class ImageData {
        /**
         * Passed as the first argument of ImageFetcher.loadImage, with sUrl as the second.
         */
        public String sUniqueUrl;
        public String sUrl;
        public String sTitle;
        
        public ImageData( String id, String url, String title ) {
            this.sUniqueUrl = id;
            this.sUrl = url;
            this.sTitle = title;
        }
        
        public String getThumbnailUniqueUrl() {
            return sUniqueUrl;
        }
        
        public String getThumbnailUrl() {
            return sUrl;
        }
        
        public String getTitle() {
            return sTitle;
        }
    }

    public ImageThumbnailAdapter(Context context, ImageFetcher imageFetcher,
            int item_type, PlayList list, Handler handler) {
        mContext = context;

        mPlayList = list;

        mItemType = item_type;
        mUiHandler = handler;
        mImageFetcher = imageFetcher;
        mList = new ArrayList();
        
        if ( item_type == AppDataDefine.ItemClassMusic ) {
            DEFAULT_LENGTH = AUDIO_ITEM;     
        } else if ( item_type == AppDataDefine.ItemClassPhoto ) {
            DEFAULT_LENGTH = PHOTO_ITEM;
        }
        
        createUrlList();
        
        mDensity = mContext.getResources().getDisplayMetrics().density;
    }    

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        View view;
        ImageView imageView;

        // New cells get a layout chosen by item type and a center-crop scale type. Recycled cells
        // keep both from when they were first inflated.
        if (convertView == null) {
            final LayoutInflater layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            if ( mItemType == AppDataDefine.ItemClassMusic ) {   
                view = layoutInflater.inflate(R.layout.mp_item_music_thumbnail, null);
            } else {
                view = layoutInflater.inflate(R.layout.image_thumbnail, null);
            }
            
            imageView = (ImageView) view.findViewById(R.id.image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            view = convertView;
            imageView = (ImageView) convertView.findViewById(R.id.image);
        }

        Log.d(TAG, "imageView " + view.getWidth() + " " + view.getHeight());        

        // The now-playing mark is hidden on every cell bound here, new or recycled, so both
        // layouts need a view with this id.
        view.findViewById(R.id.audio_now_play_mark2).setVisibility(View.INVISIBLE);

        mImageFetcher.loadImage(mList.get(position).getThumbnailUniqueUrl(), mList.get(position).getThumbnailUrl(), imageView);        
        return view;
    }
    
    private void createUrlList() {
        
        for ( int i = 0; i < mPlayList.getCount(); i++ ) {
            // mList skips items with null content, so the current play list item's row is the
            // number of rows added before it.
            if ( i == mPlayList.getCurrentIndex() ) {
                // The check runs before this entry's row is added. For example, entries 0 to 3
                // with entry 1 null and current index 3 give rows 0, 1 and 2, and mCurIndex
                // becomes 2. If the current entry itself is null, mCurIndex points to the next
                // kept row.
                mCurIndex = mList.size();
            }
            // PhotoPlayList entries wrap their ContentItem and are unwrapped with getItem. Other
            // play lists are cast straight to ContentItem.
            if ( mPlayList instanceof PhotoPlayList ) { 
                ContentItem item = ((PhotoPlayList) mPlayList).getPlayItem(i).getItem();
                if ( item != null ) {                
                    mList.add(new ImageData(
                            item.getThumbnailUniqueUrl(), 
                            item.getThumbnailUrl(), 
                            item.getTitle() ) );
                }
                
            } else {
                ContentItem item = (ContentItem) mPlayList.getItem(i);
                if ( item != null ) {                
                    mList.add(new ImageData(
                            item.getThumbnailUniqueUrl(), 
                            item.getThumbnailUrl(), 
                            item.getTitle() ) );
                }
            }
        }
    }   
    
    /**
     * Sends message code 4 to the UI handler, then stores idx as a row position in mList, not a
     * play list position.
     */
    public void setCurrentItemIdx( int idx ) {
        mUiHandler.sendEmptyMessage(4);
        mCurIndex = idx;
    }
    
    public int getCurrentItemIdx() {
        return mCurIndex;
    }
    
    public String getTitle() {
        if ( mList != null ) {
            // mList is created in the constructor, so this branch reads the title of row
            // mCurIndex.
            return mList.get(mCurIndex).getTitle();
        } else {
            return "";
        }        
    }
    	
}
