/*
 * Shows one of several static help pages chosen by a mode number. The launcher's
 * startSettingsDetailActivity maps the mode to a layout resource and a title, keeps them in static
 * fields and puts them in the intent. onCreate reads them back and sets the layout, and init fills
 * the title bar and, for some modes, joins several strings into the page's text views.
 */
package com.welvavik.mobile.mediaplayer.activities.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayerphone.R;

/**
 * Layout, title and mode come from startSettingsDetailActivity (in static fields and the intent),
 * so this screen must be opened through it.
 */
public class SettingsDetailActivity extends Activity {
	
	ViewPager mPager;
	
	/**
	 * Modes run from 0 to 6. A mode is stored statically and sent as the "mode" extra, and it
	 * picks both the layout and the text that init fills in.
	 */
	public final static int MODE_INFOMATION					= 0x00;
	public final static int MODE_SERVER_SETTING				= 0x01;
	public final static int MODE_FILE_MANAGER				= 0x02;
	public final static int MODE_LIVE_STREAMING				= 0x03;
	public final static int MODE_DLNA_CLIENT				= 0x04;
	public final static int MODE_WOON_ID_SHARE				= 0x05;
	public final static int MODE_HUMAX_PRODICT_SETTING = 		0x06;
	
	/**
	 * Static, so every instance shares them. The launcher writes them, and onCreate overwrites
	 * them from the intent.
	 */
	private static int mResIndex;
	private static int mResId;
	private static String mTitle;
		
	/**
	 * Can be called on any instance, even one the system never started, because it uses only its
	 * arguments and the static fields. An unknown mode keeps the layout and title from the
	 * previous call, and those values are what get sent.
	 */
	public void startSettingsDetailActivity(Context context, int resIdIndex, String title) {
		mResIndex					= resIdIndex;
		switch(mResIndex)
		{
			case MODE_INFOMATION:
				mResId				= R.layout.mp_activity_help_sub_file_manager_layout;
				mTitle				= title;
				break;
			case MODE_SERVER_SETTING:
				mResId				= R.layout.mp_activity_help_sub_file_manager_layout;
				// This mode ignores the title argument and uses a fixed label.
				mTitle				= "REMOTE CONTROL";
				break;

			case MODE_FILE_MANAGER:
				mResId				= R.layout.mp_activity_help_sub_file_manager_layout;
				mTitle				= title;
				break;
							
			case MODE_LIVE_STREAMING:
				mResId				= R.layout.mp_activity_help_sub_live_streaming_layout;
				mTitle				= title;
				break;

			case MODE_DLNA_CLIENT:
				mResId				= R.layout.mp_activity_help_sub_dlna_client_layout;
				mTitle				= title;
				break;

			case MODE_WOON_ID_SHARE:
				mResId				= R.layout.mp_activity_help_sub_woon_id_share_layout;
				mTitle				= title;
				break;

			case MODE_HUMAX_PRODICT_SETTING:
				mResId				= R.layout.mp_activity_help_sub_humax_product_setting;
				mTitle				= title;
				break;
			
			default:
				break;
		}
		Intent intent = new Intent(context, SettingsDetailActivity.class);
		// The extras are keyed "mode", "layout" and "title", and onCreate reads them back under
		// the same keys.
		intent.putExtra("mode", mResIndex).putExtra("layout", mResId).putExtra("title", mTitle);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The intent carries the launcher's values, so they come back when the process was killed.
		mResIndex = getIntent().getIntExtra("mode", mResIndex);
		mResId = getIntent().getIntExtra("layout", mResId);
		// There is no fallback here: a missing title extra gives null, which leaves the title view
		// empty.
		mTitle = getIntent().getStringExtra("title");
		// mResId must name a layout that has the title bar ids init looks up.
		setContentView(mResId);
		init();
	}
	
	private void init() {
		TextView title = (TextView) findViewById(R.id.mobileapp_settings_custom_actionbar_title);
		title.setText(mTitle);			
		ImageView back_btn = (ImageView) findViewById(R.id.mobileapp_settings_custom_actionbar_btn_back);
		back_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					finish();
				}
			}
			);
		
		// Modes with page text views join strings into them. The null checks let a layout that
		// lacks those views skip the fill.
		switch(mResIndex)
		{
		case MODE_INFOMATION:
			break;
		case MODE_SERVER_SETTING:
			break;
		case MODE_FILE_MANAGER:
			TextView mFileManagerTxt_1 = (TextView) findViewById(R.id.help_sub_page_file_1_text);
			if(mFileManagerTxt_1 != null)
			{
				String text = getString(R.string.str_mesg_3614_id);
				// The two strings are joined with no separator.
				text += getString(R.string.str_mesg_3590_id);
				mFileManagerTxt_1.setText(text);
			}
			break;
		case MODE_LIVE_STREAMING:
			TextView mLiveStreamingTxt_1 = (TextView) findViewById(R.id.help_sub_page_live_1_text);
			TextView mLiveStreamingTxt_2 = (TextView) findViewById(R.id.help_sub_page_live_2_text);
			
			if(mLiveStreamingTxt_1 != null && mLiveStreamingTxt_2 != null)
			{
				String text = getString(R.string.str_mesg_3621_id);
				mLiveStreamingTxt_1.setText(text);
				
				text = getString(R.string.str_mesg_3603_id);
				// The second live-streaming view shows its two strings on separate lines.
				text += "\n";
				text += getString(R.string.str_mesg_3639_id);
				mLiveStreamingTxt_2.setText(text);
			}
			break;
		case MODE_DLNA_CLIENT:
			TextView mDlnaTxt_2 = (TextView) findViewById(R.id.help_sub_page_dlna_2_text);
			TextView mDlnaTxt_3 = (TextView) findViewById(R.id.help_sub_page_dlna_3_text);
			
			if(mDlnaTxt_2 != null && mDlnaTxt_3 != null)
			{
				String text = getString(R.string.str_mesg_3647_id);
				mDlnaTxt_2.setText(text);
				
				text = getString(R.string.str_mesg_3953_id);
				text += getString(R.string.str_mesg_3609_id);
				mDlnaTxt_3.setText(text);
			}
			break;
		case MODE_WOON_ID_SHARE:
			TextView mWoonIdTxt_1 = (TextView) findViewById(R.id.help_sub_page_woon_1_text);
			
			if(mWoonIdTxt_1 != null )
			{
				// Joined as first plus second, a newline, the third, a space, then the fourth.
				String text = getString(R.string.str_mesg_3640_id);
				text += getString(R.string.str_mesg_3644_id);
				text += "\n";
				text += getString(R.string.str_mesg_3592_id);
				text += " ";
				text += getString(R.string.str_mesg_3593_id);				
				mWoonIdTxt_1.setText(text);
			}
			break;
		case MODE_HUMAX_PRODICT_SETTING:
			break;
		default:
			break;
		}
		
	}
}
