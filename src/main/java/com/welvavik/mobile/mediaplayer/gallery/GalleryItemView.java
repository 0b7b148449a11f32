package com.welvavik.mobile.mediaplayer.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;

/**
 * Layout parameters for a Gallery child. Both constructors only forward to Gallery.LayoutParams,
 * so sizing rules are the platform's.
 */
public class GalleryItemView extends Gallery.LayoutParams {
	
	/**
	 * Creates a new set of layout parameters with the specified width
	 * and height.
	 *
	 * @param width  the width, either {@link #FILL_PARENT},
	 *        {@link #WRAP_CONTENT} or a fixed size in pixels
	 * @param height the height, either {@link #FILL_PARENT},
	 *        {@link #WRAP_CONTENT} or a fixed size in pixels
	 */
	public GalleryItemView(int width, int height) {
		super(width, height);
	}

	/**
	 * Creates a new set of layout parameters from the specified attributeset.
	 *
	 * @param c       the application environment
	 * @param attrs   the set of attributes from which to extract the layout
	 *        parameters' values
	 */
	public GalleryItemView(Context c, AttributeSet attrs) {
		super(c, attrs);
	}
	
	public void addPlayView(View view) {
		
	}

}
