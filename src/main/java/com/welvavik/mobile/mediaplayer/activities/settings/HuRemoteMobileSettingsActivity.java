/*
 * Shows the top-level mobile settings list and routes each tapped entry by its key. The
 * information and server-settings entries open their own activities, with the main activity, taken
 * from AppConfig's shared context, passed as listener. Each help topic opens
 * SettingsDetailActivity in the matching mode. Keys not handled here go to the superclass, and its
 * result is returned.
 */
package com.welvavik.mobile.mediaplayer.activities.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerMainActivity;
import com.welvavik.mobile.mediaplayer.widget.event.HuMediaPlayerClickListener;
import com.welvavik.mobile.mediaplayerphone.R;

import java.util.List;

public class HuRemoteMobileSettingsActivity extends PreferenceActivity {

LinearLayout layout;

static HuMediaPlayerClickListener mLayoutClickEventListener;
	
	/**
	 * The listener goes into a static field, and each launch replaces the previous one.
	 */
	public static void startActivity(Context ctx, HuMediaPlayerClickListener layoutClickEventListener) {
		mLayoutClickEventListener = layoutClickEventListener;
		Intent intent = new Intent(ctx, HuRemoteMobileSettingsActivity.class);
		ctx.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
		addPreferencesFromResource(R.layout.mobileapp_settings);
		setContentView(R.layout.mobileapp_settings_help_layout);
		init();
	}
	
	private void init() {
		String strTitle = getString(R.string.str_settings_id);
		// The title is built as the settings label, a slash, then the second label.
		strTitle += "/" + getString(R.string.str_mobile_0029_id);
		TextView title = (TextView) findViewById(R.id.mobileapp_settings_custom_actionbar_title);
		title.setText(strTitle);
		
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

		// Stays true for every key handled here, so those clicks count as consumed; only the
		// fallback branch takes the superclass result.
		boolean ret = true;
	    
	    // This instance is used only to call startSettingsDetailActivity, which fills static
	    // fields and starts the real screen through an intent; it is never shown itself.
	    SettingsDetailActivity mSettingsDetailActivity = new SettingsDetailActivity();
	    
	    if(preference.getKey().equals(getString(R.string.str_information_id)))
	    {
	   	    // Relies on AppConfig's shared context being the main activity, which is then passed
	   	    // on as the click listener.
	   	    HuMediaPlayerMainActivity mainActivity = (HuMediaPlayerMainActivity)AppConfig.getSharedInstance().getContext();
	    	
			HuInformationActivity.startActivity(this, mainActivity);
	    }
	    else if(preference.getKey().equals(getString(R.string.str_server_setting_id)))
	    {	    	
	    	HuMediaPlayerMainActivity mainActivity = (HuMediaPlayerMainActivity)AppConfig.getSharedInstance().getContext();
			// Hands the main activity's current server to the server screen, which keeps it
			// statically and shows the add-server view when it is null.
			HuServerSettingsActivity2.startActivity(this, mainActivity.getCurrentHmsServer(), mainActivity);
	    }
	    else if(preference.getKey().equals(getString(R.string.str_file_manager_id)))
	    {
	    	// Each help entry passes the text of its own string id as the detail title, together
	    	// with the mode that picks the layout.
	    	mSettingsDetailActivity.startSettingsDetailActivity(this, SettingsDetailActivity.MODE_FILE_MANAGER, getString(R.string.str_file_manager_id));
	    }
	    else if(preference.getKey().equals(getString(R.string.str_live_streaming_id)))
	    {
	    	mSettingsDetailActivity.startSettingsDetailActivity(this, SettingsDetailActivity.MODE_LIVE_STREAMING, getString(R.string.str_live_streaming_id));
	    }
	    else if(preference.getKey().equals(getString(R.string.str_dlna_client_id)))
	    {
	    	mSettingsDetailActivity.startSettingsDetailActivity(this, SettingsDetailActivity.MODE_DLNA_CLIENT, getString(R.string.str_dlna_client_id));
	    }
	    else if(preference.getKey().equals(getString(R.string.str_woon_id_share_id)))
	    {
	    	mSettingsDetailActivity.startSettingsDetailActivity(this, SettingsDetailActivity.MODE_WOON_ID_SHARE, getString(R.string.str_woon_id_share_id));
	    }
	    else if(preference.getKey().equals(getString(R.string.str_humax_product_setting_id)))
	    {
			mSettingsDetailActivity.startSettingsDetailActivity(this, SettingsDetailActivity.MODE_HUMAX_PRODICT_SETTING, getString(R.string.str_humax_product_setting_id));
	    }
	    else
	    {  	 	
	    	// Keys not handled above return whatever the superclass returns.
	    	ret = super.onPreferenceTreeClick(preferenceScreen, preference); 
	    }
	    
	    return ret;
	}
}
