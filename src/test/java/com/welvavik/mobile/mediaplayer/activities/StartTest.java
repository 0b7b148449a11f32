/*
 * Drives the first launch. The splash, built from the launcher intent, creates the app's media
 * folder on external storage, then after a delay starts the welcome screen and finishes. The
 * welcome screen's start button starts Main and finishes too. The second test presses back on the
 * splash half a second in, destroys it, and expects nothing to start within the next three
 * seconds.
 */
package com.welvavik.mobile.mediaplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.welvavik.mobile.mediaplayerphone.R;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The first run goes from the launcher's splash to the welcome screen, whose start button opens Main. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunShowsTheWelcomeScreenThenMain() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = Robolectric.buildActivity(HuMediaPlayerSplashActivity.class, launch).setup().get();
        // The folder must already exist right after setup, before any looper time passes.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "HumaxMediaPlayer").isDirectory());

        // Splitting the wait into 1900 ms and then 200 ms brackets the delayed start: nothing has
        // started at 1.9 s, and the welcome screen has started by 2.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull("not before 2 s", shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent welcome = shadowOf(app).getNextStartedActivity();
        assertEquals(HuMediaPlayerStartActivity.class.getName(), welcome.getComponent().getClassName());
        // The splash finishes itself as it hands over to the welcome screen.
        assertTrue(splash.isFinishing());

        Activity start = Robolectric.buildActivity(HuMediaPlayerStartActivity.class, welcome).setup().get();
        start.findViewById(R.id.splash_start_btn).performClick();
        assertEquals(HuMediaPlayerMainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void backOnTheSplashOpensNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<HuMediaPlayerSplashActivity> splash = Robolectric.buildActivity(HuMediaPlayerSplashActivity.class, launch).setup();
        // At 500 ms the two-second delay has not yet run out when back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        splash.get().onBackPressed();
        splash.pause().stop().destroy();

        // Three seconds is well past the two-second delay, so any start still pending would show
        // here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
