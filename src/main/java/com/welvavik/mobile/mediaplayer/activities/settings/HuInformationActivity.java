/*
 * Shows the information preferences, loaded from an XML resource, inside a custom layout that has
 * its own title bar and back button. Tapping the terms entry opens a browsable view intent.
 * Tapping the current-version entry counts taps, and enough taps in a row add a hidden preference
 * to the screen. The tap count and the shown flag belong to the activity instance, so a new
 * instance starts counting from zero.
 */
package com.welvavik.mobile.mediaplayer.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.widget.event.HuMediaPlayerClickListener;
import com.welvavik.mobile.mediaplayerphone.R;

import java.util.List;

public class HuInformationActivity extends PreferenceActivity {
	
	/**
	 * Counts version taps in a row. A tap on any entry other than the version or terms entry
	 * resets it to zero, so nine version taps, one such tap, then nine more never reveal the
	 * entry.
	 */
	int mHiddenShowCnt = 0;
	/**
	 * Set once the hidden entry is added, so later taps never add a second copy.
	 */
	boolean mIsHiddenShow = false;
	
	LinearLayout layout;
	static HuMediaPlayerClickListener mLayoutClickEventListener;
	
	/**
	 * The listener goes into a static field. Each launch replaces it, and onDestroy clears it.
	 */
	public static void startActivity(Context ctx, HuMediaPlayerClickListener layoutClickEventListener) {
		mLayoutClickEventListener = layoutClickEventListener;
		Intent intent = new Intent(ctx, HuInformationActivity.class);
		ctx.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences are loaded before the content view is set. The help layout is expected to
		// hold the list that getListView returns, along with the title bar ids used in init.
		addPreferencesFromResource(R.layout.mobileapp_settings_information);
		setContentView(R.layout.mobileapp_settings_help_layout);
		init();
	}
	
	@Override
	protected void onDestroy() {
		mLayoutClickEventListener = null;
		super.onDestroy();
	}
	
	private void init() {
		TextView title = (TextView) findViewById(R.id.mobileapp_settings_custom_actionbar_title);
		title.setText(getString(R.string.str_information_id));
		
		int bgColor = 0xff212121;
		((View)getListView().getParent()).setBackgroundColor(bgColor);
		getListView().setSelector(getResources().getDrawable(R.drawable.mobileapp_settings_selector_preference_item));
		
		ImageView back_btn = (ImageView) findViewById(R.id.mobileapp_settings_custom_actionbar_btn_back);
		back_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			}
			);
	}
	
	@Override
	public void onBuildHeaders(List<Header> target) {
		super.onBuildHeaders(target);	
	}
	
	@Override
	@Deprecated
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) { 
		if( preference.getKey().equals(getString(R.string.str_mobile_0102_id)) ){

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);			
			intent.setData(Uri.parse("http://www.vendor.example/Home/Legal/TermsAndConditions"));
			startActivity(intent);
		} else if(preference.getKey().equals(getString(R.string.str_current_version_id))) {
			// Ten taps on the current version entry reveal a hidden FFMpeg preference
			if (mIsHiddenShow == false) {
				// Pre-increment: the tenth version tap makes the count 10 and reveals the entry.
				if (++mHiddenShowCnt >= 10) {
					mIsHiddenShow = true;
					
					Preference hiddenPreference = new Preference(HuInformationActivity.this);
					hiddenPreference.setKey("FFMpeg");
					hiddenPreference.setTitle("FFMpeg");
					// The summary is the flag turned into text, "true" or "false", read once when
					// the entry is added.
					hiddenPreference.setSummary(""+AppConfig.getSharedInstance().isFFMpegEnable());
					
					preferenceScreen.addPreference(hiddenPreference);					
				}
			}
		} else {
			mHiddenShowCnt = 0;
		}
		
		return super.onPreferenceTreeClick(preferenceScreen, preference); 
	}
}
