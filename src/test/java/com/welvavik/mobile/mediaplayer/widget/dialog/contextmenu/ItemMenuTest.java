/*
 * Each test opens a row's menu on the phone's sample files and clicks through the dialogs that
 * ShadowDialog records, each step taking whatever dialog was shown last. The rename and delete
 * tests change the real files under PHONE, so tearDown restores them. The DLNA test first switches
 * the list to that server.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu;

import static com.welvavik.mobile.mediaplayer.AppDriver.PHONE;
import static com.welvavik.mobile.mediaplayer.AppDriver.shows;
import static com.welvavik.mobile.mediaplayer.AppDriver.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppDriver;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerMainActivity;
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
import org.robolectric.shadows.ShadowDialog;

/** The file menu and the folder menu of a row on this phone. */
@RunWith(RobolectricTestRunner.class)
public class ItemMenuTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HomeNetwork home;
    private ListView list, servers;

    @Before
    public void setUp() throws Exception {
        home = AppDriver.startHome(tmp);
        HuMediaPlayerMainActivity main = AppDriver.launch();
        list = main.findViewById(R.id.contents_list_view);
        servers = main.findViewById(R.id.device_list_view);
        // menu() finds rows by title, and the tests need this file row and this folder row listed.
        waitFor("this phone's files", () -> shows(list, "Song.mp3") && shows(list, "Holiday"));
    }

    @After
    public void tearDown() {
        home.stop();
        // The rename leaves Tune.mp3 behind and the delete removes Holiday; makeSampleMedia
        // recreates Holiday and Song.mp3, so setUp's wait holds again.
        new File(PHONE, "Tune.mp3").delete();
        HomeNetwork.makeSampleMedia(PHONE);
    }

    /** Taps the row's menu button. */
    private Dialog menu(String title) {
        int pos = AppDriver.row(list, title);
        // The row is built anew by the adapter rather than taken from the screen, so the click
        // works only if getView sets the menu listener. The dialog must also open during the
        // click.
        list.getAdapter().getView(pos, null, list).findViewById(R.id.itemview_contentlist_file_indicator_menu).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void fileMenuRenamesAFile() {
        menu("Song.mp3").findViewById(R.id.dialog_rename_btn).performClick();
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(R.id.dialog_bip_input);
        // The name is offered without its extension, yet typing "Tune" must give "Tune.mp3": the
        // extension is kept.
        assertTrue(name.getText().toString().equals("Song"));
        name.setText("Tune");
        rename.findViewById(R.id.dialog_ok_btn).performClick();
        waitFor("the new name", () -> shows(list, "Tune.mp3") && !shows(list, "Song.mp3"));
        assertTrue(new File(PHONE, "Tune.mp3").isFile());
    }

    @Test
    public void folderMenuDeletesAFolder() {
        menu("Holiday").findViewById(R.id.dialog_delete_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor("the folder gone", () -> !shows(list, "Holiday"));
        assertFalse(new File(PHONE, "Holiday").exists());
    }

    @Test
    public void fileMenuAndPropertiesShowADlnaDateWithItsTime() {
        AppDriver.tap(servers, "DLNA Media Server");
        // The server titles the song "Song", so requiring "Song.mp3" to be gone proves the list
        // has left the phone's files.
        waitFor("the server's files", () -> shows(list, "Song") && !shows(list, "Song.mp3"));
        String dateAndTime = "\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d";
        Dialog menu = menu("Song");
        // The menu's line carries the "Date" label and two spaces before the value; the properties
        // dialog's value field holds the date and time alone.
        assertTrue(((TextView) menu.findViewById(R.id.dialog_field_3)).getText().toString().matches("Date  " + dateAndTime));

        menu.findViewById(R.id.dialog_property_btn).performClick();
        Dialog properties = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) properties.findViewById(R.id.dialog_field_3_v)).getText().toString().matches(dateAndTime));
    }
}
