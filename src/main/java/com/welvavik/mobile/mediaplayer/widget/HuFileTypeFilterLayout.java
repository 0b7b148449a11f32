/*
 * Clickable filter chip that shows the chosen media type as an icon and a label. Each constructor
 * inflates the layout into this view, looks up the icon and text, and applies the initial type. A
 * click opens HuFileTypeFilterDialog with the current type, and a differing result goes through
 * setFilter, which updates both views and informs the listener. The listener can only be set after
 * construction, so the initial setFilter call reaches no listener.
 */
package com.welvavik.mobile.mediaplayer.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.data.QueryOption;
import com.welvavik.mobile.mediaplayer.widget.dialog.HuFileTypeFilterDialog;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuFileTypeFilterLayout extends RelativeLayout{

	private static final String TAG = HuFileTypeFilterLayout.class.getSimpleName();
	private int LAYOUT_ID ;
	/**
	 * Current filter, matched against the QueryOption filter constants in setFilter.
	 */
	private int mMediaType = 0;

	private ImageButton mIcon;
	private TextView mText;
	public interface HuFileTypeFilterListener{
		public void onSelectedFileTypeFilter(int mediaType);
	}
	HuFileTypeFilterListener mHuFileTypeFilterListener;
	
	private LayoutInflater mInflater;
	
	public HuFileTypeFilterLayout(Context context) {
		super(context);
		initialize();
	}

	public HuFileTypeFilterLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public HuFileTypeFilterLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public void initialize() {
		LAYOUT_ID = R.layout.mp_layout_contents_file_type_filter;
		mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(LAYOUT_ID, this);
		getControlEvent();
		setControlEvent();
	}

	private void getControlEvent() {
		mIcon = (ImageButton)findViewById(R.id.search_type_filer_icon);
		mText = (TextView)findViewById(R.id.search_type_filer_text);
		setFilter(mMediaType);
	}

	private void setControlEvent() {
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HuFileTypeFilterDialog dlg = new HuFileTypeFilterDialog(getContext(), mMediaType);
				dlg.setEventListener(new HuFileTypeFilterDialog.DialogEventListener() {
					@Override
					public void onResult(int type) {
						// Picking the type already shown does nothing, so the listener only hears
						// of real changes that come from the dialog.
						if( mMediaType != type ) {
							mMediaType = type;
							setFilter(mMediaType);
						}
					}
				});
				dlg.show();
			}
		});
	}

	private void setTextViewText(int id) {
		String strText = getResources().getString(id);
		// mText is null if the inflated layout lacks that id, and in that case the label is left
		// as it is.
		if( strText != null && mText != null) {
			mText.setText(strText);
		}
	}
	
	public void initFilter() {
		// Resets to the all-files icon and label without calling the listener, unlike
		// setFilter(QueryOption.FilterAll).
		mMediaType = QueryOption.FilterAll;
		
		int id_icon = R.drawable.mpapp_b_ic_type_01;
		int id_text = R.string.str_all_files;
		
		if( mIcon != null) {
			mIcon.setBackgroundResource(id_icon);
		}
		setTextViewText(id_text);
	}
	
	public void setFilter(int mediaType) {
		mMediaType = mediaType;

		int id_icon = 0;
		int id_text = 0;
		switch (mMediaType) {
		case QueryOption.FilterAll:
			id_icon = R.drawable.mpapp_b_ic_type_01;
			id_text = R.string.str_all_files;
			break;
		case QueryOption.FilterVideo:
			id_icon = R.drawable.mpapp_b_ic_type_02;
			id_text = R.string.str_video;
			break;
		case QueryOption.FilterMusic:
			id_icon = R.drawable.mpapp_b_ic_type_04;
			id_text = R.string.str_music;
			break;
		case QueryOption.FilterPhoto:
			id_icon = R.drawable.mpapp_b_ic_type_03;
			id_text = R.string.str_photo;
			break;
		// Any value outside the four known filters shows the all-files icon and label, but
		// mMediaType keeps the unknown value and the listener receives it.
		default:
			id_icon = R.drawable.mpapp_b_ic_type_01;
			id_text = R.string.str_all_files;
			break;
		}

		if( mIcon != null) {
			mIcon.setBackgroundResource(id_icon);
		}
		setTextViewText(id_text);
		
		// Called even when the type is unchanged, if setFilter is invoked directly rather than
		// through the dialog.
		if(mHuFileTypeFilterListener != null){
			mHuFileTypeFilterListener.onSelectedFileTypeFilter(mediaType);
		}
	}
	
	public void setHuFileTypeFilterListener(HuFileTypeFilterListener listener){
		mHuFileTypeFilterListener = listener;
	}
}
