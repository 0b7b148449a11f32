/*
 * Tracks a server that can be paired through WoonSession. It holds address and status fields
 * refreshed by updateWoonData, and drives two requests: a notification request, then a
 * pairing-init request carrying a code. While a reply is pending, each request method returns
 * false. When a reply arrives, its callback updates mState, stores any password and notifies the
 * listener. Host and port come only from updateWoonData, so it has to run before either request.
 */
package com.welvavik.mobile.mediaplayer.data.item;

import android.os.SystemClock;

import com.humax.mxlib.ra.data.rac.WID_CONNECTION_DATA;
import com.welvavik.mobile.mediaplayer.data.ServerItem;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.lib.woon.WoonSession;

public class PairableHmsServerItem extends ServerItem
{
    private int mState;
    /**
     * True between sending a request and its callback, and makes startNotification and pairingInit
     * return false meanwhile.
     */
    private boolean mStateWait;
    private String mUdn;
    private String mIp;
    private String mPassword;
    static final int STATE_INIT = 0;
    static final int STATE_NOTIFICATION_SUCCESS = 1;
    static final int STATE_PAIRING_SUCCESS = 3;
    static final int STATE_PAIRING_FAILURE = 4;

    /**
     * Set only by updateWoonData; until then host is null and port 0, and the requests would use
     * those values.
     */
    String host;
    int port;
    int status;
    int reachable;
    int SUCCESS = 0;
    public static final int StatusDead = 0;
    public static final int StatusLiveNotReachable = 1;
    public static final int StatusLive = 2;
    String mNotiRequestKeyword = "pairing";

    public interface StartNotificationResultListener {
        public void onResult(int errorCode);
    }

    public interface PairingInitResultListener {
        public void onResult(int errorCode);
    }

    public PairableHmsServerItem(String id, String name, String ip, String udn)
    {
        super(id, name, AppDataDefine.ItemServerPairableHmsServer);
        mIp = ip;
        mUdn = udn;
        mPassword = "";
        mState = STATE_INIT;
    }

    /**
     * Copies identity and address but not status or host and port, and resets password and state,
     * so the copy starts a fresh pairing.
     */
    public PairableHmsServerItem(PairableHmsServerItem item) {
        super(item.getID(), item.getTitle(), item.getType());
        mIp = item.mIp;
        mUdn = item.mUdn;
        mPassword = "";
        mState = STATE_INIT;
    }

    public String getPassword() {
        return mPassword;
    }

    public String getUDN() {
        return mUdn;
    }

    /**
     * Returns true when the request was sent; the result comes later through evt, and a SUCCESS
     * reply moves the state to STATE_NOTIFICATION_SUCCESS.
     */
    public boolean startNotification(final StartNotificationResultListener evt) {
        if( mStateWait )
            return false;

        mStateWait = true;
        WoonSession.getSharedInstance().requestNotification(getID(), host, port,
                mNotiRequestKeyword, new WoonSession.EventHandler() {
                    @Override
                    public void onResult(int error) {
                        mStateWait = false;

                        if(error == SUCCESS ) {
                            mState = STATE_NOTIFICATION_SUCCESS;
                        }
                        if(evt != null) {
                            evt.onResult(error);
                        }
                    }
                });
        return true;
    }

    /**
     * Sends the pairing code; the reply sets the state to success or failure and stores the
     * returned password in both cases, so getPassword reflects the last reply.
     */
    public boolean pairingInit(String code, final PairingInitResultListener evt) {
        if( mStateWait )
            return false;

        mStateWait = true;
        WoonSession.getSharedInstance().requestPairingInit(getID(), host, port, code, "",
                new WoonSession.EventPairingInitHandler() {
                    @Override
                    public void onPairingInitResult(String pairingPassword, int error) {
                        mStateWait = false;

                        if(error == SUCCESS ) {
                            mState = STATE_PAIRING_SUCCESS;
                        } else {
                            mState = STATE_PAIRING_FAILURE;

                        }
                        mPassword = pairingPassword;
                        if(evt != null) {
                           evt.onResult(error);
                        }

                    }
                });
        return true;
    }

    private long mLastUpdated = 0;
    /**
     * Copies each field of the connection data that differs and returns true if any did, so
     * callers can react only on change. A null or empty desc never overwrites the title, and
     * data.public_addr must be non-null since equals is called on it.
     */
    public boolean updateWoonData(WID_CONNECTION_DATA data) {
        boolean updated = false;
        boolean updatedHostorPort = false;
        if( status != data.status ) {
            status = data.status;
            updated = true;
        }

        if( data.desc != null && data.desc.length() > 0 ) {
            if( !getTitle().equals(data.desc) ) {
                setTitle(data.desc);
                updated = true;
            }
        }

        if( !data.public_addr.equals(host) ) {
            host = data.public_addr;
            updatedHostorPort = true;
            updated = true;
        }
        if( port != data.public_port ) {
            port = data.public_port;
            updatedHostorPort = true;
            updated = true;
        }
        if( reachable != data.reachable ) {
            reachable = data.reachable;
            updated = true;
        }

        // Stamped on every call, whether or not anything changed.
        mLastUpdated = SystemClock.uptimeMillis();

        // A new host or port is pushed into the session registered for this wid so its later
        // requests use the new address; with no such session nothing is updated.
        if(updatedHostorPort) {
            if( WoonSession.getInstance(data.wid)!= null )
                WoonSession.getInstance(data.wid).updateHostAndPort(host,port);
        }

        return updated;
    }

    public int getWoonStatus() {
        // Status 3 with non-zero reachable gives StatusLive, status 3 with reachable 0 gives
        // StatusLiveNotReachable, and any other status gives StatusDead.
        return status == 3 ? (reachable != 0 ? StatusLive : StatusLiveNotReachable) : StatusDead;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getStatus() {
        return status;
    }

    public int getReachable() {
        return reachable;
    }

    public String getIP() {
        return mIp;
    }
}
