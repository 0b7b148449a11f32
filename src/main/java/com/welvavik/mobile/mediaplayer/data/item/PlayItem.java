/*
 * Content item for playback that, when its parent list is a DLNA content list, copies the artist
 * from the list entry at the given position.
 */
package com.welvavik.mobile.mediaplayer.data.item;

import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.List;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;

public class PlayItem extends ContentItem
{
    public String mArtist;

    public PlayItem(String ID, String URL, int type, int pos, List parentList)
    {
        super(ID, URL, type, parentList);

        if (parentList.getType() == AppDataDefine.ListContentDlna) {
            getDataByDlnaList(pos, parentList);
        }
    }

    private void getDataByDlnaList(int pos, List list) {
        // The entry at pos must be a DlnaContentItem or the cast throws; parentList must also be
        // non-null because the constructor reads its type first.
        DlnaContentItem item = (DlnaContentItem) list.getItem(pos);
        mArtist = item.mArtist;
    }

}
