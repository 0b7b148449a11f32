/*
 * Tracks which positions of a base ContentList are selected and exposes the selection as a list
 * ordered by base index. mMap, keyed by base index, is the actual selection. mList is a sorted
 * view of it that is rebuilt lazily: every change sets mNeedSort, and getItem and
 * setCurrentPlayPosition call checkSort before reading. Alongside the selection, one counter per
 * bit of the check mask records how many selected items carry that functionality bit, so
 * checkFunctionality can answer without rescanning. createPlayList wraps the selection in a
 * SelectionPlayList.
 */
package com.welvavik.mobile.mediaplayer.data.list;

import android.annotation.SuppressLint;
import android.os.Handler;

import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.List;
import com.welvavik.mobile.mediaplayer.data.PlayList;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Set;

@SuppressLint("UseSparseArrays")
public class SelectionList extends List {
	static String CREATE_KEYWORD = "filelist://";
	
	/**
	 * This holds a base-list index, not a position within the selection, and it is -1 after
	 * removeAllItem.
	 */
	public int mPlayPosition=0;
	public Handler mHandler;
	
	private boolean mNeedSort=false;
	class ItemWithIndex {
		public int index;
		public Item item;
		
		ItemWithIndex(int _index, Item _item) {
			index = _index;
			item = _item;
		}
	}
	ArrayList<ItemWithIndex> mList=new ArrayList<ItemWithIndex>();
	HashMap<Integer, ContentItem> mMap=new HashMap<Integer, ContentItem>();
	ContentList mBaseList;
	private int mDefaultCheckBit=0;
	private int MAX_COUNT;
	
	private boolean mIsEditable;

	private int mCheckBitCount;
	private int mCheckBits[];
	/**
	 * These run parallel to mCheckBits: the count at slot i is the number of selected items whose
	 * functionality contains mCheckBits[i].
	 */
	private int mCheckBitsCount[];
	
	public SelectionList(ContentList baseList, int checkBit, Handler handler) {		
		super(CREATE_KEYWORD, "Selection", AppDataDefine.ListSelection);
		mHandler = handler;
		mDefaultCheckBit = checkBit;
		mBaseList = baseList;
		
		initialize();
	}
	
	private void initialize()
	{
		mCheckBitCount=0;
		// Only the low 16 bits of the mask are considered. A mask of 0b1010 gives mCheckBitCount
		// 2, mCheckBits {2, 8} and zeroed counts.
		for(int i=0;i<16;i++) {
			int bit = 1<<i;			
			if((mDefaultCheckBit & bit) == bit) {
				mCheckBitCount++;
			}
		}
		
		if (mCheckBitCount>0) {
			mCheckBits = new int[mCheckBitCount];
			mCheckBitsCount = new int[mCheckBitCount];
			int index = 0;
			for(int i=0;i<16;i++) {
				int bit = 1<<i;					
				if((mDefaultCheckBit & bit) == bit) {
					mCheckBits[index] = bit;
					mCheckBitsCount[index] = 0;
					index++;
				}
			}
		}
	}

	@Override
	public int getCount() 
	{
		checkSort();
		return mMap.size();
	}

	@Override
	public Item getItem(int pos) {
		checkSort();
		if (pos<0 || pos>=mList.size()) return null;
		
		ItemWithIndex itemWithIndex = mList.get(pos);		
		return itemWithIndex.item;
	}
	
	public void setCurrentPlayPosition(int pos) {
		checkSort();
		// pos is a position in the sorted selection and must be in range. For example, with base
		// indexes {7, 2, 5} selected, pos 1 maps to base index 5, which is stored and sent as the
		// handler message's what.
		ItemWithIndex itemWithIndex = mList.get(pos);
		mPlayPosition = itemWithIndex.index;
		if (mHandler!=null) {
			mHandler.sendEmptyMessage(mPlayPosition);
		}
	}

	public boolean isPlayingPosition(int pos) {
		return pos == mPlayPosition;
	}

	public void removeAllItem() {
		mPlayPosition = -1;
		if (mMap!=null) mMap.clear();
		mNeedSort = true;
		// Rebuilding from the mask also zeroes every functionality counter.
		initialize();
	}
	
	public void removeItem(int index) {	
		// index is a base-list index; removing an index that is not selected changes nothing.
		ContentItem item = mMap.get(Integer.valueOf(index));
		if (item!=null) {
			mMap.remove(Integer.valueOf(index));
			mNeedSort = true;
			
			int flag = item.getFunctionality();			
			
			if(flag>0) {
				for(int i=0;i<mCheckBitCount;i++) {
					// A counter moves only when all of its bit is contained in the item's flags,
					// which mirrors addItem so the counts stay balanced.
					if((mCheckBits[i] & flag) == mCheckBits[i]) {
						mCheckBitsCount[i]--;
					}
				}
			}
		}		
	}

	public void addItem(int index) {		
		// Adding an index that is already selected is ignored, so counters are never raised twice
		// for one item.
		if (mMap.containsKey(Integer.valueOf(index)) == false) {
			ContentItem item = (ContentItem)mBaseList.getItem(index);
			mMap.put(Integer.valueOf(index), item);
			mNeedSort=true;
			int flag=0;
			// A null item is still selected, but it adds to no counter.
			if (item!=null) flag = item.getFunctionality();
				
			if(flag>0) {
				for(int i=0;i<mCheckBitCount;i++) {
					if((mCheckBits[i] & flag) == mCheckBits[i]) {
						mCheckBitsCount[i]++;
					}
				}
			}
		}
	}

	public boolean checked(int index) {		
		if (mMap.containsKey(Integer.valueOf(index))) {
			return true;
		}
		return false;
	}
	
	public void toggleItem(int index) {
		if (mMap.containsKey(Integer.valueOf(index))) {
			removeItem(index);
		} else {
			addItem(index);
		}
	}
	
	public class OrderComparator implements Comparator<ItemWithIndex> {
		@Override
		public int compare(ItemWithIndex arg0, ItemWithIndex arg1) {
			// Sorts by ascending base index; the indexes come from map keys and are therefore
			// unique.
			return arg0.index>arg1.index ? 1 : -1;
		}
	}
	
	// rebuilds mList from mMap, ordered by base list index
	private void checkSort() {
		if (mNeedSort==false) return;
		
		mList.clear();
		Set<Integer> indexes = mMap.keySet();
		for(int index : indexes) {
			ItemWithIndex item = new ItemWithIndex(index, mMap.get(index));
			mList.add(item);
		}
		
		// Map key order is unspecified, so sorting is what makes positions follow base order: keys
		// {7, 2, 5} give the order 2, 5, 7.
		Collections.sort(mList, new OrderComparator());	
		mNeedSort=false;
	}	
	
	
	// true when every selected item has the first check bit contained in func
	public boolean checkFunctionality(int func) {
		boolean res = false;
		if (mMap.size()==0) return res;
		
		// Only the first tracked bit that is contained in func is tested. With bits {2, 8} and
		// func 8, slot 0 is skipped and slot 1 decides; a func containing no tracked bit yields
		// false.
		for(int i=0;i<mCheckBitCount;i++) {
			if((mCheckBits[i] & func) == mCheckBits[i]) {
				if(mCheckBitsCount[i] == mMap.size()) res = true;
				break;
			}
		}
		
		return res;
	}
	
	public PlayList createPlayList()
	{
		return new SelectionPlayList( getID(),  getTitle(), getType(), this, 0);
	}
	
	
}
