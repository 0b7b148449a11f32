/*
 * Shows a panel that asks the user to wake a server, then shows a progress panel while the wake-up
 * runs. initialize inflates the layout and wires the buttons. setWakeOnServer must then supply the
 * server item and list before either button is pressed, because both click handlers use
 * mServerItem and mWolInstance. The action button swaps the action panel for the connecting panel
 * and passes mWolInstance to the server item's wakeUpOnServer. That call's result callback either
 * reports success or restores the panel and shows a failure dialog. Outcomes reach the host
 * through mLayoutClickEventListener, with 0 for success and -1 for a failure the user dismissed or
 * a cancel.
 */
package com.welvavik.mobile.mediaplayer.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.data.item.HmsServerItem;
import com.welvavik.mobile.mediaplayer.data.list.DlnaServerList;
import com.welvavik.mobile.mediaplayer.data.listener.WakeupServerEventListener;
import com.welvavik.mobile.mediaplayer.setting.HuMediaPlayerWOL;
import com.welvavik.mobile.mediaplayer.widget.HuMediaPlayerLayout;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.MessageDialog_OneButton;
import com.welvavik.mobile.mediaplayer.widget.event.HuDialogClickListener;
import com.welvavik.mobile.mediaplayer.widget.event.HuMediaPlayerClickListener;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuMediaPlayerWakeupOnLanLayout extends HuMediaPlayerLayout {

    private static final String TAG = HuMediaPlayerWakeupOnLanLayout.class.getSimpleName();

    private int LAYOUT_ID;
    private LayoutInflater mInflater;

    private Button mActionBtn, mCancelBtn;
    private RelativeLayout mActionLayout, mConnectingLayout;
    private TextView mDescriptionView;

    /**
     * Passed unchanged as the timeout argument of wakeUpOnServer; nothing else here reads it.
     */
    private int TimeOut = 60;
    private HmsServerItem mServerItem;
    private DlnaServerList mDlnaServerList;

    /**
     * Created in setWakeOnServer and shared by both buttons: the action button hands it to the
     * server item, and the cancel button cancels it directly.
     */
    private HuMediaPlayerWOL mWolInstance = null;

    public HuMediaPlayerWakeupOnLanLayout(Context context) {
        super(context);
    }

    public HuMediaPlayerWakeupOnLanLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HuMediaPlayerWakeupOnLanLayout(Context context, AttributeSet attrs,
                                          int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initialize() {
        super.initialize();

        LAYOUT_ID = R.layout.mp_layout_contents_wakeup;
        mInflater = (LayoutInflater) mCtx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflation must come before getControlEvent, whose findViewById lookups would otherwise
        // find none of these views.
        mInflater.inflate(LAYOUT_ID, this);

        getControlEvent() ;

        // Runs after getControlEvent because the listeners it attaches go on the buttons and
        // panels that method looks up.
        setControlEvent() ;
    }

    public void setWakeOnServer(HmsServerItem $serverItem, DlnaServerList $dlnaLIst){
        mServerItem = $serverItem;
        mDlnaServerList = $dlnaLIst;

        // Each call builds a new helper, and the cancel button reaches only the one stored last.
        mWolInstance = new HuMediaPlayerWOL(mCtx,mServerItem,mDlnaServerList);
    }

    private void getControlEvent() {
        mActionBtn = (Button)findViewById(R.id.wol_action_btn);
        mCancelBtn = (Button)findViewById(R.id.wol_cancel_btn);
        mActionLayout = (RelativeLayout)findViewById(R.id.wol_action_layout);
        mConnectingLayout = (RelativeLayout)findViewById(R.id.wol_connecting_layout);

        // 버튼 문자열 첫글자 대문자 처리
        mActionBtn.setText(AppConfig.FirstCharToUpper(mActionBtn.getText().toString()));

        TextView descriptionView = (TextView) findViewById(R.id.wol_notice_description_txt);
        String mDescText = getResources().getString(R.string.str_mesg_3658_id);
        mDescText = mDescText + "\n" + getResources().getString(R.string.str_mesg_4017_id);
        mDescText = mDescText + "\n" + getResources().getString(R.string.str_mesg_3660_id);

        descriptionView.setText(mDescText);
    }

    private void setControlEvent() {
        mActionBtn.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                if (mLayoutClickEventListener != null) {
                    // Sent first, under WAKE_UP_ON_LAN_DIM, so the host hears of the press before
                    // the wake-up starts; the outcome comes later under WAKE_UP_ON_LAN.
                    mLayoutClickEventListener.onClickEvent(HuMediaPlayerClickListener.WAKE_UP_ON_LAN_DIM,
                            LAYOUT_ID, HuMediaPlayerWakeupOnLanLayout.this, 0,null);
                }

                mActionLayout.setVisibility(View.INVISIBLE);
                mConnectingLayout.setVisibility(View.VISIBLE);

                // The callback checks only WAKEUP_SUCCESS and WAKEUP_FAILURE; any other value
                // leaves the connecting panel on screen and notifies no one.
                mServerItem.wakeUpOnServer(mWolInstance,TimeOut,
                                            new WakeupServerEventListener() {
                            @Override
                            public void onResult(int i_value) {

                                // On success the connecting panel stays visible and the host is
                                // told with value 0.
                                if (i_value == HmsServerItem.WAKEUP_SUCCESS) {

                                    if (mLayoutClickEventListener != null) {
                                        mLayoutClickEventListener.onClickEvent(
                                                HuMediaPlayerClickListener.WAKE_UP_ON_LAN,
                                                LAYOUT_ID, HuMediaPlayerWakeupOnLanLayout.this, 0,null);
                                    }
                                } else if (i_value == HmsServerItem.WAKEUP_FAILURE) {

                                    mConnectingLayout.setVisibility(View.INVISIBLE);
                                    mActionLayout.setVisibility(View.VISIBLE);

                                    // The dialog is shown only while this layout itself is
                                    // visible. A layout hidden during the attempt just resets its
                                    // panels, and this path then never sends -1 to the host.
                                    if(HuMediaPlayerWakeupOnLanLayout.this.getVisibility() == HuMediaPlayerWakeupOnLanLayout.VISIBLE) {

                                        MessageDialog_OneButton messagePopup = new MessageDialog_OneButton(mCtx);
                                        messagePopup.setDialogEvent(new HuDialogClickListener() {
                                            @Override
                                            public void onDialogClick(boolean result) {
                                                if (mLayoutClickEventListener != null) {
                                                    // -1 reaches the host only after the user dismisses
                                                    // the failure dialog, whatever boolean the dialog
                                                    // passes back.
                                                    mLayoutClickEventListener.onClickEvent(
                                                            HuMediaPlayerClickListener.WAKE_UP_ON_LAN,
                                                            LAYOUT_ID,
                                                            HuMediaPlayerWakeupOnLanLayout.this,
                                                            -1,
                                                            null);
                                                }
                                            }
                                        });
                                        String okStr = mCtx.getString(R.string.str_mesg_4659_id);
                                        okStr += "\n" + mCtx.getString(R.string.str_mesg_4660_id);
                                        messagePopup.showDialog(okStr);
                                    }
                                }
                            }
                        }
                );
            }
        });

        mCancelBtn.setOnClickListener(new OnClickListener(){

            @Override
            public void onClick(View v) {
                // Both the server item and the helper are cancelled. The panels are then reset and
                // -1 is reported, the same value a dismissed failure dialog sends.
                mServerItem.wakeUpOnServerCancel();
                mWolInstance.cancel();

                mConnectingLayout.setVisibility(View.INVISIBLE);
                mActionLayout.setVisibility(View.VISIBLE);

                if (mLayoutClickEventListener != null) {
                    mLayoutClickEventListener.onClickEvent(HuMediaPlayerClickListener.WAKE_UP_ON_LAN,
                            LAYOUT_ID, HuMediaPlayerWakeupOnLanLayout.this, -1,null);
                }
            }
        });
    }

}
