/*
 * Wraps a one-button message dialog: showDialog stores the text and builds a fresh HuBN1Dialog
 * labelled with the OK string, then shows it. Any click on it is forwarded to the listener set
 * through setDialogEvent.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu;

import android.content.Context;

import com.welvavik.mobile.mediaplayer.widget.event.HuDialogClickListener;
import com.welvavik.mobile.mediaplayerphone.R;

public class MessageDialog_OneButton {
	
	 private Context mCtx;
	 private HuBN1Dialog mDialog;
	 private String mDialogMessage;
	 private HuDialogClickListener mClickListener;
	 
	 public MessageDialog_OneButton(Context ctx) {
		 mCtx = ctx;
	 }
	 
	 // show dialog
	 public void showDialog(String msg) {
		 mDialogMessage = msg;
		 initialize();
	 }
	 
	 // check showing status
	 public boolean isShowing() {
		 return mDialog.isShowing();
	 }
	 
	 // set listener
	 public void setDialogEvent(HuDialogClickListener e) {
		 mClickListener = e;
	 }
	 
	 // initialize
	 private void initialize() {
		 // A new dialog is built on every showDialog call, so mDialog always refers to the most
		 // recently shown one.
		 mDialog = new HuBN1Dialog(mCtx);
		 mDialog.setMessage(mDialogMessage);
		 mDialog.setPositiveBtnLabel(mCtx.getResources().getString(R.string.str_ok_id));
		 mDialog.setEventListener(new HuBN1Dialog.DialogEventListener() {			
			@Override
			public void onDialogClick(boolean result) {
				// The listener always receives true, whatever result the dialog reports, because
				// there is only one button to press.
				if (mClickListener != null) mClickListener.onDialogClick(true);
			}
		}); 
		 
		 mDialog.show();
	 }
}
