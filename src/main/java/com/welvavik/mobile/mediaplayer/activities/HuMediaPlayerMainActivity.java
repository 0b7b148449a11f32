/*
 * Runs the app's main screen. onCreate sets up shared services (app config, the DLNA service, the
 * push server, the Woon manager and session), inflates the layout, registers this activity as the
 * click listener of each child layout, and opens the last server. After that, child layouts report
 * through onClickEvent with an action code and their root layout id. That method switches which
 * panels are visible, sets the filter on the shared QueryOption, and starts or stops the loading
 * indicators. setContentList_PathTextView_Width then shifts the content area's top margin and the
 * path label's right margin to match the new state. DeleteAsyncTask deletes a multi-selection one
 * item at a time and shows its progress in a dialog.
 */
package com.welvavik.mobile.mediaplayer.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.humax.mxlib.ra.data.rac.WID_CONNECTION_DATA;
import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.activities.player.HuMediaPlayerAudioPlayer;
import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.List;
import com.welvavik.mobile.mediaplayer.data.QueryOption;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.item.HmsServerItem;
import com.welvavik.mobile.mediaplayer.data.item.LocalContentItem;
import com.welvavik.mobile.mediaplayer.data.item.WoonContentItem;
import com.welvavik.mobile.mediaplayer.data.list.HmsServerList;
import com.welvavik.mobile.mediaplayer.data.list.HybridServerList;
import com.welvavik.mobile.mediaplayer.data.list.SelectionList;
import com.welvavik.mobile.mediaplayer.data.list.WoonServerList;
import com.welvavik.mobile.mediaplayer.data.listener.ActionEventListener;
import com.welvavik.mobile.mediaplayer.lib.dlna.DlnaApi;
import com.welvavik.mobile.mediaplayer.lib.dlna.DlnaService;
import com.welvavik.mobile.mediaplayer.lib.dlna.PushServer;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonManager;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonSession;
import com.welvavik.mobile.mediaplayer.player.factory.AVPlayListController;
import com.welvavik.mobile.mediaplayer.receiver.HuMediaPlayerReceiver;
import com.welvavik.mobile.mediaplayer.setting.HuMediaPlayerProperties;
import com.welvavik.mobile.mediaplayer.widget.HuPager;
import com.welvavik.mobile.mediaplayer.widget.dialog.HuDeletingDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuBN1Dialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuToastMessage;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.MessageDialog_OneButton;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.MessageDialog_TwoButton;
import com.welvavik.mobile.mediaplayer.widget.event.HuDialogClickListener;
import com.welvavik.mobile.mediaplayer.widget.event.HuMediaPlayerClickListener;
import com.welvavik.mobile.mediaplayer.widget.layout.HuMediaPlayerContentsGridLayout;
import com.welvavik.mobile.mediaplayer.widget.layout.HuMediaPlayerContentsListLayout;
import com.welvavik.mobile.mediaplayer.widget.layout.HuMediaPlayerDeviceListLayout;
import com.welvavik.mobile.mediaplayer.widget.layout.HuMediaPlayerMediaToolBarLayout;
import com.welvavik.mobile.mediaplayer.widget.layout.HuMediaPlayerSearchToolBarLayout;
import com.welvavik.mobile.mediaplayer.widget.layout.HuMediaPlayerWakeupOnLanLayout;
import com.welvavik.mobile.mediaplayer.widget.layout.HuMediaPlayerWoonIdAddLayout;
import com.welvavik.mobile.mediaplayerphone.R;

/**
 * The action constants used unqualified below, such as START_GET_CONTENT and PAGER_SWITCH, are
 * inherited through HuMediaPlayerClickListener. Every child layout wired in getControlByXml
 * reports back to onClickEvent.
 */
public class HuMediaPlayerMainActivity extends Activity implements HuMediaPlayerClickListener {

    final static String TAG = HuMediaPlayerMainActivity.class.getSimpleName();

    /**
     * Wall-clock time in milliseconds, captured at the start of onCreate.
     */
    long time;

    private HuMediaPlayerDeviceListLayout mDeviceListLayout;
    private HuMediaPlayerWoonIdAddLayout mWoonidAddLayout;
    private HuMediaPlayerWakeupOnLanLayout mWakeupOnLanLayout;

    private HuPager mPager;
    private HuMediaPlayerContentsListLayout mContentListLayout;
    private HuMediaPlayerContentsGridLayout mContentGridLayout;
    private View mMyWoonGuideLayout;
    private TextView mMyWoonIdGuideTxt;

    private HuMediaPlayerMediaToolBarLayout mMediaToolbarLayout;
    private HuMediaPlayerSearchToolBarLayout mSearchLayout;

    private TextView mContentPath;

    /**
     * The live layout params object of mContentLayout. It is changed in place and reapplied with
     * setLayoutParams so that margin changes take effect.
     */
    private RelativeLayout.LayoutParams mContetnLayoutParams;
    /**
     * Top margin from the XML layout, captured once in getControlByXml. Each margin change either
     * restores this value or subtracts 26 dp from it, so the shifts never add up.
     */
    private int mContetnLayoutParams_topMargin = 0;
    private View mContentLayout;

    /**
     * A new dialog is created by each DeleteAsyncTask constructor, replacing the previous one.
     * onProgressUpdate and onPostExecute of the running task update it.
     */
    private HuDeletingDialog mDeletingDialog;

    /**
     * Shared QueryOption instance. Handlers set its filter to the current media type before a
     * content view reads it through setQueryOption.
     */
    private QueryOption mQueryOption;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        time = System.currentTimeMillis();

        mQueryOption = QueryOption.getInstance();

        HuMediaPlayerProperties properties = HuMediaPlayerProperties.getSharedInstance(getApplicationContext());

        // Configured before checkFFmpeg and before getDeviceID is read for WoonSession below,
        // since both use this same shared instance.
        AppConfig.getSharedInstance().config(this);
        Log.d(TAG, "onCreate");
        // The network state is only logged; nothing in onCreate branches on whether it is
        // connected.
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (connManager != null && connManager.getActiveNetworkInfo() != null) {
            if (connManager.getActiveNetworkInfo().getState() == NetworkInfo.State.CONNECTED) {
                connManager.getActiveNetworkInfo();
                Log.d(TAG, "NetworkInfo.State.CONNECTED");
            } else {
                Log.d(TAG, "NetworkInfo.State.DIS");
            }
        }

        AppConfig.getSharedInstance().checkFFmpeg(this);

        // The return values of the getSharedInstance calls that follow are discarded, so they
        // matter only for obtaining each shared instance at startup.
        DlnaService.start();
        PushServer.getSharedInstance();
        DlnaApi.getSharedInstance();

        WoonManager.getSharedInstance();
        WoonSession.config(this, AppConfig.getSharedInstance().getDeviceID());

        // Must come before getControlByXml, because findViewById only finds views once this layout
        // is inflated. Without it, the later calls on the looked-up views would fail on null.
        setContentView(R.layout.mp_activity_main);

        // The user guide is started on top, and this activity goes on initializing underneath it.
        if (properties.getUserGuidePageShow()) {
            Intent i = new Intent(HuMediaPlayerMainActivity.this, HuMediaPlayerUserGuideActivity.class);
            startActivity(i);
        }

        // getController
        getControlByXml();

        // serverInfo
        serverInitialize();

        // BroadCast Receiver
        HuMediaPlayerReceiver.getSharedInstance().RegisterReceiver(this);
        // serverInitialize has already run openLastServer, so this reads the server it opened,
        // which may be null. The capability check ignores case because the string is upper-cased
        // before contains.
        HmsServerItem pairedHmsItem = mDeviceListLayout.getCurrentHmsServer();
        if(pairedHmsItem != null)
        {
            String hmxCap = pairedHmsItem.getHmxCap();
            if (hmxCap != null && hmxCap.toUpperCase().contains("HX_N_ALL_P")) {
                // Posted on a view so the check runs on the UI thread 3000 ms later, giving the
                // server list time to fill before isSameNetworkWithHMS is asked.
                mContentLayout.postDelayed(new Runnable() {
                    public void run() {
                        boolean isSameNetWork = mDeviceListLayout.getHybridServerList().isSameNetworkWithHMS();
                        if (!isSameNetWork) {
                            HuBN1Dialog bn1 = new HuBN1Dialog(HuMediaPlayerMainActivity.this);
                            bn1.setMessage(getString(R.string.str_mesg_4668_id));
                            bn1.setPositiveBtnLabel(getString(R.string.str_ok_id));
                            bn1.show();
                        }
                    }
                }, 3000);
            }
        }

    }

    @Override
    protected void onStart() {
        // Refreshes the content list each time the activity becomes visible again, for example
        // after the audio player or the user guide closes.
        mContentListLayout.refreshView();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with RegisterReceiver in onCreate so the shared receiver stops calling into this
        // destroyed activity.
        HuMediaPlayerReceiver.getSharedInstance().UnRegisterReceiver();
    }

    /**
     * Confirming either exit dialog calls System.exit(0), which ends the whole process rather than
     * only finishing this activity.
     */
    public void onBackPressed() {
        // In now-playing or multiple-select mode, Back leaves that mode instead of asking to exit.
        // It does this by firing FINISH_MULTI_SELECTED through the toolbar's listener, which is
        // this activity.
        if (mMediaToolbarLayout != null) { // NowPlaying, MultipleMode Backkey
            if (mMediaToolbarLayout.getNowPlaying() || mMediaToolbarLayout.getMultipleMode()) { // After Play MultipleMode or NowPlaying
                mMediaToolbarLayout.setBaseLayout(View.VISIBLE);
                mMediaToolbarLayout.setMultiSelectedLayout(View.INVISIBLE);
                mMediaToolbarLayout.getLayoutClickEventListener().onClickEvent(FINISH_MULTI_SELECTED, 0, null, 0, null);
                // Called after the FINISH_MULTI_SELECTED handler has cleared the now-playing and
                // selection state.
                mMediaToolbarLayout.setStopStatus();
            } else { // Backkey Popup
                String strExitMsg = getResources().getString(R.string.str_mobile_0152_id);
                MessageDialog_TwoButton exitDialog = new MessageDialog_TwoButton(HuMediaPlayerMainActivity.this);
                exitDialog.setDialogEvent(new HuDialogClickListener() {
                    public void onDialogClick(boolean available) {
                        if (available) {
                            System.exit(0);
                        }
                    }
                });
                exitDialog.showDialog(strExitMsg);
            }
        } else { // ETC
            String strExitMsg = getResources().getString(R.string.str_mobile_0152_id);
            MessageDialog_TwoButton exitDialog = new MessageDialog_TwoButton(HuMediaPlayerMainActivity.this);
            exitDialog.setDialogEvent(new HuDialogClickListener() {
                public void onDialogClick(boolean available) {
                    if (available) {
                        System.exit(0);
                    }
                }
            });
            exitDialog.showDialog(strExitMsg);
        }
    }

    /**
     * Looks up every child view, captures the baseline top margin, hides the grid, Woon guide and
     * wake-on-LAN panels, and makes this activity the listener of seven layouts. The list layout
     * and the Woon ID add layout keep their XML visibility.
     */
    private void getControlByXml() {
        mPager = (HuPager) findViewById(R.id.pager);
        mDeviceListLayout = (HuMediaPlayerDeviceListLayout) findViewById(R.id.activity_device_list_layout);
        mMyWoonGuideLayout = findViewById(R.id.activity_content_woonid_guide_layout);
        mContentListLayout = (HuMediaPlayerContentsListLayout) findViewById(R.id.activity_content_list_layout);
        mContentGridLayout = (HuMediaPlayerContentsGridLayout) findViewById(R.id.activity_content_grid_layout);
        mWakeupOnLanLayout = (HuMediaPlayerWakeupOnLanLayout) findViewById(R.id.activity_content_wakeup_on_lan_layout);
        mContentLayout = findViewById(R.id.activity_content_layout);
        mContetnLayoutParams = (RelativeLayout.LayoutParams) mContentLayout.getLayoutParams();
        // Captured before any handler changes the margin, so it always holds the value from the
        // XML layout.
        mContetnLayoutParams_topMargin = mContetnLayoutParams.topMargin;
        mWoonidAddLayout = (HuMediaPlayerWoonIdAddLayout) findViewById(R.id.activity_content_woonid_add_layout);
        mMediaToolbarLayout = (HuMediaPlayerMediaToolBarLayout) findViewById(R.id.activity_toolbar_layout);
        mSearchLayout = (HuMediaPlayerSearchToolBarLayout) findViewById(R.id.activity_search_layout);
        mContentPath = (TextView) findViewById(R.id.contents_path_txt);

        mMyWoonIdGuideTxt = (TextView) findViewById(R.id.help_sub_page_woon_1_text);
        // Joins four string resources: the first two directly, then a newline before the third and
        // a space before the fourth.
        String sTitleMsg = getString(R.string.str_mesg_3640_id);
        sTitleMsg += getString(R.string.str_mesg_3644_id);
        sTitleMsg += "\n" + getString(R.string.str_mesg_3592_id);
        sTitleMsg += " " + getString(R.string.str_mesg_3593_id);
        mMyWoonIdGuideTxt.setText(sTitleMsg);

        mContentGridLayout.setVisibility(View.INVISIBLE);
        mMyWoonGuideLayout.setVisibility(View.INVISIBLE);
        mWakeupOnLanLayout.setVisibility(View.INVISIBLE);

        mDeviceListLayout.setLayoutClickEventListener(this);
        mWakeupOnLanLayout.setLayoutClickEventListener(this);
        mContentListLayout.setLayoutClickEventListener(this);

        mContentGridLayout.setLayoutClickEventListener(this);
        mMediaToolbarLayout.setLayoutClickEventListener(this);
        mWoonidAddLayout.setLayoutClickEventListener(this);
        mSearchLayout.setLayoutClickEventListener(this);
    }

    /**
     * Central dispatcher for all child layouts. action picks the event, rootLayout is the layout
     * resource id of the sender, and position carries per-event values such as 0 or -1 from the
     * wake-on-LAN panel. The data argument is not read here.
     */
    @Override
    public void onClickEvent(int action, int rootLayout, View v, int position, Object data) {

        // START_GET_CONTENT turns on the loading indicator in both list and grid before the
        // content arrives, so whichever view ends up shown already displays it.
        if (action == START_GET_CONTENT) {
            switch (rootLayout) {
                case R.layout.mp_layout_device_list:
                    mContentListLayout.setVisibility(View.VISIBLE);
                    mWoonidAddLayout.setVisibility(View.INVISIBLE);
                    mMyWoonGuideLayout.setVisibility(View.INVISIBLE);
                    mWakeupOnLanLayout.setVisibility(View.INVISIBLE);
                    // Moves the pager to page 1; PAGER_SWITCH toggles between pages 0 and 1.
                    setCurrentPage(1);

                    String serverName = mDeviceListLayout.getServerName();
                    mMediaToolbarLayout.setServerName(serverName);

                    startContentLoding();

                    break;
                case R.layout.mp_layout_contents_grid_table:
                case R.layout.mp_layout_contents_table: {
                    startContentLoding();

                    // Starts from the list layout's media type and replaces it with the grid's
                    // when the event came from the grid table.
                    int mediaType = mContentListLayout.getMediaType();

                    if (rootLayout == R.layout.mp_layout_contents_grid_table)
                        mediaType = mContentGridLayout.getMediaType();

                    mQueryOption.setFilter(mediaType);

                    mMediaToolbarLayout.setMediaType();

                    // getContentList returns a List that is cast to ContentList. The cast throws
                    // if the device list holds another List type, and yields null when there is no
                    // list.
                    ContentList list = (ContentList) mDeviceListLayout.getContentList();
                    String itemName = mDeviceListLayout.getServerName();

                    // The photo media type shows the grid and every other type shows the list.
                    // Only one of the two is visible at a time.
                    if (mediaType == AppDataDefine.ItemClassPhoto) {
                        mContentGridLayout.setDataList(itemName, list);
                        mContentGridLayout.setVisibility(View.VISIBLE);
                        mContentListLayout.setVisibility(View.INVISIBLE);
                        mContentGridLayout.setQueryOption();
                    } else {
                        mContentListLayout.setDataList(itemName, list);
                        mContentListLayout.setVisibility(View.VISIBLE);
                        mContentGridLayout.setVisibility(View.INVISIBLE);
                        mContentListLayout.setQueryOption();
                    }

                    break;
                }
                case R.layout.mp_layout_media_toolbar: {
                    startContentLoding();

                    int mediaType = mMediaToolbarLayout.getMediaType();

                    mQueryOption.setFilter(mediaType);

                    ContentList list = (ContentList) mDeviceListLayout.getContentList();
                    String itemName = mDeviceListLayout.getServerName();

                    if (mediaType == AppDataDefine.ItemClassPhoto) {
                        mContentGridLayout.setDataList(itemName, list);
                        mContentGridLayout.setVisibility(View.VISIBLE);
                        mContentListLayout.setVisibility(View.INVISIBLE);
                        mContentGridLayout.setQueryOption();
                    } else {
                        mContentListLayout.setDataList(itemName, list);
                        mContentListLayout.setVisibility(View.VISIBLE);
                        mContentGridLayout.setVisibility(View.INVISIBLE);
                        mContentListLayout.setQueryOption();
                    }
                    break;
                }
                default:
                    break;
            }
        } else if (action == FINISH_GET_CONTENT) {
            // Tracks whether loading succeeded and is passed to stopContentLoading. It starts
            // false, so a failed check leaves the views in their failure state.
            boolean itemList = false;
            switch (rootLayout) {
                case R.layout.mp_layout_device_list: {
                    ContentList list = (ContentList) mDeviceListLayout.getContentList();
                    String itemName = mDeviceListLayout.getServerName();

                    // Resets the margins before the list type is examined, using whatever list the
                    // device layout now holds.
                    setContentList_PathTextView_Width(FINISH_GET_CONTENT);

                    if (list != null) {
                        // Success needs a non-negative position, so a device-list result with
                        // position -1 skips stopContentLoading in this branch altogether.
                        if (position >= 0 && (list == null || list.getCount() >= 0)) {
                            itemList = true;
                        }

                        if (itemList) {
                            stopContentLoading(itemList);
                        }

                        mMediaToolbarLayout.setMediaType();
                        mContentGridLayout.setVisibility(View.INVISIBLE);

                        // List type decides which toolbar parts appear. ListContentHmsWoonId hides
                        // both the toolbar and the multi-select box.
                        if (list.getType() == AppDataDefine.ListContentLocal || list.getType() == AppDataDefine.ListContentDlna) {
                            mMediaToolbarLayout.setMultipleCheckBoxLayout(View.VISIBLE);
                            mMediaToolbarLayout.setMediaToolbarLayout(View.VISIBLE);
                            mMediaToolbarLayout.setFileTypeFilterLayoutVisibility(View.INVISIBLE);

                        } else if (list.getType() == AppDataDefine.ListContentWoon) {
                            mMediaToolbarLayout.setMultipleCheckBoxLayout(View.VISIBLE);
                            mMediaToolbarLayout.setMediaToolbarLayout(View.INVISIBLE);
                        } else if (list.getType() == AppDataDefine.ListContentHmsWoonId) {
                            mMediaToolbarLayout.setMediaToolbarLayout(View.INVISIBLE);
                            mMediaToolbarLayout.setMultipleCheckBoxLayout(View.INVISIBLE);
                        } else {
                            mMediaToolbarLayout.setMultipleCheckBoxLayout(View.VISIBLE);
                            mMediaToolbarLayout.setMediaToolbarLayout(View.VISIBLE);
                            mMediaToolbarLayout.setFileTypeFilterLayoutVisibility(View.VISIBLE);
                        }

                        mContentListLayout.setDataList(itemName, list);
                    } else {
                        mWakeupOnLanLayout.setVisibility(View.INVISIBLE);
                        mContentGridLayout.setVisibility(View.INVISIBLE);
                        mMediaToolbarLayout.setMediaToolbarLayout(View.INVISIBLE);
                        mContentListLayout.setDataList(itemName, null);
                        mContentListLayout.setVisibility(View.VISIBLE);
                        stopContentLoading(itemList);
                    }

                    break;
                }
                case R.layout.mp_layout_contents_table:
                case R.layout.mp_layout_contents_grid_table: {
                    // For table events, success needs both a non-negative position and at least
                    // one item. For example, position 0 with a count of 0 gives false.
                    int index = position;

                    ContentList list = (ContentList) mDeviceListLayout.getContentList();

                    if (list != null) {
                        if (index >= 0 && list.getCount() > 0) {
                            itemList = true;
                        } else {
                            itemList = false;
                        }

                        // For ListContentHmsWoonId, an empty list shows the Woon guide over the
                        // list, and a non-empty list hides it.
                        if (list.getType() == AppDataDefine.ListContentHmsWoonId) {
                            mMediaToolbarLayout.setMediaToolbarLayout(View.INVISIBLE);
                            if (list.getCount() >= 1) {
                                mMyWoonGuideLayout.setVisibility(View.INVISIBLE);
                            } else {
                                mContentListLayout.setVisibility(View.VISIBLE);
                                mContentGridLayout.setVisibility(View.INVISIBLE);
                                mMyWoonGuideLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // Runs whatever the list type is, and also for a null list, in which case
                    // itemList stays false.
                    stopContentLoading(itemList);
                    break;
                }
            }
        } else if (action == FINISH_CURRENT_ACTIVITY) {
            switch (rootLayout) {
                case R.layout.mp_layout_device_list:
                    // FINISH_CURRENT_ACTIVITY from the device list opens the add-HMS screen,
                    // passing the hybrid server list and this activity.
                    HuMediaPlayerAddHMSActivity.startActivity(HuMediaPlayerMainActivity.this, mDeviceListLayout.getHybridServerList(), this);
                    break;
            }
        } else if (action == CHANGE_LAYOUT_WOON_ID) {
            // Replaces the content view with the Woon ID add panel and restores the baseline top
            // margin through setContentList_PathTextView_Width.
            if (rootLayout == R.layout.mp_layout_device_list) {
                setContentList_PathTextView_Width(CHANGE_LAYOUT_WOON_ID);

                mMyWoonGuideLayout.setVisibility(View.INVISIBLE);
                mWakeupOnLanLayout.setVisibility(View.INVISIBLE);

                // Only the content view that is currently visible is hidden; if neither is
                // visible, nothing changes here.
                if (mContentListLayout.getVisibility() == View.VISIBLE) {
                    mContentListLayout.setVisibility(View.INVISIBLE);
                } else if (mContentGridLayout.getVisibility() == View.VISIBLE) {
                    mContentGridLayout.setVisibility(View.INVISIBLE);
                }

                mWoonidAddLayout.setVisibility(View.VISIBLE);
                mMediaToolbarLayout.setMediaToolbarLayout(View.INVISIBLE);
                String serverName = mDeviceListLayout.getServerName();
                mMediaToolbarLayout.setServerName(serverName);

                setCurrentPage(1);
            }
        } else if (action == WAKE_UP_ON_LAN) {
            if (rootLayout == R.layout.mp_layout_device_list) {
                mWoonidAddLayout.setVisibility(View.INVISIBLE);
                mContentListLayout.setVisibility(View.INVISIBLE);
                mContentGridLayout.setVisibility(View.INVISIBLE);
                mMediaToolbarLayout.setMultipleCheckBoxLayout(View.INVISIBLE);
                mMediaToolbarLayout.setMediaToolbarLayout(View.INVISIBLE);
                mWakeupOnLanLayout.setVisibility(View.VISIBLE);

                // Gives the wake-on-LAN panel the current HMS server and the DLNA server list
                // taken from the hybrid server list.
                mWakeupOnLanLayout.setWakeOnServer(mDeviceListLayout.getCurrentHmsServer(), mDeviceListLayout.getHybridServerList().getDlnaServerList());

                String serverName = mDeviceListLayout.getServerName();
                mMediaToolbarLayout.setServerName(serverName);
                setContentList_PathTextView_Width(WAKE_UP_ON_LAN);
                setCurrentPage(1);

            } else if (rootLayout == R.layout.mp_layout_contents_wakeup) {
                mDeviceListLayout.setDimLayout(View.INVISIBLE);
                mSearchLayout.setDimLayout(View.INVISIBLE);
                mMediaToolbarLayout.setDimLayout(View.INVISIBLE);
                mWoonidAddLayout.setVisibility(View.INVISIBLE);
                if (position == 0) {
                    mWakeupOnLanLayout.setVisibility(View.INVISIBLE);

                    QueryOption.getInstance().resetFilter();
                    mMediaToolbarLayout.setMediaType();
                    mDeviceListLayout.setHmsServer();
                    mContentListLayout.setQueryOption();
                    mContentListLayout.setVisibility(View.VISIBLE);
                } else if (position == -1) {
                    mWakeupOnLanLayout.setVisibility(View.VISIBLE);
                    mContentListLayout.setVisibility(View.INVISIBLE);
                    mContentGridLayout.setVisibility(View.INVISIBLE);
                }
            }
        } else if (action == WAKE_UP_ON_LAN_DIM) {
            // Dims the other bars while the toolbar is in use; FINISH_MULTI_SELECTED clears the
            // dimming with GONE.
            mDeviceListLayout.setDimLayout(View.VISIBLE);
            mSearchLayout.setDimLayout(View.VISIBLE);
            mMediaToolbarLayout.setDimLayout(View.VISIBLE);

        } else if (action == START_MULTI_SELECTED) {
            // Dims the device list and search bars but not the toolbar. Multi-selection is turned
            // on in the grid for the photo type and in the list otherwise.
            mDeviceListLayout.setDimLayout(View.VISIBLE);
            mSearchLayout.setDimLayout(View.VISIBLE);
            int mediaType = mMediaToolbarLayout.getMediaType();
            mQueryOption.setFilter(mediaType);

            if (mediaType == AppDataDefine.ItemClassPhoto) {
                mContentGridLayout.setMultiSelected(true);
            } else {
                mContentListLayout.setMultiSelected(true);
            }

            setContentList_PathTextView_Width(START_MULTI_SELECTED);
        } else if (action == MULTIPLE_SELECT_CHANGED) {
            // Functionality comes from whichever view is in use, grid for the photo media type
            // and list otherwise. The toolbar and path margin are then updated from it.
            int functionality = 0;
            if (mMediaToolbarLayout.getMediaType() == AppDataDefine.ItemClassPhoto) {
                functionality = mContentGridLayout.getMultiFunctionality();
            } else {
                functionality = mContentListLayout.getMultiFunctionality();
            }

            mMediaToolbarLayout.setMultiFunctionality(functionality);

            setContentList_PathTextView_Width(MULTIPLE_SELECT_CHANGED);
        } else if (action == MULTIPLE_SELECT_DELETE) {
            if (rootLayout == R.layout.mp_layout_media_toolbar) {
                // Declared final so the dialog and task callbacks below can capture it.
                final SelectionList list = mContentListLayout.getSelectionList();

                MessageDialog_TwoButton dialog = new MessageDialog_TwoButton(this);

                dialog.setDialogEvent(new HuDialogClickListener() {

                    @Override
                    public void onDialogClick(boolean available) {
                        if (available) {
                            // The callback runs from onPostExecute on the UI thread. It clears the
                            // selection, reloads the list data and sets the toolbar's multi
                            // functionality to 0, so no action buttons remain.
                            DeleteAsyncTask task = new DeleteAsyncTask(list, new ActionEventListener() {
                                @Override
                                public void onActionResult(int action, int success) {
                                    list.removeAllItem();

                                    mContentListLayout.refreshData();
                                    Log.e(TAG, "success = " + success);

                                    mMediaToolbarLayout.setMultiFunctionality(0);
                                }
                            });

                            // The single empty-string argument only satisfies the String parameter
                            // type; which executor runs the task is decided by AppConfig.
                            if (AppConfig.getSharedInstance().useAsyncTaskThreadPool()) {
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                            } else {
                                task.execute("");
                            }
                        }
                    }
                });

                dialog.setPositiveBtnLabel(getResources().getString(R.string.str_delete_id));
                dialog.showDialog(getResources().getString(R.string.str_mesg_3334_id));
            }
        } else if (action == PLAY_MULTI_SELECTED) {
            // Marks the toolbar as now playing and the list as multi-play even when the selection
            // is null. In that case no player is started.
            SelectionList list = mContentListLayout.getSelectionList();

            mMediaToolbarLayout.setNowPlaying(true);
            mContentListLayout.setMultiPlay(true);

            if (list != null) {
                // Starts the audio player at playlist index 0 with the toolbar's stop handler.
                HuMediaPlayerAudioPlayer.startActivity(HuMediaPlayerMainActivity.this, mMediaToolbarLayout.getStopHandler(), list.createPlayList(), 0);
            }
        } else if (action == STOP_MULTI_SELECTED) {
            // Clears the now-playing state and then recomputes the toolbar functions from the view
            // in use, the same way MULTIPLE_SELECT_CHANGED does.
            mMediaToolbarLayout.setNowPlaying(false);
            mContentListLayout.setMultiPlay(false);
            mContentListLayout.refreshView();

            int functionality = 0;
            if (mMediaToolbarLayout.getMediaType() == AppDataDefine.ItemClassPhoto) {
                functionality = mContentGridLayout.getMultiFunctionality();
            } else {
                functionality = mContentListLayout.getMultiFunctionality();
            }

            mMediaToolbarLayout.setMultiFunctionality(functionality);

        } else if (action == FINISH_MULTI_SELECTED) {
            mDeviceListLayout.setDimLayout(View.GONE);
            mSearchLayout.setDimLayout(View.GONE);
            mMediaToolbarLayout.setDimLayout(View.GONE);

            // FINISH_MULTI_SELECTED leaves multiple mode. It clears dimming, playback and
            // selection, and finishes the playlist controller if one exists.
            mMediaToolbarLayout.setNowPlaying(false);
            mContentListLayout.setMultiPlay(false);
            int mediaType = mMediaToolbarLayout.getMediaType();
            mQueryOption.setFilter(mediaType);

            if (mediaType == AppDataDefine.ItemClassPhoto) {
                mContentGridLayout.setMultiSelected(false);
            } else {
                mContentListLayout.setMultiSelected(false);
            }

            // Always clears the list layout's selection, even when the photo grid was the view in
            // multi-select mode.
            mContentListLayout.removeSelectionList();

            // The shared controller can be null, so finish is called only on one that exists.
            if (AVPlayListController.getSharedInstance() != null) {
                AVPlayListController.getSharedInstance().finish();
            }

            // Only HMS and HMS DMS lists get the media toolbar shown again when multiple mode
            // ends.
            List list = mDeviceListLayout.getContentList();
            if (list != null) {
                int type = list.getType();
                if (type == AppDataDefine.ListContentHms || type == AppDataDefine.ListContentHmsDms) {
                    mMediaToolbarLayout.setMediaToolbarLayout(View.VISIBLE);
                }
            }

            setContentList_PathTextView_Width(FINISH_MULTI_SELECTED);
        } else if (action == SETTING_HMS || action == SETTING_HMS_DELETE || action == SETTING_HMS_FINISH) {
            // nothing to do for these actions
        } else if (action == ADD_MY_WOON_ID) {
            // A newly added Woon ID only needs the device list refreshed.
            mDeviceListLayout.refreshDeviceList();
        } else if (action == ADD_HMS_SERVER) {
            // Adding an HMS server resets the filter, hides the side panels, selects that server,
            // and stores its id as the last server with type ItemServerHms.
            QueryOption.getInstance().resetFilter();
            mMediaToolbarLayout.setMediaType();
            mWoonidAddLayout.setVisibility(View.INVISIBLE);
            mWakeupOnLanLayout.setVisibility(View.INVISIBLE);
            mMyWoonGuideLayout.setVisibility(View.INVISIBLE);
            mDeviceListLayout.setHmsServer();
            AppConfig.getSharedInstance().setLastServerInfo(mDeviceListLayout.getServerId(), AppDataDefine.ItemServerHms);
        } else if (action == ADD_WOON_ID) {
            // Runs only for events from the Woon ID add panel, and does nothing if that panel
            // returns no connection data.
            if (rootLayout == R.layout.mp_layout_woonid_add) {
                String id = mWoonidAddLayout.getWoonId();
                WID_CONNECTION_DATA n2wData = mWoonidAddLayout.getWoonData();

                if (n2wData != null) {
                    WoonServerList woonlist = mDeviceListLayout.getHybridServerList().getWoonServerList();
                    // When checkWoon returns false, the ID is registered and a dialog joins two
                    // messages formatted with it. When it returns true, only a toast is shown.
                    if (!woonlist.checkWoon(id, null, n2wData)) {
                        String title = getResources().getString(R.string.str_mesg_3983_id);
                        title = String.format(title, id);

                        String msgTitle = getResources().getString(R.string.str_mesg_3626_id);
                        msgTitle = String.format(msgTitle, id);

                        title += "\n" + msgTitle;

                        MessageDialog_OneButton res = new MessageDialog_OneButton(this);
                        res.showDialog(title);

                        woonlist.registerWoon(id, null, n2wData);

                    } else {
                        showToastMessage(getResources().getString(R.string.str_mesg_3589_id));
                    }
                }
            }
        }
        else if (action == PAGER_SWITCH)
        {
            if(rootLayout == R.layout.mp_layout_media_toolbar)
            {
                // -1 means there is no pager, and then nothing happens. Page 0 goes to 1, and any
                // other page goes to 0.
                int currentPage = getCurrentPage();

                if(currentPage >= 0)
                {
                    if(currentPage == 0)
                    {
                        setCurrentPage(1);
                    }
                    else
                    {
                        setCurrentPage(0);
                    }
                }
            }
        }
    }

    /**
     * Also called by removeCurrentHms after it stores the local server as the last server.
     */
    private void serverInitialize() {
        mDeviceListLayout.openLastServer();
    }

    /**
     * Both views get the indicator because the media type decides later which of them is shown.
     */
    private void startContentLoding() {
        mContentListLayout.startLoading();
        mContentGridLayout.startLoading();
    }

    private void stopContentLoading(boolean success) {
        mContentListLayout.stopLoading(success);
        mContentGridLayout.stopLoading(success);
    }

    private void showToastMessage(String message) {
        HuToastMessage toast = new HuToastMessage(HuMediaPlayerMainActivity.this, message);
        toast.show();
    }

    /**
     * Returns -1 when the pager is missing, so PAGER_SWITCH can skip the toggle.
     */
    private int getCurrentPage() {
        if (mPager != null) {
            return mPager.getCurrentPage();
        }

        return -1;
    }

    private void setCurrentPage(int index) {
        if (mPager != null) {
            mPager.setCurrentPage(index);
        }
    }

    /**
     * Called with the action code after each layout change. It sets the content area's top margin
     * from the baseline and the path label's right margin from the list type. For example,
     * FINISH_GET_CONTENT with a local list and no wake-on-LAN panel gives a top margin of baseline
     * minus 26 dp and a right margin of 10 + 32 = 42 dp.
     */
    public void setContentList_PathTextView_Width(int type) {
        // CHANGE_LAYOUT_WOON_ID and WAKE_UP_ON_LAN only restore the original top margin and leave
        // the path view's right margin as it is.
        if (type == CHANGE_LAYOUT_WOON_ID || type == WAKE_UP_ON_LAN) {
            mContetnLayoutParams.topMargin = mContetnLayoutParams_topMargin;
            mContentLayout.setLayoutParams(mContetnLayoutParams);
            return;
        }

        // FINISH_GET_CONTENT first resets the top margin and right margin, so the shift below
        // applies only to the list types it checks.
        if (type == FINISH_GET_CONTENT) {
            mContetnLayoutParams.topMargin = mContetnLayoutParams_topMargin;
            mContentLayout.setLayoutParams(mContetnLayoutParams);
            mContentListLayout.setPathViewRightMargin(0);
        }

        ContentList list = (ContentList) mDeviceListLayout.getContentList();

        if (list != null)
        {
            // Only these four list types change the right margin; other types keep whatever the
            // FINISH_GET_CONTENT reset or an earlier call left.
            if(list.getType() == AppDataDefine.ListContentLocal
                    || list.getType() == AppDataDefine.ListContentDlna
                    || list.getType() == AppDataDefine.ListContentHms
                    || list.getType() == AppDataDefine.ListContentHmsDms) {
                int right_margin = 0;

                // Read from the list layout even for photo grids; only the MULTIPLE_SELECT_CHANGED
                // case uses it.
                int functionality = mContentListLayout.getMultiFunctionality();

                switch (type) {
                    case FINISH_GET_CONTENT: {
                        // HMS lists, and any list while the wake-on-LAN panel is showing, keep the
                        // baseline top margin and the zero right margin set just above.
                        if (list.getType() != AppDataDefine.ListContentHms && list.getType() != AppDataDefine.ListContentHmsDms
                                && !mWakeupOnLanLayout.isShown()) {
                            mContetnLayoutParams.topMargin = mContetnLayoutParams_topMargin - AppConfig.dpToPx(this, 26);
                            mContentLayout.setLayoutParams(mContetnLayoutParams);

                            right_margin = AppConfig.dpToPx(this, 10);
                            right_margin += AppConfig.dpToPx(this, 32);
                        }
                        break;
                    }
                    case START_MULTI_SELECTED: {
                        // For HMS types, entering multiple mode moves the content up by 26 dp. All
                        // four list types get a zero right margin.
                        if (list.getType() == AppDataDefine.ListContentHms || list.getType() == AppDataDefine.ListContentHmsDms) {
                            mContetnLayoutParams.topMargin = mContetnLayoutParams_topMargin - AppConfig.dpToPx(this, 26);
                            mContentLayout.setLayoutParams(mContetnLayoutParams);
                        }

                        right_margin = 0;
                        break;
                    }
                    case FINISH_MULTI_SELECTED: {
                        // For HMS types, leaving multiple mode restores the baseline top margin.
                        // All four types get the 42 dp right margin.
                        if (list.getType() == AppDataDefine.ListContentHms || list.getType() == AppDataDefine.ListContentHmsDms) {
                            mContetnLayoutParams.topMargin = mContetnLayoutParams_topMargin;
                            mContentLayout.setLayoutParams(mContetnLayoutParams);
                        }

                        right_margin = AppConfig.dpToPx(this, 10);
                        right_margin += AppConfig.dpToPx(this, 32);
                        break;
                    }
                    // The right margin depends on the multi-select function bits. With
                    // FuncDeletable and FuncMusicPlayable both set it is 10 + 46 + 46 + 13 = 115
                    // dp, and each term is converted to pixels separately. Outside multiple mode
                    // the margin is left unchanged.
                    case MULTIPLE_SELECT_CHANGED: {
                        if (mMediaToolbarLayout.getMultipleMode()) {
                            right_margin = AppConfig.dpToPx(this, 10);

                            if ((functionality & AppDataDefine.FuncDeletable) > 0) {
                                right_margin += AppConfig.dpToPx(this, 46);
                            }

                            if ((functionality & AppDataDefine.FuncMusicPlayable) > 0) {
                                right_margin += AppConfig.dpToPx(this, 46);
                            }

                            if ((functionality & AppDataDefine.FuncDeletable) > 0
                                    && (functionality & AppDataDefine.FuncMusicPlayable) > 0) {
                                right_margin += AppConfig.dpToPx(this, 13);
                            }
                        } else {
                            return;
                        }
                        break;
                    }
                    default:
                        break;
                }

                // Reached for all four list types unless the MULTIPLE_SELECT_CHANGED case returned
                // early.
                mContentListLayout.setPathViewRightMargin(right_margin);
            }
        }
    }

    /**
     * The constructor runs on the creating thread and shows the progress dialog with the total
     * item count. doInBackground deletes the items in order. onProgressUpdate shows the running
     * success count, and onPostExecute passes the final success count to the caller's listener.
     */
    private class DeleteAsyncTask extends AsyncTask<String, Integer, Integer> {
        ActionEventListener e;
        /**
         * success counts deletions whose callback reported 0, and failure counts all other
         * results. processingDone is set by the delete callback and polled by the loop in
         * doInBackground.
         */
        int success;
        int failure;
        boolean processingDone;
        int index = -1;
        SelectionList list;

        DeleteAsyncTask(SelectionList list, ActionEventListener e) {
            this.list = list;
            this.e = e;

            mDeletingDialog = new HuDeletingDialog(HuMediaPlayerMainActivity.this);
            mDeletingDialog.showDialog(list.getCount());
        }

        @Override
        protected Integer doInBackground(String... params) {
            // Shared by every item's delete. A result of 0 increments success and publishes it;
            // any other value increments failure. Either way it sets processingDone so the waiting
            // loop moves on.
            ActionEventListener listener = new ActionEventListener() {

                @Override
                public void onActionResult(int action, int success) {
                    if (success == 0) {
                        DeleteAsyncTask.this.success++;
                        publishProgress(DeleteAsyncTask.this.success);
                    } else {
                        DeleteAsyncTask.this.failure++;
                    }

                    processingDone = true;
                }
            };

            if (list != null) {
                for (int i = 0; i < list.getCount(); i++) {
                    ContentItem item = (ContentItem) list.getItem(i);

                    // Items that are neither local nor editable Woon items leave the flag true, so
                    // they are skipped without waiting and counted as neither success nor failure.
                    // For example, with three items where one local delete succeeds, one Woon item
                    // is not editable and one local delete fails, success is 1 and failure is 1.
                    processingDone = true;
                    if (item instanceof LocalContentItem) {
                        processingDone = false;
                        ((LocalContentItem) item).delete(listener);
                    } else if (item instanceof WoonContentItem) {
                        if (((WoonContentItem) item).isEditable()) {
                            processingDone = false;

                            ((WoonContentItem) item).delete(listener);
                        }
                    }

                    // wait until the delete callback reports completion
                    while (true) {
                        if (processingDone)
                            break;

                        // Polls every 100 ms until the callback sets the flag, so each delete
                        // finishes before the next starts.
                        SystemClock.sleep(100);
                    }
                }
            }

            // Only the success count is returned; failures are kept in the field and not passed
            // on.
            return success;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Changes only the dialog title here; the listener given to the constructor then
            // handles clearing the selection and refreshing the list.
            mDeletingDialog.setTitleTextView(getString(R.string.str_mobile_0035_id));
            e.onActionResult(AppDataDefine.ActionDelete, result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // The bar is set to the success count, and the text reads count over total, for
            // example 2/5 after two successes out of five selected.
            mDeletingDialog.getProgressBar().setProgress(values[0]);
            mDeletingDialog.getCountTextView().setText(new StringBuilder().append(values[0]).append("/").append(list.getCount()).toString());
        }

    }

    public HmsServerItem getCurrentHmsServer() {
        return mDeviceListLayout.getCurrentHmsServer();
    }

    /**
     * Removes the current HMS and stores the local device's model number as the last server with
     * type ItemServerLocal. serverInitialize then runs openLastServer after that entry has been
     * stored.
     */
    public void removeCurrentHms() {
        mDeviceListLayout.removeCurrentHms();
        AppConfig.getSharedInstance().setLastServerInfo(AppConfig.getModelNumber(), AppDataDefine.ItemServerLocal);
        serverInitialize();
    }

    /**
     * Forwards to the device list only when both the list and the item are non-null.
     */
    public void setMyWoonServer(HmsServerItem item, HmsServerList list) {
        int count = 0;
        if (list != null) {
            count = list.getCount();

            if (item != null) {
                if (list != null && count >= 0) {
                    mDeviceListLayout.setMyWoonServer(item, list);
                }
            }
        }
    }

    /**
     * Returns null if called before getControlByXml has assigned the device list.
     */
    public HybridServerList getHybridServerList() {
        if (mDeviceListLayout != null) {
            return mDeviceListLayout.getHybridServerList();
        }

        return null;
    }

}
