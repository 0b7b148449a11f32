/*
 * Starts the loopback home network with its media files under target/run, runs the AppRun suite
 * through JUnit and prints each failure's trace. It then stops the network and exits with 0 when
 * every test passed and 1 otherwise.
 */
package com.welvavik.mobile.mediaplayer;

import home.HomeNetwork;

import java.io.File;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start (README): the home network stand-in on loopback with media files it makes, then the
 * launcher activity under Robolectric (AppRun). Exits non-zero if a screen fails to open.
 */
public class AppStart {

    public static void main(String[] args) {
        File root = new File("target/run");
        HomeNetwork home = HomeNetwork.start(new File(root, "box"), new File(root, "dlna"), false);
        // Set before the JUnit run so Robolectric instruments the Android classes at runtime
        // instead of loading preinstrumented jars.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = JUnitCore.runClasses(AppRun.class);
        for (Failure f : result.getFailures()) {
            System.out.println("FAILED: " + f.getTrace());
        }
        // Stopped here because System.exit on the next line ends the process and never returns.
        home.stop();
        // Robolectric's main thread is not a daemon.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
