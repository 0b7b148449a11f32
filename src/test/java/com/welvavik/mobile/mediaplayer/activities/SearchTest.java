/*
 * Each test starts the home network, launches Main, clicks its search button and builds the search
 * activity from the intent that click started. type() fills the search field and fires the search
 * editor action, and results are polled through the result list. One test checks a text match that
 * opens the audio player; the other checks that the photo filter narrows a query matching every
 * file.
 */
package com.welvavik.mobile.mediaplayer.activities;

import static com.welvavik.mobile.mediaplayer.AppDriver.shows;
import static com.welvavik.mobile.mediaplayer.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.welvavik.mobile.mediaplayer.AppDriver;
import com.welvavik.mobile.mediaplayer.activities.player.HuMediaPlayerAudioPlayer;
import com.welvavik.mobile.mediaplayerphone.R;

import home.HomeNetwork;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The search screen over this phone (and my home server when there is one). */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HomeNetwork home;
    private HuMediaPlayerSearchActivity search;
    private ListView list;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        home = AppDriver.startHome(tmp);
        AppDriver.launch().findViewById(R.id.mp_toolbar_search_btn).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        search = Robolectric.buildActivity(HuMediaPlayerSearchActivity.class, intent).setup().get();
        list = search.findViewById(R.id.search_result_list_view);
    }

    @After
    public void tearDown() {
        home.stop();
    }

    private void type(String text) {
        EditText edit = search.findViewById(R.id.search_edittext);
        edit.setText(text);
        // onEditorAction with IME_ACTION_SEARCH runs the field's editor action listener, the same
        // path the keyboard's search key takes.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void findsByTextAndOpensTheResultInItsPlayer() {
        type("song");
        waitFor("the result", () -> shows(list, "Song.mp3"));
        // The query "song" must leave out Movie.mp4, so results are filtered by name.
        assertFalse(shows(list, "Movie.mp4"));
        AppDriver.tap(list, "Song.mp3");
        // Tapping an mp3 result must start the audio player, checked by the class name in the next
        // started intent.
        assertEquals(HuMediaPlayerAudioPlayer.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchOverThisPhoneFollowsTheTypeFilterIntoSubfolders() {
        // "." matches every name that contains a dot, so all the phone's media files show.
        type(".");
        waitFor("all files", () -> shows(list, "Song.mp3") && shows(list, "Sea Walk.mp4"));
        search.findViewById(R.id.search_type_filer_btn_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_media_type_photo).performClick();
        // Beach.png must appear and Song.mp3 must be gone; after that, Photo.jpg must stay and the
        // video must also be gone.
        waitFor("the photos", () -> shows(list, "Beach.png") && !shows(list, "Song.mp3"));
        assertTrue(shows(list, "Photo.jpg"));
        assertFalse(shows(list, "Sea Walk.mp4"));
    }
}
