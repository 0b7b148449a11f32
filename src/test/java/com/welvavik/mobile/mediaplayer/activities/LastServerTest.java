/*
 * Seeds shared preferences as an earlier run would leave them and launches the splash from the
 * launcher intent. After two seconds of looper time, the splash must start Main directly. Main,
 * built from that intent, must then load the friend server's files, seen as a Song row and a path
 * label that starts with the friend's name. The home network is started first so the friend server
 * answers, and it is stopped after the test.
 */
package com.welvavik.mobile.mediaplayer.activities;

import static com.welvavik.mobile.mediaplayer.AppDriver.shows;
import static com.welvavik.mobile.mediaplayer.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppDriver;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayerphone.R;

import home.HomeNetwork;

import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A later run goes from the splash straight to Main, which reopens the last server (a friend's). */
@RunWith(RobolectricTestRunner.class)
public class LastServerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HomeNetwork home;

    @After
    public void tearDown() {
        home.stop();
    }

    @Test
    public void laterRunReopensTheLastServer() throws Exception {
        home = AppDriver.startHome(tmp);
        Application app = RuntimeEnvironment.getApplication();
        // What an earlier run left: welcome and guide done, a friend added and opened last.
        app.getSharedPreferences("MediaPlayerSettings", Context.MODE_PRIVATE).edit().putBoolean("Welcome", false)
                .putBoolean("UserGuide", false).putInt("LastServerType", AppDataDefine.ItemServerWoon)
                .putString("LastServerID", HomeNetwork.FRIEND_WID).commit();
        // The friends list is stored as a count plus indexed keys. Entry 0 holds the same id that
        // LastServerID points to, so the last server matches an entry that has a password.
        app.getSharedPreferences("Friends", Context.MODE_PRIVATE).edit().putInt("Count", 1)
                .putString("WoonItem0.id", HomeNetwork.FRIEND_WID).putString("WoonItem0.password", "friendpw")
                .putString("WoonItem0.title", "").commit();
        AppDriver.letAMinutePass(); // a phone has been up for more than a minute

        // The real launcher intent, as the system would send it, so the splash takes its normal
        // path.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(HuMediaPlayerSplashActivity.class, launch).setup();
        // StartTest shows nothing starts at 1900 ms, so 2000 ms reaches the splash's delayed
        // start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HuMediaPlayerMainActivity.class.getName(), next.getComponent().getClassName());

        // Main is built from the splash's own intent, so whatever that intent carries reaches
        // Main.
        HuMediaPlayerMainActivity main = Robolectric.buildActivity(HuMediaPlayerMainActivity.class, next).setup().get();
        ListView files = main.findViewById(R.id.contents_list_view);
        TextView path = main.findViewById(R.id.contents_path_txt);
        // Both conditions must hold together: the file list has loaded, and the path label starts
        // with the friend's name.
        waitFor("the friend's files", () -> shows(files, "Song") && path.getText().toString().startsWith("friend01"));
    }
}
