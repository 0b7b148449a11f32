/*
 * One navigation history entry: a folder's identifier and title.
 */
package com.welvavik.mobile.mediaplayer.data;

public class FolderInfo{
	public String Id;
	public String Title;
	public FolderInfo(String Id,String title){
		this.Id = Id;
		this.Title = title;
	}
}
