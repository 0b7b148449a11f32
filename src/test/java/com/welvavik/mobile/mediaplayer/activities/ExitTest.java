/*
 * Drives the exit question on Main twice. First, Cancel must close the dialog and leave the
 * activity running. Then OK must call System.exit, which a temporary SecurityManager turns into a
 * SecurityException, so the test JVM survives and the status can be read.
 */
package com.welvavik.mobile.mediaplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppDriver;
import com.welvavik.mobile.mediaplayerphone.R;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Back on Main asks before it exits; Cancel stays, OK ends the process. */
@RunWith(RobolectricTestRunner.class)
public class ExitTest {

    @Test
    public void backAsksThenExits() {
        HuMediaPlayerMainActivity main = AppDriver.launch();
        main.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Exit the app?", ((TextView) ask.findViewById(R.id.dialog_msg)).getText().toString());
        ask.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        SecurityManager old = System.getSecurityManager();
        // A one-element array lets the anonymous SecurityManager write the status; the value stays
        // -1 if exit is never reached.
        final int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Every other permission is allowed, so while this manager is installed only exit is
            // intercepted.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exitStatus[0] = status;
                // Throwing stops System.exit from ending the JVM; the empty catch below swallows
                // the exception.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
            // Reached only if the click returned without any attempt to exit.
            fail("the app did not exit");
        } catch (SecurityException expected) {
        } finally {
            // The finally block puts the previous manager back even when fail or an error escapes,
            // so later tests run without the interception.
            System.setSecurityManager(old);
        }
        assertEquals(0, exitStatus[0]);
    }
}
