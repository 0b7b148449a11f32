/*
 * Click handler that can be attached to a view. On a click it sets the view's selected state from
 * a stored flag and then reports the click to a HuMediaPlayerClickListener, tagged with the layout
 * id given to the constructor.
 */
package com.welvavik.mobile.mediaplayer.widget.event;

import android.content.Context;
import android.view.View;

public class HuMediaPlayerClickEvent implements View.OnClickListener  {
	
	private HuMediaPlayerClickListener mOnClickEvent;
	private Context mCtx;
	private int mRootId;
	private boolean mSelectedOption;
	
	// constructor
	public HuMediaPlayerClickEvent(Context ctx) {
		mCtx = ctx;
	}
	
	public HuMediaPlayerClickEvent(Context ctx, int layoutId) {
		mCtx = ctx;
		mRootId = layoutId;
	}

	@Override
	public void onClick(View v) {
		// Without a listener the click is ignored entirely, and the view's selected state is not
		// touched either.
		if(mOnClickEvent != null) {
			if(mSelectedOption == true) {
				v.setSelected(true);
			} else {
				v.setSelected(false);
			}
			// The message and start item are -1 and the items are null, so the receiver can only
			// use the layout id and the clicked view.
			mOnClickEvent.onClickEvent(-1, mRootId, v, -1, null);
		}
	}
	
	public void setSelectedOption(boolean option) {
		mSelectedOption = option;
	}
	
	// set listener
	public void setOnClickListener(HuMediaPlayerClickListener e) {
		mOnClickEvent = e;
	}
}
