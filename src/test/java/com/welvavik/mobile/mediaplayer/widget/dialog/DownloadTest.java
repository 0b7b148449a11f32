/*
 * Tests downloading a DLNA server's file into the app folder through a file row's menu, including
 * the question asked when that file already exists. setUp starts the home network, reads the
 * expected song bytes, launches the app, deletes any earlier copy, and opens the DLNA server's
 * list. download opens the row's menu and presses download, then returns whichever dialog appears:
 * a progress dialog when the name is free, or the overwrite question otherwise. Results are
 * checked by comparing file bytes in the folder that AppConfig reports.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog;

import static com.welvavik.mobile.mediaplayer.AppDriver.shows;
import static com.welvavik.mobile.mediaplayer.AppDriver.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.AppDriver;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerMainActivity;
import com.welvavik.mobile.mediaplayerphone.R;

import home.HomeNetwork;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Download a DLNA server's file into the app folder, and the "file exists" question. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HomeNetwork home;
    private HuMediaPlayerMainActivity main;
    private ListView list;
    /**
     * The exact bytes a finished download must reproduce.
     */
    private byte[] song;

    @Before
    public void setUp() throws Exception {
        home = AppDriver.startHome(tmp);
        File dlna = new File(tmp.getRoot(), "dlna");
        // Reading the file from the dlna folder fixes the expected content independently of the
        // app.
        song = Files.readAllBytes(new File(dlna, "Song.mp3").toPath());
        main = AppDriver.launch();
        saved("Song.mp3").delete(); // from an earlier run: the app folder is on the host
        AppDriver.tap((ListView) main.findViewById(R.id.device_list_view), "DLNA Media Server");
        list = main.findViewById(R.id.contents_list_view);
        // The server lists the song without its extension, as "Song".
        waitFor("the server's files", () -> shows(list, "Song"));
    }

    @After
    public void tearDown() {
        home.stop();
    }

    private Dialog download(String title) {
        int pos = AppDriver.row(list, title);
        // The row's menu button opens the file menu, whose download button the next line presses.
        list.getAdapter().getView(pos, null, list).findViewById(R.id.itemview_contentlist_file_indicator_menu).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_download_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    private static File saved(String name) {
        // The app folder is whatever AppConfig reports, under the method's name as spelled.
        return new File(AppConfig.getSharedInstance().getApplicationFoloderPath(), name);
    }

    @Test
    public void downloadsIntoTheAppFolder() throws Exception {
        final Dialog progress = download("Song");
        // The progress dialog closes when the download finishes.
        waitFor("the download", () -> !progress.isShowing());
        assertArrayEquals(song, Files.readAllBytes(saved("Song.mp3").toPath()));
    }

    @Test
    public void asksFirstWhenTheFileExists() throws Exception {
        byte[] old = {1, 2, 3};
        Files.write(saved("Song.mp3").toPath(), old); // the name the download writes, in the title's case
        Dialog question = download("Song");
        // An existing file raises a question dialog instead of starting the download.
        assertEquals(main.getString(R.string.str_mobile_0157_id), ((TextView) question.findViewById(R.id.dialog_msg)).getText().toString());
        // Cancelling closes the question and leaves the old bytes untouched.
        question.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertArrayEquals(old, Files.readAllBytes(saved("Song.mp3").toPath()));

        // Confirming with OK replaces the existing file with the server's bytes.
        download("Song").findViewById(R.id.dialog_ok).performClick();
        final Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the download", () -> !progress.isShowing());
        assertArrayEquals(song, Files.readAllBytes(saved("Song.mp3").toPath()));
    }
}
