/*
 * Drives the phone app from its main list into a video player and checks which player opens and
 * how it behaves. openClip launches the main activity, taps the clip's row and builds whichever
 * activity it started. openInTheFFmpegPlayer first copies the built library into the app's lib
 * folder so the ffmpeg check finds it, then creates the video surface by hand. setUp writes the
 * clip and records every platform decoder that gets created, so tests can read the newest one;
 * tearDown removes the clip and the copied libraries so each test starts without them. idle lets
 * background work post its results and then advances the main looper's clock.
 */
package com.welvavik.mobile.mediaplayer.activities.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;

import com.welvavik.ffmpegplayer.FFMpegLibMgr;
import com.welvavik.ffmpegplayer.FFVideoView;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerMainActivity;
import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayerphone.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A video opened from this phone's list plays in the player the ffmpeg check picks. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayerTest {
    // Built by the build from stubs/ffmpeg (gcc), into <build dir>/ffmpeg/.
    private static final File FFMPEG_LIB = new File(System.getProperty("build.dir", "target"), "ffmpeg/libffmpeg.armv7.so");

    /**
     * Sixteen zero bytes are written here in setUp; its file name is what openClip looks for among
     * the list's row titles.
     */
    private final File clip = new File("/mnt/sdcard/VideoPlayerTest-clip.mp4");
    /**
     * Filled by the create listener in setUp in creation order, so the last element belongs to the
     * newest player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    /**
     * The app's data dir plus lib; it exists only once openInTheFFmpegPlayer has created it, which
     * is why tearDown accepts a null from listFiles.
     */
    private File libDir;
    /**
     * Set by every openClip call; decoderErrorOffersAnExternalPlayer reads the external intent
     * from this activity, not from the player.
     */
    private HuMediaPlayerMainActivity main;

    @Before
    public void setUp() throws Exception {
        libDir = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "lib");
        clip.getParentFile().mkdirs();
        // The file only has to exist so the phone's list shows it; the playback length comes from
        // the media info below, not from these bytes.
        Files.write(clip.toPath(), new byte[16]);
        // The host's decoder: one minute of video for any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 10));
        // pausedFFmpegVideoStaysPausedOnALayoutPass replaces this listener, so the list stays
        // empty in that test.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        FFMpegLibMgr.mInstance = null; // a fresh process checks for the library again
    }

    @After
    public void tearDown() {
        clip.delete();
        File[] libs = libDir.listFiles();
        // Only the copied libraries are removed, not the folder, so the next test's library check
        // finds none.
        if (libs != null) for (File f : libs) f.delete();
    }

    @Test
    public void videoPlaysWithoutTheFFmpegLibrary() {
        Activity player = openClip(HuMediaPlayerVideoPlayer.class);
        ShadowMediaPlayer decoder = players.get(players.size() - 1);
        // STARTED means playback began without a tap.
        assertEquals(ShadowMediaPlayer.State.STARTED, decoder.getState());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.video_loading_layout).getVisibility());

        // The play button toggles, so on a playing video it pauses the decoder and shows the
        // centre pause view.
        player.findViewById(R.id.video_control_play_btn).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, decoder.getState());
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_control_center_pause_view).getVisibility());

        player.findViewById(R.id.video_control_list_btn).performClick();
        assertTrue(player.isFinishing());
    }

    /** With the library in the app's lib folder, the clip opens in the ffmpeg player, and its surface is made. */
    private Activity openInTheFFmpegPlayer() throws Exception {
        // A missing build output fails here with a message naming the expected path, instead of
        // failing later inside the player.
        assertTrue("build the stand-in library first: " + FFMPEG_LIB, FFMPEG_LIB.isFile());
        libDir.mkdirs();
        // Both names get the same bytes, and REPLACE_EXISTING lets a copy over a leftover file
        // succeed instead of throwing.
        for (String name : new String[] {"libffmpeg.armv7.so", "libffmpeg.neon.so"}) {
            Files.copy(FFMPEG_LIB.toPath(), new File(libDir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }

        Activity player = openClip(HuMediaPlayerFFVideoPlayer.class);
        FFVideoView video = player.findViewById(R.id.video_surface_view);
        // The host creates the surface; playback starts once the decoder is prepared.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(video).getFakeSurfaceHolder();
        // The callbacks are copied first, so a callback that adds or removes callbacks while it
        // runs does not break the loop.
        for (SurfaceHolder.Callback cb : new ArrayList<>(holder.getCallbacks())) cb.surfaceCreated(holder);
        idle(1);
        return player;
    }

    @Test
    public void videoPlaysInTheFFmpegPlayerWhenTheLibraryIsThere() throws Exception {
        Activity player = openInTheFFmpegPlayer();
        FFVideoView video = player.findViewById(R.id.video_surface_view);
        assertTrue(video.isPlaying());
        assertEquals(View.INVISIBLE, player.findViewById(R.id.video_loading_layout).getVisibility());

        // The same play button pauses the ffmpeg view, so isPlaying turns false.
        player.findViewById(R.id.video_control_play_btn).performClick();
        assertFalse(video.isPlaying());
    }

    @Test
    public void firstPressOfTheSizeModeButtonChangesTheSize() throws Exception {
        Activity player = openInTheFFmpegPlayer();
        FFVideoView video = player.findViewById(R.id.video_surface_view);
        // The size is kept as a WIDTHxHEIGHT string so one assertNotEquals covers both dimensions;
        // for example, 480x800 before and 480x270 after passes, while an unchanged size fails.
        String fullScreen = video.getMeasuredWidth() + "x" + video.getMeasuredHeight();
        player.findViewById(R.id.video_control_displaymode).performClick();
        idle(1);
        assertNotEquals(fullScreen, video.getMeasuredWidth() + "x" + video.getMeasuredHeight());
    }

    @Test
    public void decoderErrorOffersAnExternalPlayer() {
        Activity player = openClip(HuMediaPlayerVideoPlayer.class);
        // Raises a server-died error on the newest decoder, as the platform would do during
        // playback.
        players.get(players.size() - 1).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        idle(1);
        // The player closes itself on the error, and the offer appears as a dialog whose OK starts
        // the external intent from the main activity.
        assertTrue(player.isFinishing());

        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Intent external = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals(clip.getAbsolutePath(), external.getData().getPath());
        assertEquals("video/*", external.getType());
    }

    @Test
    public void clipThePlatformCannotOpenIsReported() {
        // Registering an IOException for the clip's path makes setting that data source fail, so
        // the player cannot open the clip and has to finish.
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip.getAbsolutePath()),
                new IOException("unreachable"));
        assertTrue(openClip(HuMediaPlayerVideoPlayer.class).isFinishing());
    }

    @Test
    public void clipThePlatformCannotOpenIsReportedInTheFFmpegPlayer() throws Exception {
        // The same platform failure is registered here, and the assertion shows that the ffmpeg
        // player ends as well.
        ShadowMediaPlayer.addException(DataSource.toDataSource(clip.getAbsolutePath()),
                new IOException("unreachable"));
        assertTrue(openInTheFFmpegPlayer().isFinishing());
    }

    @Test
    public void pausedFFmpegVideoStaysPausedOnALayoutPass() throws Exception {
        // This replaces setUp's listener, so players stays empty here; the size fields are set on
        // every decoder created afterwards.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> { // the decoder reports a 320x240 video
            ReflectionHelpers.setField(shadow, "videoWidth", 320);
            ReflectionHelpers.setField(shadow, "videoHeight", 240);
        });
        Activity player = openInTheFFmpegPlayer();
        FFVideoView video = player.findViewById(R.id.video_surface_view);
        player.findViewById(R.id.video_control_play_btn).performClick();
        // An exact 320x240 measure that matches the reported size is the layout pass that must not
        // resume the paused video.
        video.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(240, View.MeasureSpec.EXACTLY));
        assertFalse(video.isPlaying());
    }

    /** Main reopens this phone, the clip's row is tapped, and the player it starts is built. */
    private Activity openClip(Class<? extends Activity> expected) {
        // setup() takes the activity through create, start and resume.
        main = Robolectric.buildActivity(HuMediaPlayerMainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.contents_list_view);
        int row = -1;
        // Polls up to 50 times, each round advancing the looper by a second, until a row's title
        // equals the clip's file name; a null adapter is skipped, and if several rows match, the
        // last one wins.
        for (int i = 0; i < 50 && row < 0; i++) {
            idle(1);
            for (int p = 0; list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
                if (clip.getName().equals(((Item) list.getAdapter().getItem(p)).getTitle())) row = p;
            }
        }
        assertTrue("clip listed", row >= 0);
        // No view is passed, and the position doubles as the row id.
        list.performItemClick(null, row, row);

        Intent started;
        // Drains the started intents, skipping implicit ones with no component and any other
        // activity, until one names the expected class; if the queue runs out, started is null and
        // the next assertion fails.
        while ((started = shadowOf(main).getNextStartedActivity()) != null
                && (started.getComponent() == null || !expected.getName().equals(started.getComponent().getClassName()))) { }
        assertNotNull(expected.getSimpleName() + " started", started);
        Activity player = Robolectric.buildActivity(expected, started).setup().get();
        idle(1);
        return player;
    }

    private static void idle(int seconds) {
        try {
            Thread.sleep(20); // lets AsyncTasks post their results
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // idleFor moves the looper's clock forward, so delayed posts due within the given seconds
        // run now rather than after a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
