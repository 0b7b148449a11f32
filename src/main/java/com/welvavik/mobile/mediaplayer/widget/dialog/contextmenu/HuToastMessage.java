/*
 * Builds a long-duration toast whose message view is centered, with text size 20 in scaled pixels
 * (the TextView default unit). The toast is held in a static field, so the most recently
 * constructed instance's toast is shared by all instances. show and setText act on that shared
 * toast and do nothing while it is null.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class HuToastMessage {

    private static Toast mToast;
    private Context mCtx;

    public HuToastMessage(Context context, String message) {
        mCtx = context;
        initialize(message);
    }

    public void show() {
        if (mToast != null) {
            mToast.show();
        }
    }

    public void setText(String msg) {
        if (mToast != null) {
            mToast.setText(msg);
        }
    }

    private void initialize(String msg) {

        mToast = Toast.makeText(mCtx, msg, Toast.LENGTH_LONG);
        TextView v = (TextView) mToast.getView().findViewById(android.R.id.message);
        v.setTextSize(20);
        v.setText(msg);
        v.setGravity(Gravity.CENTER);
    }

}
