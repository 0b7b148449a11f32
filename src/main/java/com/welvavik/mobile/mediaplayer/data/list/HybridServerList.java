/*
 * Builds the flat server list shown to the user: the local server, a my-home header, a my-WOON
 * section, a DLNA section, a friends header, friend WOON servers and an add-friend button. Three
 * child lists feed the variable sections, and each section's range in the shared ArrayList is kept
 * as a start and end index pair; a refresh method rebuilds one section in place and shifts the
 * indices of the sections after it. A self-rescheduling Runnable polls the my-WOON server's state
 * every five seconds, and the chosen my-WOON server is persisted in the "MyWoon" preferences.
 */
package com.welvavik.mobile.mediaplayer.data.list;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.humax.mxlib.ra.data.rac.WID_CONNECTION_DATA;
import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.List;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.factory.ItemFactory;
import com.welvavik.mobile.mediaplayer.data.item.DlnaServerItem;
import com.welvavik.mobile.mediaplayer.data.item.HmsServerItem;
import com.welvavik.mobile.mediaplayer.data.item.WoonServerItem;
import com.welvavik.mobile.mediaplayer.data.listener.ListEventListener;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonManager;
import com.welvavik.mobile.mediaplayer.receiver.HuMediaPlayerReceiver;
import com.welvavik.mobile.mediaplayer.setting.HuMediaPlayerProperties;
import com.welvavik.mobile.mediaplayerphone.R;

import java.util.ArrayList;

public class HybridServerList extends List {

    static final String Tag = HybridServerList.class.getSimpleName();

    HmsServerItem       myWoonServer = null;
    HmsServerList       myWoonServerList = null;
    DlnaServerList      dlnaServerList = null;
    WoonServerList      woonServerList = null;
    boolean             mIsSameNetworkWithHMS = false;

    public boolean isSameNetworkWithHMS() {
        return mIsSameNetworkWithHMS;
    }

    public HmsServerItem getHmsServer() {
        return myWoonServer;
    }

    public WoonServerList getWoonServerList() {
        return woonServerList;
    }

    public HmsServerList getMyWoonServerList() {
        return myWoonServerList;
    }

    public DlnaServerList getDlnaServerList() {
        return dlnaServerList;
    }

    boolean expandedWoon = false;
    SharedPreferences prefs;
    ArrayList<Item> list;

    /**
     * Each pair is a half-open range [pos, lastPos) of rows in list; the sections sit in this
     * order, so a size change in one must shift every pair after it.
     */
    int myWoonPos;
    int myWoonLastPos;
    int dmsPos;
    int dmsLastPos;
    int friendWoonPos;
    int friendWoonLastPos;

    public HybridServerList(String category, Context context) {
        super("hybridlist://", category, AppDataDefine.ListServerHybrid);

        SharedPreferences prefsMyWoonDms = context.getSharedPreferences("MyWoonDms", Context.MODE_PRIVATE);
        SharedPreferences prefsFriends = context.getSharedPreferences("Friends", Context.MODE_PRIVATE);

        prefs = context.getSharedPreferences("MyWoon", Context.MODE_PRIVATE);

        list = new ArrayList<Item>();
        super.setArrayList(list);

        // Only restores myWoonServer; no row holds it until refreshMyWoon runs.
        loadList();

        list.add(ItemFactory.createLocalServerItem("/mnt/sdcard/", AppConfig.getModelNumber()));

        list.add(ItemFactory.createStaticItem(context.getString(R.string.str_my_home_id)));
        // Row 0 is the local server and row 1 the my-home header, so the my-WOON section starts at
        // 2 and is empty for now.
        myWoonPos = list.size();
        myWoonLastPos = list.size();

        // The DLNA section starts right where the my-WOON section ends, with no header between
        // them.
        dmsPos = myWoonPos;
        dmsLastPos = myWoonPos;

        list.add(ItemFactory.createStaticItem(context.getString(R.string.str_friend_s_woon_id_id)));
        // With both sections empty the friends header sits at 2, so friend servers start at 3,
        // just before the add-friend button, which no index tracks.
        friendWoonPos = list.size();
        friendWoonLastPos = list.size();

        list.add(ItemFactory.createButtonItem(AppDataDefine.IdAddMyFriend,
                     context.getResources().getString(R.string.str_add_a_friend_id)));

        dlnaServerList = new DlnaServerList("DMS List");
        myWoonServerList = new HmsServerList("My Home", prefsMyWoonDms);
        woonServerList = new WoonServerList("Friends", prefsFriends);

        // Starts the polling loop on the next handler turn; r keeps itself running by reposting.
        mConstructorThreadHandler.postDelayed(r, 0);
    }

    @Override
    public void start() {

        woonServerList.start();
        myWoonServerList.start();
        dlnaServerList.start();

        dlnaServerList.setEventListener(new ListEventListener() {
            @Override
            public void onListChanged(int total, int error) {
                refreshDms();
                invokeEventListChanged(error);
            }
        });
        myWoonServerList.setEventListener(new ListEventListener() {
            @Override
            public void onListChanged(int total, int error) {
                // My-WOON first, since it moves dmsPos, then DMS, whose filtering depends on the
                // DMS entries of myWoonServerList.
                refreshMyWoon();
                refreshDms();
                invokeEventListChanged(error);
            }
        });
        woonServerList.setEventListener(new ListEventListener() {
            @Override
            public void onListChanged(int total, int error) {
                refreshFriends();
                invokeEventListChanged(error);
            }
        });
        super.start();
    }

    @Override
    public void refresh() {
        // Sections are rebuilt front to back, because each refresh shifts the starting indices of
        // the sections after it.
        refreshMyWoon();
        refreshDms();
        refreshFriends();
        invokeEventListChanged(0);
    }

    @Override
    public void stop() {
        woonServerList.stop();
        myWoonServerList.stop();
        dlnaServerList.stop();
        super.stop();
    }

    public boolean toggleExpandMyWoon() {
        // With no my-WOON server the flag is left alone and the unchanged state is returned.
        if (myWoonServer != null) {
            expandedWoon = !expandedWoon;
            refreshMyWoon();
            invokeEventListChanged(0);
        }
        return expandedWoon;
    }

    public void setMyWoonServerAfterRefresh(final HmsServerItem myWoon, final HmsServerList old_list) {
        // Applies the given list at once so the rows appear right away, then fetches a fresh DMS
        // list for myWoon and applies that too if it loads without error.
        setMyWoonServer(myWoon, old_list);
        final HmsServerList list = new HmsServerList(myWoon);
        list.setEventListener(new ListEventListener() {
            @Override
            public void onListChanged(int total, int error) {
                if (error == 0) {
                    setMyWoonServer(myWoon, list);
                }
            }
        });
        list.start();
    }

    public void setMyWoonServer(HmsServerItem myWoon, HmsServerList list) {
        myWoonServer = myWoon;
        // copyFrom feeds the child list from list; then the rows are rebuilt and the choice is
        // written to preferences.
        myWoonServerList.copyFrom(list, myWoonServer);
        refreshMyWoon();
        refreshDms();
        invokeEventListChanged(0);
        saveList();
    }

    public void removeMyWoonServer() {
        myWoonServer = null;
        // Only state and preferences change here; rows follow on the next refreshMyWoon.
        myWoonServerList.removeMyWoon();
        saveList();
    }

    public void removeWoonServer(WoonServerItem item) {
        if (woonServerList != null)
            woonServerList.removeItem(item);
        refreshFriends();
        invokeEventListChanged(0);
    }

    public int getLastServerIndex() {
        int lastIdx = -1;
        HuMediaPlayerProperties properties = HuMediaPlayerProperties.getSharedInstance();
        String serverId = properties.getLastServerId();
        int serverType = properties.getLastServerType();
        // Both HMS server types map to index 2, the first row of the my-WOON section, where
        // myWoonServer sits when present.
        if (serverType == AppDataDefine.ItemServerHmsId ||
             serverType == AppDataDefine.ItemServerHmsDms) {
            lastIdx = 2;
        } else {
            for (int i = 0; i < list.size(); i++) {
                Item item = list.get(i);
                boolean isServerTypes =
                    (item.getType() == AppDataDefine.ItemServerLocal ||
                    item.getType() == AppDataDefine.ItemServerHms ||
                    item.getType() == AppDataDefine.ItemServerWoon);
                // Only local, HMS and WOON rows can match; the last match wins, and -1 means none.
                if (isServerTypes && item.getType() == serverType
                    && item.getID().equals(serverId)) {
                    lastIdx = i;
                }
            }
        }

        return lastIdx;
    }

    // Periodically re-queries the my WOON server and refreshes its DMS list when it changed
    Runnable r = new Runnable() {
        @Override
        public void run() {
            if (myWoonServer != null) {
                // Captured so the callbacks can tell that myWoonServer was removed or replaced in
                // the meantime, and then drop the answer.
                final HmsServerItem item = myWoonServer;
                // A query is sent only when the item's dirty time is above 60 or the receiver
                // reports a hybrid request; otherwise the run only reschedules.
                if (item.getDirtyTimeSecond() > 60 ||
                     HuMediaPlayerReceiver.getSharedInstance().isHybridRequest()) {
                    WoonManager.getSharedInstance()
                        .queryWoonId(item.getID(), new WoonManager.EventQueryListener() {
                            @Override
                            public void onQueryResponse(WID_CONNECTION_DATA data) {
                                if (item != myWoonServer) return;
                                // Both updates always run; the rows are rebuilt if either the item
                                // or the child list's copy changed.
                                boolean updated = item.updateWoonData(data);
                                if (myWoonServerList.updateWoonData(item)) {
                                    updated = true;
                                }
                                if (updated) {
                                    refreshMyWoon();
                                    invokeEventListChanged(0);
                                }
                                // A server with StatusDead gets no DMS list query.
                                if (item.getWoonStatus() != HmsServerItem.StatusDead) {
                                    final HmsServerList list = new HmsServerList(item);
                                    list.setEventListener(new ListEventListener() {
                                        @Override
                                        public void onListChanged(int total, int error) {
                                            if (error == 0) {
                                                // Applied only when the item is still current and
                                                // isChanged reports a change, so an unchanged poll
                                                // causes no rebuild or preferences write.
                                                if (item == myWoonServer && myWoonServerList.isChanged(list)) {
                                                    setMyWoonServer(item, list);
                                                }
                                            } else {
                                                Log.e(Tag, "DMS List query error");
                                            }
                                        }
                                    });
                                    list.start();
                                }
                            }
                        });
                }
            }
            // Reposted every five seconds whatever happened above, including when no my-WOON
            // server exists.
            mConstructorThreadHandler.postDelayed(this, 5000);
        }
    };

    void refreshMyWoon() {
        ArrayList<Item> newlist = list;
        int basePos = myWoonPos;
        int remove_count = myWoonLastPos - basePos;
        int add_count = 0;

        // Removing at basePos repeatedly works because later rows shift left each time.
        for (int i = 0; i < remove_count; i++) {
            newlist.remove(basePos);
        }

        // Example: a section at 2 holding the server and 3 DMS rows ends at 6; removing 4 rows
        // pulls dmsPos from 6 to 2 and the friend indices down by 4 too.
        myWoonLastPos -= remove_count;
        dmsPos -= remove_count;
        dmsLastPos -= remove_count;
        friendWoonPos -= remove_count;
        friendWoonLastPos -= remove_count;

        // The section is never left empty: either the server with its optional ID row and DMS
        // rows, or one add-my-WOON button. Expanded with 3 DMS rows it adds 5, so the section ends
        // at 7.
        if (myWoonServer != null) {
            newlist.add(basePos + add_count,  myWoonServer);
            add_count++;

            if (expandedWoon) {
                newlist.add(basePos + (add_count),
                        ItemFactory.createMyWoonItem(AppDataDefine.IdMyWoonId, myWoonServer, "My WOON ID"));
                add_count++;
            }

            for (int i = 0; i < myWoonServerList.getCount(); i++) {
                Item item = myWoonServerList.getItem(i);
                newlist.add(basePos + (add_count), item);
                add_count++;
            }
        } else {
            String mesg = (AppConfig.getSharedInstance().getContext())
                         .getString(R.string.str_mesg_3587_id);
            newlist.add(basePos + add_count,
                ItemFactory.createButtonItem(AppDataDefine.IdAddMyWoon, mesg));
            add_count++;
        }

        myWoonLastPos += add_count;
        dmsPos += add_count;
        dmsLastPos += add_count;
        friendWoonPos += add_count;
        friendWoonLastPos += add_count;
    }

    void refreshDms() {
        ArrayList<Item> newlist = list;
        int basePos = dmsPos;
        int remove_count = dmsLastPos - basePos;
        int add_count = 0;
        boolean isLocal = false;

        for (int i = 0; i < remove_count; i++) {
            newlist.remove(basePos);
        }

        // The my-WOON indices lie before this section and are not touched.
        dmsLastPos -= remove_count;
        friendWoonPos -= remove_count;
        friendWoonLastPos -= remove_count;

        for (int i = 0; i < dlnaServerList.getCount(); i++) {
            DlnaServerItem item = (DlnaServerItem)dlnaServerList.getItem(i);
            // A DLNA server is listed only if neither myWoonServerList nor myWoonServer already
            // knows it as a DMS.
            if (item != null
                && (myWoonServerList.existDMS(item.getID()) == false &&
                     (myWoonServer == null || myWoonServer.existDMS(item.getID()) == false))) {
                newlist.add(basePos + add_count, item);
                add_count++;
            }
            // Checked even for servers filtered out above: a DLNA server whose ID matches the
            // my-WOON UDN, ignoring case, sets mIsSameNetworkWithHMS.
            if (myWoonServer != null && item != null) {
                String hmsUDN = myWoonServer.getUDN();
                if (hmsUDN.equalsIgnoreCase(item.getID())) {
                    isLocal = true;
                }
            }
        }
        mIsSameNetworkWithHMS = isLocal;

        dmsLastPos += add_count;
        friendWoonPos += add_count;
        friendWoonLastPos += add_count;
    }

    void refreshFriends() {
        ArrayList<Item> newlist = list;
        int basePos = friendWoonPos;
        int remove_count = friendWoonLastPos - basePos;
        int add_count = 0;

        for (int i = 0; i < remove_count; i++) {
            newlist.remove(basePos);
        }

        // Only the end index moves, since the add-friend button after this section has no tracked
        // position.
        friendWoonLastPos -= remove_count;

        if (woonServerList != null) {
            for (int i = 0; i < woonServerList.getCount(); i++) {
                Item item = woonServerList.getItem(i);
                newlist.add(basePos + add_count, item);
                add_count++;
            }
        }
        friendWoonLastPos += add_count;
    }

    private void saveList() {
        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();
            ed.putBoolean("MyWoonExist", (myWoonServer != null));
            if (myWoonServer != null) {
                myWoonServer.saveItem(ed, "MyWoon");
            }
            // commit writes synchronously; the flag lets loadList tell a saved server from none.
            ed.commit();
        }
    }

    private void loadList() {
        if (prefs != null) {
            boolean exist = prefs.getBoolean("MyWoonExist", false);
            if (exist) {
                // The item is read back only when the flag was saved as true; a missing flag
                // counts as false.
                myWoonServer = HmsServerItem.loadHmsServerItem(prefs, "MyWoon");
            }
        }
    }
}
