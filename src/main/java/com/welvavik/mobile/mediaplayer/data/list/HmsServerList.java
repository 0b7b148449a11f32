/*
 * Lists the media servers behind one HMS account, in one of two modes chosen at construction. With
 * SharedPreferences, refresh only reloads items stored by saveList; with an HmsServerItem, refresh
 * logs in, requests the device list and fills the list from the reply. registerMyWoon and
 * setMyWoonServer query a paired server's connection data, log in and fetch its devices, while
 * copyFrom and updateWoonData sync the stored list from a live server. Every callback runs later,
 * so listeners are notified through invokeEventListChanged once data is in.
 */
package com.welvavik.mobile.mediaplayer.data.list;

import android.content.SharedPreferences;
import android.util.Log;

import com.humax.mxlib.ra.data.rac.WID_CONNECTION_DATA;
import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.List;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.item.HmsServerItem;
import com.welvavik.mobile.mediaplayer.data.item.PairableHmsServerItem;
import com.welvavik.mobile.mediaplayer.data.item.WoonServerItem;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonAPI;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonManager;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonSession;

import java.util.ArrayList;

public class HmsServerList extends List {
    static final String Tag = HmsServerList.class.getSimpleName();
    static String CREATE_KEYWORD = "mywoonlist://";
    int SUCCESS = 0;

    /**
     * While either flag is set, getCount returns -1 instead of the size.
     */
    boolean bLoading = false;
    boolean bLoadingFailure = false;
    private HmsServerItem mHmsServer;
    private ArrayList<Item> mListDms;
    /**
     * Non-null selects the stored mode; null makes saveList and loadList do nothing.
     */
    private SharedPreferences mPrefs = null;

    public HmsServerList(String title, SharedPreferences prefs) {
        super(CREATE_KEYWORD, title, AppDataDefine.ListServerHms);
        mPrefs = prefs;
        initialize();
    }

    public HmsServerList(HmsServerItem hmsWoonServer) {
        super(CREATE_KEYWORD, "", AppDataDefine.ListServerHms);
        initialize();
        mHmsServer = hmsWoonServer;
    }

    private WoonSession getWoonSession() {
        return mHmsServer != null ? mHmsServer.getWoonSession() : null;
    }

    private void initialize() {
        mListDms = new ArrayList<Item>();
        // The base class shares this list, so it is only cleared and refilled, never reassigned.
        super.setArrayList(mListDms);
    }

    /**
     * Only items with a non-zero user tag are kept; each takes the server's password and status,
     * and the result is saved.
     */
    public void copyFrom(HmsServerList list, HmsServerItem server) {
        mListDms.clear();
        for (int i = 0; i < list.getCount(); i++) {
            HmsServerItem item = (HmsServerItem) list.getItem(i);
            if (item.getUserTag() != 0) {
                item.setPassword(server.getPassword());
                mListDms.add(item);
            }
        }
        updateWoonData(server);
        saveList();
    }

    /**
     * Compares only items with a non-zero user tag by dmsUDN; example: ours holds A and B and the
     * other list tags only A, so nothing is new but 1 differs from 2 and the result is true.
     */
    public boolean isChanged(HmsServerList list) {
        int count = 0;
        for (int i = 0; i < list.getCount(); i++) {
            HmsServerItem item = (HmsServerItem) list.getItem(i);
            if (item.getUserTag() != 0) {
                count++;
                boolean found = false;
                for (int j = 0; j < mListDms.size(); j++) {
                    HmsServerItem orgItem = (HmsServerItem) mListDms.get(j);
                    if (orgItem.dmsUDN.equals(item.dmsUDN)) {
                        found = true;
                        break;
                    }
                }
                if (found == false) return true; // new item
            }
        }

        return (count != mListDms.size());
    }

    public int getCount() {
        return (bLoading || bLoadingFailure) ? -1 : mListDms.size();
    }

    public void refresh() {
        // Stored mode reloads synchronously and returns without notifying listeners.
        if (mPrefs != null) {
            loadList();
            return;
        }

        // Marks loading before the asynchronous login so getCount reports -1 until a callback
        // settles the flags.
        bLoading = true;
        bLoadingFailure = false;
        mListDms.clear();

        if (mHmsServer != null) {
            mHmsServer.tryLogin(new WoonServerItem.TryLoginEventListener() {
                public void onLoginResult(int error) {
                    // SUCCESS is 0, the same value as RESULT_OK, so a dead server's -1 ends up as
                    // ErrorLoginFailure.
                    if (error == SUCCESS) {
                        getWoonSession().requestDeviceList(new WoonSession.EventDeviceListHandler() {
                            public void onDeviceListResult(WoonAPI.DeviceEntry entry) {
                                if (entry != null && entry.list != null) {
                                    for (WoonAPI.DeviceEntry device : entry.list) {
                                        Item item = new HmsServerItem(
                                                mHmsServer.getID(), mHmsServer.getHost(), device);
                                        // Devices of type 5 are logged but left out of the list.
                                        if (device.type != 5) {
                                            mListDms.add(item);
                                        }
                                        Log.e(Tag, device.name + " : " + device.type);
                                    }

                                    bLoading = false;
                                    bLoadingFailure = false;

                                    invokeEventListChanged(SUCCESS);
                                    // Listeners are notified before the list is saved.
                                    saveList();
                                } else {
                                    bLoading = false;
                                    bLoadingFailure = true;
                                    invokeEventListChanged(AppDataDefine.ErrorServerFailure);
                                }
                            }
                        });
                    } else {
                        bLoading = false;
                        bLoadingFailure = true;
                        invokeEventListChanged(AppDataDefine.ErrorLoginFailure);
                    }
                }
            });
        }
    }

    public boolean existDMS(String dlnaUDN) {
        for (int i = 0; i < mListDms.size(); i++) {
            HmsServerItem item = (HmsServerItem) mListDms.get(i);
            if (item.existDMS(dlnaUDN)) {
                return true;
            }
        }
        return false;
    }

    private void resetData() {
        mHmsServer = null;
        mListDms.clear();
    }

    private void setMyWoonServer(final HmsServerItem item) {
        mListDms.clear();

        // Only a live and reachable server gets a login and device request; otherwise the list
        // stays empty.
        if (item.getWoonStatus() == HmsServerItem.StatusLive) {
            item.getWoonSession().requestLogin(item.getPassword(), new WoonSession.EventHandler() {
                public void onResult(int error) {
                    if (error == SUCCESS) {
                        item.getWoonSession().requestDeviceList(new WoonSession.EventDeviceListHandler() {
                            public void onDeviceListResult(WoonAPI.DeviceEntry entry) {
                                if (entry != null && entry.list != null) {
                                    for (WoonAPI.DeviceEntry device : entry.list) {
                                        // Devices are appended from the session callback, after
                                        // the immediate notification below has already reported an
                                        // empty list.
                                        HmsServerList.this.mListDms.add(
                                                new HmsServerItem(
                                                        item.getID(),
                                                        item.getPassword(),
                                                        device));
                                    }

                                    HmsServerList.this.invokeEventListChanged(SUCCESS);
                                    HmsServerList.this.saveList();
                                }
                            }
                        });
                    }
                }
            });
        }

        // Runs at once, before any device reply, so listeners are notified twice when devices
        // arrive: first empty, then filled.
        mHmsServer = item;
        invokeEventListChanged(SUCCESS);
        saveList();
    }

    public boolean removeMyWoon() {
        resetData();
        invokeEventListChanged(SUCCESS);
        saveList();
        return true;
    }

    public boolean registerMyWoon(PairableHmsServerItem pair_item) {
        // The list is emptied right away, and the item is only installed after the Woon ID query
        // answers; the method returns true whether or not that answer ever comes.
        final HmsServerItem item = new HmsServerItem(pair_item);

        mListDms.clear();
        WoonManager.getSharedInstance().queryWoonId(item.getID(), new WoonManager.EventQueryListener() {

            public void onQueryResponse(WID_CONNECTION_DATA data) {
                item.updateWoonData(data);
                setMyWoonServer(item);
            }
        });
        return true;
    }

    private void saveList() {
        if (mPrefs != null) {
            SharedPreferences.Editor ed = mPrefs.edit();
            // Keys of higher indexes left by an earlier, longer save are not removed, but loadList
            // stops at Count so they are never read.
            ed.putInt("Count", mListDms.size());
            for (int i = 0; i < mListDms.size(); i++) {
                HmsServerItem woonItem = (HmsServerItem) mListDms.get(i);
                woonItem.saveItem(ed, "WoonItem"+i);
            }
            // commit writes synchronously on the calling thread.
            ed.commit();
        }
    }

    private void loadList() {
        if (mPrefs != null) {
            mListDms.clear();
            int count = mPrefs.getInt("Count", 0);
            for (int i = 0; i < count; i++) {
                HmsServerItem woonItem = HmsServerItem.loadHmsServerItem(mPrefs, "WoonItem"+i);
                mListDms.add(woonItem);
            }
        }
    }

    /**
     * Copies the server's status, host, port and reachability into every item and returns true if
     * any item changed.
     */
    public boolean updateWoonData(WoonServerItem server) {
        boolean updated = false;
        int i;

        for (i = 0; i < mListDms.size(); i++) {
            HmsServerItem item = (HmsServerItem) mListDms.get(i);
            if (item.copyWoonStatus(server)) updated = true;
        }

        return updated;
    }


}
