/*
 * setUp waits for the phone's files and presses the toolbar check button, which puts the list in
 * multi-select mode; check() then ticks a row through a fresh adapter view. The play test leaves
 * with Back. The delete test removes real files under PHONE, which tearDown writes back with
 * makeSampleMedia.
 */
package com.welvavik.mobile.mediaplayer.widget.layout;

import static com.welvavik.mobile.mediaplayer.AppDriver.PHONE;
import static com.welvavik.mobile.mediaplayer.AppDriver.shows;
import static com.welvavik.mobile.mediaplayer.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppDriver;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerMainActivity;
import com.welvavik.mobile.mediaplayer.activities.player.HuMediaPlayerAudioPlayer;
import com.welvavik.mobile.mediaplayerphone.R;

import home.HomeNetwork;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Multi-select on this phone's list; play the selected music, delete the selected items, leave. */
@RunWith(RobolectricTestRunner.class)
public class MultiSelectTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HomeNetwork home;
    private HuMediaPlayerMainActivity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        home = AppDriver.startHome(tmp);
        main = AppDriver.launch();
        list = main.findViewById(R.id.contents_list_view);
        waitFor("this phone's files", () -> shows(list, "Song.mp3") && shows(list, "Movie.mp4"));
        main.findViewById(R.id.mp_toolbar_check_btn).performClick();
    }

    @After
    public void tearDown() {
        home.stop();
        HomeNetwork.makeSampleMedia(PHONE);
    }

    /**
     * The box is made anew by getView, so the selection must live in the adapter or activity, not
     * in the view. A later getView shows that state.
     */
    private View check(String title) {
        int pos = AppDriver.row(list, title);
        View box = list.getAdapter().getView(pos, null, list).findViewById(R.id.itemview_contentlist_file_indicator_check);
        box.performClick();
        return box;
    }

    @Test
    public void playsTheSelectedMusicThenLeaves() {
        check("Song.mp3");
        View play = main.findViewById(R.id.mp_toolbar_play_btn);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // Robolectric records the player's intent instead of starting the player, so Main stays
        // current for onBackPressed.
        Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HuMediaPlayerAudioPlayer.class.getName(), player.getComponent().getClassName());

        main.onBackPressed();
        // Leaving hides the selection toolbar, and each row's check box, as INVISIBLE rather than
        // GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.mp_toolbar_multi_selected_layout).getVisibility());
        View row = list.getAdapter().getView(AppDriver.row(list, "Song.mp3"), null, list);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.itemview_contentlist_file_indicator_check).getVisibility());
    }

    @Test
    public void deletesTheSelectedItems() {
        check("Movie.mp4");
        check("Photo.jpg");
        main.findViewById(R.id.mp_toolbar_delete_btn).performClick();
        // The first OK answers the confirmation. The deleting dialog is taken right after, while
        // it is still the latest, and before the wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        final Dialog deleting = ShadowDialog.getLatestDialog();
        waitFor("the delete", () -> !shows(list, "Movie.mp4") && !shows(list, "Photo.jpg"));
        assertTrue(shows(list, "Song.mp3"));
        // The files must be gone from disk too, not only from the list.
        assertTrue(!new File(PHONE, "Movie.mp4").exists() && !new File(PHONE, "Photo.jpg").exists());
        // The count must show both selected items handled.
        assertEquals("2/2", ((TextView) deleting.findViewById(R.id.dialog_deleting_count)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.mp_toolbar_delete_btn).getVisibility());
    }
}
