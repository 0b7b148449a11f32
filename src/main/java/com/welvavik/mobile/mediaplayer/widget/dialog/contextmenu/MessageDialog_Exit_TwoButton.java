/*
 * Builds and shows an AlertDialog with a centered message and two buttons; each showDialog call
 * creates a fresh dialog. The positive button, labelled with the exit string, reports false to the
 * HuDialogClickListener. The negative button, labelled OK, reports true. Both buttons then dismiss
 * the dialog.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.widget.event.HuDialogClickListener;
import com.welvavik.mobile.mediaplayerphone.R;

public class MessageDialog_Exit_TwoButton {
    
    private Context mCtx;
    private AlertDialog mDialog;
    private HuDialogClickListener mClickListener;
    
    private String mDialogMessage;

    public MessageDialog_Exit_TwoButton (Context context) {
        mCtx = context;
    }
    
    public void showDialog(String message) {
        mDialogMessage = message;
        initialize();
    }
    
    /**
     * Valid only after showDialog, which creates mDialog.
     */
    public boolean isShowing() {
        return mDialog.isShowing();
    }
    
    public void setDialogEvent(HuDialogClickListener e) {
        mClickListener = e;
    }
    
    private void initialize() {

        // The theme wrapper applies AlertDialogHoloStyle to the built dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mCtx, R.style.AlertDialogHoloStyle));
        builder.setMessage(mDialogMessage);

        builder.setPositiveButton(mCtx.getResources().getString(R.string.str_exit_01_id), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                if (mClickListener != null) {
                    mClickListener.onDialogClick(false);
                }
                mDialog.dismiss();
            }
        });

        builder.setNegativeButton(mCtx.getResources().getString(R.string.str_ok_id), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                if (mClickListener != null) {
                    mClickListener.onDialogClick(true);
                }
                mDialog.dismiss();
            }
        });
        
        // Builder.show() creates and shows the dialog, so the message view exists right after this
        // call. It is looked up then so the text can be centered.
        mDialog = builder.show();

        TextView messageText = (TextView) mDialog.findViewById(android.R.id.message);
        messageText.setGravity(Gravity.CENTER);
        
        mDialog.show();
    }

}
