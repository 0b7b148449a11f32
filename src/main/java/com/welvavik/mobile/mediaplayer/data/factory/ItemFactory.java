/*
 * Static helpers that build list entries of each kind. Each one wraps a single constructor, so
 * callers get the right type constant without naming it.
 */
package com.welvavik.mobile.mediaplayer.data.factory;

import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.SearchStaticItem;
import com.welvavik.mobile.mediaplayer.data.item.DlnaServerItem;
import com.welvavik.mobile.mediaplayer.data.item.HmsServerItem;
import com.welvavik.mobile.mediaplayer.data.item.HmsServerWoonIdItem;
import com.welvavik.mobile.mediaplayer.data.item.LocalServerItem;
import com.welvavik.mobile.mediaplayer.data.item.PairableHmsServerItem;
import com.welvavik.mobile.mediaplayer.data.item.WoonServerItem;

public class ItemFactory {

    /**
     * A null id and ItemGeneral make a plain label row.
     */
    public static Item createStaticItem(String title) {
        return new Item(null, title, AppDataDefine.ItemGeneral);
    }

    public static Item createButtonItem(String id, String title) {
        return new Item(id, title, AppDataDefine.ItemClickable);
    }

    /**
     * The go-up entry is a ContentItem with an empty id, type ItemContentGoUp, a null fourth
     * argument and media type ItemClassMusic.
     */
    public static Item createGoUpButtonItem(String title) {
        ContentItem item = new ContentItem("", title, AppDataDefine.ItemContentGoUp, null);
        item.setMediaType(AppDataDefine.ItemClassMusic);

        return item;
    }

    public static Item createLocalServerItem(String id, String title) {
        return new LocalServerItem(id, title);
    }

    public static Item createPairableHmsServerItem(String id, String title, String ip, String udn) {
        return new PairableHmsServerItem(id, title, ip, udn);
    }

    /**
     * Passes the given HmsServerItem to the new item together with the id and title.
     */
    public static Item createMyWoonItem(String id, HmsServerItem hms, String title) {
        return new HmsServerWoonIdItem(id, hms, title);
    }

    public static Item createSearchStaticItem(String title, int count) {
        return new SearchStaticItem(title, count);
    }

    public static Item createWoonServerItem(String id, String pw, String title, int networkArea) {
        return new WoonServerItem(id, pw, title);
    }

    public static Item createDlnaServerItem(String id, String title) {
        return new DlnaServerItem(id, title);
    }

}
