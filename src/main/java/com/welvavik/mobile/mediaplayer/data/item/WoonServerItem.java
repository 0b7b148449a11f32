/*
 * Holds a remote media server reached through a WoonSession: its password, the last reported raw
 * status, host, port, reachability and network area. The status fields start dead and are filled
 * either by updateWoonData from a WID_CONNECTION_DATA result or by copyWoonStatus from another
 * item, and either one pushes a changed host or port into the session if one was already fetched.
 * tryLogin checks getWoonStatus, reuses an existing login or asks the session to log in, and
 * openServerGetContentList builds a WoonContentList only after that succeeds. Only id, password
 * and title are persisted through SharedPreferences.
 */
package com.welvavik.mobile.mediaplayer.data.item;

import android.content.SharedPreferences;
import android.os.SystemClock;

import com.humax.mxlib.ra.data.rac.WID_CONNECTION_DATA;
import com.welvavik.mobile.mediaplayer.data.QueryOption;
import com.welvavik.mobile.mediaplayer.data.ServerItem;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.list.WoonContentList;
import com.welvavik.mobile.mediaplayer.data.listener.OpenServerEventListener;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonSession;

public class WoonServerItem extends ServerItem {
    /* Woon Status */
    public static final int StatusDead = 0;
    /**
     * These are values returned by getWoonStatus; mStatus itself holds the raw status copied from
     * connection data and is not compared against them.
     */
    public static final int StatusLiveNotReachable = 1;
    public static final int StatusLive = 2;

    /* Woon Login Result Type */
    public static final int RESULT_OK = 0;
    /**
     * tryLogin reports RESULT_OK for an existing login, passes session error codes through
     * unchanged, and reports -1 when the server is dead.
     */
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_NETWORK_FAIL = 2;

    protected String mPassword = "";
    protected String mHost;
    protected int mPort;
    /**
     * getWoonStatus treats only a value of 1 as reachable.
     */
    protected int mReachable;
    protected int mStatus;

    /**
     * Uptime in milliseconds of the last updateWoonData or copyWoonStatus call; while it is 0,
     * getDirtyTimeSecond returns the whole uptime.
     */
    private long mLastUpdated = 0;
    private int mNetworkArea;
    /**
     * Filled lazily by getWoonSession; updateWoonSession does nothing while it is still null.
     */
    private WoonSession mWoonSession = null;

    public interface TryLoginEventListener {
        public void onLoginResult(int error);
    }

    /**
     * Leaves mNetworkArea at 0; loadItem uses this form.
     */
    public WoonServerItem(String Id, String password, String title) {
        super(Id, title, AppDataDefine.ItemServerWoon);
        mPassword = password;
        initalize();
    }

    public WoonServerItem(String Id, String password, String title, int networkArea) {
        super(Id, title, AppDataDefine.ItemServerWoon);
        mPassword = password;
        mNetworkArea = networkArea;
        initalize();
    }

    @Override
    public void openServerGetContentList(final QueryOption option, final OpenServerEventListener evt) {
        // The list is only built inside the login callback; evt gets the same error code either
        // way, with a null list on any failure, including -1 for a dead server.
        tryLogin(new TryLoginEventListener() {
            public void onLoginResult(int error) {
                if (error == RESULT_OK) {
                    WoonContentList list = new WoonContentList("/", mTitle, WoonServerItem.this);
                    list.setQueryOptions(option);
                    list.start();

                    if (evt != null) {
                        evt.onResult(error, WoonServerItem.this, list);
                    }
                } else {
                    if (evt != null) {
                        evt.onResult(error, WoonServerItem.this, null);
                    }
                }
            }
        });
    }

    /**
     * Both constructors call this, so every new item reports StatusDead until connection data
     * arrives.
     */
    private void initalize() {
        mStatus = StatusDead;
        mLastUpdated = 0;
    }

    public void saveItem(SharedPreferences.Editor editor, String keyHeader) {
        // With keyHeader "WoonItem0" the keys become "WoonItem0.id", "WoonItem0.password" and
        // "WoonItem0.title"; host, port and status are not written.
        keyHeader += ".";
        editor.putString(keyHeader+"id", mId);
        editor.putString(keyHeader+"password", mPassword);
        editor.putString(keyHeader+"title", mTitle);
    }

    public WoonSession getWoonSession() {
        if (mWoonSession == null) {
            // An existing session registered under this ID is preferred; only when none is
            // returned is one created, and it takes whatever mHost and mPort hold at that moment.
            mWoonSession = WoonSession.getInstance(getID());
            if (mWoonSession == null) {
                mWoonSession = WoonSession.createInstance(getID(), mHost, mPort);
            }
        }
        return mWoonSession;
    }

    public void updateWoonSession() {
        if (mWoonSession != null) {
            mWoonSession.updateHostAndPort(mHost, mPort);
        }
    }

    /**
     * Missing keys read back as empty strings, and the rebuilt item has network area 0 and a dead
     * status until updated.
     */
    public static WoonServerItem loadItem(SharedPreferences prefs, String keyHeader) {
        keyHeader += ".";
        String id = prefs.getString(keyHeader+"id", "");
        String password = prefs.getString(keyHeader+"password", "");
        String title = prefs.getString(keyHeader+"title", "");
        return new WoonServerItem(id, password, title);
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }

    public int getNetworkArea() {
        return mNetworkArea;
    }

    public long getDirtyTimeSecond() {
        // Example: uptime 125000 ms and last update at 20000 ms give 105000 ms, returned as 105
        // seconds.
        long t = SystemClock.uptimeMillis() - mLastUpdated;
        if (t < 0) t = SystemClock.uptimeMillis();   // uptimeMillis is reset after device reboot.
        return t / 1000;
    }

    public boolean isExistHmsInLocalNetwork() {
        return false;
    }

    /**
     * Returns true if any stored field changed, so callers can decide whether to redraw or save.
     */
    public boolean updateWoonData(WID_CONNECTION_DATA data) {
        boolean updatable = false;
        boolean updatedHostorPort = false;

        if (mNetworkArea != data.network_area) {
            mNetworkArea = data.network_area;
            updatable = true;
        }

        if (mStatus != data.status) {
            mStatus = data.status;
            updatable = true;
        }
        // An empty or null description keeps the current title.
        if (data.desc != null && data.desc.length() > 0) {
            if (getTitle().equals(data.desc) == false) {
                setTitle(data.desc);
                updatable = true;
            }
        }

        if (data.public_addr.equals(mHost) == false) {
            mHost = data.public_addr;
            updatedHostorPort = true;
            updatable = true;
        }
        if (mPort != data.public_port) {
            mPort = data.public_port;
            updatedHostorPort = true;
            updatable = true;
        }
        if (mReachable != data.reachable) {
            mReachable = data.reachable;
            updatable = true;
        }

        // The timestamp is refreshed even when nothing changed, so getDirtyTimeSecond measures
        // time since the last query, not since the last change.
        mLastUpdated = SystemClock.uptimeMillis();
        if (updatedHostorPort) updateWoonSession();
        return updatable;
    }

    /**
     * Same as updateWoonData but copied from another item, and the title is left alone.
     */
    public boolean copyWoonStatus(WoonServerItem data) {
        boolean updatable = false;
        boolean updatedHostorPort = false;

        if (mNetworkArea != data.getNetworkArea()) {
            mNetworkArea = data.getNetworkArea();
            updatable = true;
        }

        if (mStatus != data.mStatus) {
            mStatus = data.mStatus;
            updatable = true;
        }
        if (data.mHost.equals(mHost) == false) {
            mHost = data.mHost;
            updatable = true;
            updatedHostorPort = true;
        }
        if (mPort != data.mPort) {
            mPort = data.mPort;
            updatable = true;
            updatedHostorPort = true;
        }
        if (mReachable != data.mReachable) {
            mReachable = data.mReachable;
            updatable = true;
        }

        mLastUpdated = SystemClock.uptimeMillis();
        if (updatedHostorPort) updateWoonSession();

        return updatable;
    }

    public int getWoonStatus() {
        int status = StatusDead;

        // Raw status 3 with reachable 1 gives StatusLive, status 3 with any other reachable value
        // gives StatusLiveNotReachable, and every other raw status gives StatusDead.
        if (mStatus == 3) {
            status = StatusLiveNotReachable;
            if (mReachable == 1) status = StatusLive;
        }
        return status;
    }

    public boolean isLogin() {
        return getWoonSession().isLogin();
    }

    public boolean tryLogin(final TryLoginEventListener evt) {
        // A dead server is reported synchronously with -1, without touching the session.
        if (getWoonStatus() == StatusDead) {
            if (evt != null) evt.onLoginResult(-1);
            return true;
        }

        if (isLogin() == false) {
            // The listener runs later from the session's callback; the method still returns true
            // at once.
            getWoonSession().requestLogin(mPassword, new WoonSession.EventHandler() {
                public void onResult(int error) {
                    if (evt != null) evt.onLoginResult(error);
                }
            });
        } else {
            if (evt != null) evt.onLoginResult(RESULT_OK);
        }
        return true;
    }


}
