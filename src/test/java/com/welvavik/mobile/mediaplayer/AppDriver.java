/*
 * Test helpers that run the app under Robolectric against a local HomeNetwork. pairBox needs the
 * network from startHome, and launch then starts the app from the preferences pairBox saved.
 * Screens are driven with tap, longPress and waitFor. Real waiting always goes through
 * AppRun.runLooper, so answers from network threads reach the paused main looper. waitFor bounds
 * each wait at 15 s of wall-clock time.
 */
package com.welvavik.mobile.mediaplayer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerMainActivity;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerStartActivity;
import com.welvavik.mobile.mediaplayer.data.item.HmsServerItem;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonSession;
import com.welvavik.mobile.mediaplayerphone.R;

import home.HomeNetwork;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for the tests: the home network on loopback, this phone's files, a box paired
 * before the run, the launcher built up to Main, and bounded waits on the paused main looper.
 */
public class AppDriver {
    /**
     * The phone's storage path; startHome puts sample media there.
     */
    public static final File PHONE = new File("/mnt/sdcard");

    public static HomeNetwork startHome(TemporaryFolder tmp) throws IOException {
        // Two temporary folders, one for the box's media and one for the DLNA server's, both
        // removed along with the TemporaryFolder.
        File box = tmp.newFolder("box"), dlna = tmp.newFolder("dlna");
        HomeNetwork.makeSampleMedia(box);
        HomeNetwork.makeSampleMedia(dlna);
        PHONE.mkdirs();
        HomeNetwork.makeSampleMedia(PHONE);
        return HomeNetwork.start(box, dlna, false);
    }

    /** Pairs the box as the pairing dialog does and saves it as my home server (the state the add-HMS screen leaves). */
    public static void pairBox(HomeNetwork home) {
        Application app = RuntimeEnvironment.getApplication();
        // Configures the session with the device ID "test-device" before the shared instance is
        // used.
        WoonSession.config(app, "test-device");
        // Single-element arrays let the callback lambdas write results that the test thread then
        // reads.
        final String[] password = {null};
        final int[] done = {0};
        WoonSession.getSharedInstance().requestNotification(HomeNetwork.BOX_WID, "127.0.0.1", HomeNetwork.REST_PORT, "pairing",
                error -> done[0]++);
        waitFor("the PIN on the box", () -> done[0] == 1);
        // The PIN is read from the server's REST side, as a user would read it off the box.
        WoonSession.getSharedInstance().requestPairingInit(HomeNetwork.BOX_WID, "127.0.0.1", HomeNetwork.REST_PORT,
                home.getRestServer().getPin(), "", (pw, error) -> { password[0] = pw; done[0]++; });
        // On success password[0] holds the pairing password; on failure it stays null, and that
        // null is what gets saved below.
        waitFor("pairing", () -> done[0] == 2);
        // Written to the "MyWoon" preferences under the "MyWoon" prefix, with MyWoonExist marking
        // that a home server has been saved.
        SharedPreferences.Editor ed = app.getSharedPreferences("MyWoon", Context.MODE_PRIVATE).edit();
        ed.putBoolean("MyWoonExist", true);
        new HmsServerItem(HomeNetwork.BOX_WID, password[0], "Home Media Box", true, "uuid:home-box-0001", "/0", "", "")
                .saveItem(ed, "MyWoon");
        // commit writes synchronously, so the saved server is on disk before launch reads it.
        ed.commit();
    }

    /** Builds the launcher and each screen it starts (pressing the welcome screen's start button) up to Main. */
    public static HuMediaPlayerMainActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The Wi-Fi info must be in place before the first activity is built.
        AppRun.loopbackWifi(app);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            // At most four screens are built. If nothing starts within 3 s, the loop ends with a
            // null intent and the fail below is reached.
            for (int screens = 0; intent != null && screens < 4; screens++) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
                if (activity instanceof HuMediaPlayerMainActivity) {
                    // Main reopens the last server 2 s after it starts.
                    AppRun.runLooper(2500);
                    // The loop body is empty: each call takes one started activity off the queue
                    // without building it, so later waits do not see it.
                    while (shadowOf(app).getNextStartedActivity() != null) {
                        // the user guide, opened on top of Main on a first run
                    }
                    return (HuMediaPlayerMainActivity) activity;
                }
                if (activity instanceof HuMediaPlayerStartActivity) {
                    activity.findViewById(R.id.splash_start_btn).performClick();
                }
                // Waits up to 3 s of real time.
                intent = AppRun.waitForNextActivity(app, 3000);
            }
        } catch (Exception e) {
            // Reflection and interrupt errors become a test failure.
            throw new AssertionError(e);
        }
        fail("Main did not open");
        return null;
    }

    /** Lets a minute pass, so the server list polls the relay for my home server. */
    public static void letAMinutePass() {
        // idleFor moves only the looper's clock and runs every task due within those 61 s at once,
        // with no real waiting, so network threads get no extra time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    public static void waitFor(String what, BooleanSupplier done) {
        // The limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
                AppRun.runLooper(50);
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Checks once more after the loop, so a condition met on the last turn still passes.
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }

    /** Position of the first row of a list that shows the given text, or -1. */
    public static int row(AdapterView<?> list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // texts wraps each visible TextView's whole text in brackets, so the match is against
            // a whole text: "Music" matches "[Music]" but not "[Music videos]".
            if (AppRun.texts(adapter.getView(i, null, list)).contains("[" + text + "]")) {
                return i;
            }
        }
        return -1;
    }

    public static boolean shows(AdapterView<?> list, String text) {
        return row(list, text) >= 0;
    }

    /** Waits for a row with the text and taps it. */
    public static void tap(AdapterView<?> list, String text) {
        waitFor("row " + text, () -> shows(list, text));
        int pos = row(list, text);
        // The view passed is a fresh one from the adapter, not the row on screen, and the position
        // doubles as the row id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /** Waits for a row with the text, then holds a finger on it past the long-press time and lifts it. */
    public static void longPress(AdapterView<?> list, String text) {
        waitFor("row " + text, () -> shows(list, text));
        // The child index is the adapter position minus the first visible position, so the row
        // must be laid out on screen or getChildAt gives null.
        View child = list.getChildAt(row(list, text) - list.getFirstVisiblePosition());
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holds for twice the system long-press timeout on the looper clock, so the long-press
        // callback has run before the finger lifts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() * 2L));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the release posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
