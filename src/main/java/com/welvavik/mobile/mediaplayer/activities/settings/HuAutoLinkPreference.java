/*
 * A settings-list preference whose row is built from the autolink item layout instead of the
 * platform's default preference layout. Each constructor keeps the context so that onCreateView
 * can get a LayoutInflater from it.
 */
package com.welvavik.mobile.mediaplayer.activities.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavik.mobile.mediaplayerphone.R;

public class HuAutoLinkPreference extends Preference {
	Context mContext;
	
	public HuAutoLinkPreference(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		mContext = context;
	}
	
	public HuAutoLinkPreference(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		mContext = context;
	}
	
	public HuAutoLinkPreference(Context context) 
	{
		super(context);
		mContext = context;
	}
	
	@Override
	protected View onCreateView(ViewGroup parent) 
	{
		// Passing parent with attachToRoot false gives the row the parent's layout params without
		// adding it, and the list adds the returned view itself.
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return inflater.inflate(R.layout.mp_itemview_settings_preference_autolink, parent, false);
	}
}
