/*
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
package com.welvavik.mobile.mediaplayer.bitmap.util;

import android.os.Build;
import android.os.StrictMode;

/**
 * Version checks and debug settings for the image screens.
 */
public class Utils {
    private Utils() {
    }

    /**
     * Logs disk and network access on the main thread and leaked objects.
     */
    public static void enableStrictMode() {
        // Penalties only log, so violations on any thread or in the VM are reported without
        // crashing the app.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
    }

    public static boolean hasJellyBean() {
        // True on JELLY_BEAN and any later release.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
