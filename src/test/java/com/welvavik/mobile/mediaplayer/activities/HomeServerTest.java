/*
 * Runs the app against a fresh loopback home network for each test. setUp starts the network,
 * pairs the box and launches Main, then waits until the box row appears and the app has logged in;
 * tearDown stops the network and drops the app's session for the box's id. The tests drive the
 * server list and the content list by tapping rows and clicking views inside adapter rows, and
 * poll with waitFor until the expected titles show. Settings screens are reached by taking the
 * next intent the application started and building that activity.
 */
package com.welvavik.mobile.mediaplayer.activities;

import static com.welvavik.mobile.mediaplayer.AppDriver.shows;
import static com.welvavik.mobile.mediaplayer.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppDriver;
import com.welvavik.mobile.mediaplayer.AppRun;
import com.welvavik.mobile.mediaplayer.activities.settings.HuServerSettingsActivity2;
import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonSession;
import com.welvavik.mobile.mediaplayer.widget.ScreenWidgetsTest;
import com.welvavik.mobile.mediaplayerphone.R;

import home.HomeNetwork;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/** Browsing, the type filter, a share, the share list and server settings on my home server, paired before the run. */
@RunWith(RobolectricTestRunner.class)
public class HomeServerTest {
    /**
     * The row text the server list shows for the paired box: its name followed by the loopback
     * address. Tests find and tap the box by this exact text.
     */
    static final String BOX_ROW = "Home Media Box 127.0.0.1";
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeNetwork home;
    private HuMediaPlayerMainActivity main;
    /**
     * Main's server list and content list, looked up once in setUp and shared by the helpers and
     * tests.
     */
    private ListView servers, list;

    @Before
    public void setUp() throws Exception {
        home = AppDriver.startHome(tmp);
        AppDriver.pairBox(home);
        main = AppDriver.launch();
        servers = main.findViewById(R.id.device_list_view);
        list = main.findViewById(R.id.contents_list_view);
        // Moves the clock past a minute before any waiting starts, matching a phone that has been
        // up a while.
        AppDriver.letAMinutePass();
        waitFor("my home server awake", () -> shows(servers, BOX_ROW));
        // the server list logs in to it and asks for its media servers once it answers
        waitFor("the login", () -> main.getCurrentHmsServer().isLogin());
    }

    @After
    public void tearDown() {
        home.stop();
        // the app's sessions outlive a test within this class; the next box is a new one
        WoonSession.removeInstance(HomeNetwork.BOX_WID);
    }

    /**
     * Taps the box row, then waits until the content list holds both a Song and a Movie entry, so
     * a test starts from the box's files.
     */
    private void openBox() {
        AppDriver.tap(servers, BOX_ROW);
        waitFor("the box's files", () -> shows(list, "Song") && shows(list, "Movie"));
    }

    /**
     * Opens the item menu of the row titled title. It builds that row's view through the adapter
     * at the position AppDriver.row finds, clicks the row's menu indicator, and returns the dialog
     * that click showed.
     */
    private Dialog menu(String title) {
        int pos = AppDriver.row(list, title);
        list.getAdapter().getView(pos, null, list).findViewById(R.id.itemview_contentlist_file_indicator_menu).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void filterShowsOnlyTheChosenType() {
        openBox();
        // Opens the media type dialog from the toolbar. Picking audio must leave Song and drop
        // Movie and Photo.
        main.findViewById(R.id.mp_media_toolbar_filetype_filter_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_media_type_audio).performClick();
        waitFor("the music", () -> shows(list, "Song") && !shows(list, "Movie"));
        // Photo is checked only after waitFor has seen Movie disappear, so the list has already
        // reloaded.
        assertFalse(shows(list, "Photo"));
    }

    @Test
    public void shareAFileThenCancelTheShareFromTheShareList() {
        openBox();
        // Song's menu offers creating a share; the next dialog takes the share's name.
        menu("Song").findViewById(R.id.dialog_create_woon_id_btn).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.woonid_edit_txt)).setText("songshare");
        create.findViewById(R.id.dialog_ok_btn).performClick();
        // The share counts as made when the latest toast equals the app's own formatted message
        // for that name.
        waitFor("the share", () -> main.getString(R.string.str_mesg_3578_id, "songshare").equals(ShadowToast.getTextOfLatestToast()));

        int box = AppDriver.row(servers, BOX_ROW);
        // Clicking the box row's indicator brings the share list row into the server list, and the
        // next line taps that row.
        servers.getAdapter().getView(box, null, servers).findViewById(R.id.itemview_devicelist_device_indicator).performClick();
        AppDriver.tap(servers, "My WOON ID");
        waitFor("the share list", () -> shows(list, "songshare"));

        // Cancelling the share asks for confirmation; OK on that dialog must remove the share's
        // row.
        menu("songshare").findViewById(R.id.dialog_cancel_sharing_woon_id_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor("the share gone", () -> !shows(list, "songshare"));
    }

    @Test
    public void managedMediaServerOpensThroughMyHomeServer() {
        // the server list asks the box for its media servers once it answers
        waitFor("the box's media server under it", () -> AppDriver.row(servers, "DLNA Media Server") == AppDriver.row(servers, BOX_ROW) + 1
                && ((Item) servers.getAdapter().getItem(AppDriver.row(servers, "DLNA Media Server"))).getType() == AppDataDefine.ItemServerHmsDms);
        AppDriver.tap(servers, "DLNA Media Server");
        waitFor("its files", () -> shows(list, "Song") && shows(list, "Holiday"));
        // a plain DLNA list has no type filter; a list of my home server has one
        assertEquals(View.VISIBLE, main.findViewById(R.id.mp_media_toolbar_filetype_filter_layout).getVisibility());
    }

    @Test
    public void aLateRelayAnswerDoesNotBringBackARemovedHomeServer() throws Exception {
        // Sixty-one seconds put the clock past a one-minute interval, so idling the looper on the
        // next line triggers the renewed question.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        shadowOf(Looper.getMainLooper()).idle(); // the server list asks the relay about my home server again
        main.removeCurrentHms(); // as the server settings' delete does, before the relay answers
        // Lets the relay's answer arrive and be handled after the removal; the current server must
        // still be null afterward.
        AppRun.runLooper(3000);
        assertNull(main.getCurrentHmsServer());
    }

    @Test
    public void serverSettingsSwitchesAMediaServerOffThenDeletesMyHomeServer() {
        // The settings button starts a PreferenceActivity, and build() turns that started intent
        // into a running activity.
        main.findViewById(R.id.mp_toolbar_setting_btn).performClick();
        PreferenceActivity settings = (PreferenceActivity) build().get();
        ActivityController<? extends Activity> controller = openServerSettings(settings);
        Activity screen = controller.get();
        assertEquals("Home Media Box", text(screen, R.id.serversettings_registered_device_title));
        assertEquals("127.0.0.1", text(screen, R.id.serversettings_registered_device_summary));
        Switch media = mediaServerSwitch(screen);
        assertTrue(media.isChecked());
        media.performClick();
        // The first screen is stopped before a second one is opened, and the second must show the
        // switch off. This shows the change persists beyond the view that made it.
        controller.pause().stop();
        assertFalse(mediaServerSwitch(openServerSettings(settings).get()).isChecked());

        // The first screen is brought back to delete the box. OK on the confirm dialog must reveal
        // the add-a-server layout.
        controller.start().resume();
        screen.findViewById(R.id.serversettings_registered_device_deletebtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.serversettings_addahomeserver_layout).getVisibility());
        controller.pause().stop();
        // Once the settings screen stops, Main's server list must show the add row in place of the
        // box row.
        waitFor("the add row", () -> shows(servers, main.getString(R.string.str_mesg_3587_id)));
        assertFalse(shows(servers, BOX_ROW));
    }

    /**
     * Finds the adapter position whose item is the same object as the server settings preference
     * and clicks that position. It then builds the activity that click started and checks that it
     * is HuServerSettingsActivity2.
     */
    private ActivityController<? extends Activity> openServerSettings(PreferenceActivity settings) {
        ListAdapter prefs = settings.getListView().getAdapter();
        for (int i = 0; i < prefs.getCount(); i++) {
            if (prefs.getItem(i) == settings.findPreference(main.getString(R.string.str_server_setting_id))) {
                settings.getListView().performItemClick(null, i, i);
            }
        }
        ActivityController<? extends Activity> controller = build();
        assertEquals(HuServerSettingsActivity2.class, controller.get().getClass());
        return controller;
    }

    /**
     * Media servers appear in the connected device layout only after a wait, so this polls until
     * the layout has exactly one child. It then checks that the child is the DLNA Media Server
     * entry and returns its switch.
     */
    private static Switch mediaServerSwitch(Activity screen) {
        final ViewGroup media = screen.findViewById(R.id.serversetting_connected_device_layout);
        waitFor("its media servers", () -> media.getChildCount() == 1);
        assertEquals("DLNA Media Server", text(media, R.id.itemview_serversetting_connected_device_title));
        return media.findViewById(R.id.itemview_serversetting_connected_device_switchbtn);
    }

    /**
     * Takes the next intent the application started and loads its component class by name. It
     * builds the activity with setup(), which creates, starts and resumes it. A missing class
     * becomes an AssertionError, so callers need not declare a checked exception.
     */
    private ActivityController<? extends Activity> build() {
        android.content.Intent intent = shadowOf(app).getNextStartedActivity();
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Reads the text of a TextView found by id under either an Activity or a View, the two kinds
     * of parent these tests pass.
     */
    private static String text(Object parent, int id) {
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }
}
