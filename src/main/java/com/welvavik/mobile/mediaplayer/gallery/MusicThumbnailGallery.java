/*
 * Puts HuCoverFlow under the gallery package as the music cover view. Both constructors only pass
 * their arguments on, so every scrolling and depth rule comes from HuCoverFlow.
 */
package com.welvavik.mobile.mediaplayer.gallery;

import android.content.Context;
import android.util.AttributeSet;

import com.welvavik.mobile.mediaplayer.widget.HuCoverFlow;

/**
 * The audio player's cover gallery: the cover flow that sinks off-center covers back in depth.
 */
public class MusicThumbnailGallery extends HuCoverFlow {

	public MusicThumbnailGallery(Context context) {
		super(context);
	}

	/**
	 * Layout inflation calls this constructor, which is what lets a layout file name the class.
	 */
	public MusicThumbnailGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
