/*
 * Keeps a folder navigation stack with the current folder at index 0 and the root last, and
 * rebuilds a display path on every change.
 */
package com.welvavik.mobile.mediaplayer.data;

import java.util.ArrayList;

public class HistoryList{
	private String mCurrentPath;
	private ArrayList<FolderInfo> mList;
	
	public HistoryList(){
		mCurrentPath = "";
		mList = new ArrayList<FolderInfo>();
	}
	public boolean isRoot(){
		if(mList.size() == 1){
			return true;
		}else{
			return false;
		}
	}
	public void push(FolderInfo folder){
		mList.add(0,folder);
		makeFullPath();
	}
	public FolderInfo pop(){
		FolderInfo info = null;
		if(mList != null){
			// The root entry is never removed, and null means there is no parent.
			if(mList.size() == 1){
				return null;
			}
			mList.remove(0);
			info = mList.get(0);
		}
		makeFullPath();
		return info;
	}
	public FolderInfo popRoot(){
		FolderInfo info = null;
		if(mList != null){
			while(mList.size() > 1){
				pop();
			}
			makeFullPath();
			info = mList.get(0);
		}
		return info;
	}
	
	public String getCurrentFolderPath(){
		return mCurrentPath;
	}
	private void makeFullPath(){
		mCurrentPath = " / ";
		if(mList != null){
			// The root is left out and each title is prepended. For example, [C, B, root] gives "
			// / B / C / ".
			for(int i=0; i< mList.size()-1; i++){
				FolderInfo fi = mList.get(i);
				mCurrentPath = " / " + fi.Title + mCurrentPath;
			}
		}
	}
}
