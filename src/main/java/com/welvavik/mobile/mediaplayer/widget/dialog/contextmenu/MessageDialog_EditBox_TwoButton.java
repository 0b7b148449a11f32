/*
 * Asks for a new name in an edit box prefilled with the original name, with the soft keyboard
 * forced visible. OK with a non-empty name reports true, the original name and the new name to
 * NameChangedEvent, then closes. OK with an empty name puts the original name back and keeps the
 * dialog open. Cancel closes without any callback.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.welvavik.mobile.mediaplayerphone.R;

public class MessageDialog_EditBox_TwoButton extends Dialog {


    private Button mOkBtn;
    private Button mCancelBtn;
    private EditText mEditText;
    private String mOriginalName;

    public Context mContext;

    public MessageDialog_EditBox_TwoButton(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * show() comes first because the first call runs onCreate, which creates mEditText. Setting
     * the text afterwards also overwrites any edits when showDialog is called again.
     */
    public void showDialog(String originalName) {
        super.show();
        mOriginalName = originalName;
        mEditText.setText(originalName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.mp_dialog_editbox_2button);
        getControlByXml();
        super.onCreate(savedInstanceState);
    }

    private void getControlByXml() {
        mEditText = (EditText) findViewById(R.id.dialog_bip_input);
        // mOriginalName is still null here on the first show, because showDialog sets it only
        // after show() returns. showDialog fills the text right afterwards.
        mEditText.setText(mOriginalName);

        final Button okBtn = (Button) findViewById(R.id.dialog_ok_btn);
        final Button cancelBtn = (Button) findViewById(R.id.dialog_cancel_btn);

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newName = mEditText.getText().toString();
                // With no listener set, OK does nothing at all and does not close the dialog.
                // Example: an empty box restores the original name through showDialog, while
                // "Photos" reports (true, original, "Photos").
                if (mEvent != null) {
                    if (newName.length() > 0) {
                        mEvent.onNameChangeEvent(true, mOriginalName, newName);
                        dismiss();
                    } else {
                        showDialog(mOriginalName);
                    }
                }
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    public NameChangedEvent mEvent;

    public void setChangedEvent(NameChangedEvent e) {
        mEvent = e;
    }

    public interface NameChangedEvent {
        public void onNameChangeEvent(final boolean ret, final String original, final String changed);
    }


}
