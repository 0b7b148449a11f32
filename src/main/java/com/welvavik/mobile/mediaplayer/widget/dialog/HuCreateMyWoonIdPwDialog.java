/*
 * Asks only for a password for an id given at construction, and reports both to a
 * HuCreateMyWoonIdDialog.DialogEventListener. onCreate prepares the window and then calls
 * getControlByXml, which finds the views and attaches handlers that share the view fields, the
 * stored id and the listener. OK lowercases the password and checks it with isAccept. If it
 * passes, OK sends the stored id with it and dismisses; otherwise a toast is shown. Cancel reports
 * null for both values and then cancels. OK does nothing until a listener is set.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuToastMessage;
import com.welvavik.mobile.mediaplayerphone.R;

import java.util.Locale;
import java.util.regex.Pattern;

public class HuCreateMyWoonIdPwDialog extends Dialog {
	
	static final String Tag = HuCreateMyWoonIdPwDialog.class.getSimpleName();
	
	public Context mContext;
	
	private CheckBox mCheckBoxPw;
	private EditText mEditTextWoonPw;
	private String mWoonId;
	private View mPwLayout;
	private HuCreateMyWoonIdDialog.DialogEventListener event;

	public HuCreateMyWoonIdPwDialog(Context context, String woonid) {
		super(context);		
		mContext = context;
		mWoonId = woonid;	
	}
	
	public void showDialog() {
		super.show();		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features cannot be requested once content has been added, so this must come
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.mp_dialog_create_woonid_pw);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	    
		getControlByXml();
		
		super.onCreate(savedInstanceState);
	}

	public void getControlByXml() {		
		Button okBtn, cancelBtn;
		
		okBtn = (Button) findViewById(R.id.dialog_ok_btn);
		cancelBtn = (Button) findViewById(R.id.dialog_cancel_btn);
		
		mEditTextWoonPw = (EditText)findViewById(R.id.woonid_edit_pw);		
		mCheckBoxPw = (CheckBox)findViewById(R.id.woonid_checkbox_pw);
		mPwLayout = findViewById(R.id.woonid_edit_pw_layout);
		
		// This runs before the check listener is attached, so no callback fires and the password
		// row keeps the visibility that the layout gives it.
		mCheckBoxPw.setChecked(true);
		
		View checkbox_pw_layout = findViewById(R.id.woonid_checkbox_pw_layout);
		// A tap on the checkbox row flips the box, which then runs the check listener below.
		checkbox_pw_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCheckBoxPw.isChecked()) 
						mCheckBoxPw.setChecked(false);
					else
						mCheckBoxPw.setChecked(true);
				}
		});
		
		Resources resMgr = mContext.getResources();
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (event != null) {
					String pw = mEditTextWoonPw.getText().toString();
					pw = pw.toLowerCase(Locale.ROOT);
					// An empty password passes because the pattern allows zero characters.
					// "Pass-1" becomes "pass-1" and passes, while "pa ss" fails on the space.
					boolean isValid = isAccept(pw);
					if (isValid) {
						// The id is passed exactly as given to the constructor; unlike in
						// HuCreateMyWoonIdDialog, it is neither lowercased nor checked here.
						event.onValue(mWoonId, pw);
						dismiss();
					} else {						
						String msg = mContext.getResources().getString(
								R.string.str_mesg_3604_id);						
						showToastMessage(msg);
					}
				}
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (event != null) 	event.onValue(null, null);
				cancel();
			}
		});
		
		mCheckBoxPw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				if (isChecked) {
					mPwLayout.setVisibility(View.VISIBLE);
				} else {
					mPwLayout.setVisibility(View.GONE);
					// Clearing the hidden field means a later OK submits an empty password rather
					// than one the user can no longer see.
					mEditTextWoonPw.setText("");
				}
			}
		});
	}
	
	private boolean isAccept(String str) {		
		String regex = "^[a-z0-9-_]*$";
		return Pattern.matches(regex, str);		
	}
	
	private void showToastMessage(String msg) {
		HuToastMessage toast = new HuToastMessage(mContext, msg);
		toast.show();
	}
	
	public void setEventListener(HuCreateMyWoonIdDialog.DialogEventListener e) {
		this.event = e;
	}
}
