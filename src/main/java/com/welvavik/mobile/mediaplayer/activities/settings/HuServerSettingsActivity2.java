/*
 * Shows the registered home server and the devices listed under it or, when no server is
 * registered, a row that starts the add-server flow. The server arrives through startActivity in a
 * static field. onCreate wraps it in an HmsServerList whose change events rebuild the view, and
 * onStop hands the server and the list back to the main activity taken from AppConfig. Each device
 * switch first updates the item's user tag, then asks the item's session to set or reset the
 * device, and it restores the tag and rebuilds on an error result.
 */
package com.welvavik.mobile.mediaplayer.activities.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerAddHMSActivity;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerMainActivity;
import com.welvavik.mobile.mediaplayer.data.item.HmsServerItem;
import com.welvavik.mobile.mediaplayer.data.list.HmsServerList;
import com.welvavik.mobile.mediaplayer.data.list.HybridServerList;
import com.welvavik.mobile.mediaplayer.data.listener.ListEventListener;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonSession;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.MessageDialog_TwoButton;
import com.welvavik.mobile.mediaplayer.widget.event.HuDialogClickListener;
import com.welvavik.mobile.mediaplayer.widget.event.HuMediaPlayerClickListener;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuServerSettingsActivity2 extends Activity {

	public static String TAG = "HuServerSettingsActivity";
	/**
	 * Static so it carries over from startActivity into onCreate. Null means no server is
	 * registered and selects the add-server view.
	 */
	private static HmsServerItem mMyWoonServer;
	/**
	 * Created only when a server is present in onCreate; createPreferenceScreen reads its items to
	 * build the device rows.
	 */
	private HmsServerList mServerList;
	private HuMediaPlayerMainActivity mHuMediaPlayerMainActivity;

	LinearLayout layout;

	private static HuMediaPlayerClickListener mLayoutClickEventListener;

	public static void startActivity(Context ctx, HmsServerItem myWoonServer,
			HuMediaPlayerClickListener layoutClickEventListener) {
		mMyWoonServer = myWoonServer;
		mLayoutClickEventListener = layoutClickEventListener;

		Intent intent = new Intent(ctx, HuServerSettingsActivity2.class);
		ctx.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.m_activity_settings_my_profile);

		mHuMediaPlayerMainActivity = ((HuMediaPlayerMainActivity) AppConfig
				.getSharedInstance().getContext());

		// Without the main activity there is nothing to report back to, so the screen closes
		// before any view is built.
		if (mHuMediaPlayerMainActivity == null) {
			Log.e(TAG, "mHuMediaPlayerMainActivity == null");
			finish();
		} else {
			if (mMyWoonServer != null) {
				// The listener is set after start(). init then builds the rows from whatever the
				// list holds at that point, and each later onListChanged rebuilds them.
				mServerList = new HmsServerList(mMyWoonServer);
				mServerList.start();
				mServerList.setEventListener(new ListEventListener() {

					@Override
					public void onListChanged(int total, int error) {
						createPreferenceScreen();
					}
				});

			}

			init();
		}
	}

	@Override
	protected void onStop() {
		// Each time the screen stops, reports the current server and the list back to the main
		// activity; the server may be null after a delete.
		mHuMediaPlayerMainActivity
				.setMyWoonServer(mMyWoonServer, mServerList);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The list may still report after this screen is gone; that must not rebuild it.
		if (mServerList != null)
			mServerList.setEventListener(null);
		mLayoutClickEventListener = null;
		super.onDestroy();
	}

	private void init() {
		TextView title = (TextView) findViewById(R.id.mobileapp_settings_custom_actionbar_title);
		title.setText(R.string.str_server_setting_id);

		ImageView back_btn = (ImageView) findViewById(R.id.mobileapp_settings_custom_actionbar_btn_back);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});

		createPreferenceScreen();
	}

	/**
	 * Redraws the screen from the static server and mServerList. It runs at start, on list
	 * changes, after a delete and after a failed switch request, so each run must fully replace
	 * what the previous one drew.
	 */
	private void createPreferenceScreen() {
		if (mMyWoonServer == null) { // myWoonServer == null
			createAddRegiDev();

		} else { // myWoonServer != null

			findViewById(R.id.serversettings_addahomeserver_layout)
					.setVisibility(View.GONE);

			findViewById(R.id.serversettings_registered_connected_layout)
					.setVisibility(View.VISIBLE);

			TextView regDevTitle = (TextView) findViewById(R.id.serversettings_registered_device_title);
			TextView regDevSummary = (TextView) findViewById(R.id.serversettings_registered_device_summary);
			if (mMyWoonServer.getHost() != null
					&& !mMyWoonServer.getHost().equals("0.0.0.0")) {
				regDevTitle.setText(mMyWoonServer.getTitle());
				regDevSummary.setText(mMyWoonServer.getHost());

			} else {
				regDevTitle.setText(mMyWoonServer.getTitle());
			}

			// Set again on each redraw, which replaces the previous listener rather than adding
			// another.
			findViewById(R.id.serversettings_registered_device_deletebtn)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MessageDialog_TwoButton dialog = new MessageDialog_TwoButton(
									HuServerSettingsActivity2.this);
							dialog.setDialogEvent(new HuDialogClickListener() {
								@Override
								public void onDialogClick(boolean ret) {
									// Only a positive answer removes the server. Setting the
									// static field to null makes the redraw take the add-server
									// branch.
									if (ret) {
										mHuMediaPlayerMainActivity
												.removeCurrentHms();
										mMyWoonServer = null;
										createPreferenceScreen();
									}
								}
							});
							dialog.setPositiveBtnLabel(getResources()
									.getString(R.string.str_delete_id));
							dialog.showDialog(getResources().getString(
									R.string.str_mesg_4297_id));
						}
					});

			final ViewGroup conDevLayout = (ViewGroup) findViewById(R.id.serversetting_connected_device_layout);
			// Rows are cleared first so that a rebuild replaces the device list instead of
			// appending duplicates.
			conDevLayout.removeAllViews();

			for (int i = 0; i < mServerList.getCount(); i++) {
				final HmsServerItem item = (HmsServerItem) mServerList.getItem(i);
				View itemViewConDev = getLayoutInflater()
						.inflate(
								R.layout.mp_itemview_setting_server_connected_device,
								null);

				TextView conDevTitle = (TextView) itemViewConDev
						.findViewById(R.id.itemview_serversetting_connected_device_title);
				Switch conDevDeleteBtn = (Switch) itemViewConDev
						.findViewById(R.id.itemview_serversetting_connected_device_switchbtn);

				conDevTitle.setText(item.getTitle());
				// A user tag of 0 shows the switch off, and any other value, such as 1, shows it
				// on.
				conDevDeleteBtn.setChecked((item.getUserTag() == 0) ? false
						: true);

				conDevDeleteBtn
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							@Override
							public void onCheckedChanged(
									CompoundButton switchBtn, boolean isChecked) {
								isChecked = switchBtn.isChecked();
								// Captured for each row, so each switch acts on its own item's
								// UDN.
								String setUDNs = item.getUDN();
								
								if (isChecked) {
									// The tag changes locally before the request is sent. A failed
									// request puts it back and rebuilds the rows, so the switch
									// shows the device's state again.
									item.setUserTag(1);
									item.getWoonSession().requestDeviceSet(setUDNs,
											new WoonSession.EventHandler() {
												@Override
												public void onResult(int errorCode) {
													if (errorCode != WoonSession.RESULT_OK) {
														item.setUserTag(0);
														createPreferenceScreen();
													}
												}
											});

								} else {
									// Mirrors the set branch: the tag becomes 0 first, and an
									// error result restores 1 and rebuilds the rows.
									item.setUserTag(0);
									item.getWoonSession().requestDeviceReset(setUDNs,
											new WoonSession.EventHandler() {
												@Override
												public void onResult(int errorCode) {
													Log.d(TAG,"____________requestDeviceReset errorCode : "+errorCode);
													if (errorCode != WoonSession.RESULT_OK) {
														item.setUserTag(1);
														createPreferenceScreen();
													}
												}
											});
								}
							}
						});
				conDevLayout.addView(itemViewConDev);
			}
		}
	}

	private void createAddRegiDev() {
		findViewById(R.id.serversettings_registered_connected_layout)
				.setVisibility(View.GONE);

		findViewById(R.id.serversettings_addahomeserver_layout).setVisibility(
				View.VISIBLE);
		findViewById(R.id.serversettings_addahomeserver_layout)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						HybridServerList serverList = mHuMediaPlayerMainActivity
								.getHybridServerList();
						// Passes the main activity's hybrid server list and the activity itself,
						// then finishes this screen so that going back does not return here.
						HuMediaPlayerAddHMSActivity.startActivity(
								HuServerSettingsActivity2.this, serverList,
								mHuMediaPlayerMainActivity);
						finish();
					}
				});
	}
}
