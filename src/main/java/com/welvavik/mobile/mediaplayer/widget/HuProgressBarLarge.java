/*
 * A frame that inflates a progress-bar layout into itself. START shows both the frame and the bar,
 * and STOP hides both with INVISIBLE, which keeps their layout space.
 */
package com.welvavik.mobile.mediaplayer.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.welvavik.mobile.mediaplayerphone.R;

public class HuProgressBarLarge extends FrameLayout {
	private ProgressBar mProgressBar;
	
	private Context mCtx;
	private LayoutInflater mInflater;
	private Handler mTimeHandler;
	private int LAYOUT_ID = R.layout.mp_dialog_progressbar;	
	private int TIME_OUT = 10000;
	
	public HuProgressBarLarge(Context context) {
		super(context);
		mCtx = context;
		initialize();
	}
	
	public HuProgressBarLarge(Context context, AttributeSet attrs) {
		super(context, attrs);
		mCtx = context;
		initialize();
	}

	public HuProgressBarLarge(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mCtx = context;
		initialize();
	}
	
	public void START() {
		this.setVisibility(VISIBLE);
		mProgressBar.setVisibility(VISIBLE);
		startTimer();
	}
	
	public void STOP() {
		this.setVisibility(INVISIBLE);
		mProgressBar.setVisibility(INVISIBLE);
	}
	
	private void initialize() {
		LAYOUT_ID = R.layout.mp_dialog_progressbar;
		mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this view as the root, the inflated layout is attached as a child, so the
		// findViewById lookup below can reach the bar.
		mInflater.inflate(LAYOUT_ID, this);
		
		mProgressBar = (ProgressBar) this.findViewById(R.id.content_progress_dialog);
	}
	
	private void startTimer() {
		// The handler is created only on the first START and then reused. It is bound to the
		// looper of that calling thread, and any message it receives hides the view through STOP.
		if (mTimeHandler == null) {
			mTimeHandler = new Handler() {
		        @Override
		        public void handleMessage(Message msg) {
		        	STOP();
		            super.handleMessage(msg);
		        }   
		    };			
		}
	}
}
