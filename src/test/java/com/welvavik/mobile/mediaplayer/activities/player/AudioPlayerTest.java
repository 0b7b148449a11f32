/*
 * Writes three 16-byte mp3 files into a folder on the phone. Robolectric's media player is set to
 * report a minute of music for every source except one marked unplayable. Each shadow player is
 * recorded as it is created, so decoder() always means the newest. setUp opens the folder in Main.
 * Each test taps or checks songs, catches the audio player intent Main started and builds it, then
 * drives buttons, the seek bar and the completion or error callbacks. It waits until the newest
 * player has started and the title shows the expected song. tearDown deletes the files and the
 * folder.
 */
package com.welvavik.mobile.mediaplayer.activities.player;

import static com.welvavik.mobile.mediaplayer.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.AppDriver;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerMainActivity;
import com.welvavik.mobile.mediaplayerphone.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

/** Music of a folder of this phone plays in the audio player; repeat, shuffle and errors. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    /**
     * The folder is named after this class, so its three files stay apart from the rest of the
     * phone's media.
     */
    private final File folder = new File(AppDriver.PHONE, "AudioPlayerTest");
    /**
     * Every shadow player the app creates, in creation order; tests check only the last one.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private HuMediaPlayerMainActivity main;
    private ListView list;
    private Activity player;
    /**
     * While this is null, source.equals(unplayable) is false for every source, so every song gets
     * ready.
     */
    private DataSource unplayable;

    @Before
    public void setUp() throws Exception {
        folder.mkdirs();
        // The contents are never decoded under the shadow player, so only the names and .mp3
        // endings decide what the app lists and plays.
        for (String name : new String[] {"a.mp3", "b.mp3", "c.mp3"}) Files.write(new File(folder, name).toPath(), new byte[16]);
        // The host's decoder: a minute of music; an unplayable source never gets ready (the test fails it).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, source.equals(unplayable) ? -1 : 0));
        // Registered before Main is built, so the first player the app creates is already caught.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
        main = Robolectric.buildActivity(HuMediaPlayerMainActivity.class).setup().get();
        list = main.findViewById(R.id.contents_list_view);
        AppDriver.tap(list, folder.getName());
        waitFor("the folder", () -> AppDriver.shows(list, "c.mp3"));
    }

    @After
    public void tearDown() {
        for (File f : folder.listFiles()) f.delete();
        folder.delete();
    }

    /**
     * waitFor conditions call this again on every poll, so it follows each newly created player.
     */
    private ShadowMediaPlayer decoder() {
        return players.get(players.size() - 1);
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    /**
     * After the click, 100 ms of main looper time runs whatever the click posted before the caller
     * asserts.
     */
    private void click(int id) {
        player.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void waitForPlaying(String song) {
        waitFor("playing " + song, () -> decoder().getState() == State.STARTED && song.equals(text(R.id.audio_control_title_view)));
    }

    /** Builds the audio player Main started, and waits for its first song. */
    private void startPlayer(String song) {
        Intent started;
        // Skips started intents that are not the audio player, since Main may have started other
        // activities first.
        do {
            started = shadowOf(main).getNextStartedActivity();
        } while (!HuMediaPlayerAudioPlayer.class.getName().equals(started.getComponent().getClassName()));
        player = Robolectric.buildActivity(HuMediaPlayerAudioPlayer.class, started).setup().get();
        waitForPlaying(song);
    }

    @Test
    public void musicPlaysPausesSeeksAndSteps() {
        AppDriver.tap(list, "a.mp3");
        startPlayer("a.mp3");
        // The 60000 ms from the media info provider shows as 00:01:00.
        assertEquals("00:01:00", text(R.id.audio_control_duration_time));

        click(R.id.audio_control_play_btn);
        assertEquals(State.PAUSED, decoder().getState());
        click(R.id.audio_control_play_btn);
        assertEquals(State.STARTED, decoder().getState());

        // the user drags the bar to its middle
        SeekBar bar = player.findViewById(R.id.audio_control_seek_bar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // Progress 500 is the bar's middle, so its maximum here is 1000: 500 of 1000 of 60 s seeks
        // to 30 s, shown as 00:00:30.
        drag.onProgressChanged(bar, 500, true);
        // Time passes between the change and the release, as it would during a real drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag.onStopTrackingTouch(bar);
        assertEquals("00:00:30", text(R.id.audio_control_playing_time));

        click(R.id.audio_control_next_btn);
        waitForPlaying("b.mp3");
        click(R.id.audio_control_prev_btn);
        waitForPlaying("a.mp3");

        // A screen-off broadcast must finish the player.
        player.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isFinishing());
    }

    @Test
    public void repeatAllWrapsRepeatOneReplaysAndOffCloses() {
        AppDriver.tap(list, "c.mp3");
        startPlayer("c.mp3");
        // Completion of c.mp3, the folder's last song.
        decoder().invokeCompletionListener();
        waitForPlaying("a.mp3"); // repeat all (the start mode) wraps to the first song

        click(R.id.audio_control_repeat_btn); // off
        click(R.id.audio_control_repeat_btn); // repeat one
        decoder().invokeCompletionListener();
        waitForPlaying("a.mp3");

        click(R.id.audio_control_repeat_btn); // repeat all
        click(R.id.audio_control_repeat_btn); // off: the single song ends the player
        decoder().invokeCompletionListener();
        assertTrue(player.isFinishing());
    }

    @Test
    public void shuffledSelectionPlaysEachSongOnceThenStops() {
        // The check button turns the list into check boxes; a.mp3 and c.mp3 are then checked, and
        // b.mp3 is left out.
        main.findViewById(R.id.mp_toolbar_check_btn).performClick();
        waitFor("the check boxes", () -> AppDriver.shows(list, "c.mp3"));
        for (String song : new String[] {"a.mp3", "c.mp3"}) {
            list.getAdapter().getView(AppDriver.row(list, song), null, list)
                    .findViewById(R.id.itemview_contentlist_file_indicator_check).performClick();
        }
        main.findViewById(R.id.mp_toolbar_play_btn).performClick();
        startPlayer("a.mp3");

        click(R.id.audio_control_repeat_btn); // repeat all -> all, no repeat
        click(R.id.audio_control_shuffle_btn);
        // Over two completions, each checked song must play exactly once in some order; the set
        // ignores that order.
        Set<String> played = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            decoder().invokeCompletionListener();
            waitFor("the next shuffled song", () -> decoder().getState() == State.STARTED);
            played.add(text(R.id.audio_control_title_view));
        }
        assertEquals(Set.of("a.mp3", "c.mp3"), played);
        decoder().invokeCompletionListener(); // the shuffled order has run out
        assertTrue(player.isFinishing());
    }

    @Test
    public void unplayableSongIsSkipped() {
        // b.mp3 is marked unplayable before the player starts, so its preparation never finishes.
        unplayable = DataSource.toDataSource(new File(folder, "b.mp3").getPath());
        AppDriver.tap(list, "a.mp3");
        startPlayer("a.mp3");
        click(R.id.audio_control_next_btn);
        // b.mp3 stays in PREPARING until the test raises the error a decoder would; the player
        // must then skip on to c.mp3.
        assertEquals(State.PREPARING, decoder().getState());
        decoder().invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        waitForPlaying("c.mp3");
    }

    @Test
    public void closedPlayerGivesBackTheAudioFocus() {
        AppDriver.tap(list, "a.mp3");
        startPlayer("a.mp3");
        ShadowAudioManager audio = shadowOf(player.getSystemService(AudioManager.class));
        ((HuMediaPlayerAudioPlayer) player).release(); // what its onStop does
        // The listener abandoned on release must be the same one the player requested audio focus
        // with.
        assertEquals(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
    }
}
