/*
 * Puts HuPhotoCoverFlow under the gallery package as the photo strip view. Both constructors only
 * pass their arguments on, so all drawing and scrolling behavior lives in HuPhotoCoverFlow.
 */
package com.welvavik.mobile.mediaplayer.gallery;

import android.content.Context;
import android.util.AttributeSet;

import com.welvavik.mobile.mediaplayer.widget.HuPhotoCoverFlow;

/**
 * The photo player's thumbnail strip: the photo cover flow under the player's name.
 */
public class PhotoThumbnailGallery extends HuPhotoCoverFlow {

	public PhotoThumbnailGallery(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this constructor, which is what lets a layout file name the class.
	 */
	public PhotoThumbnailGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
