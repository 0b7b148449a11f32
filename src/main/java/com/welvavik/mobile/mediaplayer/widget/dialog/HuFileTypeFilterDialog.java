/*
 * Shows four rows (all, video, audio and photo), lets the user pick one media type filter, and
 * reports it. The constructor takes the current filter, which onCreate marks as selected with
 * bold, shadowed text. A row tap stores the matching QueryOption value, passes it to the listener
 * given to setEventListener, and dismisses the dialog. A touch listener on each row only changes
 * its label's shadow while pressed and leaves the click to the click listener.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.data.QueryOption;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuFileTypeFilterDialog extends Dialog {
	static final String Tag = HuFileTypeFilterDialog.class.getSimpleName();	
	/**
	 * Current filter, a QueryOption filter value; it is rewritten on each row click.
	 */
	private int mMediaType = 0;
	private DialogEventListener event;
	public Context mContext;
	public interface DialogEventListener {
		public void onResult(int type);
	}
	public HuFileTypeFilterDialog(Context context, int type) {
		super(context);
		mContext = context;		
		mMediaType = type;
	}
	
	public void showDialog() {
		show();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));			
		setContentView(R.layout.mp_dialog_media_type_filter);
		// This later call overrides the false set above, so a touch outside the dialog closes it
		// without a result.
		setCanceledOnTouchOutside(true);
		getControlByXml();		
		
		super.onCreate(savedInstanceState);
	}
	
	public void getControlByXml(){
		View allLayout = findViewById(R.id.dialog_media_type_all);
		View videoLayout = findViewById(R.id.dialog_media_type_video);
		View audioLayout = findViewById(R.id.dialog_media_type_audio);
		View photoLayout = findViewById(R.id.dialog_media_type_photo);
		TextView allText = (TextView)findViewById(R.id.dialog_media_type_all_text);
		TextView videoText = (TextView)findViewById(R.id.dialog_media_type_video_text);
		TextView audioText = (TextView)findViewById(R.id.dialog_media_type_audio_text);
		TextView photoText = (TextView)findViewById(R.id.dialog_media_type_photo_text);
			
		allLayout.setOnClickListener(mOnClickL);
		videoLayout.setOnClickListener(mOnClickL);
		audioLayout.setOnClickListener(mOnClickL);
		photoLayout.setOnClickListener(mOnClickL);
		
		allLayout.setOnTouchListener(mOnTouch);
		videoLayout.setOnTouchListener(mOnTouch);
		audioLayout.setOnTouchListener(mOnTouch);
		photoLayout.setOnTouchListener(mOnTouch);
		
		// Only the row matching the current filter is highlighted; any other value leaves all four
		// rows plain.
		switch (mMediaType) {
		case QueryOption.FilterAll: // all
			allLayout.setSelected(true);
			allText.setTypeface(null,Typeface.BOLD);
			allText.setShadowLayer(0.5f, 0, 1, 0xffdcdcdc);
			break;
		case QueryOption.FilterVideo: // video
			videoLayout.setSelected(true);
			videoText.setTypeface(null,Typeface.BOLD);
			videoText.setShadowLayer(0.5f, 0, 1, 0xffdcdcdc);
			break;
		case QueryOption.FilterMusic: // audio
			audioLayout.setSelected(true);
			audioText.setTypeface(null,Typeface.BOLD);
			audioText.setShadowLayer(0.5f, 0, 1, 0xffdcdcdc);
			break;
		case QueryOption.FilterPhoto: // photo
			photoLayout.setSelected(true);
			photoText.setTypeface(null,Typeface.BOLD);
			photoText.setShadowLayer(0.5f, 0, 1, 0xffdcdcdc);
			break;			
		}
	}
		
	View.OnClickListener mOnClickL = new View.OnClickListener() {
		public void onClick(View v) {
			// The listener must be set before a row is tapped, as onResult is called without a
			// null check; an id matching no case reports the type unchanged.
			switch (v.getId()) {
			case R.id.dialog_media_type_video:
				mMediaType = QueryOption.FilterVideo;
				break;
			case R.id.dialog_media_type_audio:
				mMediaType = QueryOption.FilterMusic;
				break;
			case R.id.dialog_media_type_photo:
				mMediaType = QueryOption.FilterPhoto;
				break;
			case R.id.dialog_media_type_all:
				mMediaType = QueryOption.FilterAll;
				break;
			}
			event.onResult(mMediaType);

			dismiss();
		}
	};
	
	View.OnTouchListener mOnTouch = new View.OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			// Expects each row's label at child index 1; rows laid out otherwise get no press
			// shadow.
			View child = ((ViewGroup)v).getChildAt(1);
			if (child instanceof TextView) {
				TextView tv = (TextView)child;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					tv.setShadowLayer(0.5f, 0, 1, 0xffcbcbcb);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					tv.setShadowLayer(0.5f, 0, 1, 0xffeaeaea);
				}
			}
			// Returning false leaves the event unconsumed, so the click listener still fires.
			return false;
		}
	};	
	
	public void setEventListener(DialogEventListener e) {
    	this.event = e;
    }	
}
