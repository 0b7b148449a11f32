/*
 * A non-clickable list entry that uses its title as both id and title and carries a count, read
 * through getCount.
 */
package com.welvavik.mobile.mediaplayer.data;

import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;

public class SearchStaticItem extends Item{
    private static String TAG = SearchStaticItem.class.getSimpleName();

    public int mCount = 0;

    public SearchStaticItem(String title, int count) {
        super(title, title, AppDataDefine.ItemGeneral);
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }
}
