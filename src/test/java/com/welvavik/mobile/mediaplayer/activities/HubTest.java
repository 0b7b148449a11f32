/*
 * Checks the hub's buttons against the package manager. With the remote app's activity registered,
 * its button starts that component and finishes the hub. The live TV app is not registered, so its
 * button shows a store offer whose OK starts a view of the app's store page. With activity
 * checking on, that store intent cannot resolve, and the hub must stay open.
 */
package com.welvavik.mobile.mediaplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppDriver;
import com.welvavik.mobile.mediaplayerphone.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The hub opens an installed companion app, offers the store for a missing one, and closes. */
@RunWith(RobolectricTestRunner.class)
public class HubTest {

    @Test
    public void hubOpensTheRemoteAppAndOffersTheStoreForLiveTv() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName remote = new ComponentName("com.welvavik.mobile.remotephone",
                "com.welvavik.mobile.remotephone.main.HuRemoteAppMainActivity");
        // Registers only the remote app's main activity, so the hub sees that app as installed and
        // the live TV app as missing.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(remote);
        HuMediaPlayerMainActivity main = AppDriver.launch();

        main.findViewById(R.id.mp_toolbar_home_btn).performClick();
        // The home button starts the hub through an intent, and the hub activity is built from
        // that same intent.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(HuMediaPlayerHubActivity.class.getName(), open.getComponent().getClassName());
        HuMediaPlayerHubActivity hub = Robolectric.buildActivity(HuMediaPlayerHubActivity.class, open).setup().get();

        hub.findViewById(R.id.btn_livetv).performClick();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("This app is not installed. Get it from the store?",
                ((TextView) offer.findViewById(R.id.dialog_msg)).getText().toString());
        // OK on the offer must start an intent whose data names the live TV package's store page.
        offer.findViewById(R.id.dialog_ok).performClick();
        assertEquals("market://details?id=com.welvavik.mobile.livetvphone",
                shadowOf(app).getNextStartedActivity().getDataString());

        // This click is checked last because it finishes the hub.
        hub.findViewById(R.id.btn_remoteapp).performClick();
        assertEquals(remote, shadowOf(app).getNextStartedActivity().getComponent());
        assertTrue(hub.isFinishing());
    }

    @Test
    public void storeOfferOnAPhoneWithoutAStoreKeepsTheHub() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // nothing opens market: links
        // The hub is built on its own, without Main, since only its store offer matters here.
        HuMediaPlayerHubActivity hub = Robolectric.buildActivity(HuMediaPlayerHubActivity.class).setup().get();
        hub.findViewById(R.id.btn_livetv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        // With checking on, Robolectric throws ActivityNotFoundException for the store intent; the
        // hub must not finish because of it.
        assertFalse(hub.isFinishing());
    }
}
