/*
 * Shows a two-button choice dialog with a message, in an untitled window with a transparent
 * background that ignores outside touches. setMessage and setBtnLabel must be called before the
 * first show, because onCreate reads those fields once while binding the layout. OK reports true
 * and cancel reports false to the optional DialogEventListener, and then the dialog dismisses.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayerphone.R;

public class HuBN2Dialog extends Dialog {
	final static String Tag = HuBN2Dialog.class.getSimpleName();
	 
	public Context mContext;
	
	String txtMsg, txtOK, txtCancel;
	Button okBtn, cancelBtn;
	TextView msg; 
	int visibilityTitle = View.VISIBLE;
	
	public HuBN2Dialog(Context context) {
		super(context);
		
		mContext = context;
	}

	public void showDialog() {
		super.show();
	}
	
	public void setMessage(String text) {
		txtMsg = text;
	}

	/**
	 * lText labels the dialog_ok button and rText the dialog_cancel button; both are read only
	 * when the dialog is created.
	 */
	public void setBtnLabel(String lText, String rText) {
		txtOK = lText;
		txtCancel = rText;
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setCanceledOnTouchOutside(false);
		 getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		 setContentView(R.layout.mp_dialog_bn2);
		 getControlByXml();
	     super.onCreate(savedInstanceState);
	}

	public void getControlByXml() {
		msg = (TextView) findViewById(R.id.dialog_msg);
		okBtn = (Button) findViewById(R.id.dialog_ok);
		cancelBtn = (Button) findViewById(R.id.dialog_cancel);
		
		// If any of the three views is missing from the layout, binding stops here, and no text or
		// click handling is attached.
		if(msg == null || okBtn == null || cancelBtn == null)
			return;
		
		// With a null message, the text from the layout stays in place.
		if(txtMsg != null) msg.setText(txtMsg);
		if(okBtn != null) {
			okBtn.setText(txtOK);

			// a "delete" label gets the warning text color
			if(txtOK.compareToIgnoreCase(mContext.getString(R.string.str_delete_id)) == 0)
				okBtn.setTextColor(mContext.getResources().getColorStateList(R.color.select_color_dialog_btn_text_delete));
		}
		
		if(cancelBtn != null) {
			cancelBtn.setText(txtCancel);
		}
		
		View.OnClickListener onClick = new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// OK reports true and cancel reports false; dismiss follows in either case.
				switch (v.getId()) {
				case R.id.dialog_ok:
					if(event != null) event.onDialogClick(true);
					break;
				case R.id.dialog_cancel:
					if(event != null) event.onDialogClick(false);
				}
				dismiss();
			}
		};

		okBtn.setOnClickListener(onClick);
		cancelBtn.setOnClickListener(onClick);

	}
	
	private DialogEventListener event;

	public void setEventListener(DialogEventListener listener) {
		this.event = listener;
	}

	/**
	 * isOKClicked is true for the left (dialog_ok) button and false for the right (dialog_cancel)
	 * button.
	 */
	public interface DialogEventListener {
		void onDialogClick(boolean isOKClicked);
	}
}
