/*
 * Wires four code boxes, an OK button and a Cancel button in onCreate. Typing moves focus forward,
 * and OK joins the boxes and reports only a full code. Cancel and Back report a refusal and then
 * close the dialog. Nothing is reported unless a listener is set, and resetDialog works only after
 * onCreate has looked up the boxes.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.welvavik.mobile.mediaplayerphone.R;

/**
 * Asks for the four-digit PIN shown by the home server. OK reports (true, digits) once all four
 * are entered and leaves the dialog open: the caller dismisses it after pairing, or calls
 * resetDialog after a wrong code. Cancel and Back report (false, null).
 */
public class HuPairingCodeDialog extends Dialog {

	public interface DialogEventListener {
		void onClickEvent(boolean isOKBtn, String inputedString);
	}

	/**
	 * Index order is digit order; the array is filled from the layout in getControlByXml.
	 */
	private EditText[] mCodes = new EditText[4];
	private DialogEventListener mEventListener;

	public HuPairingCodeDialog(Context context) {
		super(context);
	}

	public void setEventListener(DialogEventListener listener) {
		mEventListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.mp_dialog_pairing_input_pincode);

		// Looks up views in the content, so it must follow setContentView.
		getControlByXml();
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onBackPressed() {
		if (mEventListener != null) {
			mEventListener.onClickEvent(false, null);
		}
		// super.onBackPressed cancels the dialog, after the listener has already been told.
		super.onBackPressed();
	}

	/**
	 * Clears the digits and puts the cursor back on the first one.
	 */
	public void resetDialog() {
		for (EditText code : mCodes) {
			// Clearing a box does not move focus, because the watchers only advance on non-empty
			// text.
			code.setText(null);
		}
		mCodes[0].requestFocus();
	}

	private void getControlByXml() {
		mCodes[0] = (EditText) findViewById(R.id.pincode_code_1);
		mCodes[1] = (EditText) findViewById(R.id.pincode_code_2);
		mCodes[2] = (EditText) findViewById(R.id.pincode_code_3);
		mCodes[3] = (EditText) findViewById(R.id.pincode_code_4);

		// Keeps the soft keyboard up for as long as the dialog is shown.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		// A typed digit moves the cursor on to the next box.
		for (int i = 0; i < mCodes.length - 1; i++) {
			// Only the first three boxes get a watcher; the fourth has no next box, so focus stays
			// there.
			final EditText next = mCodes[i + 1];
			mCodes[i].addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					// A box emptied by deletion leaves focus where it is.
					if (s.length() > 0)
						next.requestFocus();
				}
			});
		}

		Button okBtn = (Button) findViewById(R.id.dialog_ok_btn);
		Button cancelBtn = (Button) findViewById(R.id.dialog_cancel_btn);

		okBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Boxes are joined in order; for example, "1","2","","4" gives "124", three
				// characters, so nothing is reported.
				StringBuilder pin = new StringBuilder();
				for (EditText code : mCodes) {
					pin.append(code.getText().toString());
				}
				// Nothing is reported until all four digits are in.
				if (pin.length() == mCodes.length && mEventListener != null) {
					mEventListener.onClickEvent(true, pin.toString());
				}
			}
		});

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mEventListener != null) {
					mEventListener.onClickEvent(false, null);
				}
				// Cancel dismisses the dialog itself after reporting, unlike OK.
				dismiss();
			}
		});
	}
}
