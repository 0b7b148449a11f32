/*
 * Shows a one-button notice dialog with a message and an OK label, in an untitled window with a
 * transparent background that ignores touches outside it. The message and label must be set before
 * the first show, because onCreate copies them into the views only once. Pressing OK calls the
 * registered DialogEventListener with true, if one is set, and then dismisses the dialog.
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

public class HuBN1Dialog extends Dialog {
	final static String Tag = HuBN1Dialog.class.getSimpleName();
	
	public Context mContext;
	
	String txtMsg, txtOK;
	Button okBtn;
	TextView msg; 
	int visibilityTitle = View.VISIBLE;
	
	public HuBN1Dialog(Context context) {
		super(context);
		
		mContext = context;
	}

	public void showDialog() {
		super.show();
	}
	
	public void setMessage(String text) {
		txtMsg = text;
	}

	public void setPositiveBtnLabel(String text) {
		txtOK = text;
	}
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 // A touch outside the dialog does not close it.
		 setCanceledOnTouchOutside(false);
		 getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		 setContentView(R.layout.mp_dialog_bn1);
		 getControlByXml();
	     super.onCreate(savedInstanceState);
	}

	public void getControlByXml() {
		msg = (TextView) findViewById(R.id.dialog_msg);
		okBtn = (Button) findViewById(R.id.dialog_ok);
		
		View.OnClickListener onClick = new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
				// Only the OK id is matched, and dismiss runs after every click.
				switch (v.getId()) {
				case R.id.dialog_ok:
					if(event != null) event.onDialogClick(true);
					break;
				}
				dismiss();
			}
		};

		okBtn.setOnClickListener(onClick);
		if(msg != null) msg.setText(txtMsg);
		if(okBtn != null) okBtn.setText(txtOK);
	}
	
	/**
	 * While this is null, pressing OK just dismisses the dialog without a callback.
	 */
	private DialogEventListener event;

	public void setEventListener(DialogEventListener listener) {
		this.event = listener;
	}

	/**
	 * In this class the listener always receives true, because OK is the only button wired to it.
	 */
	public interface DialogEventListener {
		void onDialogClick(boolean isOKClicked);
	}
}
