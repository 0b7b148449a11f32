/*
 * Builds a home network whose box is asleep, pairs the box and stores its MAC, then opens the
 * box's wake screen from the server list. BlockingSleep is registered for the whole class through
 * @Config. One test waits for the box's files to open after the wake button is pressed. The other
 * cancels once the magic packet has arrived and checks that the wake screen stays.
 */
package com.welvavik.mobile.mediaplayer.widget.layout;

import static com.welvavik.mobile.mediaplayer.AppDriver.shows;
import static com.welvavik.mobile.mediaplayer.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppDriver;
import com.welvavik.mobile.mediaplayer.AppRun;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerMainActivity;
import com.welvavik.mobile.mediaplayerphone.R;

import home.HomeNetwork;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/** My home server asleep; the wake button sends the magic packet until the relay reports it, then it opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WakeTest.BlockingSleep.class)
public class WakeTest {
    /**
     * SystemClock.sleep blocks the calling thread, as on a phone (Robolectric's only moves its clock on):
     * it sleeps through an interrupt and sets the flag again when it returns.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class BlockingSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            // The deadline is on the wall clock, so each pass sleeps only the time still left.
            long end = System.currentTimeMillis() + millis;
            boolean interrupted = false;
            // For example, a sleep(1000) interrupted after 300 ms catches the interrupt, loops,
            // and sleeps the remaining 700.
            for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                try {
                    Thread.sleep(left);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            if (interrupted) Thread.currentThread().interrupt();
        }
    }

    /**
     * Holds the box folder, the DLNA folder, and the friend folder that start makes beside them.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HomeNetwork home;

    @After
    public void tearDown() {
        home.stop();
    }

    /** Main with my home server asleep, its wake-up screen open. */
    private HuMediaPlayerMainActivity openWakeScreen() throws Exception {
        File box = tmp.newFolder("box");
        HomeNetwork.makeSampleMedia(box);
        // Sixteen zero bytes that only the box's folder holds; seeing the title "Box only" in the
        // list proves the box's own server is being browsed.
        Files.write(new File(box, "Box only.mp3").toPath(), new byte[16]);
        // Passing true for boxAsleep leaves isBoxAwake false, so the relay reports the box with
        // status 0 until a magic packet arrives.
        home = HomeNetwork.start(box, tmp.newFolder("dlna"), true);
        AppDriver.pairBox(home);
        // The MAC the pairing read from the phone's ARP table (none for loopback here).
        RuntimeEnvironment.getApplication().getSharedPreferences("MyWoon", Context.MODE_PRIVATE).edit()
                .putString("MyWoon.macAddress", HomeNetwork.BOX_MAC.replace(":", "")).commit();
        HuMediaPlayerMainActivity main = AppDriver.launch();

        AppDriver.tap((ListView) main.findViewById(R.id.device_list_view), "Home Media Box");
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_content_wakeup_on_lan_layout).getVisibility());
        // No magic packet yet: reaching the wake screen must not send one.
        assertFalse(home.isBoxAwake());
        return main;
    }

    @Test
    public void wakesTheSleepingHomeServerAndOpensIt() throws Exception {
        HuMediaPlayerMainActivity main = openWakeScreen();
        View wake = main.findViewById(R.id.activity_content_wakeup_on_lan_layout);

        main.findViewById(R.id.wol_action_btn).performClick();
        // The connecting layout shows at once, before any answer.
        assertEquals(View.VISIBLE, main.findViewById(R.id.wol_connecting_layout).getVisibility());
        ListView files = main.findViewById(R.id.contents_list_view);
        TextView path = main.findViewById(R.id.contents_path_txt);
        // The path must begin with the box's name, so these are the box's files and not the
        // phone's.
        waitFor("my home server's files", () -> shows(files, "Box only")
                && path.getText().toString().startsWith("Home Media Box"));
        assertTrue(home.isBoxAwake());
        assertEquals(View.INVISIBLE, wake.getVisibility());
    }

    @Test
    public void cancelStopsTheWakeUp() throws Exception {
        HuMediaPlayerMainActivity main = openWakeScreen();
        main.findViewById(R.id.wol_action_btn).performClick();
        // Flips when HomeNetwork's Wake-on-LAN socket receives a 102-byte packet that matches
        // BOX_MAC.
        waitFor("the magic packet", home::isBoxAwake);
        main.findViewById(R.id.wol_cancel_btn).performClick();

        AppRun.runLooper(4000); // the relay now reports the box awake
        // After cancel, the wake screen and its action layout stay up and the box is not opened,
        // even though the relay now says the box is awake.
        assertEquals(View.VISIBLE, main.findViewById(R.id.activity_content_wakeup_on_lan_layout).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.wol_action_layout).getVisibility());
        assertFalse(shows(main.findViewById(R.id.contents_list_view), "Box only"));
    }
}
