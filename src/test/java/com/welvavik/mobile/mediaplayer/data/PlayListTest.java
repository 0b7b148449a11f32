/*
 * Opens this phone's files through the local server item, builds a music play list while that list
 * is reloading, and checks that stepping forward and back returns. The steps run on their own
 * daemon thread that is joined for five seconds, so a step that never returns fails the assertion
 * instead of stalling the run.
 */
package com.welvavik.mobile.mediaplayer.data;

import static org.junit.Assert.assertTrue;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.AppDriver;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.factory.ItemFactory;

import home.HomeNetwork;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The audio player's play list over this phone's files. */
@RunWith(RobolectricTestRunner.class)
public class PlayListTest {
    @Test
    public void repeatedStepsWhileTheListReloadsEnd() throws Exception {
        AppDriver.PHONE.mkdirs();
        HomeNetwork.makeSampleMedia(AppDriver.PHONE);
        AppConfig.getSharedInstance().setContext(RuntimeEnvironment.getApplication());
        // A one-element array lets the callback hand the list out of the lambda.
        final ContentList[] phone = {null};
        ((ServerItem) ItemFactory.createLocalServerItem("/mnt/sdcard/", "phone"))
                .openServerGetContentList(QueryOption.getInstance(), (error, server, list) -> phone[0] = list);
        AppDriver.waitFor("this phone's files", () -> phone[0].getCount() > 1);
        int song = 0;
        while (!"Song.mp3".equals(phone[0].getItem(song).getTitle())) song++;
        phone[0].refresh(); // the player opens while the list reloads
        final PlayList songs = phone[0].createPlayList(song, AppDataDefine.ItemClassMusic);
        songs.setFilter(AppDataDefine.ItemClassMusic);
        songs.setRepeatMode(PlayList.PLAY_MODE_REPEAT_ALL);
        final boolean[] ended = {false};
        Thread steps = new Thread(() -> { songs.getNextItemByButton(); songs.getPrevItemByButton(); ended[0] = true; });
        steps.setDaemon(true);
        steps.start();
        steps.join(5000);
        assertTrue("next and previous end", ended[0]);
    }
}
