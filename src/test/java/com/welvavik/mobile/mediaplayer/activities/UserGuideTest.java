/*
 * Sets Welcome to false so the splash starts Main, then builds Main from that intent. Main must
 * start the user guide at once while UserGuide is unset. The guide shows page one, switches to
 * page two on next, and its do-not-display button finishes it and writes UserGuide as false.
 */
package com.welvavik.mobile.mediaplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.welvavik.mobile.mediaplayerphone.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Main opens the user guide while its flag is set; next page, then "do not display" saves and closes. */
@RunWith(RobolectricTestRunner.class)
public class UserGuideTest {

    @Test
    public void guideShowsTwoPagesAndCanBeTurnedOff() {
        Application app = RuntimeEnvironment.getApplication();
        // With Welcome false the splash skips the welcome screen. UserGuide is left unset, and
        // Main still opens the guide.
        app.getSharedPreferences("MediaPlayerSettings", Context.MODE_PRIVATE).edit().putBoolean("Welcome", false).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(HuMediaPlayerSplashActivity.class, launch).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent mainIntent = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(HuMediaPlayerMainActivity.class, mainIntent).setup();

        // Main's setup alone starts the guide; no click is needed.
        Intent guideIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(HuMediaPlayerUserGuideActivity.class.getName(), guideIntent.getComponent().getClassName());
        Activity guide = Robolectric.buildActivity(HuMediaPlayerUserGuideActivity.class, guideIntent).setup().get();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.userguide_page1_layout).getVisibility());
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.userguide_page2_layout).getVisibility());

        guide.findViewById(R.id.userguide_next_btn).performClick();
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.userguide_page1_layout).getVisibility());
        assertEquals(View.VISIBLE, guide.findViewById(R.id.userguide_page2_layout).getVisibility());

        guide.findViewById(R.id.userguide_do_not_display_btn).performClick();
        assertTrue(guide.isFinishing());
        // The read defaults to true, so false proves the button wrote the key.
        assertFalse(app.getSharedPreferences("MediaPlayerSettings", Context.MODE_PRIVATE).getBoolean("UserGuide", true));
    }
}
