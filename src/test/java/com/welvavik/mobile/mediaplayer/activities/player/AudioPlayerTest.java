package com.welvavik.mobile.mediaplayer.activities.player;

import static com.welvavik.mobile.mediaplayer.JobRun.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvavik.mobile.mediaplayer.JobRun;
import com.welvavik.mobile.mediaplayer.activities.HuMediaPlayerMainActivity;
import com.welvavik.mobile.mediaplayerphone.R;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Job 20: music opened from a folder of this phone plays in the audio player. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    private final File folder = new File(JobRun.PHONE, "AudioPlayerTest");
    private final List<ShadowMediaPlayer> players = new ArrayList<>();
    private HuMediaPlayerMainActivity main;
    private Activity player;

    @Before
    public void setUp() throws Exception {
        folder.mkdirs();
        for (String name : new String[] {"a.mp3", "b.mp3", "c.mp3"}) Files.write(new File(folder, name).toPath(), new byte[16]);
        // The host's decoder: one minute of music for any source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
    }

    @After
    public void tearDown() {
        for (File f : folder.listFiles()) f.delete();
        folder.delete();
    }

    private ShadowMediaPlayer decoder() {
        return players.get(players.size() - 1);
    }

    private String text(int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        player.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /** Main reopens this phone; the folder and then the song's row are tapped; the player started is built. */
    private void open(String song) {
        main = Robolectric.buildActivity(HuMediaPlayerMainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.contents_list_view);
        JobRun.tap(list, folder.getName());
        JobRun.tap(list, song);
        Intent started = shadowOf(main).getNextStartedActivity();
        while (started != null && !HuMediaPlayerAudioPlayer.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(main).getNextStartedActivity();
        }
        player = Robolectric.buildActivity(HuMediaPlayerAudioPlayer.class, started).setup().get();
        waitFor("playing " + song, () -> decoder().getState() == ShadowMediaPlayer.State.STARTED);
    }

    @Test
    public void musicPlaysPausesSeeksAndSteps() {
        open("a.mp3");
        System.out.println("title=" + text(R.id.audio_control_title_view) + " dur=" + text(R.id.audio_control_duration_time)
                + " pos=" + text(R.id.audio_control_playing_time) + " src=" + decoder().getDataSource());
        click(R.id.audio_control_play_btn);
        System.out.println("after pause " + decoder().getState());
        click(R.id.audio_control_play_btn);
        System.out.println("after play " + decoder().getState());
        SeekBar bar = player.findViewById(R.id.audio_control_seek_bar);
        SeekBar.OnSeekBarChangeListener l = shadowOf(bar).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        l.onProgressChanged(bar, 500, true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        l.onStopTrackingTouch(bar);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        System.out.println("after seek " + decoder().getCurrentPositionRaw() + " pos=" + text(R.id.audio_control_playing_time));
        click(R.id.audio_control_next_btn);
        System.out.println("after next " + decoder().getState() + " title=" + text(R.id.audio_control_title_view));
        click(R.id.audio_control_prev_btn);
        System.out.println("after prev " + decoder().getState() + " title=" + text(R.id.audio_control_title_view));
    }
}
