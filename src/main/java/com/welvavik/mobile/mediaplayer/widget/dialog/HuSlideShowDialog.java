/*
 * Lets the user switch a slideshow on or off and pick an interval of 3, 5 or 10 seconds.
 * showDialog stores the current mode and interval and shows the dialog. onCreate then builds the
 * views, and getControlByXml sets the switch and speed buttons from those values, so they must be
 * set first. The switch and speed buttons change mSlideShowMode and mSlideShowTime, and only the
 * close button reports them to the DialogEvent listener before dismissing.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayerphone.R;

public class HuSlideShowDialog extends Dialog implements View.OnClickListener {
	
	private View mSpeedLayout = null;
	private View mSpeedBtn_3sec = null;
	private View mSpeedBtn_5sec = null;
	private View mSpeedBtn_10sec = null;
	private View mBottomLayout = null;
	private int SHOW_TIME_3_SEC = 3;
	private int SHOW_TIME_5_SEC = 5;
	private int SHOW_TIME_10_SEC = 10;
	private int SLIDE_SHOW_PLAY = 1;
	private int SLIDE_SHOW_PAUSE = 2;
	private int SLIDE_SHOW_STOP = 3;
	private int mSlideShowMode; //1 : play, 2: pause 3: stop
	/**
	 * Interval in seconds; 0 while the slideshow is stopped.
	 */
	private int mSlideShowTime;
	private DialogEvent mDialogEvent = null;

	public HuSlideShowDialog(Context context) {
		super(context);
	}

	public void showDialog(int mode, int time) {
		mSlideShowMode = mode;
		mSlideShowTime = time;
		super.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Outside touches do not close the dialog, so the close button is the way that reports the
		// choice; closing with the back key reports nothing.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.mp_dialog_slide_show);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getControlByXml();
		super.onCreate(savedInstanceState);
	}

	private void getControlByXml() {
		mSpeedLayout = findViewById(R.id.dialog_slideshow_speed_layout);
		mBottomLayout = findViewById(R.id.dialog_slideshow_bottom);
		TextView titleView = (TextView) findViewById(R.id.dialog_title_view);
		titleView.setShadowLayer(1, 0, 1, Color.rgb(232, 235, 235));
		
		Button closeBtn = (Button) findViewById(R.id.dialog_exit_btn);
		setEventListener(closeBtn);

		mSpeedBtn_3sec = findViewById(R.id.dialog_slideshow_speed_3);
		setEventListener(mSpeedBtn_3sec);

		mSpeedBtn_5sec = findViewById(R.id.dialog_slideshow_speed_5);
		setEventListener(mSpeedBtn_5sec);

		mSpeedBtn_10sec = findViewById(R.id.dialog_slideshow_speed_10);
		setEventListener(mSpeedBtn_10sec);

		Switch slideShowCheckBox = (Switch) findViewById(R.id.dialog_slideshow_btn);
		// The listener is set before the setChecked calls below, so a state change made there runs
		// it too. Checking the switch sets the mode to play, even when it was pause, and selects
		// the 3-second button; the code after setChecked then selects the button for the stored
		// interval.
		slideShowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					mSlideShowMode = SLIDE_SHOW_PLAY; //1: play
				} else {
					mSlideShowMode = SLIDE_SHOW_STOP; //3: stop
				}

				if (isChecked) {
					mBottomLayout.setVisibility(View.GONE);
					mSpeedLayout.setVisibility(View.VISIBLE);
					// Only an interval of 0 falls back to 3 seconds; a nonzero interval is kept.
					if (mSlideShowTime == 0) {
						mSlideShowTime = SHOW_TIME_3_SEC;
					}
					mSpeedBtn_3sec.setSelected(true);
					mSpeedBtn_5sec.setSelected(false);
					mSpeedBtn_10sec.setSelected(false);
				} else {
					mSlideShowTime = 0;
					mBottomLayout.setVisibility(View.VISIBLE);
					mSpeedLayout.setVisibility(View.GONE);
					mSpeedBtn_3sec.setSelected(false);
					mSpeedBtn_5sec.setSelected(false);
					mSpeedBtn_10sec.setSelected(false);
				}
			
			}
		});

		//initialize slideshow mode
		if (mSlideShowMode == SLIDE_SHOW_PLAY || (mSlideShowMode == SLIDE_SHOW_PAUSE)) {

			// Play and pause both show the speed row with the switch on; a mode other than 1, 2 or
			// 3 leaves the views as the layout defines them.
			mBottomLayout.setVisibility(View.GONE);
			mSpeedLayout.setVisibility(View.VISIBLE);
			slideShowCheckBox.setChecked(true);

			if (mSlideShowTime == SHOW_TIME_3_SEC) {
				mSpeedBtn_3sec.setSelected(true);
				mSpeedBtn_5sec.setSelected(false);
				mSpeedBtn_10sec.setSelected(false);
			} else if (mSlideShowTime == SHOW_TIME_5_SEC) {
				mSpeedBtn_3sec.setSelected(false);
				mSpeedBtn_5sec.setSelected(true);
				mSpeedBtn_10sec.setSelected(false);
			} else if (mSlideShowTime == SHOW_TIME_10_SEC) {
				mSpeedBtn_3sec.setSelected(false);
				mSpeedBtn_5sec.setSelected(false);
				mSpeedBtn_10sec.setSelected(true);
			} else {
				mSpeedBtn_3sec.setSelected(false);
				mSpeedBtn_5sec.setSelected(false);
				mSpeedBtn_10sec.setSelected(false);
			}

		}
		else if (mSlideShowMode == SLIDE_SHOW_STOP) {		
			mSlideShowTime = 0;
			slideShowCheckBox.setChecked(false);
			mBottomLayout.setVisibility(View.VISIBLE);
			mSpeedLayout.setVisibility(View.GONE);
			mSpeedBtn_3sec.setSelected(false);
			mSpeedBtn_5sec.setSelected(false);
			mSpeedBtn_10sec.setSelected(false);
		}
	}

	/**
	 * Skips views the layout lacks, so a missing button only loses its click handling.
	 */
	private void setEventListener(View v) {
		if(v != null) {
			v.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.dialog_exit_btn:
				if (mDialogEvent != null) {
					// Reports the mode and interval as they stand; after the switch is turned off
					// these are 3 and 0.
					mDialogEvent.onSlideShowEvent(mSlideShowMode, mSlideShowTime);
				}
				dismiss();
				break;
			case R.id.dialog_slideshow_speed_3:
				mSlideShowTime = SHOW_TIME_3_SEC;
				mSpeedBtn_3sec.setSelected(true);
				mSpeedBtn_5sec.setSelected(false);
				mSpeedBtn_10sec.setSelected(false);
				break;
			case R.id.dialog_slideshow_speed_5:
				mSlideShowTime = SHOW_TIME_5_SEC;
				mSpeedBtn_3sec.setSelected(false);
				mSpeedBtn_5sec.setSelected(true);
				mSpeedBtn_10sec.setSelected(false);
				break;
			case R.id.dialog_slideshow_speed_10:
				mSlideShowTime = SHOW_TIME_10_SEC;
				mSpeedBtn_3sec.setSelected(false);
				mSpeedBtn_5sec.setSelected(false);
				mSpeedBtn_10sec.setSelected(true);
				break;
			default:
				break;
		}
	}
	
	public void setDialogClickEvent(DialogEvent e) {
		mDialogEvent = e;
	}

	public interface DialogEvent {
		void onSlideShowEvent(int status, int time);
	}
}
