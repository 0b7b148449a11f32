/*
 * The friend is saved with its password, Main launches, and only then is the REST server stopped.
 * The relay is a separate server in HomeNetwork, so it still lists friend01 at the REST port while
 * nothing there answers.
 */
package com.welvavik.mobile.mediaplayer.widget.layout;

import static com.welvavik.mobile.mediaplayer.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppDriver;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerMainActivity;
import com.welvavik.mobile.mediaplayerphone.R;

import home.HomeNetwork;
import home.RestServer;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A friend's server that the relay lists but that does not answer: the content panel ends empty with its notice. */
@RunWith(RobolectricTestRunner.class)
public class ServerDownTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HomeNetwork home;

    @After
    public void tearDown() {
        home.stop();
    }

    @Test
    public void silentServerLeavesTheContentEmpty() throws Exception {
        home = AppDriver.startHome(tmp);
        // Unlike the other tests, the password is saved as well: the one RestServer defines for
        // the friend.
        RuntimeEnvironment.getApplication().getSharedPreferences("Friends", Context.MODE_PRIVATE).edit().putInt("Count", 1)
                .putString("WoonItem0.id", HomeNetwork.FRIEND_WID)
                .putString("WoonItem0.password", RestServer.FRIEND_PASSWORD).commit();
        AppDriver.letAMinutePass();
        HuMediaPlayerMainActivity main = AppDriver.launch();
        home.getRestServer().stop();

        AppDriver.tap((ListView) main.findViewById(R.id.device_list_view), HomeNetwork.FRIEND_WID);
        View notice = main.findViewById(R.id.content_not_found_layout);
        // The wait ends on the notice; the list must then be INVISIBLE, not GONE.
        waitFor("the empty notice", () -> notice.getVisibility() == View.VISIBLE);
        assertEquals("There are no playable files here.",
                ((TextView) main.findViewById(R.id.content_not_found_txt)).getText().toString());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.contents_list_view).getVisibility());
    }
}
