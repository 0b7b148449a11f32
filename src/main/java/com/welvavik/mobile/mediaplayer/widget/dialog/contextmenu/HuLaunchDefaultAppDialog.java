/*
 * Asks the user to confirm launching an app, showing the app's label and icon taken from a
 * ResolveInfo beneath a two-line message. The caller sets the ResolveInfo and a
 * DialogEventListener before showDialog. OK reports true, Cancel reports false, and either one
 * closes the dialog.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayerphone.R;

public class HuLaunchDefaultAppDialog extends Dialog {

    static final String Tag = HuLaunchDefaultAppDialog.class.getSimpleName();

    TextView msg;
    Button okBtn;
    Button cancelBtn;

    ImageView appIconView;
    TextView appNameView;

    int visibilityTitle = View.VISIBLE;

    String appName;
    ResolveInfo resolveInfo;

    public Context mContext;

    String txtOK;
    String txtCancel;
    String txtMsg;

    public HuLaunchDefaultAppDialog(Context context) {
        super(context);
        mContext = context;
    }

    public void showDialog() {
        super.show();
    }

    /**
     * Must be called before the first show, since onCreate reads resolveInfo once to fill the name
     * and icon views. A null value leaves those views as laid out.
     */
    public void setResolveInfo(ResolveInfo rInfo) {
        this.resolveInfo = rInfo;
    }

    public void setBtnLabel(String lText, String rText) {
        this.txtOK = lText;
        this.txtCancel = rText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touching outside does not close the dialog, so the user chooses with a button or the
        // back key. Backing out calls no listener.
        setCanceledOnTouchOutside(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.mp_dialog_launch_default_app);
        getControlByXml();
        super.onCreate(savedInstanceState);
    }

    public void getControlByXml() {
        msg = (TextView) findViewById(R.id.dialog_msg);
        okBtn = (Button) findViewById(R.id.dialog_ok);
        cancelBtn = (Button) findViewById(R.id.dialog_cancel);
        appNameView = (TextView) findViewById(R.id.dialog_app_name);
        appIconView = (ImageView) findViewById(R.id.dialog_app_icon);

        // The message is two string resources joined by a newline.
        txtMsg = mContext.getString(R.string.str_mesg_4689_id);
        txtMsg += "\n";
        txtMsg += mContext.getString(R.string.str_mesg_4691_id);

        // If any of the five views is missing from the layout, the method returns before setting
        // text or wiring the buttons. The dialog then has no click handling.
        if (msg == null || okBtn == null
                || cancelBtn == null || appNameView == null || appIconView == null) {
            return;
        }

        if (txtMsg != null)
            msg.setText(txtMsg);

        if (resolveInfo != null) {
            appNameView.setText(resolveInfo.activityInfo.loadLabel(mContext.getPackageManager()));
            appIconView.setImageDrawable(resolveInfo.activityInfo.loadIcon(mContext.getPackageManager()));
        }

        // One handler serves both buttons. When a listener is set it reports true for OK and false
        // for Cancel, then it dismisses the dialog in either case.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {

                    case R.id.dialog_ok:
                        if (event != null)
                            event.onDialogClick(true);
                        break;
                    case R.id.dialog_cancel:
                        if (event != null)
                            event.onDialogClick(false);
                        break;
                }
                dismiss();
            }
        };
        okBtn.setOnClickListener(onClick);
        cancelBtn.setOnClickListener(onClick);

    }

    /**
     * Optional; while it is null the buttons only close the dialog.
     */
    private DialogEventListener event;

    public void setEventListener(DialogEventListener e) {
        this.event = e;
    }

    public interface DialogEventListener {
        public void onDialogClick(final boolean ret);
    }

}
