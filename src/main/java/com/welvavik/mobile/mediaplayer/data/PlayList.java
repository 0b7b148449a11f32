/*
 * Keeps a play queue over an inherited item list and moves a current index forward or backward
 * through it. Items are skipped when their media type differs from the filter or when they can be
 * played neither directly nor by transcoding. The button handlers use the repeat mode to decide
 * whether a move may wrap past the ends. Shuffle mode replaces plain index stepping with indices
 * drawn from a ShuffleList, which is sized from MAX_COUNT at the moment shuffle is turned on.
 */
package com.welvavik.mobile.mediaplayer.data;

import android.os.SystemClock;

import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;

import java.util.ArrayList;
import java.util.Collections;

public class PlayList extends List {

    static final String tag = PlayList.class.getSimpleName();

    public static int PLAY_MODE_ONE = 1;
    public static int PLAY_MODE_ALL = 2;
    public static int PLAY_MODE_REPEAT_ONE = 3;
    public static int PLAY_MODE_REPEAT_ALL = 4;

    /**
     * Index bounds for navigation: MIN_COUNT is inclusive and MAX_COUNT is exclusive.
     */
    protected int MIN_COUNT;
    protected int MAX_COUNT;
    /**
     * An item must equal this media type exactly to be chosen by moveNext or movePrev.
     */
    protected int mFilter;
    protected int mCurrentIdx;

    protected ShuffleList mShuffleList;

    /**
     * How many times a missing item is re-read, one second apart, before navigation gives up on
     * it.
     */
    private int MaxWaitCount = 3;
    private int repeatMode = PlayList.PLAY_MODE_ONE ;
    private boolean isShuffle;
    private boolean goUpFlag;

    public PlayList(String Id, String title, int type, int position) {
        super(Id, title, type);
        mCurrentIdx = position;
    }

    public void setCurrentPosition(int pos) {
        mCurrentIdx = pos;
    }

    public void setRepeatMode(int mode) {
        repeatMode = mode;
    }

    /**
     * Each enable builds a fresh shuffled order sized to the current MAX_COUNT. Disabling keeps
     * the old list but stops using it.
     */
    public void setShuffleMode(boolean mode) {
        isShuffle = mode;
        if(isShuffle) {
            mShuffleList = new ShuffleList(goUpFlag, MAX_COUNT, MAX_COUNT);
        }
    }

    protected void setGoUpFlag(boolean goUp) {
        goUpFlag = goUp;
    }

    public Item getCurrentItem() {
        return getItem(mCurrentIdx);
    }

    @Override
    public Item getItem(int position) {
        return super.getItem(position);
    }

    public int getCurrentIndex() {
        return mCurrentIdx;
    }

    public int getRepeatMode() {
        return repeatMode;
    }

    /**
     * Any mode other than PLAY_MODE_ONE and PLAY_MODE_ALL lets the move wrap past the list ends.
     * Those two modes stop at the ends and return false.
     */
    public boolean getPrevItemByButton() {
        if(repeatMode == PlayList.PLAY_MODE_ONE || repeatMode == PlayList.PLAY_MODE_ALL){
            return movePrev(false);
        }else{
            return movePrev(true);
        }
    }

    public boolean getNextItemByButton() {
        if(repeatMode == PlayList.PLAY_MODE_ONE || repeatMode == PlayList.PLAY_MODE_ALL){
            return moveNext(false);
        }else{
            return moveNext(true);
        }
    }

    /**
     * Advances to the next playable item and returns whether mCurrentIdx changed; isMovePrevAble
     * allows wrapping from the end to index 0. For example, with MAX_COUNT 5 and index 4, the
     * candidate 5 wraps to 0 when wrapping is allowed; otherwise the method returns false.
     */
    public boolean moveNext(boolean isMovePrevAble) {

        boolean isMoveAble = false;

        int nextItemIndex = mCurrentIdx;

        // At most one round over the list, so a wrapping search with nothing to play ends.
        for(int tries = MAX_COUNT + 1; tries > 0; tries--) {
            // In shuffle mode the next shuffled index is taken whatever the current one is. An
            // exhausted ShuffleList returns its size, which falls out of range, so the search
            // either wraps or stops.
            if(isShuffle) {
                nextItemIndex = mShuffleList.getShuffleIndex();
            }else {
                nextItemIndex++;
            }

            if(nextItemIndex >= MAX_COUNT || nextItemIndex < MIN_COUNT) {
                if (isMovePrevAble) {
                    nextItemIndex = 0;
                } else {
                    break;
                }
            }

            ContentItem nextItem = (ContentItem)getItem(nextItemIndex);
            {
                // Blocks the calling thread for up to MaxWaitCount seconds while waiting for an
                // item that is not yet available at this index.
                int waitcount = MaxWaitCount;
                while(nextItem == null && (waitcount --) > 0) {
                    SystemClock.sleep(1000);
                    nextItem = (ContentItem)getItem(nextItemIndex);
                }
            }
            // An item still missing after the waits ends the search through the break below, so
            // the method returns false.
            if(nextItem != null) {
                if(nextItem.getMediaType() != mFilter) {
                    continue;
                }
                // Local items must pass the direct-play check with true. Other items may play
                // either directly or through transcoding.
                if(nextItem.getType() == AppDataDefine.ItemContentLocal){
                    if (nextItem.isDirectPlayable(true)) {
                        setCurrentPosition(nextItemIndex);
                        isMoveAble = true;
                    }else{
                        continue;
                    }
                }else if (nextItem.isDirectPlayable(false)) {
                    setCurrentPosition(nextItemIndex);
                    isMoveAble = true;
                } else if (nextItem.isTranscodePlayable()) {
                    setCurrentPosition(nextItemIndex);
                    isMoveAble = true;
                } else {
                    continue;
                }
            }
            break;
        }

        return isMoveAble;
    }

    /**
     * Mirrors moveNext but steps backwards. When wrapping is allowed, an index below MIN_COUNT or
     * past the end jumps to the last entry; for example, with MAX_COUNT 5, index 0 steps to -1 and
     * wraps to 4.
     */
    public boolean movePrev(boolean isMovePrevAble) {

        boolean isMoveAble = false;

        int prevItemIndex = mCurrentIdx;

        for(int tries = MAX_COUNT + 1; tries > 0; tries--) {
            if(isShuffle) {
                prevItemIndex = mShuffleList.getShuffleIndex();
            }else {
                prevItemIndex--;
            }

            if(prevItemIndex >= MAX_COUNT || prevItemIndex < MIN_COUNT) {
                if (isMovePrevAble) {
                    if(MAX_COUNT == 1) {
                        prevItemIndex = 0;
                    }else {
                        prevItemIndex = MAX_COUNT - 1;
                    }
                } else {
                    break;
                }
            }

            ContentItem prevItem = (ContentItem)getItem(prevItemIndex);
            {
                int waitcount = MaxWaitCount;
                while(prevItem == null && (waitcount --) > 0) {
                    SystemClock.sleep(1000);
                    prevItem = (ContentItem)getItem(prevItemIndex);
                }
            }
            if(prevItem != null) {
                if(prevItem.getMediaType() != mFilter) {
                    continue;
                }
                if(prevItem.getType() == AppDataDefine.ItemContentLocal){
                    if (prevItem.isDirectPlayable(true)) {
                        setCurrentPosition(prevItemIndex);
                        isMoveAble = true;
                    }else{
                        continue;
                    }
                }else if (prevItem.isDirectPlayable(false)) {
                    setCurrentPosition(prevItemIndex);
                    isMoveAble = true;
                } else if (prevItem.isTranscodePlayable()) {
                    setCurrentPosition(prevItemIndex);
                    isMoveAble = true;
                } else {
                    continue;
                }
            }
            break;
        }

        return isMoveAble;
    }

    /**
     * Always reports that no move was made.
     */
    public boolean moveTop() {
        return false;
    }

    public boolean moveBottom() {
        return false;
    }

    public void setFilter(int filter) {
        mFilter = filter;
    }

    public int getFilter() {
        return mFilter;
    }

    private void getRandomSubset(int n, int k) {
        if (k > n) {
            throw new IllegalArgumentException();
        }

        ArrayList<Integer> numbers = new ArrayList<Integer>();

        for (int i = 0; i < k; i++) {
            numbers.add(i);
        }
        Collections.shuffle(numbers);
    }
}
