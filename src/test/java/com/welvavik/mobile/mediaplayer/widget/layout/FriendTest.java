/*
 * setUp taps the "Add a friend" row and checks that its entry panel opened; enter() then types an
 * ID and presses select. HomeNetwork's relay answers friend01 as a known server and every other ID
 * with empty fields, which gives the found and not-found cases.
 */
package com.welvavik.mobile.mediaplayer.widget.layout;

import static com.welvavik.mobile.mediaplayer.AppDriver.shows;
import static com.welvavik.mobile.mediaplayer.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppDriver;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerMainActivity;
import com.welvavik.mobile.mediaplayer.widget.ScreenWidgetsTest;
import com.welvavik.mobile.mediaplayerphone.R;

import home.HomeNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** "Add a friend" asks the relay for the typed Woon ID; a known ID is added and saved, others get a message. */
@RunWith(RobolectricTestRunner.class)
public class FriendTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HomeNetwork home;
    private HuMediaPlayerMainActivity main;
    private ListView servers;

    @Before
    public void setUp() throws Exception {
        home = AppDriver.startHome(tmp);
        main = AppDriver.launch();
        servers = main.findViewById(R.id.device_list_view);
        AppDriver.tap(servers, "Add a friend");
        // Asserted here so that a panel which fails to open shows as a setUp failure, rather than
        // as a missing field in each test.
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_content_woonid_add_layout).getVisibility());
    }

    @After
    public void tearDown() {
        home.stop();
    }

    /**
     * Does not wait: the relay's answer arrives later, so callers wait for its effect themselves.
     */
    private void enter(String woonId) {
        ((EditText) main.findViewById(R.id.woonid_add_edit_txt)).setText(woonId);
        main.findViewById(R.id.woonid_select_btn).performClick();
    }

    @Test
    public void addsAKnownWoonId() {
        enter(HomeNetwork.FRIEND_WID);
        waitFor("the friend's row", () -> shows(servers, HomeNetwork.FRIEND_WID));
        // Read once the row is shown, by which time the newest dialog must be this confirmation.
        assertEquals("friend01 has been added to your friends.\nOpen friend01 in the server list to browse its shared folder.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
        SharedPreferences friends = RuntimeEnvironment.getApplication().getSharedPreferences("Friends", Context.MODE_PRIVATE);
        // The friend is saved as Count 1, with its ID under WoonItem0.id, the first index.
        assertEquals(1, friends.getInt("Count", 0));
        assertEquals(HomeNetwork.FRIEND_WID, friends.getString("WoonItem0.id", null));
    }

    @Test
    public void unknownWoonIdIsNotAdded() {
        enter("nobody");
        // Any toast ends the wait; its text is checked next.
        waitFor("the relay's answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("The WOON ID nobody was not found.\nCheck the ID and try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(shows(servers, "nobody"));
        // A default of 0 lets a missing Count pass too: what matters is that nothing is saved.
        assertEquals(0, RuntimeEnvironment.getApplication().getSharedPreferences("Friends", Context.MODE_PRIVATE).getInt("Count", 0));
    }

    @Test
    public void emptyWoonIdFieldAsksForAnId() {
        enter("");
        // The toast must be up as soon as the click returns, with no wait.
        assertEquals("Enter a WOON ID.", ShadowToast.getTextOfLatestToast());
    }
}
