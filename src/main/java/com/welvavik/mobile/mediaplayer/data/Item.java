/*
 * Base of every list entry, holding an identifier, a title and an integer type, plus a long user
 * tag that a caller can attach and read back.
 */
package com.welvavik.mobile.mediaplayer.data;

public class Item {
	protected long mTag = 0;
	private int mType;
	protected String mTitle;
	protected String mId;
	
	public Item(String Id, String title, int type){
		mType  = type;
		mTitle = title;
		mId    = Id;
	}
	public void setUserTag(long data){
		mTag = data;
	}
	public long getUserTag(){
		return mTag;
	}
	
	protected void setType(int type) {
		mType = type;
	}

	protected void setTitle(String title) {
		this.mTitle = title;
	}

	protected void setID(String Id) {
		this.mId = Id;
	}	
	
	public int getType() {
		return mType;
	}
	
	public String getTitle() {
		return mTitle;
	}

	public String getID() {
		return mId;
	}	
}
