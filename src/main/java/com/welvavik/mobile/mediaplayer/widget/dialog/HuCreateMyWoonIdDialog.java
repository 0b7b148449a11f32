/*
 * Collects an id and an optional password, checks them and hands them to a registered
 * DialogEventListener. onCreate sets up the window and then calls getControlByXml, which finds the
 * views and attaches every handler; the handlers share the view fields and the listener field. OK
 * lowercases both inputs, requires an id of at least six characters that passes isAccept, and
 * requires the password to pass isAccept too. Cancel reports null for both values and then
 * cancels. OK does nothing until setEventListener has been called.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog;

import android.app.Dialog;
import android.content.Context;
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

import com.welvavik.mobile.mediaplayer.data.item.WoonContentItem;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuToastMessage;
import com.welvavik.mobile.mediaplayerphone.R;

import java.util.Locale;
import java.util.regex.Pattern;

public class HuCreateMyWoonIdDialog extends Dialog {
	
	static final String Tag = HuCreateMyWoonIdDialog.class.getSimpleName();
	
	public Context mContext;
	private WoonContentItem mItem;
	
	private CheckBox mCheckBoxPw;
	private EditText mEditTextWoonId, mEditTextWoonPw;
	private View mPwLayout;
	private DialogEventListener event;

	public HuCreateMyWoonIdDialog(Context context, WoonContentItem item) {
		super(context);		
		mContext = context;
		mItem = item;
		
	}


	
	public void showDialog() {
		super.show();		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this call has
		// to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.mp_dialog_create_woonid);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	    
		getControlByXml();
		
		super.onCreate(savedInstanceState);
	}

	public void getControlByXml() {		
		Button okBtn, cancelBtn;
		
		okBtn = (Button) findViewById(R.id.dialog_ok_btn);
		cancelBtn = (Button) findViewById(R.id.dialog_cancel_btn);
		
		mEditTextWoonId = (EditText)findViewById(R.id.woonid_edit_txt);
		mEditTextWoonPw = (EditText)findViewById(R.id.woonid_edit_pw);		
		mCheckBoxPw = (CheckBox)findViewById(R.id.woonid_checkbox_pw);
		mPwLayout = findViewById(R.id.woonid_edit_pw_layout);
		
		// This runs before the check listener is attached, so no callback fires; that is why the
		// password row is hidden by hand on the next line.
		mCheckBoxPw.setChecked(false);
		mPwLayout.setVisibility(View.GONE);
				
		View checkbox_pw_layout = findViewById(R.id.woonid_checkbox_pw_layout);
		// A tap anywhere on the checkbox row flips the box, which in turn runs the check listener
		// attached further down.
		checkbox_pw_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mCheckBoxPw.isChecked()) 
						mCheckBoxPw.setChecked(false);
					else
						mCheckBoxPw.setChecked(true);
				}
		});
		
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (event != null) {
					String id = mEditTextWoonId.getText().toString();
					id = id.toLowerCase(Locale.ROOT);
					String pw = mEditTextWoonPw.getText().toString();
					pw = pw.toLowerCase(Locale.ROOT);
					// Length is tested first: "abc12" has 5 characters and is rejected here, with
					// the same message shown for bad characters.
					if (id.length() < 6) {
						String msg = mContext.getResources().getString(
								R.string.str_mesg_3604_id);
						showToastMessage(msg);
					} else {
						// The password is optional. When its row is hidden the field is empty, and
						// the pattern's * accepts an empty string, so id "MyHome_1" with no
						// password yields onValue("myhome_1", "").
						boolean isValidId = isAccept(id);
						boolean isValidPw = isAccept(pw);
						
						 if(isValidId && isValidPw) {
							 event.onValue(id, pw);
							 dismiss();
						 } else {
							 String msg = mContext.getResources().getString(
										R.string.str_mesg_3604_id);
							 showToastMessage(msg);
						 }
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
					mEditTextWoonId.setBackgroundResource(R.drawable.popup_ip_03_u);
					mPwLayout.setVisibility(View.VISIBLE);
				} else {
					mEditTextWoonId.setBackgroundResource(R.drawable.popup_ip_03);
					mPwLayout.setVisibility(View.GONE);
					// Clearing the field means a password that was typed and then hidden is never
					// submitted.
					mEditTextWoonPw.setText("");
				}
			}
		});
	}
	
	private boolean isAccept(String str) {		
		// Matches whole strings made only of lowercase letters, digits, hyphen and underscore;
		// callers lowercase first, so uppercase input still passes.
		String regex = "^[a-z0-9-_]*$";

		return Pattern.matches(regex, str);		
	}
	
	private void showToastMessage(String msg) {
		HuToastMessage toast = new HuToastMessage(mContext, msg);
		toast.show();
	}
	
	public interface DialogEventListener {
		public void onValue(String id, String password);
	}
	
	public void setEventListener(DialogEventListener e) {
		this.event = e;
	}
	
}
