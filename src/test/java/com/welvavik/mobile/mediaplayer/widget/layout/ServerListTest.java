/*
 * Saves one friend, launches Main and, once both DLNA servers are listed, pins each row by its
 * index. The second test takes the plain DLNA server off the network and waits for its row to go.
 */
package com.welvavik.mobile.mediaplayer.widget.layout;

import static com.welvavik.mobile.mediaplayer.AppDriver.row;
import static com.welvavik.mobile.mediaplayer.AppDriver.shows;
import static com.welvavik.mobile.mediaplayer.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.ListView;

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

/** The server list shows this phone, my home's add row, the DLNA servers found, the friends and the add row. */
@RunWith(RobolectricTestRunner.class)
public class ServerListTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HomeNetwork home;

    @After
    public void tearDown() {
        home.stop();
    }

    @Test
    public void listsEveryKindOfServerInItsSection() throws Exception {
        home = AppDriver.startHome(tmp);
        RuntimeEnvironment.getApplication().getSharedPreferences("Friends", Context.MODE_PRIVATE).edit().putInt("Count", 1)
                .putString("WoonItem0.id", HomeNetwork.FRIEND_WID).commit();
        HuMediaPlayerMainActivity main = AppDriver.launch();
        ListView servers = main.findViewById(R.id.device_list_view);
        waitFor("the DLNA servers", () -> shows(servers, "Home Media Box") && shows(servers, "DLNA Media Server"));

        // Indices are checked only after the wait, once both DLNA rows exist.
        assertEquals(0, row(servers, "robolectric"));
        assertEquals(1, row(servers, "My home"));
        assertEquals(2, row(servers, "Add my home server"));
        assertTrue(row(servers, "Home Media Box") > 2 && row(servers, "DLNA Media Server") > 2);
        int friends = row(servers, "Friend's WOON ID");
        // For example, if the servers are rows 3 and 4 and the header follows directly, the header
        // is 5, friend01 is 6, "Add a friend" is 7 and the count is 8, so the add row is last.
        assertTrue(friends > row(servers, "Home Media Box") && friends > row(servers, "DLNA Media Server"));
        assertEquals(friends + 1, row(servers, HomeNetwork.FRIEND_WID));
        assertEquals(friends + 2, row(servers, "Add a friend"));
        assertEquals(friends + 3, servers.getAdapter().getCount());
    }

    @Test
    public void dropsADlnaServerThatLeavesAndKeepsTheBox() throws Exception {
        home = AppDriver.startHome(tmp);
        ListView servers = AppDriver.launch().findViewById(R.id.device_list_view);
        waitFor("the DLNA servers", () -> shows(servers, "Home Media Box") && shows(servers, "DLNA Media Server"));

        // The byebye goes only to searchers HomeNetwork has heard, and the wait above proves Main
        // has searched.
        home.stopDlnaServer();
        waitFor("the server gone from the list", () -> !shows(servers, "DLNA Media Server"));
        // The box, on its own port, must stay listed.
        assertTrue(shows(servers, "Home Media Box"));
    }
}
