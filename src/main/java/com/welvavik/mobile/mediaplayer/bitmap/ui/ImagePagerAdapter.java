/*
 * Feeds a view pager with one detail fragment per entry of a photo play list. It tracks a current
 * index and posts title and pause-button messages to a UI handler as pages are built. The page
 * count is fixed at construction. getNextItemPlayable and setCurrentItemIdx move the current
 * index, and getCurrentItem and getTitle read it.
 */
package com.welvavik.mobile.mediaplayer.bitmap.ui;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.welvavik.mobile.mediaplayer.activities.player.HuMediaPlayerPhotoPlayer;
import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.PlayList;
import com.welvavik.mobile.mediaplayer.data.list.PhotoPlayList;

public class ImagePagerAdapter extends FragmentStatePagerAdapter {
    private int mCurIndex;
    private String TAG = ImagePagerAdapter.class.getSimpleName();
    private PhotoPlayList mPlayList;
    private Handler mUiHandler;
    private final int mSize;

    public ImagePagerAdapter(FragmentManager fm, PlayList list, Handler handler) {
        super(fm);
        // The list is cast to PhotoPlayList, so any other PlayList subclass fails here with a
        // ClassCastException.
        this.mPlayList = (PhotoPlayList) list;

        this.mUiHandler = handler;
        
        // The handler must be stored before this call, since setCurrentItemIdx sends a message
        // through it.
        setCurrentItemIdx( mPlayList.getCurrentIndex() );

        // Captured once, so later changes to the play list's count do not change getCount.
        mSize = mPlayList.getCount();
    }

    @Override
    public int getCount() {
        return mSize;
    }

    @Override
    public Fragment getItem(int position) {
        ImageDetailFragment f = null;
        if (position < mPlayList.getCount()) {
            if (mUiHandler != null) {
                mUiHandler.sendEmptyMessage(HuMediaPlayerPhotoPlayer.MSG_HIDE_PAUSE_BTN);
                
                // The title message goes out only when the page being built is the current one.
                if ( position == mCurIndex )
                    mUiHandler.sendEmptyMessage(HuMediaPlayerPhotoPlayer.MSG_CHANGE_TITLE);
            }

            f = ImageDetailFragment.newInstance(
                    mPlayList.getPlayItem(position).getUniqueUrl(),
                    mPlayList.getPlayItem(position).getUrl(), mUiHandler);
        }
        return f;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
    }
    
    public void setCurrentItemIdx( int idx ) {
        mUiHandler.sendEmptyMessage(HuMediaPlayerPhotoPlayer.MSG_CHANGE_TITLE);
        mCurIndex = idx;
    }
    
    public int getCurrentItemIdx() {
        return mCurIndex;
    }
    
    public boolean getNextItemPlayable() {        
        boolean result = true;
    	// Advances, then steps back at the end. For example, with 5 items and index 4 it tries 5,
    	// restores 4 and returns false.
    	mCurIndex++;
        if ( mCurIndex >= mPlayList.getCount() ) {
            mCurIndex--;
            result =  false;
        } 
        return result;
    }
    
    public ContentItem getCurrentItem() {
    	return mPlayList.getPlayItem(mCurIndex).getItem();
    }
    
    public String getTitle() {
        if ( mPlayList != null ) {
            return mPlayList.getPlayItem(mCurIndex).getTitle();
        } else {
            return "";
        }        
    }
}
