/*
 * Wraps a two-button confirm dialog. Callers may set custom button labels and a listener before
 * calling showDialog. showDialog then fills in any label left unset from the OK and cancel string
 * resources, builds a fresh HuBN2Dialog and shows it. The dialog's boolean result is passed
 * straight to the listener.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu;

import android.content.Context;

import com.welvavik.mobile.mediaplayer.widget.event.HuDialogClickListener;
import com.welvavik.mobile.mediaplayerphone.R;

public class MessageDialog_TwoButton {
	
	 private Context mCtx;
	 private HuBN2Dialog mDialog;
	 private String mDialogMessage;
	 private HuDialogClickListener mClickListener;
	 private String mOkStr = null;
	 private String mCancelStr = null;
	 
	 public MessageDialog_TwoButton(Context ctx) {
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
	 
	 // set positive button label
	 public void setPositiveBtnLabel(String text) {
		 mOkStr = text;
	 }
	 
	 // set negative button label
	 public void setNegativeBtnLabel(String text) {
		 mCancelStr = text;
	 }
	 
	 // initialize
	 private void initialize() {
		 
		 // The defaults are written back into the fields, so a later showDialog call reuses them
		 // unless the setters are called again.
		 if(mCancelStr == null)
			 mCancelStr = mCtx.getResources().getString(R.string.str_cancel_id);
		 
		 if(mOkStr == null)
			 mOkStr = mCtx.getResources().getString(R.string.str_ok_id);
		 
		 mDialog = new HuBN2Dialog(mCtx);
		 mDialog.setMessage(mDialogMessage);
		 // The OK label is passed first and the cancel label second.
		 mDialog.setBtnLabel(mOkStr, mCancelStr);
		 mDialog.setEventListener(new HuBN2Dialog.DialogEventListener() {			
			@Override
			public void onDialogClick(boolean result) {
				// Unlike the one-button wrapper, the actual result is forwarded, so the listener
				// can tell which button was pressed.
				if (mClickListener != null) mClickListener.onDialogClick(result);
			}
		}); 
		 mDialog.show();
	 }
}
