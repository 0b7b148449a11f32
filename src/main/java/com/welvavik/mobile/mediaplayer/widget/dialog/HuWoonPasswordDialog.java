/*
 * Asks for the password of the id given to the constructor and reports the result to a
 * WoonpasswordRegisterEvent listener. Confirming with non-empty text, by button or editor action,
 * reports false, the id and the password, then dismisses. The cancel button and the back key
 * report true, the id and null. Without a listener, confirm does nothing, while cancel and back
 * still close the dialog.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayerphone.R;

public class HuWoonPasswordDialog extends Dialog {
	public Context mContext;
	private TextView mPasswordTextView;
	private EditText mEditPassword;
	public WoonpasswordRegisterEvent mRegisterEvent;
	private String mWoonId;

	public HuWoonPasswordDialog(Context context, String id) {
		super(context);
		mContext = context;
		mWoonId = id;
	}

	public void showDialog() {
		super.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Outside touches are ignored, so the dialog closes only through confirm, cancel or back.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.mp_dialog_add_woonid_pw_input);

		getControlByXml();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		if (mRegisterEvent != null) {
			mRegisterEvent.onPasswordRegister(true, mWoonId, null);
		}
		super.onBackPressed();
	}

	
	private void getControlByXml() {
		mPasswordTextView = (TextView) findViewById(R.id.dialog_bip_title);
		mEditPassword = (EditText) findViewById(R.id.dialog_bip_input);

		Button confirmBtn = (Button) findViewById(R.id.dialog_ok_btn);
		Button cancelBtn = (Button) findViewById(R.id.dialog_cancel_btn);

		// Keeps the soft keyboard up for the password field when the window gains focus.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);	
		Resources res = mContext.getResources();
		String text = res.getString(R.string.str_mesg_3635_id);
		text += "\n" + res.getString(R.string.str_mesg_3464_id);

		// String.format puts the id into the joined message wherever that message holds a format
		// specifier.
		String infoMsg = String.format(text, mWoonId);
		mPasswordTextView.setText(infoMsg);
		mEditPassword.setText(null);
		mEditPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				String password = mEditPassword.getText().toString();
				if (mRegisterEvent != null) {
					if (password.length() > 0) {
						mRegisterEvent.onPasswordRegister(false, mWoonId, password);
						dismiss();
					} else {
						// Calling showDialog on a dialog that is already showing leaves it open,
						// so an empty entry changes nothing.
						showDialog();
					}
				}
				// Returning false passes the editor action on to the default handling as well.
				return false;
			}
		});

		confirmBtn.setText(R.string.str_set_id);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String password = mEditPassword.getText().toString();
				if (mRegisterEvent != null) {
					// As with the editor action, an empty entry keeps the dialog open.
					if (password.length() > 0) {
						mRegisterEvent.onPasswordRegister(false, mWoonId, password);
						dismiss();
					} else {
						showDialog();
					}
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mRegisterEvent != null) {
					mRegisterEvent.onPasswordRegister(true, mWoonId, null);
				}
				dismiss();
			}
		});

	}

	public void setWoonPasswordRegisterEvent(WoonpasswordRegisterEvent e) {
		mRegisterEvent = e;
	}

	public interface WoonpasswordRegisterEvent {
		void onPasswordRegister(boolean isCancel, String woon, String password);
	}
}
