/*
 * A single Robolectric test that walks the app from launch and prints its lists, plus the helpers
 * AppDriver reuses. The walk builds up to six activities, one per started intent, and stops when
 * none starts within 3 s. runLooper is the shared way to wait: it alternates real sleeps with
 * looper idling, so work done on other threads reaches the main thread. print and texts reduce a
 * screen to its lists and each row's bracketed texts.
 */
package com.welvavik.mobile.mediaplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerMainActivity;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerStartActivity;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerUserGuideActivity;
import com.welvavik.mobile.mediaplayer.widget.HuPager;
import com.welvavik.mobile.mediaplayerphone.R;

import home.HomeNetwork;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of a run, for AppStart: builds the launcher activity from the manifest's launch
 * intent, runs the main looper through the splash's delay, builds each activity started (pressing
 * the welcome screen's start button as a user would), and prints each screen and what it lists.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        loopbackWifi(app);
        // Sample media goes on the phone's storage before the first activity is built.
        HomeNetwork.makeSampleMedia(new File("/mnt/sdcard"));

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity main = null;
        // Up to six screens; a null intent, meaning nothing started within 3 s, ends the walk
        // early.
        for (int screens = 0; intent != null && screens < 6; screens++) {
            Class<?> cls = Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume, as when it is shown.
            Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
            System.out.println("Screen: " + cls.getSimpleName());
            if (activity instanceof HuMediaPlayerMainActivity) {
                // Kept even if Main later starts another screen, so the print below still covers
                // Main.
                main = activity;
            }
            if (activity instanceof HuMediaPlayerStartActivity) {
                activity.findViewById(R.id.splash_start_btn).performClick();
            } else if (activity instanceof HuMediaPlayerUserGuideActivity) {
                // Closing the guide lets the walk continue to whatever the guide starts next, if
                // anything.
                activity.findViewById(R.id.userguide_close_btn).performClick();
            }
            intent = waitForNextActivity(app, 3000);
        }
        // Main reopens the last server 2 s after it starts; the lists fill from the stand-ins.
        runLooper(6000);
        if (main == null) {
            throw new AssertionError("Main did not open");
        }
        // Starting from the decor view covers every list in Main's window.
        print(main.getWindow().getDecorView());
    }

    static void loopbackWifi(Context context) {
        // Set on the shadow WifiManager, so code reading Wi-Fi DHCP info gets these values.
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f;
        dhcp.netmask = 0xffffffff;
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
    }

    static Intent waitForNextActivity(Application app, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        Intent next;
        // Each getNextStartedActivity call removes the intent it returns from the queue. The
        // method returns null when nothing starts before the deadline.
        while ((next = shadowOf(app).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            runLooper(100);
        }
        return next;
    }

    /** Lets the paused main looper run, in real time, while the stand-ins answer. */
    public static void runLooper(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // Sleeping first gives other threads 50 ms of real time. Idling then runs the main
            // looper's tasks due in the next 50 ms, so looper time keeps pace with the wall clock.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }

    /** Prints the rows of every list shown. */
    static void print(View view) {
        // both pages of the pager: the server list and the content
        if (view.getVisibility() != View.VISIBLE && !(view.getParent() instanceof HuPager)) {
            // Hidden views and their subtrees are skipped, except for children of a HuPager.
            return;
        }
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            Adapter adapter = list.getAdapter();
            // The list's resource entry name heads its rows.
            System.out.println("List " + view.getResources().getResourceEntryName(view.getId()) + ":");
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                // Each row is built fresh from the adapter, so rows scrolled off screen are
                // printed as well.
                System.out.println("  " + texts(adapter.getView(i, null, list)));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Example: a row with a visible title "Movies" and a GONE count gives "[Movies]"; a
            // visible but empty text gives nothing.
            return view.getVisibility() == View.VISIBLE && text.length() > 0 ? "[" + text + "]" : "";
        }
        // Only TextViews check their own visibility, so visible texts inside a hidden group are
        // still collected.
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Texts are joined in child order with nothing between them, for example
                // "[Movies][12 items]".
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        // A view that is neither a TextView nor a ViewGroup gives "".
        return out.toString();
    }
}
