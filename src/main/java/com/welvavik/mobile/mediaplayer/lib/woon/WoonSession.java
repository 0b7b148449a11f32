/*
 * Exposes a remote Woon server to the app as a session object whose requests run in the background
 * and report back through callback interfaces. A static list holds one session per woon id, and
 * createInstance replaces any earlier session with the same id; getSharedInstance lazily builds a
 * separate session with an empty id, empty host and port 0. Each request method starts an
 * AsyncTask that calls WoonAPI off the main thread, turns the reply into one of the RESULT_* codes
 * in onPostExecute, and passes it to the caller's handler. The mutable mConfig is shared by every
 * task of a session: login replaces it, while pairing, notification and updateHostAndPort
 * overwrite its endpoint fields in place. config(context, deviceID) has to run before any session
 * is built, because the constructor copies mDeviceID and showToast uses the static context.
 */
package com.welvavik.mobile.mediaplayer.lib.woon;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.welvavik.mobile.mediaplayer.AppConfig;

import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;

public class WoonSession {

    /**
     * WoonAPI client that every request of this session goes through, created once per session in
     * the constructor.
     */
    private WoonAPI api;
    /**
     * Connection and credential settings handed to api calls; tasks read it when they run, so any
     * change made before a task starts is what that task uses.
     */
    private WoonAPI.Config mConfig;
    /**
     * Set true only by a login task whose authStatus is WoonAPI.STATUS_SUCCESS, and cleared by the
     * constructor and by updateHostAndPort.
     */
    private boolean mLoggedIn;
    /**
     * Static, so it is shared by every session; showToast reads it and config sets it.
     */
    private static Context mContext;
    /**
     * Copied into each session's config at construction, so a later config() call does not change
     * sessions that already exist.
     */
    private static String mDeviceID;

    private static final String TAG = WoonSession.class.getSimpleName();
    /**
     * Key used by getInstance and removeInstance; it is the empty string for the shared instance.
     */
    private String woonid = "";
    public String getWoonID() { return woonid; }


    private static WoonSession woonSession = null;
    /**
     * The shared instance is never added to sessions, so getInstance("") and removeInstance("") do
     * not see it.
     */
    public static WoonSession getSharedInstance() {
        if (woonSession == null) {
            woonSession = new WoonSession("", "", 0);
        }
        return woonSession;
    }

    public static void config(Context context, String deviceID) {
        mContext = context;
        mDeviceID = deviceID;
    }

    /**
     * Linear registry searched by woon id; createInstance removes a matching entry before adding,
     * which keeps at most one session per id.
     */
    static ArrayList<WoonSession> sessions = new ArrayList<WoonSession>();
    /**
     * Returns the first session whose id equals the argument, or null; a null argument matches
     * nothing and returns null.
     */
    public static WoonSession getInstance(String woonid) {
        for ( WoonSession session : sessions) {
            if (session.getWoonID().equals(woonid)) {
                return session;
            }
        }
        return null;
    }
    /**
     * Calling createInstance("abc", host, port) twice leaves only the second session in the list;
     * callers still holding the first one can use it, but lookups no longer return it.
     */
    public static WoonSession createInstance(String woonid, String host, int port) {

        removeInstance(woonid);
        WoonSession session = new WoonSession(woonid, host, port);
        sessions.add(session);
        return session;
    }

    /**
     * Does nothing when no session has this id.
     */
    public static void removeInstance(String woonid) {
        WoonSession session = getInstance(woonid);
        if (session != null) sessions.remove(session);
    }

    /**
     * Starts from the defaults api.getConfig(null, true) returns, then overrides key, secret,
     * endpoint, device id and woon id; a new session always starts logged out.
     */
    public WoonSession(String woonid, String host, int port) {
        this.woonid = woonid;
        api = new WoonAPI();
        mConfig = api.getConfig(null, true);
        mConfig.consumerKey = CONSUMER_KEY;
        mConfig.consumerSecret = CONSUMER_SECRET;
        mConfig.server = host;
        mConfig.port = port;
        mConfig.deviceID = mDeviceID;
        mConfig.woonID = woonid;
        setLoggedIn(false);
        Log.w("WoonSession : ", mConfig + "");
    }

    /**
     * Changes the endpoint in place and marks the session logged out, so isLogin stays false until
     * a later requestLogin succeeds.
     */
    public void updateHostAndPort(String host, int port) {
        mConfig.server = host;
        mConfig.port = port;
        mLoggedIn = false;
    }

    public boolean isLogin() {
        return mLoggedIn;
    }
    /**
     * Compares against mConfig.woonID, which requestPairingInit and requestNotification can
     * overwrite, not against the woonid registry key; woonID must be non-null whenever the session
     * is logged in.
     */
    public boolean isLogin(String woonID) {
        return isLogin() && woonID.equals(mConfig.woonID);
    }

    private void setLoggedIn(boolean loggedIn) {
        mLoggedIn = loggedIn;
    }
    private void setConfig(WoonAPI.Config conf) { mConfig = conf;}
    /**
     * Relies on config() having set the static context before this is called.
     */
    public void showToast(String msg) {
        Toast error = Toast.makeText(mContext, msg , Toast.LENGTH_LONG);
        error.show();
    }
    /**
     * This and the other URL builders return "" rather than null when api has no client for URLs.
     */
    public String getUrlThumbnail(String data, String type) {
        WoonClient client = api.getClientForUrl();
        if (client != null) return client.getUrlThumbnail(data, type);
        else return "";
    }
    public String getUrlFile(String data) {
        WoonClient client = api.getClientForUrl();
        if (client != null) return client.getUrlFile(data);
        else return "";
    }
    public String getUrlStream(String data, String transcode) {
        WoonClient client = api.getClientForUrl();
        if (client != null) return client.getUrlStream(data, transcode);
        else return "";
    }

     /*
     *   callback interface
     */

    public static final int RESULT_OK = 0;
    /**
     * Codes passed to EventHandler, EventMetadataHandler, EventSearchHandler, and as the fallback
     * error of pairing init.
     */
    public static final int RESULT_FAIL = 1;
    public static final int RESULT_NETWORK_FAIL = 2;    //local network
    public static final int RESULT_SERVER_NETWORK_FAIL = 3;
    public static final int RESULT_WRONG_CODE = 4;
    public static final int RESULT_INVOKE_TIMEOUT = 5;



    public interface EventHandler {
        public void onResult(int error);
    }

    public interface WidAddEventHandler {
        public void onResult(String wid, String path, String description, int permission, String status, int error);
    };
    /**
     * Codes sent only to WidQueryEventHandler; they share values with RESULT_FAIL (1) and
     * RESULT_OK (0), so they must not be read as RESULT_* codes.
     */
    public static final int RESULT_ID_AVAILABLE = 1;
    public static final int RESULT_ID_USED = 0;
    public static final int RESULT_ID_ERROR = -1;

    public interface WidQueryEventHandler {
        public void onResult(int error);
    };
    public interface WidDeleteEventHandler {
        public void onResult(String wid, String status);
    };

    /**
     * Inner class pairing a metadata entry with an error code; when the call threw, the entry is
     * null and the code holds the failure.
     */
    public class EntryResult {
        WoonAPI.Entry mEntry;
        int mError;
        public EntryResult(WoonAPI.Entry e, int error) {
            mEntry = e;
            mError = error;
        }
        public WoonAPI.Entry getEntry() { return mEntry;}
        public int getErrorCode() { return mError;}
    }
    public interface EventMetadataHandler {
        public void onMetadataResult(EntryResult entries, int error);
    };
    public interface EventSearchHandler {
        public void onMetadataResult(WoonAPI.Entry e, int error);
    };
    public interface EventDeviceListHandler {
        public void onDeviceListResult(WoonAPI.DeviceEntry e);
    };
    public interface EventPairingInitHandler {
        public void onPairingInitResult(String pin_code, int error);
    };
    public interface WidListEventHandler {
        public void onResult(WoonAPI.WidEntry e);
    };

    /*
     *   Woon API
     */

    private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    public static final String ACCOUNT_PREFS_NAME = "prefs";
    public static final String ACCESS_KEY_NAME = "ACCESS_KEY";
    public static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";

    /**
     * Always runs on the thread pool, whatever AppConfig says.
     */
    public void requestMetadata(String path, EventMetadataHandler e) {
        ThreadPoolExecutor mThreadPool = (ThreadPoolExecutor)AsyncTask.THREAD_POOL_EXECUTOR;
        new MetaDataAsyncTask(e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
    }

    public void requestSearch(String path, String text, String type, EventSearchHandler e) {
        new SearchAsyncTask(e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path, text, type);
    }

    public void requestDeviceList(EventDeviceListHandler e) {
        // With the pool, tasks can run at the same time; AsyncTask.execute() runs them one after
        // another on the serial executor.
        if (AppConfig.getSharedInstance().useAsyncTaskThreadPool())
            new DeviceListAsyncTask(e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new DeviceListAsyncTask(e).execute();
    }

    /**
     * The woon id, host and port written here stay in mConfig after pairing, so later requests and
     * isLogin(woonID) use them too.
     */
    public void requestPairingInit(String PairingID, String host, int port, String pin_code, String description, EventPairingInitHandler e) {
        mConfig.woonID = PairingID;
        mConfig.server = host;
        mConfig.port = port;
        if (AppConfig.getSharedInstance().useAsyncTaskThreadPool())
            new PairingInitAsyncTask(e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, pin_code, description);
        else
            new PairingInitAsyncTask(e).execute(pin_code, description);
    }

    public void reqeustWidList(WidListEventHandler e) {
        if (AppConfig.getSharedInstance().useAsyncTaskThreadPool())
            new WidListAsyncTask(e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new WidListAsyncTask(e).execute();
    }

    public void requestWidQuery(String wid, WidQueryEventHandler e) {
        if (AppConfig.getSharedInstance().useAsyncTaskThreadPool())
            new WidQueryAsyncTask(e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wid);
        else
            new WidQueryAsyncTask(e).execute(wid);
    }

    /**
     * AsyncTask parameters are all Strings, so the permission goes in as text, for example 3
     * becomes "3".
     */
    public void requestWidAdd(String wid, String path, String description, int permission, String password, WidAddEventHandler e) {
        if (AppConfig.getSharedInstance().useAsyncTaskThreadPool())
            new WidAddAsyncTask(e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, wid, path, description, ""+permission, password);
        else
            new WidAddAsyncTask(e).execute(wid, path, description, ""+permission, password);
    }

    public void requestWidDelete(String path, WidDeleteEventHandler e) {
        if (AppConfig.getSharedInstance().useAsyncTaskThreadPool())
            new WidDeleteAsyncTask(e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path);
        else
            new WidDeleteAsyncTask(e).execute(path);
    }

    /**
     * GeneralAsyncTask reads its first parameter as the command name and the rest as that
     * command's arguments.
     */
    public void requestWidChangePassword(String woonid, String password, EventHandler e) {
        if (AppConfig.getSharedInstance().useAsyncTaskThreadPool())
            new GeneralAsyncTask(e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "wid_change_password", woonid,  password);
        else
            new GeneralAsyncTask(e).execute("wid_change_password", woonid, password);
    }

    public void requestDeviceSet(String udn, EventHandler e) {
        if (AppConfig.getSharedInstance().useAsyncTaskThreadPool())
            new GeneralAsyncTask(e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"device_set", udn);
        else
            new GeneralAsyncTask(e).execute("device_set", udn);
    }
    public void requestDeviceReset(String udn, EventHandler e) {
        if (AppConfig.getSharedInstance().useAsyncTaskThreadPool())
            new GeneralAsyncTask(e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "device_reset", udn);
        else
            new GeneralAsyncTask(e).execute("device_reset", udn);
    }

    /**
     * Always on the thread pool; on success the task replaces mConfig and sets the logged-in flag.
     */
    public void requestLogin(String passwd, EventHandler e) {
        ThreadPoolExecutor mThreadPool = (ThreadPoolExecutor)AsyncTask.THREAD_POOL_EXECUTOR;
        new GeneralAsyncTask(e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "login", passwd);
    }
    /**
     * Like requestPairingInit, this leaves the given id, host and port in mConfig for later calls.
     */
    public void requestNotification(String PairingID, String host, int port, String event, EventHandler e) {
        mConfig.woonID = PairingID;
        mConfig.server = host;
        mConfig.port = port;
        if (AppConfig.getSharedInstance().useAsyncTaskThreadPool())
            new GeneralAsyncTask(e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "notification", event);
        else
            new GeneralAsyncTask(e).execute("notification", event);
    }
    public void requestDelete(String path, EventHandler e) {
        if (AppConfig.getSharedInstance().useAsyncTaskThreadPool())
            new GeneralAsyncTask(e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "delete", path);
        else
            new GeneralAsyncTask(e).execute("delete", path);
    }
    public void requestRename(String path, String new_name, EventHandler e) {
        if (AppConfig.getSharedInstance().useAsyncTaskThreadPool())
            new GeneralAsyncTask(e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "rename", path, new_name);
        else
            new GeneralAsyncTask(e).execute("rename", path, new_name);
    }
    public void requestCheckTranscode(String path, String transcode, EventHandler e) {
        if (AppConfig.getSharedInstance().useAsyncTaskThreadPool())
            new GeneralAsyncTask(e).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "check_transcode", path, transcode);
        else
            new GeneralAsyncTask(e).execute("check_transcode", path, transcode);
    }

    /**
     * Runs api.metadata and tells a connect timeout from other failures by searching the exception
     * message for the timeout class name.
     */
    private class MetaDataAsyncTask extends AsyncTask<String, Void, EntryResult> {
        EventMetadataHandler evt;
        MetaDataAsyncTask(EventMetadataHandler evt) {this.evt = evt;}

        @Override
        protected EntryResult doInBackground(String... params) {
            EntryResult entryResult;
            try {
                WoonAPI.Entry e = api.metadata("Woon", params[0]);

                entryResult = new EntryResult(e, RESULT_OK);
            } catch(WoonException e) {
                // An exception whose message contains that name becomes RESULT_INVOKE_TIMEOUT; any
                // other WoonException becomes RESULT_NETWORK_FAIL.
                if (e.getMessage().contains("org.apache.http.conn.ConnectTimeoutException"))
                    entryResult = new EntryResult(null, WoonSession.RESULT_INVOKE_TIMEOUT);
                else
                    entryResult = new EntryResult(null, WoonSession.RESULT_NETWORK_FAIL);
            }
            return entryResult;
        }

        @Override
        protected void onPostExecute(EntryResult result) {
            // A non-null entry gives RESULT_OK, or RESULT_FAIL when the entry reports an error; a
            // null entry gives the code stored by doInBackground. The EntryResult keeps its own
            // code, which is RESULT_OK even when the entry reports an error.
            int error = RESULT_OK;
            if (result.getEntry() != null) {
                if ( result.getEntry().isError()) error = RESULT_FAIL;                  //real fail
            }
            else error = result.getErrorCode();
            evt.onMetadataResult(result, error);
        }
    }
    private class SearchAsyncTask extends AsyncTask<String, Void, WoonAPI.Entry> {
        EventSearchHandler evt;
        SearchAsyncTask(EventSearchHandler evt) {this.evt = evt;}

        @Override
        protected WoonAPI.Entry doInBackground(String... params) {
            // Search has no exception handling here; a null entry is reported as
            // RESULT_NETWORK_FAIL.
            return api.search("Woon", params[0], params[1], params[2]);
        }

        @Override
        protected void onPostExecute(WoonAPI.Entry result) {
            int error = RESULT_OK;
            if (result != null) {
                if ( result.isError()) error = RESULT_FAIL;                  //real fail
            }
            else error = RESULT_NETWORK_FAIL;
            evt.onMetadataResult(result, error);
        }
    }

    private class DeviceListAsyncTask extends AsyncTask<String, Void, WoonAPI.DeviceEntry> {
        EventDeviceListHandler evt;
        DeviceListAsyncTask(EventDeviceListHandler evt) {this.evt = evt;}

        @Override
        protected WoonAPI.DeviceEntry doInBackground(String... params) {
            return api.deviceList();
        }

        @Override
        protected void onPostExecute(WoonAPI.DeviceEntry result) {
            // The device list goes to the handler unchanged, and may be null.
            evt.onDeviceListResult(result);
        }
    }



    /**
     * Runs one of several commands chosen by the first parameter; an unknown command does nothing
     * and reports RESULT_OK.
     */
    private class GeneralAsyncTask extends AsyncTask<String, Void, Integer> {
        EventHandler evt;
        GeneralAsyncTask(EventHandler evt) {this.evt = evt;}

        @Override
        protected Integer doInBackground(String... params) {

            int ret = RESULT_OK;
            String cmd = params[0];
            try {
                WoonAPI.ActionResult result = null;
                // Commands that return an ActionResult use the same mapping: null gives
                // RESULT_NETWORK_FAIL, any HTTP code other than 200 gives RESULT_FAIL, for example
                // 404 becomes RESULT_FAIL.
                if (cmd.equals("device_set")) {
                    result = api.setDevice(params[1]);
                    if (result == null) ret = RESULT_NETWORK_FAIL;
                    else if (result.httpCode != 200) ret = RESULT_FAIL;

                }
                else if (cmd.equals("device_reset")) {
                    result = api.resetDevice(params[1]);
                    if (result == null) ret = RESULT_NETWORK_FAIL;
                    else if (result.httpCode != 200) ret = RESULT_FAIL;

                }
                else if (cmd.equals("wid_change_password")) {
                    result = api.widChangePassword(params[1], params[2]);
                    if (result == null) ret = RESULT_NETWORK_FAIL;
                    else if (result.httpCode != 200) ret = RESULT_FAIL;
                    else ret = RESULT_OK;
                }
                else if (cmd.equals("login")) {
                    // authenticate returns the config to use from now on; its authStatus decides
                    // the result, and only STATUS_SUCCESS logs the session in.
                    mConfig = api.authenticate(mConfig, params[1]);
                    setConfig(mConfig);
                    int auth = mConfig.authStatus;
                    if ( auth == WoonAPI.STATUS_SUCCESS) { setLoggedIn(true); ret = RESULT_OK; }
                    else if ( auth == WoonAPI.STATUS_NETWORK_ERROR) ret = RESULT_NETWORK_FAIL;
                    else ret = RESULT_FAIL;
                }
                else if (cmd.equals("notification")) {
                    // Notification, delete and rename check only for a null reply, so any non-null
                    // reply counts as RESULT_OK.
                    if (api.notification(mConfig, params[1]) == null) ret = RESULT_NETWORK_FAIL;
                }
                else if (cmd.equals("delete")) {
                    if (api.deleteFile(params[1]) == null) ret = RESULT_NETWORK_FAIL;
                }
                else if (cmd.equals("rename")) {
                    if (api.renameFile(params[1], params[2]) == null) ret = RESULT_NETWORK_FAIL;
                }
                else if (cmd.equals("check_transcode")) {
                    result = api.checkTranscode(params[1], params[2]);
                    if (result == null) ret = RESULT_NETWORK_FAIL;
                    else if (result.httpCode != 200) ret = RESULT_FAIL;
                }

            } catch (Exception e) {
                // Any exception from any command, including a runtime one, is reported as
                // RESULT_NETWORK_FAIL.
                Log.e(TAG, "Error in background");
                ret = RESULT_NETWORK_FAIL;
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Integer result) {
            evt.onResult(result);
        }
    }

    private class PairingInitAsyncTask extends AsyncTask<String, Void, WoonAPI.ErrorBox> {
        EventPairingInitHandler evt;
        PairingInitAsyncTask(EventPairingInitHandler evt) {this.evt = evt;}

        @Override
        protected WoonAPI.ErrorBox doInBackground(String... params) {

            // Reads mConfig when the task runs, so it sees the id, host and port that
            // requestPairingInit just wrote.
            return api.pairingInit(mConfig, params[0] , params[1]);
        }

        @Override
        protected void onPostExecute(WoonAPI.ErrorBox result) {
            // The ErrorBox error code is passed through unchanged; a null reply gives a null PIN
            // with RESULT_FAIL.
            if (result != null) evt.onPairingInitResult(result.getPassword(), result.getErrorCode());
            else evt.onPairingInitResult(null, RESULT_FAIL);
        }
    }
    private class WidListAsyncTask extends AsyncTask<String, Void, WoonAPI.WidEntry> {
        WidListEventHandler evt;
        WidListAsyncTask(WidListEventHandler evt) {this.evt = evt;}

        @Override
        protected WoonAPI.WidEntry doInBackground(String... params) {
            return api.widList();
        }

        @Override
        protected void onPostExecute(WoonAPI.WidEntry result) {
            evt.onResult(result);
        }
    }

    private class WidQueryAsyncTask extends AsyncTask<String, Void,WoonAPI.WidQueryEntry> {
        WidQueryEventHandler evt;
        WidQueryAsyncTask(WidQueryEventHandler evt) {this.evt = evt;}

        @Override
        protected WoonAPI.WidQueryEntry doInBackground(String... params) {
            return api.widQuery(params[0]);
        }

        @Override
        protected void onPostExecute(WoonAPI.WidQueryEntry result) {
            // A null reply gives RESULT_ID_ERROR; a status of MXRA_WID_STATUS_YOURS or
            // MXRA_WID_STATUS_NOT_USED gives RESULT_ID_AVAILABLE; any other status gives
            // RESULT_ID_USED.
            int ret = RESULT_ID_ERROR;

            if (result != null) {
                ret = RESULT_ID_USED;   //server says "wid is already used"
                if (result.status.equals("MXRA_WID_STATUS_YOURS") ||
                        result.status.equals("MXRA_WID_STATUS_NOT_USED")) {
                    //server says "wid is not used" or "wid is yours"
                    ret = RESULT_ID_AVAILABLE;
                }

            }

            evt.onResult(ret);
        }
    }
    private class WidAddAsyncTask extends AsyncTask<String, Void, WoonAPI.WidAddEntry> {
        WidAddEventHandler evt;
        WidAddAsyncTask(WidAddEventHandler evt) {this.evt = evt;}

        @Override
        protected WoonAPI.WidAddEntry doInBackground(String... params) {
            // Parameters are wid, path, description, permission text and password, in the order
            // requestWidAdd packed them.
            return api.widAdd(params[0], params[1], params[2], params[3], params[4]);
        }

        @Override
        protected void onPostExecute(WoonAPI.WidAddEntry result) {

            // A null reply is reported as empty strings with permission 0 and error 0, so a caller
            // can tell it apart by the empty wid.
            if (result == null) evt.onResult("", "", "", 0, "", 0);
            else evt.onResult(result.wid, result.path, result.description, result.permission, result.status, result.errorCode);
        }
    }

    private class WidDeleteAsyncTask extends AsyncTask<String, Void, WoonAPI.WidDeleteEntry> {
        WidDeleteEventHandler evt;
        WidDeleteAsyncTask(WidDeleteEventHandler evt) {this.evt = evt;}

        @Override
        protected WoonAPI.WidDeleteEntry doInBackground(String... params) {
            return api.widDelete(params[0]);
        }

        @Override
        protected void onPostExecute(WoonAPI.WidDeleteEntry result) {
            // A null reply is reported as an empty wid and an empty status.
            if (result == null) evt.onResult("","");
            else evt.onResult(result.wid, result.status);
        }
    }

}
