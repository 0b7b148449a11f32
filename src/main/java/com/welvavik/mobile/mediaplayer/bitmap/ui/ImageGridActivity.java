/*
 * Hosts one ImageGridFragment that fills the activity's content view, with strict mode turned on
 * first.
 */
package com.welvavik.mobile.mediaplayer.bitmap.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.welvavik.mobile.mediaplayer.bitmap.util.Utils;

public class ImageGridActivity extends FragmentActivity {
    private static final String TAG = "ImageGridActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Utils.enableStrictMode();

        super.onCreate(savedInstanceState);
        // The fragment is looked up by tag so that a restored instance is reused after a
        // configuration change, instead of a second one being added.
        if (getSupportFragmentManager().findFragmentByTag(TAG) == null) {
            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(android.R.id.content, new ImageGridFragment(), TAG);
            ft.commit();
        }
    }
}
