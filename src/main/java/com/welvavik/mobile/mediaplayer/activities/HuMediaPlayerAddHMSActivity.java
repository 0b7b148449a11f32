/*
 * Runs the screen for finding pairable home media servers on the network and pairing one of them,
 * then choosing which of its media servers it should manage. A search press starts a discovery and
 * a delayed handler check; the check, or any change to the pairable list, either opens a server
 * list dialog or reports that nothing was found. Choosing a server starts a chain of asynchronous
 * steps: ID query, notification, PIN entry, pairing and DMS selection. Each step sets
 * ACTIVITY_STATUS before it starts, and each callback acts only while that status still names its
 * own step. The final step writes into the list and listener that the static startActivity stored.
 */
package com.welvavik.mobile.mediaplayer.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.humax.mxlib.ra.data.rac.WID_CONNECTION_DATA;
import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.List;
import com.welvavik.mobile.mediaplayer.data.item.HmsServerItem;
import com.welvavik.mobile.mediaplayer.data.item.PairableHmsServerItem;
import com.welvavik.mobile.mediaplayer.data.list.HmsServerList;
import com.welvavik.mobile.mediaplayer.data.list.HybridServerList;
import com.welvavik.mobile.mediaplayer.data.list.PairableHmsServerList;
import com.welvavik.mobile.mediaplayer.data.listener.ListEventListener;
import com.welvavik.mobile.mediaplayer.lib.dlna.DlnaApi;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonManager;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonSession;
import com.welvavik.mobile.mediaplayer.widget.dialog.HuHmsDmsListDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.HuPairingCodeDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.HuPairingHmsListDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuToastMessage;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.MessageDialog_OneButton;
import com.welvavik.mobile.mediaplayer.widget.event.HuDialogClickListener;
import com.welvavik.mobile.mediaplayer.widget.event.HuDialogEventSelectItemListener;
import com.welvavik.mobile.mediaplayer.widget.event.HuMediaPlayerClickListener;
import com.welvavik.mobile.mediaplayerphone.R;

import java.util.ArrayList;

public class HuMediaPlayerAddHMSActivity extends Activity {

    /**
     * Shared by startGetPairingInput and startPairingInit, so a wrong-code reply can reset the
     * open PIN dialog and a successful pairing can dismiss it.
     */
    HuPairingCodeDialog mPinCodeDialog;

    /**
     * Gives an empty result one more chance: the first handler run that finds no servers waits
     * DEVICE_LOADING_TIME again instead of reporting failure.
     */
    private boolean isFirstLoading = true;
    /**
     * True while a server list, PIN or DMS dialog flow is running; it blocks the search button and
     * stops a second server list dialog from opening.
     */
    private boolean isShowDialog = false;
    /**
     * Set by startAnimation and cleared when the server list dialog opens, so list changes alone
     * never open the dialog without a search press.
     */
    private boolean searchAction = false;

    /**
     * Message code for every DeviceListDialogHandler message; the delays below are in
     * milliseconds, so an empty search waits 3000 ms, then 7000 ms more, roughly 10 s before "no
     * device" shows.
     */
    private int GET_DEVICE = 100;
    private int DEVICE_FIRST_LOADING_TIME = 3000;
    private int DEVICE_LOADING_TIME = 7000;

    private View mSearchBtn;
    private TextView mLoadingBtnMsg;
    private ImageView mLoadingView;
    private ImageView mLoadingCover;
    private ImageView mLoadingCoverBottom;
    private TextView mMessageView;
    private TextView mNoDeviceMsg;

    private MessageDialog_OneButton mMessageDialog;
    private HuPairingHmsListDialog mPairingListDialog;

    private List mPairableHmsList;
    private static HybridServerList mServerList;
    private static HuMediaPlayerClickListener mEvent;

    /**
     * Pairing flow states; no step checks for ACT_ADD_HMS_NOT_READY, so once onDestroy sets it
     * every late callback is ignored.
     */
    private int ACT_ADD_HMS_READY = 0;
    private int ACT_START_CHECK_MY_WOON = 1;
    private int ACT_START_NOTIFICATION = 2;
    private int ACT_START_GET_PAIRING_PINCODE = 3;
    private int ACT_START_PAIRING_INIT = 4;
    private int ACT_START_REGISTER_DMS = 5;
    private int ACT_ADD_HMS_NOT_READY = 6;

    private int ACTIVITY_STATUS = ACT_ADD_HMS_READY;
    /**
     * Holds the status saved in onStop so onStart can restore it.
     */
    private int ACTIVITY_STATUS_onStop = ACTIVITY_STATUS;

    /**
     * Keeps the list and listener in static fields, so each call replaces those of any earlier
     * call. startRegisterDMS writes into mServerList, so the screen must be opened through this
     * method.
     */
    public static void startActivity(Context context, HybridServerList list, HuMediaPlayerClickListener listener) {
        Intent intent = new Intent(context, HuMediaPlayerAddHMSActivity.class);
        context.startActivity(intent);

        mServerList = list;
        mEvent = listener;
    }

    String TAG = HuMediaPlayerAddHMSActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.mp_activity_add_hms);

        // The pairable list is started here and stopped in onDestroy; its count is what the
        // handler checks after each search.
        mPairableHmsList = new PairableHmsServerList("Main");
        mPairableHmsList.start();

        getControlByXml();
        setControlEvent();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The net result is that ACTIVITY_STATUS takes the value saved in onStop, or
        // ACT_ADD_HMS_READY on the first start, when both are equal.
        ACTIVITY_STATUS = ACT_ADD_HMS_READY;
        if(ACTIVITY_STATUS != ACTIVITY_STATUS_onStop){
            ACTIVITY_STATUS = ACTIVITY_STATUS_onStop;
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        ACTIVITY_STATUS_onStop = ACTIVITY_STATUS;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Also stops showToastMessage from showing anything for callbacks that arrive after this
        // point.
        ACTIVITY_STATUS = ACT_ADD_HMS_NOT_READY;

        // Pending messages and the list listener are removed before the handler field is nulled,
        // because both would otherwise use the null handler.
        DeviceListDialogHandler.removeMessages(GET_DEVICE);
        mPairableHmsList.stop();
        mPairableHmsList.setEventListener(null);
        DeviceListDialogHandler = null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void getControlByXml() {
        //layout
        mSearchBtn = findViewById(R.id.add_hms_discovery_btn);
        mLoadingView = (ImageView)findViewById(R.id.add_hms_discovery_loading_bar);
        mLoadingCover = (ImageView)findViewById(R.id.add_hms_discovery_loading_cover);
        mLoadingCoverBottom = (ImageView)findViewById(R.id.add_hms_discovery_loading_cover_bottom);
        mLoadingBtnMsg = (TextView)findViewById(R.id.add_hms_discovery_btn_msg);
        mNoDeviceMsg = (TextView)findViewById(R.id.add_hms_no_device_label);
    }

    private void setControlEvent() {
        mSearchBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored while a pairing flow owns a dialog.
                if (isShowDialog == false) {
                    startAnimation();
                    isFirstLoading  = true;
                    isShowDialog = false;
                    // Replaces any pending check so only one delayed check is queued for the new
                    // search.
                    DeviceListDialogHandler.removeMessages(GET_DEVICE);
                    DeviceListDialogHandler.sendEmptyMessageDelayed(GET_DEVICE, DEVICE_FIRST_LOADING_TIME);

                    // Servers found by the search reach this screen through the list listener set
                    // below, not through this call.
                    DlnaApi.getSharedInstance().msearch();
                }
            }
        });

        mPairableHmsList.setEventListener(new ListEventListener() {

            @Override
            public void onListChanged(int changeType, int key) {
                // Any list change runs the check at once and drops the delayed one. If the count
                // is still 0 during the first loading, this only restarts the 7000 ms wait.
                DeviceListDialogHandler.removeMessages(GET_DEVICE);
                DeviceListDialogHandler.sendEmptyMessage(GET_DEVICE);
            }
        });
    }

    /**
     * Drops a pending check first so the handler cannot open dialogs on a finishing activity.
     */
    private void finishActivity(){
        DeviceListDialogHandler.removeMessages(GET_DEVICE);
        finish();
    }

    /**
     * Marks that the user asked for a search, which the handler needs before it opens the server
     * list dialog.
     */
    private void startAnimation(){
        searchAction = true;
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.clockwise_rotation);

        if(rotate != null) {
            rotate.setRepeatCount(Animation.INFINITE);
        }

        mLoadingView.startAnimation(rotate);
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingCover.setVisibility(View.VISIBLE);
        mLoadingCoverBottom.setVisibility(View.VISIBLE);
        mNoDeviceMsg.setVisibility(View.INVISIBLE);
        mLoadingBtnMsg.setText(null);
    }

    private void finishAnimation(){
        mLoadingView.clearAnimation();
        mLoadingView.setVisibility(View.INVISIBLE);
        mLoadingCover.setVisibility(View.INVISIBLE);
        mLoadingCoverBottom.setVisibility(View.INVISIBLE);
        // Restores the button text that startAnimation cleared.
        mLoadingBtnMsg.setText(getResources().getString(R.string.str_start_04_id));
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the activity, and every check below touches views from there.
     */
    private Handler DeviceListDialogHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // All branches are chosen from this count and the three flags. For example, count 0 on
            // the first run waits again; count 0 on a later run shows the no-device message; a
            // count above 0 opens the list only after a search press while no flow is active.
            int size = mPairableHmsList.getCount();

            if (isFirstLoading == true && size == 0) {
                isFirstLoading = false;
                DeviceListDialogHandler.sendEmptyMessageDelayed(GET_DEVICE, DEVICE_LOADING_TIME);

            } else {
                finishAnimation();
                if (size > 0) {
                    mLoadingBtnMsg.setText(getResources().getString(R.string.str_start_04_id));

                    if (searchAction && !isShowDialog){
                        searchAction = false;
                        isShowDialog = true;
                        mPairingListDialog =  new HuPairingHmsListDialog(HuMediaPlayerAddHMSActivity.this);
                        mPairingListDialog.setEventListener(new HuDialogEventSelectItemListener() {
                            @Override
                            public void onSelect(Item item, boolean isCancel) {

                                if(item != null) {

                                    // The dialog's item is cast to PairableHmsServerItem, and a
                                    // new item is built from it, which the whole pairing chain
                                    // then uses.
                                    PairableHmsServerItem pairingItem = new PairableHmsServerItem((PairableHmsServerItem)item);

                                    startCheckMyWoon(pairingItem);

                                } else {
                                    // A null item means the dialog was closed without a choice, so
                                    // a new search may open it again.
                                    isShowDialog = false;
                                }
                            }
                        });
                        mPairingListDialog.showDialog();
                    }

                } else {

                    mNoDeviceMsg.setVisibility(View.VISIBLE);
                    mLoadingBtnMsg.setText(getResources().getString(R.string.str_refresh_id));

                    // Shows at most one no-device dialog at a time; its button only closes it.
                    if (mMessageDialog == null || !mMessageDialog.isShowing()) {
                        mMessageDialog = new MessageDialog_OneButton(HuMediaPlayerAddHMSActivity.this);
                        mMessageDialog.setDialogEvent(new HuDialogClickListener() {

                            @Override
                            public void onDialogClick(boolean isOk) {

                            }
                        });
                        String message = HuMediaPlayerAddHMSActivity.this.getString(R.string.str_mesg_4288_id);
                        mMessageDialog.showDialog(message);
                    }
                }
            }
        };
    };


    /**
     * Status is set before the query so that the reply is acted on only if nothing else changed
     * the status meanwhile.
     */
    private void startCheckMyWoon(final PairableHmsServerItem pairingItem){

        ACTIVITY_STATUS = ACT_START_CHECK_MY_WOON;

        WoonManager.getSharedInstance().queryWoonId(pairingItem.getID(), new WoonManager.EventQueryListener() {

            @Override
            public void onQueryResponse(WID_CONNECTION_DATA woon_data) {

                // The reply is stored on the item even if the status has moved on.
                pairingItem.updateWoonData(woon_data);

                if(ACTIVITY_STATUS == ACT_START_CHECK_MY_WOON) {

                    // A Woon status of StatusDead is treated as failure, and the flow returns to
                    // the ready state.
                    if (pairingItem.getWoonStatus() != PairableHmsServerItem.StatusDead) {

                        startNotification(pairingItem);

                    } else {

                        isShowDialog = false;
                        ACTIVITY_STATUS = ACT_ADD_HMS_READY;

                        showToastMessage("Can't get information");
                    }

                }

            }
        });

    }

    /**
     * Second step; it runs only when the ID query returned a status other than StatusDead.
     */
    private void startNotification(final PairableHmsServerItem pairingItem){

        ACTIVITY_STATUS = ACT_START_NOTIFICATION;

        pairingItem.startNotification(new PairableHmsServerItem.StartNotificationResultListener() {

            @Override
            public void onResult(int error) {

                // Logs every result code, including success.
                Log.e("startNotification ", "error = " + error);

                if(ACTIVITY_STATUS == ACT_START_NOTIFICATION) {

                    if (error == WoonSession.RESULT_OK) {

                        startGetPairingInput(pairingItem);

                    } else {

                        isShowDialog = false;
                        ACTIVITY_STATUS = ACT_ADD_HMS_READY;

                        showToastMessage("Error pairing notification");
                    }

                }
            }
        });

    }

    /**
     * Third step; this dialog stays open while pairing runs and is dismissed only on success or by
     * a later click.
     */
    private void startGetPairingInput(final PairableHmsServerItem pairingItem){

        ACTIVITY_STATUS = ACT_START_GET_PAIRING_PINCODE;

        mPinCodeDialog = new HuPairingCodeDialog(HuMediaPlayerAddHMSActivity.this);
        mPinCodeDialog.setEventListener(new HuPairingCodeDialog.DialogEventListener() {

            @Override
            public void onClickEvent(boolean isOKBtn, String inputedString) {

                // If the status has moved on, for example after a pairing error other than
                // RESULT_WRONG_CODE, any click only closes this dialog.
                if(ACTIVITY_STATUS == ACT_START_GET_PAIRING_PINCODE) {

                    // A null string means the dialog was cancelled, which ends the flow and closes
                    // it.
                    if (inputedString != null) {

                        startPairingInit(inputedString, pairingItem);

                    } else {

                        isShowDialog = false;
                        mPinCodeDialog.dismiss();
                    }
                } else {

                    isShowDialog = false;
                    mPinCodeDialog.dismiss();

                }
            }
        });
        mPinCodeDialog.show();

    }

    /**
     * Fourth step; the PIN typed in the dialog is sent for the chosen server.
     */
    private void startPairingInit(String pinCode, final PairableHmsServerItem pairingItem){

        ACTIVITY_STATUS = ACT_START_PAIRING_INIT;

        pairingItem.pairingInit(pinCode, new PairableHmsServerItem.PairingInitResultListener() {

            @Override
            public void onResult(int error) {

                if(ACTIVITY_STATUS == ACT_START_PAIRING_INIT) {

                    if (error == WoonSession.RESULT_OK) {

                        // On success an HmsServerItem is built from the paired item, the DMS
                        // dialog opens, and only then is the PIN dialog closed.
                        HmsServerItem woonServer = new HmsServerItem(pairingItem);
                        startRegisterDMS(woonServer);
                        mPinCodeDialog.dismiss();

                    } else {

                        isShowDialog = false;
                        ACTIVITY_STATUS = ACT_ADD_HMS_READY;

                        // RESULT_NETWORK_FAIL and RESULT_SERVER_NETWORK_FAIL end the flow with a
                        // message, and any other non-zero code ends it silently. The PIN dialog
                        // stays open until its next click.
                        if(error == WoonSession.RESULT_NETWORK_FAIL){
                            showToastMessage(getResources().getString(R.string.str_mesg_3596_id));
                        }else if(error == WoonSession.RESULT_SERVER_NETWORK_FAIL) {
                            showToastMessage(getResources().getString(R.string.str_mesg_904_id));
                        }
                        else if(error == WoonSession.RESULT_WRONG_CODE) {
                            // RESULT_WRONG_CODE keeps the PIN dialog active. It resets and waits
                            // for another code for the same server.
                            ACTIVITY_STATUS = ACT_START_GET_PAIRING_PINCODE;
                            mPinCodeDialog.resetDialog();
                            showToastMessage(getResources().getString(R.string.str_mobile_0067_id));
                        }

                    }

                }
            }
        });

    }

    /**
     * Last step; the status stays ACT_START_REGISTER_DMS after OK, so no later reply from this
     * dialog is acted on while the activity finishes.
     */
    private void startRegisterDMS(final HmsServerItem item){
        ACTIVITY_STATUS = ACT_START_REGISTER_DMS;

        HuHmsDmsListDialog dlg = new HuHmsDmsListDialog(this, item);
        dlg.setEventListener(new HuHmsDmsListDialog.DialogEventListener() {
            @Override
            public void onResult(HmsServerList changedItems, boolean isOkBtn) {

                if(ACTIVITY_STATUS == ACT_START_REGISTER_DMS) {

                    ArrayList<String> setArray = new ArrayList<>();
                    ArrayList<String> resetArray = new ArrayList<>();

                    // Splits the dialog's items by checkbox state. For example, A tagged and
                    // unmanaged goes to setArray, B tagged and managed is skipped, and C untagged
                    // and managed goes to resetArray.
                    if (isOkBtn == true) {

                        for (int i = 0; i < changedItems.getCount(); i++) {

                            HmsServerItem changedItem = (HmsServerItem) changedItems.getItem(i);

                            if (changedItem.getUserTag() != 0) {

                                boolean bSetItem = false;

                                if (changedItem.isDmsManaged()) {

                                    // already managed
                                    bSetItem = false;

                                } else {

                                    // register
                                    bSetItem = true;

                                }

                                if (bSetItem) {

                                    setArray.add(changedItem.getUDN());

                                }

                            } else {

                                if (changedItem.isDmsManaged()) {

                                    resetArray.add(changedItem.getUDN());

                                } else {

                                    //not managed item...
                                    //do nothing...

                                }


                            }
                        }

                        // Each request is sent without waiting for the previous one, and their
                        // result codes are ignored.
                        for (int i = 0; i < setArray.size(); i++) {
                            item.getWoonSession().requestDeviceSet(setArray.get(i), new WoonSession.EventHandler() {
                                @Override
                                public void onResult(int errorcode) {
                                }
                            });
                        }


                        for (int i = 0; i < resetArray.size(); i++) {
                            item.getWoonSession().requestDeviceReset(resetArray.get(i), new WoonSession.EventHandler() {
                                @Override
                                public void onResult(int errorcode) {

                                }
                            });
                        }

                        // The server list is updated right after sending the requests, without
                        // waiting for their results.
                        mServerList.setMyWoonServerAfterRefresh(item, changedItems);

                        MessageDialog_OneButton addedDialog = new MessageDialog_OneButton(HuMediaPlayerAddHMSActivity.this);
                        addedDialog.setDialogEvent(new HuDialogClickListener() {

                            @Override
                            public void onDialogClick(boolean isOk) {

                                // Closes this screen first, then reports the new server to the
                                // caller's listener with ADD_HMS_SERVER and the paired item.
                                finishActivity();


                                if(mEvent != null) {
                                    mEvent.onClickEvent(HuMediaPlayerClickListener.ADD_HMS_SERVER, 0, null, 2, item);
                                }

                            }
                        });

                        String addedMessage = HuMediaPlayerAddHMSActivity.this.getString(R.string.str_mesg_4661_id);
                        addedDialog.showDialog(addedMessage);

                    } else {

                        // Cancelling the DMS dialog returns to the ready state, so a new search
                        // can start.
                        ACTIVITY_STATUS = ACT_ADD_HMS_READY;
                        isShowDialog = false;
                    }
                }
            }

        });

        dlg.showDialog();

    }


    /**
     * Messages from callbacks that arrive after onDestroy are dropped, because ACTIVITY_STATUS is
     * then ACT_ADD_HMS_NOT_READY.
     */
    private void showToastMessage(String msg){
        if(ACTIVITY_STATUS != ACT_ADD_HMS_NOT_READY) {
            // not ready to Activity = onDestroy
            HuToastMessage toast = new HuToastMessage(HuMediaPlayerAddHMSActivity.this, msg);
            toast.show();
        }
    }


}
