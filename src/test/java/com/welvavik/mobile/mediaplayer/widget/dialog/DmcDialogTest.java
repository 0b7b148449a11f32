/*
 * Tests sending a media item to the home network's renderer, through the DMC dialog opened from a
 * phone file's menu or from the audio player. setUp starts the home network and makes every
 * ShadowMediaPlayer source report a one-minute duration, while openMain is called by each test so
 * that renderers can be added before launch. dropOnRenderer replays the touch and drag events the
 * system would send, then waits until the renderer reports play and ready. positionInfo then asks
 * the renderer over SOAP what it plays and where, so assertions check the renderer's own view and
 * not only the app's.
 */
package com.welvavik.mobile.mediaplayer.widget.dialog;

import static com.welvavik.mobile.mediaplayer.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppDriver;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerMainActivity;
import com.welvavik.mobile.mediaplayer.activities.player.HuMediaPlayerAudioPlayer;
import com.welvavik.mobile.mediaplayer.lib.dlna.Renderer;
import com.welvavik.mobile.mediaplayerphone.R;

import home.HomeNetwork;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Send an item to the stand-in renderer from the file menu and from a player, at its position. */
@RunWith(RobolectricTestRunner.class)
public class DmcDialogTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HomeNetwork home;
    private HuMediaPlayerMainActivity main;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        home = AppDriver.startHome(tmp);
        // A 60000 ms duration is what makes the player show 00:01:00, which
        // playerSendsItsSongAtTheCurrentPosition waits for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private void openMain() {
        // Launching is kept out of setUp so that rightArrowTurnsEachPageUpToTheLastRenderers can
        // add renderers before the app starts.
        main = AppDriver.launch();
        list = main.findViewById(R.id.contents_list_view);
        waitFor("this phone's files", () -> AppDriver.shows(list, "Song.mp3"));
    }

    /** Opens the file menu of a phone file and picks "send to". */
    private Dialog sendTo(String title) {
        int row = AppDriver.row(list, title);
        // The long-click listener is called directly with a freshly built row, as a long press on
        // that row would.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(row, null, list), row, row);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sendto_btn).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() {
        if (home != null) home.stop();
    }

    /** Waits for the renderer's page in the dialog and drops the item on it; returns the renderer. */
    private Renderer dropOnRenderer(Dialog dialog) {
        ViewPager pages = dialog.findViewById(R.id.dialog_dmc_canvas_viewpager);
        // The wait ends only when page 0 exists and names the expected renderer.
        waitFor("the renderer's page", () -> pages.getChildCount() > 0
                && "Living Room Renderer".equals(((TextView) pages.getChildAt(0).findViewById(R.id.dialog_dmc_renderer_name)).getText().toString()));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_dmc_layout_active).getVisibility());
        View page = pages.getChildAt(0);
        // Each page carries its renderer as its tag, which is how the test reaches the renderer's
        // state.
        Renderer renderer = (Renderer) page.getTag();
        View content = dialog.findViewById(R.id.dialog_dmc_content_view);
        View title = dialog.findViewById(R.id.dialog_dmc_content_title);
        // the user picks the item up (the dialog starts the drag) and drops it on the page
        content.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Pressing the item hides its title while it is held.
        assertEquals(View.INVISIBLE, title.getVisibility());
        // Started and ended go to both the dragged view and the page, while entered and drop go
        // only to the page under the item.
        drag(DragEvent.ACTION_DRAG_STARTED, content, page);
        drag(DragEvent.ACTION_DRAG_ENTERED, page);
        drag(DragEvent.ACTION_DROP, page);
        drag(DragEvent.ACTION_DRAG_ENDED, content, page);
        // Once the drag ends, the title shows again.
        assertEquals(View.VISIBLE, title.getVisibility());
        // Both the play state and the device state must settle before the renderer is returned.
        waitFor("the renderer playing", () -> renderer.getPlayState() == Renderer.PLAYSTATE_PLAY && renderer.getState() == Renderer.STATE_READY);
        return renderer;
    }

    /** What the system sends the views during a drag of the dialog's item. */
    private static void drag(int action, View... views) {
        for (View v : views) v.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).build());
    }

    @Test
    public void fileMenuSendsAPhoneFileToTheRenderer() {
        openMain();
        Dialog dmc = sendTo("Song.mp3");
        assertTrue(dmc instanceof HuDMCDialog);
        assertEquals("Song.mp3", ((TextView) dmc.findViewById(R.id.dialog_dmc_content_title)).getText().toString());

        Renderer renderer = dropOnRenderer(dmc);
        assertEquals("Song.mp3", renderer.getPlayingTitle());
        // The renderer's position info names a /push/ URL, so the phone file reached it through
        // that path.
        assertTrue(positionInfo().contains("/push/"));
    }

    @Test
    public void playerSendsItsSongAtTheCurrentPosition() {
        openMain();
        AppDriver.tap(list, "Song.mp3");
        // The tap starts the audio player through the main activity, so its intent is read from
        // the activity's shadow.
        Intent started = shadowOf(main).getNextStartedActivity();
        Activity player = Robolectric.buildActivity(HuMediaPlayerAudioPlayer.class, started).setup().get();
        SeekBar bar = player.findViewById(R.id.audio_control_seek_bar);
        waitFor("playing", () -> "00:01:00".equals(((TextView) player.findViewById(R.id.audio_control_duration_time)).getText().toString()));
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true); // the user drags to 0:30
        // Idling 100 ms lets the player handle the seek before the send button is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        View send = player.findViewById(R.id.audio_control_renderer_btn);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        dropOnRenderer(ShadowDialog.getLatestDialog());
        // The renderer must report 0:00:30, so the send carried the player's position and not the
        // start of the song.
        waitFor("the renderer's seek", () -> positionInfo().contains("<RelTime>0:00:30</RelTime>"));
    }

    @Test
    public void rightArrowTurnsEachPageUpToTheLastRenderers() {
        // four pages: the pager holds only the pages next to the current one
        for (String name : new String[] {"Bedroom Renderer", "Kitchen Renderer", "Study Renderer"}) home.addRenderer(name);
        // Launching after the renderers are added lets the dialog list all four from the start.
        openMain();
        Dialog dmc = sendTo("Song.mp3");
        ViewPager pages = dmc.findViewById(R.id.dialog_dmc_canvas_viewpager);
        View right = dmc.findViewById(R.id.dialog_dmc_arrow_right);
        // Four pages: the Living Room renderer plus the three added.
        waitFor("the renderers' pages", () -> pages.getAdapter().getCount() == 4);
        // The extra idle lets the pager settle before the arrows are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Three clicks move from page 0 to page 3, and the arrow must be visible before each one.
        for (int page = 0; page < 3; page++) {
            assertEquals("right arrow on page " + page, View.VISIBLE, right.getVisibility());
            right.performClick();
            assertEquals(page + 1, pages.getCurrentItem());
        }
        // On the last page the right arrow is hidden.
        assertEquals(View.INVISIBLE, right.getVisibility());
    }

    /** Asks the renderer what it plays and where, as a control point on the network would. */
    private static String positionInfo() {
        String action = "GetPositionInfo";
        try {
            // The renderer's AVTransport control endpoint on its fixed port.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + HomeNetwork.RENDERER_PORT + "/AVTransport/control").openConnection();
            c.setDoOutput(true);
            // The SOAPACTION header is the quoted service type joined by # to the action name, as
            // UPnP control expects.
            c.setRequestProperty("SOAPACTION", "\"urn:schemas-upnp-org:service:AVTransport:1#" + action + "\"");
            try (OutputStream out = c.getOutputStream()) {
                // The body asks about instance 0 of the transport.
                out.write(("<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:" + action
                        + " xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\"><InstanceID>0</InstanceID></u:" + action
                        + "></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            // Any I/O or HTTP error becomes an assertion failure, so a test cannot pass without an
            // answer.
            throw new AssertionError(e);
        }
    }
}
