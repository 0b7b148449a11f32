/*
 * Overlay that inflates the blocked-player layout into itself and consumes every touch that
 * reaches it, so those touches stop here instead of passing to views behind it. setVisibility also
 * records whether it is currently blocking.
 */
package com.welvavik.mobile.mediaplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.welvavik.mobile.mediaplayerphone.R;

public class HuLoadingLayout extends FrameLayout {

	@SuppressWarnings("unused")
	private String TAG = HuLoadingLayout.class.getSimpleName();
	
	private int LAYOUT_ID ;
	
	private Context mCtx;
	
	private boolean isBlocked = false;
	
	public HuLoadingLayout(Context context) {
		super(context);
		
		// mCtx must be set before initialize, which inflates the layout through it.
		mCtx = context;
		isBlocked = false;
		initialize();
	}

	public HuLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mCtx = context;
		isBlocked = false;
		initialize();
	}

	public HuLoadingLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mCtx = context;
		isBlocked = false;
		initialize();
	}
	
	private void initialize() {
		LAYOUT_ID = R.layout.mp_activity_player_blocked;
		LayoutInflater inflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(LAYOUT_ID, this);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Returning true consumes the event and ends its dispatch here.
		return true;
	}

    @Override
    public void setVisibility(int visibility) {
        if( visibility == View.VISIBLE ) {
			isBlocked = true;
		} else if( visibility == View.INVISIBLE ) {
			isBlocked = false;
		}
        super.setVisibility(visibility);
    }
}
