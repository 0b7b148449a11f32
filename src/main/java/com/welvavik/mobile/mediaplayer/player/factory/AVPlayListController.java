/*
 * Drives one PlayControl through a PlayList. Either constructor filters the list to the requested
 * media type, sets repeat-all and shuffle off, registers the listener and stores itself as the
 * shared instance, so getSharedInstance returns the most recently built controller. start loads
 * the list's current item into the player, and play is a separate call. prevPlay and nextPlay move
 * through the list, handing video items to a player activity and reloading other items here.
 * mStatus changes only through setStatus; nothing in this class sets it.
 */
package com.welvavik.mobile.mediaplayer.player.factory;

import android.graphics.Bitmap;
import android.util.Log;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.activities.player.HuMediaPlayerFFVideoPlayer;
import com.welvavik.mobile.mediaplayer.activities.player.HuMediaPlayerVideoPlayer;
import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.PlayList;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.setting.HuMediaPlayerSettings;

import java.util.HashMap;
import java.util.Map;

import kr.co.garvora.control.MusicControl;
import kr.co.garvora.control.PhotoControl;
import kr.co.garvora.control.PlayControl;
import kr.co.garvora.control.VideoControl;

public class AVPlayListController {

    private String TAG = AVPlayListController.class.getSimpleName();

    private static AVPlayListController instance;

    int mIndex;
    int mMediaType;
    /**
     * Starts at 0, equal to STATE_PLAY, so isPlaying is true until setStatus is first called.
     */
    public int mStatus;

    public static int STATE_START = -1;

    public static int STATE_PLAY = 0;
    public static int STATE_PAUSE = 1;
    public static int STATE_STOP = 2;
    public static int STATE_LOAD = 3;

    PlayControl mPlayControl;

    ContentItem mPlayItem;
    PlayList mPlayList;
    Map<String, String> mHeaders;
    String mUrl;

    /**
     * The content list builds a play list positioned at index for the media type.
     */
    public AVPlayListController(PlayControl avPlayer, PlayControl.PlayerEvent listener, ContentList list, int index, int mediaType) {
        this.mPlayControl = avPlayer;
        this.mIndex = index;
        this.mMediaType = mediaType;
        mPlayList = list.createPlayList(index, mediaType);
        mPlayList.setFilter(mediaType);
        mHeaders = new HashMap<String, String>();
        setRepeatMode(PlayList.PLAY_MODE_ALL);
        setShuffleMode(false);
        mPlayControl.setPlayerEvent(listener);
        instance = this;
    }

    /**
     * The caller's play list is used as is, so the filter, repeat and shuffle settings change that
     * same object.
     */
    public AVPlayListController(PlayControl avPlayer, PlayControl.PlayerEvent listener, PlayList list, int index, int mediaType) {
        this.mPlayControl = avPlayer;
        this.mIndex = index;
        this.mMediaType = mediaType;
        mPlayList = list;
        mPlayList.setFilter(mediaType);
        mHeaders = new HashMap<String, String>();
        setRepeatMode(PlayList.PLAY_MODE_ALL);
        setShuffleMode(false);
        mPlayControl.setPlayerEvent(listener);
        instance = this;
    }

    public static AVPlayListController getSharedInstance() {
        return instance;
    }

    /**
     * With no current item the player is left alone and mPlayItem stays null, so setUri and resume
     * must not run yet.
     */
    public void start() {
        mPlayItem = (ContentItem) mPlayList.getCurrentItem();
        if (mPlayItem != null) {
            setUri();
        }
    }

    /**
     * Needs a non-null mPlayItem. Video with an "m3u8" URL goes to VideoControl with headers;
     * everything else, including video whose URL is null, takes the second branch, where an
     * extension containing "ts", such as "ts" or "tts", goes to MusicControl with headers. Each
     * cast needs the player to be that subclass.
     */
    public void setUri() {

        String url = mPlayItem.getPlayableUrl(false);
        mUrl = url;
        if(url != null && mMediaType == AppDataDefine.ItemClassVideo) {
            // HLS streams are opened with the extended user agent header
            if(url.contains("m3u8")) {
                // The settings call runs before the getter, so the header takes whatever value it
                // leaves; put replaces any User-Agent kept in the reused map.
                HuMediaPlayerSettings.getInstance().setUSER_AGENT_EXT(false, false);
                mHeaders.put("User-Agent", HuMediaPlayerSettings.getInstance().getUSER_AGENT_EXT());
                ((VideoControl)mPlayControl).setUriWithHeaders(url, mHeaders);
            }else {
                mPlayControl.setUri(url);
            }
        }else {
            if(mPlayItem.getExtension().contains("ts")) {
                HuMediaPlayerSettings.getInstance().setUSER_AGENT_EXT(false, false);
                mHeaders.put("User-Agent", HuMediaPlayerSettings.getInstance().getUSER_AGENT_EXT());
                ((MusicControl)mPlayControl).setUriWithHeaders(url, mHeaders);
            }else {
                mPlayControl.setUri(url);
            }
        }

    }

    public void play() {
        mPlayControl.play();
    }

    /**
     * Hands the current URL back to the player without the headers setUri may add.
     */
    public void resume() {
        mPlayControl.setUri(mPlayItem.getPlayableUrl(false));
    }

    public boolean isPlaying() {
        return (mStatus == STATE_PLAY);
    }

    public void pause() {
        mPlayControl.pause();
    }

    public void stop() {
        mPlayControl.stop();
    }

    /**
     * Afterwards getDuration and getCurrentPosition return -1, while the other player calls use
     * mPlayControl unchecked and must not run.
     */
    public void finish() {
        if (mPlayControl != null)
            mPlayControl.release();
        mPlayControl = null;
    }

    public void seekTo(int time) {
        mPlayControl.seekTo(time);
    }

    public void setCurrentIndex(int index) {
        this.mIndex = index;
        mPlayList.setCurrentPosition(index);
    }

    public String getItemUrl() {
        return mUrl;
    }

    /**
     * Refreshes mIndex from the list, since prevPlay and nextPlay move the list without updating
     * it.
     */
    public int getCurrentIndex() {
        mIndex = mPlayList.getCurrentIndex();
        return mIndex;
    }

    public PlayList getPlayList() {
        return mPlayList;
    }

    public ContentItem getCurrentItem() {
        return mPlayItem;
    }

    public ContentItem getItem(int idx) {
        return (ContentItem) mPlayList.getItem(idx);
    }

    /**
     * -1 means finish has released the player.
     */
    public int getDuration() {
        return mPlayControl != null ? mPlayControl.getMediaDuration() : -1;
    }

    public int getCurrentPosition() {
        return mPlayControl != null ? mPlayControl.getCurrentPosition() : -1;
    }

    public int getCurrentBufferingPosition() {
        return mPlayControl.getCurrentBufferingPosition();
    }

    /**
     * Valid only when the player is a PhotoControl, else the cast throws.
     */
    public Bitmap getBitmap() {
        return ((PhotoControl) mPlayControl).getBitmap();
    }

    public String getTitle() {
        return mPlayItem != null ? mPlayItem.getTitle() : null;
    }

    public String getSinger() {
        return mPlayItem != null ? mPlayItem.getArtist() : null;
    }

    public int getRepeatMode() {
        return mPlayList.getRepeatMode();
    }

    public void setRepeatMode(int mode) {
        mPlayList.setRepeatMode(mode);
    }

    public void setShuffleMode(boolean shuffle) {
        mPlayList.setShuffleMode(shuffle);
    }

    /**
     * Returns the list's answer, or true when there is no list. On success the new current item
     * becomes mPlayItem; video starts a player activity with the list and its current index, the
     * FFmpeg one when AppConfig enables it, and other items reload via setUri. On failure the
     * player is stopped.
     */
    public boolean prevPlay() {

        boolean ret = true;

        if (mPlayList != null) {

            ret = mPlayList.getPrevItemByButton();

            if(ret) {
                mPlayItem = (ContentItem) mPlayList.getCurrentItem();
                if (mPlayItem.getMediaType() == AppDataDefine.ItemClassVideo) {
                    if(AppConfig.getSharedInstance().isFFMpegEnable()) {
                        HuMediaPlayerFFVideoPlayer.startActivity(AppConfig.getSharedInstance().getContext(),
                                mPlayList, mPlayList.getCurrentIndex());
                    }else {
                        HuMediaPlayerVideoPlayer.startActivity(AppConfig.getSharedInstance().getContext(),
                                mPlayList, mPlayList.getCurrentIndex());
                    }
                } else {
                    setUri();
                }
            } else {
                Log.d(TAG, "does not exist");
                stop();
            }

        }

        return ret;
    }

    /**
     * Forward counterpart of prevPlay using getNextItemByButton, with the same return value, video
     * hand-off and stop on failure.
     */
    public boolean nextPlay() {

        boolean ret = true;

        if (mPlayList != null) {

            ret = mPlayList.getNextItemByButton();

            if(ret) {
                mPlayItem = (ContentItem) mPlayList.getCurrentItem();
                if (mPlayItem.getMediaType() == AppDataDefine.ItemClassVideo) {
                    if(AppConfig.getSharedInstance().isFFMpegEnable()) {
                        HuMediaPlayerFFVideoPlayer.startActivity(AppConfig.getSharedInstance().getContext(),
                                mPlayList, mPlayList.getCurrentIndex());
                    }else {
                        HuMediaPlayerVideoPlayer.startActivity(AppConfig.getSharedInstance().getContext(),
                                mPlayList, mPlayList.getCurrentIndex());
                    }
                } else {
                    setUri();
                }
            } else {
                Log.d(TAG, "does not exist");
                stop();
            }
        }

        return ret;
    }

    public void setStatus(int state) {
        mStatus = state;
    }

    public int getStatus() {
        return mStatus;
    }
}
