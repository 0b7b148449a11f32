/*
 * Supplies cover-flow cells for a play list. Each position becomes a new 100 by 100 pixel
 * ImageView whose thumbnail is fetched through the shared ImageDownloader, and getScale halves the
 * size for each step away from the centre. bind must run before the widget calls getCount or
 * getView, because both read the bound list.
 */
package com.welvavik.mobile.mediaplayer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.PlayList;
import com.welvavik.mobile.mediaplayer.thumbnail.ImageDownloader;

public class HuMediaPlayerCoverFlowAdapter extends BaseAdapter {

	static final String TAG = HuMediaPlayerCoverFlowAdapter.class.getSimpleName();
	private PlayList mList;
	private Context mContext;

	public HuMediaPlayerCoverFlowAdapter(Context ctx) {
		mContext = ctx;
	}

	public void bind(PlayList list){
		mList = list;
	}
	
	public int getCount() {
		return mList.getCount();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new ImageView is built on every call and convertView is not reused. CENTER_INSIDE keeps
	 * the thumbnail's aspect ratio and never enlarges it.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ContentItem item = (ContentItem)mList.getItem(position);
		ImageView imgView = new ImageView(mContext);
		getBitmapThumbnail(item, imgView);
		imgView.setLayoutParams(new Gallery.LayoutParams(100, 100));
		imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		return imgView;
	}


	private void getBitmapThumbnail(ContentItem item, ImageView view) {
		// A null entry leaves the view without an image.
		if(item != null) {
			ImageDownloader.getInstance().download(item.getThumbnailUniqueUrl(), item.getThumbnailUrl(), view);
		}
	}

	/**
	 * Scale is 1/2^|offset|. For example, offset 0 gives 1 and offset -2 gives 0.25, whether or
	 * not the cell is focused.
	 */
	public float getScale(boolean focused, int offset) {

		 return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}

}
