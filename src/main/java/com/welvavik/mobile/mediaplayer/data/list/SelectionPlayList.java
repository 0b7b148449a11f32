/*
 * Play list over a SelectionList: count and items are read straight from the selection, and
 * setting the position is forwarded to the selection, which reports it through its handler.
 * MAX_COUNT and the shuffle list are sized once, from the count at construction.
 */
package com.welvavik.mobile.mediaplayer.data.list;

import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.PlayList;
import com.welvavik.mobile.mediaplayer.data.ShuffleList;

public class SelectionPlayList extends PlayList {

	static final String tag = SelectionPlayList.class.getSimpleName();

	SelectionList mList;

	public SelectionPlayList(String Id, String title, int filter, SelectionList list, int position) {
		super(Id, title, filter, position);
		mList = list;
		MAX_COUNT = mList.getCount();
		
		// This must come after mList is assigned, because the override forwards the position to
		// it.
		setCurrentPosition(position);
		
		mShuffleList = new ShuffleList(false, MAX_COUNT, MAX_COUNT);
	}

	@Override
	public void setCurrentPosition(int pos) {
		mCurrentIdx = pos;
		mList.setCurrentPlayPosition(mCurrentIdx);
	}

	@Override
	public Item getItem(int pos) {
		return mList.getItem(pos);
	}

	@Override
	public int getCount()
	{
		return mList.getCount();
	}

}
