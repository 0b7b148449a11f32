/*
 * Produces a random order of the indices 0 to count-1, or 1 to count when the flag is set, and
 * hands them out one per call.
 */
package com.welvavik.mobile.mediaplayer.data;

import java.util.ArrayList;
import java.util.Collections;

public class ShuffleList {
    public ArrayList<Integer> list = new ArrayList<Integer>();
    private int count;
    private int maxCount;
    private boolean isGoUpFlag = false;
    private int mCurrentIndex = 0;

    public ShuffleList(boolean flag, int count, int max) {
        this.count = count;
        this.maxCount = max;
        isGoUpFlag = flag;

        buildShuffleList();
    }

    /**
     * Throws IllegalArgumentException when count exceeds maxCount. The shuffled order is printed
     * to standard output.
     */
    public void buildShuffleList() {
        if (count > maxCount) {
            throw new IllegalArgumentException();
        }

        if(isGoUpFlag)
        {
            for (int i = 1; i < count+1; i++) {
                list.add(i);
            }
        }else {
            for (int i = 0; i < count; i++) {
                list.add(i);
            }
        }
        Collections.shuffle(list);

        System.out.println(list.subList(0, count));
    }

    /**
     * After the last index, one call returns list.size() as an end marker and rewinds, so the next
     * round repeats the same order. For an order of 2, 0, 1, the calls yield 2, 0, 1, 3 and then 2
     * again.
     */
    public int getShuffleIndex()
    {
        int dataIndex = 0;

        if (mCurrentIndex < list.size()) {
            dataIndex = list.get(mCurrentIndex);
            mCurrentIndex++;
        } else
        {
            mCurrentIndex = 0;
            dataIndex = list.size();
        }

        return dataIndex;
    }
}
