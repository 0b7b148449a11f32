/*
 * Shows a confirmation dialog with a title, a message and two buttons, in an untitled window with
 * a transparent background. Callers set the texts and the title visibility before the dialog is
 * first shown, because onCreate copies those fields into the views only once, when the layout is
 * inflated. Either button reports the choice to the registered DialogEventListener (true for OK,
 * false for cancel) and then dismisses the dialog.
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

public class HuANDialog extends Dialog {
	final static String Tag = HuANDialog.class.getSimpleName();
	
	public Context mContext;
	
	String txtTitle, txtMsg, txtCancel, txtOK;
	Button okBtn, cancelBtn;
	TextView title, msg; 
	/**
	 * Passed straight to View.setVisibility, so callers give View.VISIBLE, INVISIBLE or GONE; the
	 * title is visible unless changed.
	 */
	int visibilityTitle = View.VISIBLE;

	public HuANDialog(Context context) {
		super(context);
		
		mContext = context;
	}

	public void showDialog() {
		super.show();
	}
	
	public void seTitle(String text) {
		txtTitle = text;
	}

	public void setMessage(String text) {
		txtMsg = text;
	}

	public void setPositiveBtnLabel(String text) {
		txtOK = text;
	}
	
	public void setNegativeBtnLabel(String text) {
		txtCancel = text;
	}
	
	public void setTitleVisibility(int visiblity) {
		visibilityTitle = visiblity;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // The no-title feature has to be requested before setContentView, or the window rejects
		 // the request.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 setCanceledOnTouchOutside(false);
		 getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		 setContentView(R.layout.mp_dialog_an);
		 // Binding runs after setContentView because findViewById searches the layout that call
		 // inflates.
		 getControlByXml();
	     super.onCreate(savedInstanceState);
	}

	public void getControlByXml() {
		title = (TextView) findViewById(R.id.dialog_title);
		msg = (TextView) findViewById(R.id.dialog_msg);
		okBtn = (Button) findViewById(R.id.dialog_ok);
		cancelBtn = (Button) findViewById(R.id.dialog_cancel);
		
		View.OnClickListener onClick = new View.OnClickListener() {
					
			@Override
			public void onClick(View v) {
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

		if(title != null) title.setText(txtTitle);
		if(msg != null) msg.setText(txtMsg);
		if(okBtn != null) okBtn.setText(txtOK);
		if(cancelBtn != null) cancelBtn.setText(txtCancel);
		
		if(title != null) title.setVisibility(visibilityTitle);

	}
	
	/**
	 * Optional; while it is null, a button click only dismisses the dialog.
	 */
	private DialogEventListener event;

	public void setEventListener(DialogEventListener listener) {
		this.event = listener;
	}

	/**
	 * Called before the dialog dismisses, with true for the OK button and false for the cancel
	 * button.
	 */
	public interface DialogEventListener {
		void onDialogClick(boolean isOKClicked);
	}
}
