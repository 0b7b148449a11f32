/*
 * Shows the media servers held in a HybridServerList as a list and turns taps and long presses on
 * its rows into server-open requests, dialogs, or events for the inherited layout click listener.
 * initialize() must run first: it inflates the view, creates the listeners in setControlEvent,
 * binds the adapter, starts the server list, shares it through AppConfig and starts a DLNA search.
 * Opening a server is asynchronous: a row click usually sends START_GET_CONTENT and hands
 * mServerListEvent to the server. Its onResult stores mContentList and sends FINISH_GET_CONTENT or
 * shows an error dialog. The last opened server is stored in AppConfig, and openLastServer replays
 * a click on it two seconds later through a Handler.
 */
package com.welvavik.mobile.mediaplayer.widget.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.adapter.HuMediaPlayerDeviceBaseAdapter;
import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.List;
import com.welvavik.mobile.mediaplayer.data.ServerItem;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.item.HmsServerItem;
import com.welvavik.mobile.mediaplayer.data.item.LocalServerItem;
import com.welvavik.mobile.mediaplayer.data.item.WoonServerItem;
import com.welvavik.mobile.mediaplayer.data.list.HmsServerList;
import com.welvavik.mobile.mediaplayer.data.list.HybridServerList;
import com.welvavik.mobile.mediaplayer.data.listener.OpenServerEventListener;
import com.welvavik.mobile.mediaplayer.lib.dlna.DlnaApi;
import com.welvavik.mobile.mediaplayer.setting.HuMediaPlayerProperties;
import com.welvavik.mobile.mediaplayer.widget.HuMediaPlayerLayout;
import com.welvavik.mobile.mediaplayer.widget.dialog.HuWoonPasswordDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuToastMessage;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.MessageDialog_OneButton;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.MessageDialog_TwoButton;
import com.welvavik.mobile.mediaplayer.widget.event.HuDialogClickListener;
import com.welvavik.mobile.mediaplayer.widget.event.HuMediaPlayerClickListener;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuMediaPlayerDeviceListLayout extends HuMediaPlayerLayout {

    static final String TAG = HuMediaPlayerDeviceListLayout.class.getSimpleName();

    private LayoutInflater mInflater;
    /**
     * Sent as the source id with every onClickEvent from this layout, so the receiver can tell
     * which layout raised it.
     */
    private int LAYOUT_ID;

    private ListView mListView = null;
    private HuMediaPlayerDeviceBaseAdapter mBaseAdapter;
    private FrameLayout mDimLayout;

    /**
     * List view positions are used directly as indexes into this list through getItem(position),
     * so row order and list order must match.
     */
    private HybridServerList mServerList;
    /**
     * Holds the content list from the last successful open, or null after a failure, a dead server
     * or a cancelled password prompt. Read it through getContentList once FINISH_GET_CONTENT
     * arrives with error 0.
     */
    private List mContentList;

    private OpenServerEventListener mServerListEvent;
    private AdapterView.OnItemClickListener mListItemClickListener;

    /**
     * Type, id and title of the row clicked last, kept by setServerInfo.
     */
    private int mServerType;
    private String mServerId;
    private String mServerTitle;
    /**
     * Row index of the local server; clickedLocalServer casts the item at this index to
     * LocalServerItem, so row 0 must hold that type or the cast throws.
     */
    private int LOCAL_SERVER = 0;

    /**
     * Password entered in the friend password dialog. A RESULT_FAIL while it is non-null means the
     * retry with that password also failed. It is cleared whenever a Woon row or the add-friend
     * row is clicked.
     */
    private String mWoonPassword=null;

    public HuMediaPlayerDeviceListLayout(Context context) {
        super(context);
    }

    public HuMediaPlayerDeviceListLayout(Context context, AttributeSet attrs) {
        super(context,  attrs);
    }

    public HuMediaPlayerDeviceListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context,  attrs, defStyle);
    }

    @Override
    public void initialize() {
        super.initialize();

        LAYOUT_ID = R.layout.mp_layout_device_list;

        mInflater = (LayoutInflater) mCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as root attaches the inflated views directly to this layout, which is why
        // findViewById below finds them.
        mInflater.inflate(LAYOUT_ID, this);

        mListView = (ListView)findViewById(R.id.device_list_view);

        mServerList = new HybridServerList("LeftList", mCtx);

        mBaseAdapter = new HuMediaPlayerDeviceBaseAdapter(mCtx);

        mBaseAdapter.setHeaderLayout(R.layout.mp_itemview_devicelist_header);
        mBaseAdapter.setNormalLayout(R.layout.mp_itemview_devicelist_item);
        // Marks the local server row as selected before any server is opened.
        mBaseAdapter.setSelectedPosition(LOCAL_SERVER);

        mDimLayout = (FrameLayout)findViewById(R.id.device_list_dim_layout);

        setControlEvent();

        mBaseAdapter.bind(mListView, mServerList);

        mServerList.start();

        AppConfig.getSharedInstance().setHybridServerList(mServerList);


        // dlna device search
        DlnaApi.getSharedInstance().msearch();
    }

    /**
     * Shows or hides the dim overlay. When it is shown, a touch listener that returns true
     * consumes every touch, so rows underneath cannot be clicked. Hiding it does not remove the
     * listener.
     */
    public void setDimLayout(final int visible) {
        mDimLayout.setVisibility(visible);

        if ( visible == View.VISIBLE ) {
            mDimLayout.setOnTouchListener(new View.OnTouchListener(){
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    return true;
                }   
            });
        }
    }

    public void refreshDeviceList() {
        mBaseAdapter.refreshList();
    }

    public List getContentList() {
        return mContentList;
    }

    /**
     * Records the clicked row's identity. Rows of type ItemClickable update the fields but are
     * never written to AppConfig, so the remembered last server keeps pointing at a real server.
     */
    private void setServerInfo(String id, String title, int type) {
        mServerId = id;
        mServerTitle = title;
        mServerType = type;

        if (type != AppDataDefine.ItemClickable) {
            AppConfig.getSharedInstance().setLastServerInfo(mServerId, mServerType);
        }
    }

    /**
     * Woon servers are named by their id; every other type returns the title.
     */
    public String getServerName() {
        if (mServerType == AppDataDefine.ItemServerWoon) {
            return mServerId;
        } 
        return mServerTitle;
    }

    public String getServerId() {
        return mServerId;
    }

	/**
	 * Does nothing when no HMS server is known. Otherwise it records the HMS server and replays a
	 * click on row 2, which runs the full click logic for whatever item sits at position 2 and may
	 * overwrite the server info just set. It then points the adapter's selection at that row.
	 * Requires initialize() to have created the click listener.
	 */
	public void setHmsServer() {
		HmsServerItem item = mServerList.getHmsServer();

		if ( item != null ) {
			setServerInfo(item.getID(), item.getTitle(), AppDataDefine.ItemServerHms);

		    mListItemClickListener.onItemClick(null, this, 2, 2);
           
			mBaseAdapter.setSelectServerInfo(AppDataDefine.ItemServerHms, item.getID());	
			mBaseAdapter.setSelectedPosition(2);
			refreshDeviceList();
		}
	}

    /**
     * Delays the reopen by 2000 ms; mServerOpenHandler chooses the row when the message arrives.
     */
    public void openLastServer() {
        if ( mServerOpenHandler != null ) {
            mServerOpenHandler.sendEmptyMessageDelayed(0, 2000);
        }
    }
	
	/**
	 * Replays a row click as if the user had tapped the row at index, then marks it selected in
	 * the adapter.
	 */
	private void openLastServer(int index) {
        mListItemClickListener.onItemClick(null, this, index, index);
        mBaseAdapter.setSelectedPosition(index);
	}

    public HybridServerList getHybridServerList() {
        return mServerList;
    }

    public HmsServerItem getCurrentHmsServer() {
        return mServerList.getHmsServer();
    }

    /**
     * Opens the local server directly, without going through the click listener. The listener gets
     * START_GET_CONTENT with position 0, and the result comes back through mServerListEvent.
     * mServerId and mServerTitle are left unchanged.
     */
    public void clickedLocalServer() {
        mQueryOption.resetFilter();

        if ( mLayoutClickEventListener != null ) {
            mLayoutClickEventListener.onClickEvent(
                    HuMediaPlayerClickListener.START_GET_CONTENT,
                    LAYOUT_ID, this, LOCAL_SERVER, null);
        }

        LocalServerItem item = (LocalServerItem)mServerList.getItem(LOCAL_SERVER);
        item.openServerGetContentList(mQueryOption, mServerListEvent);
    }

    /**
     * Removes the user's own Woon server from the list and falls back to the local server.
     */
    public void removeCurrentHms() {
        onClickRemoveMyWoon();
        clickedLocalServer();
    }

    /**
     * A no-argument Handler binds to the looper of the thread that constructs this layout, so
     * handleMessage runs on that thread. A negative last-server index means nothing is remembered;
     * for example -1 opens row 0.
     */
    Handler mServerOpenHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int serverIdx = mServerList.getLastServerIndex();
            if( serverIdx < 0 ) {
                openLastServer(LOCAL_SERVER);
            } else {
                openLastServer(serverIdx);
            }
            super.handleMessage(msg);
        }
    };

    public void setMyWoonServer( HmsServerItem myWoon, HmsServerList list ) {
        mServerList.setMyWoonServerAfterRefresh(myWoon, list);
    }

    private void setControlEvent() {
        
        // Device list changes need no action here; the listener is empty.
        mBaseAdapter.setDeviceListChangeListener(new HuMediaPlayerDeviceBaseAdapter.DeviceListChangedEvent() {
            @Override
            public void onDeviceListChange() {
            }
        });

        // Shared result callback for every server open started in this layout, including password
        // retries and share-list opens.
        mServerListEvent = new OpenServerEventListener() {
            @Override
            public void onResult(int error, ServerItem item, ContentList list) {      
                // Success needs both error 0 and a non-null list; anything else takes the failure
                // path, which calls item.getType() and so expects a non-null item.
                if ( error == 0 && list != null ) {
                    mContentList = list;
                    if ( mLayoutClickEventListener != null ) {
                        mLayoutClickEventListener.onClickEvent(
                            HuMediaPlayerClickListener.FINISH_GET_CONTENT,
                                LAYOUT_ID, HuMediaPlayerDeviceListLayout.this, error, null);
                    }
                } else {

                    if ( item.getType() ==  AppDataDefine.ItemServerWoon ) {
                        Log.d(TAG, "____________ open server event : " + error);
                        // A failed Woon open prompts for a password. If a password had already
                        // been entered, a toast reports the failure as well, shown after the
                        // prompt is opened.
                        if ( error == WoonServerItem.RESULT_FAIL ){
                            onClickMyFriend(item);

                            if ( mWoonPassword != null ) {
                                String mesg = getResources().getString(R.string.str_mesg_3999_id);
                                mesg = mesg + " " +getResources().getString(R.string.str_mesg_3605_id);
                                showToastMessage(mesg);
                            }
                        } else if ( error == WoonServerItem.RESULT_NETWORK_FAIL ) {
                            mContentList = null;
                            if ( mLayoutClickEventListener != null ) {
                                mLayoutClickEventListener.onClickEvent(
                                        HuMediaPlayerClickListener.FINISH_GET_CONTENT,
                                        LAYOUT_ID, null, error, null);
                            }
                        }  
                    } else if ( item.getType() ==  AppDataDefine.ItemServerDlna ) {
                        // A failed DLNA open only refreshes the server list; no FINISH_GET_CONTENT
                        // is sent.
                        mServerList.refresh();
                    }
                    else if ( item.getType() == AppDataDefine.ItemServerHms ||
                              item.getType() == AppDataDefine.ItemServerHmsDms ||
                              item.getType() == AppDataDefine.ItemServerHmsId ) {
                        // Network failure on any HMS type: the content list is dropped and an
                        // information dialog with no follow-up action is shown.
                        if ( error == WoonServerItem.RESULT_NETWORK_FAIL ){
                            mContentList = null;

                            MessageDialog_OneButton dialog = new MessageDialog_OneButton(mCtx);
                            dialog.setDialogEvent(new HuDialogClickListener(){
                                @Override
                                public void onDialogClick(boolean clickOkBtn) {

                                }
                            });
                            String msg = getResources().getString(R.string.str_mesg_904_id);
                            dialog.showDialog(msg);

                        }
                        else if ( error == WoonServerItem.RESULT_FAIL ) {
                            // Plain failure offers two choices. The positive button, labelled with
                            // the search string, asks the listener for SETTING_HMS_DELETE; the
                            // other ends the whole process through System.exit(0).
                            mContentList = null;
                            String strMsg = mCtx.getString(R.string.str_mesg_4007_id);
                            strMsg += mCtx.getString(R.string.str_mesg_4290_id);                   
                            MessageDialog_TwoButton dialog = new MessageDialog_TwoButton(mCtx);
                            dialog.setDialogEvent(new HuDialogClickListener(){
                                @Override
                                public void onDialogClick(boolean clickOkBtn) {
                                    if (clickOkBtn) {
                                        if ( mLayoutClickEventListener != null ) {
                                            mLayoutClickEventListener.onClickEvent(
                                                    HuMediaPlayerClickListener.SETTING_HMS_DELETE,
                                                    LAYOUT_ID, null, -1, null);
                                        }
                                    } else { // click "Exit"
                                        System.exit(0);
                                    }
                                }
                            });
                            dialog.setPositiveBtnLabel(mCtx.getString(R.string.str_search_id));
                            dialog.showDialog(strMsg);
                        }

                        // Sent for every HMS-family failure, including error codes that show no
                        // dialog, with a null view and the error code.
                        if ( mLayoutClickEventListener != null ) {
                            mLayoutClickEventListener.onClickEvent(
                                    HuMediaPlayerClickListener.FINISH_GET_CONTENT,
                                        LAYOUT_ID, null, error, null);
                        }
                    }
                }
            }
        };

        // Row click handling. Selection moves before the item is checked, so a row with a null
        // item still becomes selected.
        mListItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    final int position, long arg3) {

                mBaseAdapter.setSelectedPosition(position);
                int type;
                final Item item = mServerList.getItem(position);

                if ( item == null ) { return; }

                // Server info is set for every row; action rows of type 1 are not saved as the
                // last server.
                setServerInfo(item.getID(), item.getTitle(), item.getType());

                // The cases deliberately fall through: a live HMS or HmsDms server passes through
                // the Woon case, which finds it alive, into the DLNA/local case that opens its
                // content list.
                type = item.getType();
                switch(type) {
                    case AppDataDefine.ItemClickable:
                    {
                        // Starting to add a friend clears any stored password and asks the
                        // listener to switch to the Woon id layout.
                        if ( item.getID().equals(AppDataDefine.IdAddMyFriend) ) {    
                            mWoonPassword=null;    
                            if ( mLayoutClickEventListener != null ) {
                                mLayoutClickEventListener.onClickEvent(
                                        HuMediaPlayerClickListener.CHANGE_LAYOUT_WOON_ID,
                                            LAYOUT_ID, view, position, null);
                            }    
                        } else if ( item.getID().equals(AppDataDefine.IdAddMyWoon) ) {
                            // Clears the row selection before showing the add dialog, so the
                            // action row does not stay highlighted.
                            mBaseAdapter.setSelectedPosition(-1);
                            onClickAddMyWoon();
                        } else if ( item.getID().equals(AppDataDefine.IdDeleteMyWoon) ) {
                            onClickRemoveMyWoon();
                        } else if ( item.getID().equals(AppDataDefine.IdMyWoonId) ) {
                        }
                    }
                    break;
                    // This row acts on mServerList.getHmsServer(), not on the clicked item, and
                    // does nothing if no HMS server exists.
                    case AppDataDefine.ItemServerHmsId:
                    {
                        mQueryOption.resetFilter();

                        HmsServerItem myWoonServer = mServerList.getHmsServer();

                        if ( myWoonServer != null ) {
                            if ( myWoonServer.getWoonStatus() == WoonServerItem.StatusDead ) {
                                // For a dead server, network area 1 ends the load with no content,
                                // area 0 asks the listener for WAKE_UP_ON_LAN, and any other area
                                // does nothing.
                                if ( myWoonServer.getNetworkArea() == 1 ) {
                                    mContentList = null;
                                    if ( mLayoutClickEventListener != null ) {
                                        mLayoutClickEventListener.onClickEvent(
                                                HuMediaPlayerClickListener.FINISH_GET_CONTENT,
                                                    LAYOUT_ID, view, position, null);
                                    }
                                }else if ( myWoonServer.getNetworkArea() == 0 ) {
                                    if ( mLayoutClickEventListener != null ) {
                                        mLayoutClickEventListener.onClickEvent(
                                                HuMediaPlayerClickListener.WAKE_UP_ON_LAN,
                                                    LAYOUT_ID, view, position, null);
                                    }
                                }
                            } else { //Connected HMS case
                                if ( mLayoutClickEventListener != null ) {
                                    mLayoutClickEventListener.onClickEvent(
                                            HuMediaPlayerClickListener.START_GET_CONTENT,
                                                LAYOUT_ID, view, position, null);
                                }

                                // The new-ID flag is cleared and saved only once, the first time a
                                // live HMS share list is opened after it was set.
                                if ( HuMediaPlayerProperties.getSharedInstance(mCtx).getNewMyWoonID() ) {
                                    HuMediaPlayerProperties.getSharedInstance(mCtx).setNewMyWoonId(false);
                                    HuMediaPlayerProperties.getSharedInstance(mCtx).SaveSettings();
                                }
                                
                                // Opens the share list instead of calling
                                // openServerGetContentList; the result still arrives at
                                // mServerListEvent.
                                myWoonServer.openShareList(mQueryOption, mServerListEvent);
                            }
                        }
                    }
                    break;
                    case AppDataDefine.ItemServerHms:
                    case AppDataDefine.ItemServerHmsDms:
                    {
                        WoonServerItem woonItem = (WoonServerItem)item;    
                        // Same dead-server handling as the HmsId row, but for the clicked item.
                        // The return stops the fall-through so nothing is opened.
                        if ( woonItem.getWoonStatus() == WoonServerItem.StatusDead ) {
                            if ( woonItem.getNetworkArea() == 1 ) {
                                mContentList = null;
                                if ( mLayoutClickEventListener != null ) {
                                    mLayoutClickEventListener.onClickEvent(
                                            HuMediaPlayerClickListener.FINISH_GET_CONTENT,
                                                LAYOUT_ID, view, position, null);
                                }
                            }else if ( woonItem.getNetworkArea() == 0 ) {
                                if ( mLayoutClickEventListener != null ) {
                                    mLayoutClickEventListener.onClickEvent(
                                            HuMediaPlayerClickListener.WAKE_UP_ON_LAN,
                                                LAYOUT_ID, view, position, null);
                                }
                            }        
                            return;
                        }
                    }
                    // connected server falls through
                    case AppDataDefine.ItemServerWoon:
                    {

                        // A separate block scope lets this woonItem reuse the name from the case
                        // above.
                        WoonServerItem woonItem = (WoonServerItem)item;    
                        mWoonPassword=null;    
                        // A dead Woon server ends the load with a null list, then shows the same
                        // information dialog used for network failures.
                        if ( woonItem.getWoonStatus() == WoonServerItem.StatusDead ) {
                            mContentList = null;
                            if ( mLayoutClickEventListener != null ) {
                                mLayoutClickEventListener.onClickEvent(
                                        HuMediaPlayerClickListener.FINISH_GET_CONTENT,
                                            LAYOUT_ID, view, position, null);
                            }

                            MessageDialog_OneButton dialog = new MessageDialog_OneButton(mCtx);
                            dialog.setDialogEvent(new HuDialogClickListener(){
                                @Override
                                public void onDialogClick(boolean clickOkBtn) {

                                }
                            });
                            String msg = getResources().getString(R.string.str_mesg_904_id);
                            dialog.showDialog(msg);

                            return;
                        }
                    }
                    // connected server falls through to open its content list
                    case AppDataDefine.ItemServerDlna:
                    case AppDataDefine.ItemServerLocal:
                    {
                        // Every open path reaches here with the filter reset, so a new server
                        // never inherits a previous filter.
                        mQueryOption.resetFilter();

                        if ( mLayoutClickEventListener != null ) {
                            mLayoutClickEventListener.onClickEvent(
                                    HuMediaPlayerClickListener.START_GET_CONTENT,
                                        LAYOUT_ID, view, position, null);
                        }

                        ((ServerItem)item).openServerGetContentList(mQueryOption, mServerListEvent);
                    }
                    break;
                }

            }
        };

        mListView.setOnItemClickListener(mListItemClickListener);

        // Long press handling. It returns true for any non-null item, consuming the long press
        // even for types with no action.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view,
                    final int position, long arg3) { 

                final Item item = mServerList.getItem(position);

                if ( item == null ) { return false; }

                int type = item.getType();
                switch(type) {
                    case AppDataDefine.ItemClickable:
                        // The add-friend row ignores long presses.
                        if ( item.getID().equals(AppDataDefine.IdAddMyFriend) ) {                            
                        } else if ( item.getID().equals(AppDataDefine.IdAddMyWoon) ) {
                            onClickAddMyWoon();
                        } else if ( item.getID().equals(AppDataDefine.IdDeleteMyWoon) ) {
                            onClickRemoveMyWoon();
                        } else if ( item.getID().equals(AppDataDefine.IdMyWoonId) ) {

                            // Opens a live HMS share list without sending START_GET_CONTENT, so
                            // the listener only sees the FINISH_GET_CONTENT from the result.
                            HmsServerItem myWoonServer = mServerList.getHmsServer();
                            if ( myWoonServer != null 
                                && myWoonServer.getWoonStatus() != WoonServerItem.StatusDead ) {
                                myWoonServer.openShareList(mQueryOption, mServerListEvent);
                            }
                        }
                        break;
                    case AppDataDefine.ItemServerWoon:
                        // Long press on a Woon server asks for confirmation. On confirm the server
                        // is removed and the last server is reset to the local one, keyed by the
                        // model number.
                        String message = String.format(mCtx.getResources().getString(R.string.str_mesg_3663_id),item.getID());
                        MessageDialog_TwoButton dialog = new MessageDialog_TwoButton(mCtx);
                        dialog.setDialogEvent(new HuDialogClickListener(){
                            @Override
                            public void onDialogClick(boolean clickOkBtn) {
                                if (clickOkBtn) {
                                    WoonServerItem woon = (WoonServerItem)item;
                                    mServerList.removeWoonServer(woon);
                                    AppConfig.getSharedInstance().setLastServerInfo(AppConfig.getModelNumber(), AppDataDefine.ItemServerLocal);
                                }
                            }
                        });
                        dialog.setPositiveBtnLabel(mCtx.getResources().getString(R.string.str_delete_id));
                        dialog.showDialog(message);
                        break;
         
                }
                return true;
            }
        });
 
    }

    /**
     * Delegates removal of the user's own Woon server to the hybrid list.
     */
    private void onClickRemoveMyWoon() {
        mServerList.removeMyWoonServer();
    }

    /**
     * Shows an information dialog; pressing its button, whatever clickOkBtn says, asks the
     * listener for FINISH_CURRENT_ACTIVITY.
     */
    private void onClickAddMyWoon() {
         MessageDialog_OneButton dialog = new MessageDialog_OneButton(mCtx);
        dialog.setDialogEvent(new HuDialogClickListener(){
                @Override
                public void onDialogClick(boolean clickOkBtn) {
                    if ( mLayoutClickEventListener != null ) {
                        mLayoutClickEventListener.onClickEvent(
                                HuMediaPlayerClickListener.FINISH_CURRENT_ACTIVITY,
                                    LAYOUT_ID, HuMediaPlayerDeviceListLayout.this, -1, null);
                    }

                }
            });
    
        String message = mCtx.getResources().getString(R.string.str_mesg_3591_id);
        message = message + "\n" + mCtx.getResources().getString(R.string.str_mesg_3636_id);
        dialog.showDialog(message);    
    }

    /**
     * Prompts for the friend's password. Confirming stores it on the item, saves the Woon list and
     * retries the open, so a second failure comes back to mServerListEvent with mWoonPassword set.
     * Cancelling ends the load with a null list and error -1. The item is cast to WoonServerItem,
     * so only Woon items may be passed.
     */
    private void onClickMyFriend(final ServerItem item) {
        HuWoonPasswordDialog dlg = new HuWoonPasswordDialog(getContext(), item.getID());
        dlg.setWoonPasswordRegisterEvent(new HuWoonPasswordDialog.WoonpasswordRegisterEvent(){

            @Override
            public void onPasswordRegister(boolean bCancel, String WoonName, String password) {
                if ( bCancel == false ) {
                    // Add MY FRIENDS Password
                    mWoonPassword = password;
                    WoonServerItem serverItem = (WoonServerItem)item;
                    serverItem.setPassword(password);

                    mServerList.getWoonServerList().SaveList();

                    item.openServerGetContentList(mQueryOption, mServerListEvent);
                }
                else {
                    mContentList = null;   
                    if ( mLayoutClickEventListener != null ) {
                        mLayoutClickEventListener.onClickEvent(
                                HuMediaPlayerClickListener.FINISH_GET_CONTENT,
                                    LAYOUT_ID, HuMediaPlayerDeviceListLayout.this, -1, null);
                    }
                }

            }
        });
        dlg.showDialog();
    }

    /**
     * Builds and shows a toast with the given text.
     */
    private void showToastMessage(String msg) {   
        HuToastMessage toast = new HuToastMessage(mCtx, msg);
        toast.show();    
    }
}
