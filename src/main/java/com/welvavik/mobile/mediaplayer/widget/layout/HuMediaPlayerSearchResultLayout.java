/*
 * Inflates mp_layout_search_result into itself when initialize runs, and keeps no views, listeners
 * or state of its own beyond the inflater and the layout id.
 */
package com.welvavik.mobile.mediaplayer.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.welvavik.mobile.mediaplayer.widget.HuMediaPlayerLayout;
import com.welvavik.mobile.mediaplayerphone.R;

// ------------------------------------------------------------------------------
// HuMediaPlayerSearchResultLayout Class
// ------------------------------------------------------------------------------
public class HuMediaPlayerSearchResultLayout extends HuMediaPlayerLayout {

	private int LAYOUT_ID;

	private LayoutInflater mInflater;

	public HuMediaPlayerSearchResultLayout(Context context) {
        super(context);
    }
	public HuMediaPlayerSearchResultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public HuMediaPlayerSearchResultLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	public void initialize() {
    	super.initialize();

    	LAYOUT_ID = R.layout.mp_layout_search_result;

    	mInflater = (LayoutInflater)mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Passing this as root attaches the inflated views directly as children of this layout.
    	mInflater.inflate(LAYOUT_ID, this);
    }
}
