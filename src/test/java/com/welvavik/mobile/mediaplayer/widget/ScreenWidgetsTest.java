/*
 * Drives the main activity's widgets through AppDriver against a running HomeNetwork: the pager
 * switch, a file row's menu button, the PIN dialog for pairing a box, and the photo player. setUp
 * starts the home network before launching the main activity, so the server list can find the home
 * servers. Activities that a click starts are read from the application's shadow and built by hand
 * with Robolectric, since nothing else launches them. openPinDialog walks from the main server
 * list to the pairing dialog and stores the add activity in a field, which searchAndPickTheBox
 * then reuses for a second search.
 */
package com.welvavik.mobile.mediaplayer.widget;

import static com.welvavik.mobile.mediaplayer.AppDriver.row;
import static com.welvavik.mobile.mediaplayer.AppDriver.shows;
import static com.welvavik.mobile.mediaplayer.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppDriver;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerAddHMSActivity;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerMainActivity;
import com.welvavik.mobile.mediaplayer.activities.player.HuMediaPlayerPhotoPlayer;
import com.welvavik.mobile.mediaplayer.widget.dialog.HuHmsDmsListDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.HuPairingCodeDialog;
import com.welvavik.mobile.mediaplayer.widget.dialog.contextmenu.HuFileMenuDialog;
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
import org.robolectric.shadows.ShadowToast;

/** The panel switch, the menu button of a file row, the PIN, a photo page. */
@RunWith(RobolectricTestRunner.class)
public class ScreenWidgetsTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeNetwork home;
    private HuMediaPlayerMainActivity main;
    private ListView files;
    /**
     * Set by openPinDialog; it stays null in tests that never reach the add activity.
     */
    private Activity add;

    @Before
    public void setUp() throws Exception {
        // The home network must be running before launch so that the first server scan sees it.
        home = AppDriver.startHome(tmp);
        main = AppDriver.launch();
        files = main.findViewById(R.id.contents_list_view);
    }

    @After
    public void tearDown() {
        home.stop();
    }

    @Test
    public void switchButtonMovesBetweenServerListAndContent() {
        HuPager pager = main.findViewById(R.id.pager);
        // Opening the last server (this phone) brought the content panel in.
        assertEquals(1, pager.getCurrentPage());
        // While the content page is shown, the server list page is kept invisible rather than
        // removed.
        assertEquals(View.INVISIBLE, pager.getChildAt(0).getVisibility());
        assertTrue(main.findViewById(R.id.activity_content_layout).isShown());

        View switchBtn = main.findViewById(R.id.mp_toolbar_switch_btn);
        // The same button toggles between the pages, so two clicks must return to the content
        // panel.
        switchBtn.performClick();
        assertEquals(0, pager.getCurrentPage());
        assertTrue(main.findViewById(R.id.device_list_view).isShown());
        assertFalse(main.findViewById(R.id.activity_content_layout).isShown());

        switchBtn.performClick();
        assertEquals(1, pager.getCurrentPage());
        assertTrue(main.findViewById(R.id.activity_content_layout).isShown());
    }

    @Test
    public void menuButtonOfAFileRowOpensItsMenu() {
        waitFor("this phone's files", () -> shows(files, "Photo.jpg"));
        // getView builds a fresh row from the adapter, so the menu view can be reached without a
        // laid-out list.
        View item = files.getAdapter().getView(row(files, "Photo.jpg"), null, files);
        View menu = item.findViewById(R.id.itemview_contentlist_file_indicator_menu);
        // Not focusable, so taps on the rest of the row still reach the list.
        assertFalse(menu.isFocusable());

        menu.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HuFileMenuDialog);
        assertTrue(dialog.isShowing());
        // The menu's title is the phone file's full name, extension included.
        assertEquals("Photo.jpg", ((TextView) dialog.findViewById(R.id.dialog_title_view)).getText().toString());
    }

    /** From Main's "add my home server" row to the PIN dialog of the box found. */
    private Dialog openPinDialog() {
        ListView servers = main.findViewById(R.id.device_list_view);
        // This row asks for confirmation first, and its OK button is what starts the add activity.
        AppDriver.tap(servers, main.getString(R.string.str_mesg_3587_id));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HuMediaPlayerAddHMSActivity.class.getName(), next.getComponent().getClassName());
        // setup runs the activity through create, start and resume, as a real launch would.
        add = Robolectric.buildActivity(HuMediaPlayerAddHMSActivity.class, next).setup().get();

        searchAndPickTheBox();
        waitFor("the PIN dialog", () -> ShadowDialog.getLatestDialog() instanceof HuPairingCodeDialog);
        return ShadowDialog.getLatestDialog();
    }

    private void searchAndPickTheBox() {
        // The reset keeps an earlier dialog from being mistaken for the new box list.
        ShadowDialog.reset();
        add.findViewById(R.id.add_hms_discovery_btn).performClick();
        waitFor("the pairable box", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            ListView boxes = d == null ? null : d.findViewById(R.id.dialog_list_view);
            // The wait ends only once a list dialog exists and holds at least one box.
            return boxes != null && boxes.getAdapter().getCount() > 0;
        });
        ListView boxes = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_list_view);
        // The first box found is picked, which opens the PIN dialog.
        boxes.performItemClick(boxes.getAdapter().getView(0, null, boxes), 0, 0);
    }

    @Test
    public void wrongPinAsksAgainThenRightPinPairs() {
        Dialog pinDialog = openPinDialog();
        String pin = home.getRestServer().getPin();
        // The test picks a PIN sure to differ from the real one: 1111 if the box shows 0000,
        // otherwise 0000.
        enterPin(pinDialog, pin.equals("0000") ? "1111" : "0000");
        String wrong = main.getString(R.string.str_mobile_0067_id);
        waitFor("the wrong-code message", () -> wrong.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(pinDialog.isShowing());
        // After a wrong code the dialog stays open and clears its first field for another try.
        assertEquals("", ((EditText) pinDialog.findViewById(R.id.pincode_code_1)).getText().toString());

        enterPin(pinDialog, pin);
        // A right code closes the PIN dialog and moves on to choosing a media server.
        waitFor("the media server choice", () -> ShadowDialog.getLatestDialog() instanceof HuHmsDmsListDialog);
        assertFalse(pinDialog.isShowing());
    }

    @Test
    public void backOnThePinDialogLetsANewSearchStart() {
        Dialog pinDialog = openPinDialog();
        // Back closes the dialog, and the second search must show a new dialog instance, which is
        // checked by identity.
        pinDialog.onBackPressed();
        assertFalse(pinDialog.isShowing());

        searchAndPickTheBox();
        waitFor("the PIN dialog again", () -> ShadowDialog.getLatestDialog() instanceof HuPairingCodeDialog
                && ShadowDialog.getLatestDialog() != pinDialog);
    }

    private static void enterPin(Dialog dialog, String pin) {
        int[] ids = {R.id.pincode_code_1, R.id.pincode_code_2, R.id.pincode_code_3, R.id.pincode_code_4};
        // Each of the four fields takes one character, so the pin must be at least four characters
        // long.
        for (int i = 0; i < ids.length; i++) {
            ((EditText) dialog.findViewById(ids[i])).setText(pin.substring(i, i + 1));
        }
        dialog.findViewById(R.id.dialog_ok_btn).performClick();
    }

    @Test
    public void photoPageLoadsItsImage() {
        // Tapping a photo row starts the photo player instead of showing a menu.
        AppDriver.tap(files, "Photo.jpg");
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(HuMediaPlayerPhotoPlayer.class.getName(), next.getComponent().getClassName());
        HuMediaPlayerPhotoPlayer player = Robolectric.buildActivity(HuMediaPlayerPhotoPlayer.class, next).setup().get();

        waitFor("the photo", () -> {
            ImageView image = player.findViewById(R.id.imageView);
            Drawable d = image == null ? null : image.getDrawable();
            // The image counts as loaded only once it is a bitmap of the asserted width, not just
            // any placeholder drawable.
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 64;
        });
    }
}
