/*
 * Shows the menu for one shared folder entry, titled with its ID and a path line, offering exit,
 * cancel sharing and change password. Both actions cast the item passed to showDialog to
 * HmsShareItem, so it must be one. Cancel sharing asks for confirmation, calls removeShare and
 * reports the outcome as a boolean through DialogEvent. Change password opens
 * HuCreateMyWoonIdPwDialog, calls changePassword with the entered value and shows a toast on
 * success.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.item.HmsShareItem;
import com.welvavik.mobile.mediaplayer.data.listener.ActionEventListener;
import com.welvavik.mobile.mediaplayer.widget.dialog.HuCreateMyWoonIdDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.HuCreateMyWoonIdPwDialog;
import com.welvavik.mobile.mediaplayer.widget.event.HuDialogClickListener;
import com.welvavik.mobile.mediaplayerphone.R;

public class HuWoonIdMenuDialog extends Dialog {

    private TextView mTitleView;
    private TextView mPathView;
    private Button mExitBtn;
    private Button mCancelSharingBtn;
    private Button mChangePwBtn;

    private String TAG = HuWoonIdMenuDialog.class.getSimpleName();

    private Context mCtx;
    private DialogEvent mDialogEvent;

    /**
     * Set only by showDialog and null until then, while getControlByXml dereferences it.
     */
    private ContentItem mContentItem;

    public HuWoonIdMenuDialog(Context context) {
        super(context);
        mCtx = context;
    }

    /**
     * Stores the item before show(), because the first show() runs onCreate, which reads
     * mContentItem to fill the title and path views.
     */
    public void showDialog(final ContentItem contentItem) {
        mContentItem = contentItem;
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setCanceledOnTouchOutside(true);
        setContentView(R.layout.mp_dialog_my_woonid_menu);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        getControlByXml();
        setCancelable(true);
        super.onCreate(savedInstanceState);
    }

    private void getControlByXml() {

        mExitBtn = (Button) findViewById(R.id.dialog_exit_btn);
        setEventListener(mExitBtn);

        mCancelSharingBtn = (Button) findViewById(R.id.dialog_cancel_sharing_woon_id_btn);
        setEventListener(mCancelSharingBtn);

        mChangePwBtn = (Button) findViewById(R.id.dialog_change_password_btn);
        setEventListener(mChangePwBtn);

        mTitleView = (TextView) findViewById(R.id.dialog_title_view);
        mPathView = (TextView) findViewById(R.id.dialog_woon_id_folder_path_txt);

        if (mTitleView != null) {
            mTitleView.setText(mContentItem.getID());
        }
        if (mPathView != null) {
            // Draws a one-pixel, near-white shadow offset one pixel down beneath the path text.
            mPathView.setShadowLayer(1, 0, 1, Color.rgb(246, 246, 246));
            // For an item titled Movies, the text is the hms string resource followed by " /
            // Movies".
            mPathView.setText(mCtx.getString(R.string.str_mediaplayer_hms) + " / " + mContentItem.getTitle());
        }
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.dialog_exit_btn:
                    dismiss();
                    break;
                // Unlike the other cases, the confirmation is shown before this menu is dismissed,
                // leaving only the confirmation on screen.
                case R.id.dialog_cancel_sharing_woon_id_btn:
                    MessageDialog_TwoButton dialog = new MessageDialog_TwoButton(mCtx);
                    dialog.setDialogEvent(new HuDialogClickListener() {
                        @Override
                        public void onDialogClick(boolean isYes) {
                            if (isYes) {
                                // The cast runs only after the user confirms. The DialogEvent
                                // fires for every removeShare result, not just success.
                                final HmsShareItem shareItem = HmsShareItem.class.cast(mContentItem);

                                shareItem.removeShare(new ActionEventListener() {
                                    @Override
                                    public void onActionResult(int action, int result) {
                                        if (mDialogEvent != null) {
                                            // True only when the share was removed.
                                            mDialogEvent.onDialogClickEvent(result == 0);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    dialog.setPositiveBtnLabel(mCtx.getResources().getString(R.string.str_delete_id));
                    String message = mCtx.getResources().getString(R.string.str_mesg_4272_id);
                    dialog.showDialog(message);
                    dismiss();
                    break;
                // Closes the menu and casts the item, then opens the password dialog keyed by the
                // item's ID.
                case R.id.dialog_change_password_btn:
                    dismiss();
                    final HmsShareItem shareItem = HmsShareItem.class.cast(mContentItem);
                    HuCreateMyWoonIdPwDialog dialog2 = new HuCreateMyWoonIdPwDialog(mCtx, mContentItem.getID());
                    dialog2.setEventListener(new HuCreateMyWoonIdDialog.DialogEventListener() {
                        @Override
                        public void onValue(String name, final String password) {
                            // The password is sent only when the name the dialog hands back is
                            // non-empty. Only result 0 shows the confirmation toast; other results
                            // are only logged.
                            if (name != null && name.length() > 0) {

                                shareItem.changePassword(password, new ActionEventListener() {
                                    @Override
                                    public void onActionResult(final int function, final int result) {
                                        Log.d(TAG, "________change Password : " + result);
                                        if (result == 0) {
                                            String message = mCtx.getResources().getString(R.string.str_password_is_changed_id);
                                            showToastMessage(message);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    dialog2.showDialog();
                    break;
            }
        }
    };

    private void setEventListener(final View v) {
        if (v != null) {
            v.setOnClickListener(mClickListener);
        }
    }

    public void setDialogClickEvent(final DialogEvent e) {
        mDialogEvent = e;
    }

    private void showToastMessage(final String msg) {
        HuToastMessage toast = new HuToastMessage(mCtx, msg);
        toast.show();
    }

    /**
     * Receives true when removeShare reported result 0, and false for any other result.
     */
    public interface DialogEvent {
        public abstract void onDialogClickEvent(final boolean delete);
    }

}
