/*
 * Saves one friend straight into the "Friends" preferences before Main launches, so the server
 * list starts with that row. The test then long-presses the row, confirms, and checks both the
 * list and the saved count.
 */
package com.welvavik.mobile.mediaplayer.widget.layout;

import static com.welvavik.mobile.mediaplayer.AppDriver.shows;
import static com.welvavik.mobile.mediaplayer.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppDriver;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerMainActivity;
import com.welvavik.mobile.mediaplayerphone.R;

import home.HomeNetwork;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A long press on a friend's row asks, then removes the friend from the list and from the saved friends. */
@RunWith(RobolectricTestRunner.class)
public class FriendRemoveTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HomeNetwork home;

    @After
    public void tearDown() {
        home.stop();
    }

    @Test
    public void longPressRemovesAFriend() throws Exception {
        home = AppDriver.startHome(tmp);
        SharedPreferences friends = RuntimeEnvironment.getApplication().getSharedPreferences("Friends", Context.MODE_PRIVATE);
        // commit() writes before launch, so Main reads Count 1 and the first entry, WoonItem0.id,
        // while it builds the server list.
        friends.edit().putInt("Count", 1).putString("WoonItem0.id", HomeNetwork.FRIEND_WID).commit();
        HuMediaPlayerMainActivity main = AppDriver.launch();
        ListView servers = main.findViewById(R.id.device_list_view);
        waitFor("the friend's row", () -> shows(servers, HomeNetwork.FRIEND_WID));

        AppDriver.longPress(servers, HomeNetwork.FRIEND_WID);
        Dialog ask = ShadowDialog.getLatestDialog(); // only the question: the press does not open the friend's server too
        // The question names the Woon ID itself, "friend01" being FRIEND_WID.
        assertEquals("Remove friend01 from your friends?", ((TextView) ask.findViewById(R.id.dialog_msg)).getText().toString());
        ask.findViewById(R.id.dialog_ok).performClick();

        // Checked with no wait: the row must be gone as soon as OK's click returns.
        assertFalse(shows(servers, HomeNetwork.FRIEND_WID));
        // The default of -1 tells a missing key from a stored 0: Count must be written as 0, not
        // removed.
        assertEquals(0, friends.getInt("Count", -1));
    }
}
