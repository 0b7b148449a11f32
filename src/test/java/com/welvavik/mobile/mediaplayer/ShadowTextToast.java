/*
 * Replaces Toast.makeText under Robolectric. It builds the toast through ShadowToast as usual,
 * then gives it a TextView with the android.R.id.message id, so app code that looks up the message
 * view finds one instead of null.
 */
package com.welvavik.mobile.mediaplayer;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part (robolectric.properties): a text toast with its message view, as the app (target
 * SDK 29) gets on a device; Robolectric's toasts have none, and the app's toast restyles that view.
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView message = new TextView(context);
        // This id is how code holding the toast finds the view inside it.
        message.setId(android.R.id.message);
        toast.setView(message);
        return toast;
    }
}
