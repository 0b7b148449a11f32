/*
 * Wraps one shared client object to give a media app typed access to a remote file and device
 * service. getConfig parses settings from a stream into a cached Config. One of the authenticate
 * methods, pairingInit or notification then builds the client into mClient. The request methods
 * pass their calls to that client and wrap each returned map in a WoonReturn subclass. Each
 * subclass first checks for an "ERROR" status line, then reads its fields from the map's "body"
 * submap or from the map itself. The request methods that check mClient return null when no client
 * is set, and most of them also return null when the client throws a WoonException.
 */
package com.welvavik.mobile.mediaplayer.lib.woon;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.json.simple.JSONArray;

public class WoonAPI {

    private String TAG = WoonAPI.class.getSimpleName();
    /**
     * Cached settings returned by getConfig; they are reloaded only when refresh is requested or
     * nothing is cached yet.
     */
    protected Config mConfig;

    /**
     * Shared client for every request method; null means not authenticated. authenticate,
     * authenticateToken, pairingInit and notification set it, and deauthenticate clears it.
     */
    protected WoonClient mClient = null;

    /**
     * Every path that builds a client goes through this factory, so a subclass overriding it
     * changes the client for all of them.
     */
    protected WoonClient getClient(Map config, Authenticator auth) {
        return new WoonClient(config, auth);
    }

    /**
     * Returns 0 when the key is missing, null or not a Number. Non-integral values are truncated,
     * so a Double of 3.9 gives 3.
     */
    private static long getFromMapAsLong(Map map, String name) {
        Object val = map.get(name);
        long ret = 0;
        if (val != null) {
            if (val instanceof Number) {
                ret = ((Number) val).longValue();
            }
        }
        return ret;
    }

    /**
     * Same rules as the long version, but narrowed to int, so a Long of 4294967297 gives 1.
     */
    private static int getFromMapAsInt(Map map, String name) {
        Object val = map.get(name);
        int ret = 0;
        if (val != null) {
            if (val instanceof Number) {
                ret = ((Number) val).intValue();
            }
        }
        return ret;
    }

    /**
     * Only a real Boolean counts; the string "true" or the number 1 both give false.
     */
    private static boolean getFromMapAsBoolean(Map map, String name) {
        Object val = map.get(name);
        boolean ret = false;
        if (val != null) {
            if (val instanceof Boolean) {
                ret = ((Boolean) val).booleanValue();
            }
        }
        return ret;
    }

    /**
     * Leaves null strings out so that toMap emits only the keys that hold values.
     */
    private static void addToMapIfSet(Map map, String name, String val) {
        if (val != null) {
            map.put(name, val);
        }
    }

    /**
     * Treats any negative value as unset, so Config's default port of -1 is left out while 0 is
     * kept. An int port reaches this overload by widening to long.
     */
    private static void addToMapIfSet(Map map, String name, long val) {
        if (val > -1) {
            map.put(name, val);
        }
    }

    // Config
    public Config getConfig(InputStream is, boolean refresh) {
        // If loading throws, mConfig keeps its earlier value, which may still be null, and that
        // value is returned.
        if (refresh || mConfig == null) {
            try {
                Map map = Authenticator.loadConfig(is);
                // A flat settings map has no "body" key and no "ERROR", so Config reads its fields
                // straight from this map.
                mConfig = new Config(map);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mConfig;
    }

    /**
     * Writes the token pair into the caller's config before building anything, so the config holds
     * the new tokens even if construction fails.
     */
    public Config authenticateToken(String key, String secret, Config config) {

        config.accessTokenKey = key;
        config.accessTokenSecret = secret;

        try {
            // toMap is called twice, so the authenticator and the client each get their own map.
            Authenticator auth = new Authenticator(config.toMap());
            mClient = getClient(config.toMap(), auth);
            // Success here only means both constructors returned without throwing.
            config.authStatus = WoonAPI.STATUS_SUCCESS;
        }
        catch (Exception e) {
            System.out.println("Error: " + e.toString());
            config.authStatus = WoonAPI.STATUS_NETWORK_ERROR;
            config.authDetail = e.toString();
        }
        return config;
    }

    public Config authenticate(Config config, String password) {
        // Cleared first so that a failed or throwing attempt leaves isAuthenticated false and does
        // not keep an older session.
        mClient = null;
        Log.e("WoonApi", "=============== authenticate  =====================");
        try {
            TrustedAuthenticator auth = new TrustedAuthenticator(config.toMap());
            // On true, the token pair obtained by the authenticator is copied back into config, so
            // the caller can keep it and later pass it to authenticateToken.
            boolean resp = auth.retrieveTrustedAccessToken(password);
            if (resp) {
                mClient = getClient(config.toMap(), auth);
                config.accessTokenKey = auth.getTokenKey();
                config.accessTokenSecret = auth.getTokenSecret();
                config.authStatus = WoonAPI.STATUS_SUCCESS;
            }
            else {
                Log.e("WoonApi", "=============== authenticate failure =====================");
                // False from the token request maps to STATUS_FAILURE. Any exception maps to
                // STATUS_NETWORK_ERROR, with its text kept in authDetail.
                config.authStatus = WoonAPI.STATUS_FAILURE;
            }
        }
        catch (Exception e1) {
            Log.e("WoonApi", "=============== authenticate failure by exception =====================");
            System.out.println(e1.toString());
            config.authStatus = WoonAPI.STATUS_NETWORK_ERROR;
            config.authDetail = e1.toString();
        }
        return config;
    }

    public void deauthenticate() {
        mClient = null;
    }

    /**
     * Only checks that a client exists; the token is not checked against the server.
     */
    public boolean isAuthenticated() {
        return (mClient != null);
    }

    /**
     * Returns null when there is no client. Unlike the other request methods, it passes a
     * WoonException on to the caller, wrapped in a new WoonException.
     */
    public Entry metadata(String root, String path) throws WoonException {
        Entry entry = null;
        try {
            if (mClient != null) {
                Map dirinfo = mClient.metadata(root, path);
                entry = new Entry(dirinfo);
            }
        } catch (WoonException e) {
            throw new WoonException(e);
        }
        return entry;
    }

    /**
     * A WoonException is printed and swallowed, so null means either no client or a failed call.
     * An Entry whose isError is true means the server answered with an error status.
     */
    public Entry search(String root, String path, String type, String keyword) {
        Entry entry = null;
        try {
            if (mClient != null) {
                Map dirinfo = mClient.search(root, path, type, keyword);
                entry = new Entry(dirinfo);
            }
        } catch (WoonException de) {
            System.out.println(de.toString());
        }
        return entry;
    }

    /**
     * Same null-or-result contract as search; the list of items is in WidEntry.list.
     */
    public WidEntry widList() {
        WidEntry entry = null;
        try {
            if (mClient != null) {
                Map dirinfo = mClient.widList();
                entry = new WidEntry(dirinfo);
            }
        } catch (WoonException de) {
            System.out.println(de.toString());
        }
        return entry;
    }

    /**
     * Returns null on no client or on a WoonException; otherwise wid and status come from the
     * response body.
     */
    public WidQueryEntry widQuery(String id) {
        WidQueryEntry entry = null;
        try {
            if (mClient != null) {
                Map dirinfo = mClient.widQuery(id);
                entry = new WidQueryEntry(dirinfo);
            }
        } catch (WoonException de) {
            System.out.println(de.toString());
        }
        return entry;
    }

    /**
     * All five arguments are handed to the client unchanged. Server-side problems show up in
     * WidAddEntry.errorCode or status rather than as an exception.
     */
    public WidAddEntry widAdd(String id, String path, String description, String permission, String password) {
        WidAddEntry entry = null;
        try {
            if (mClient != null) {
                Map dirinfo = mClient.widAdd(id, path, description, permission, password);
                entry = new WidAddEntry(dirinfo);
            }
        } catch (WoonException de) {
            System.out.println(de.toString());
        }
        return entry;
    }

    public WidDeleteEntry widDelete(String id) {
        WidDeleteEntry entry = null;
        try {
            if (mClient != null) {
                Map dirinfo = mClient.widDelete(id);
                entry = new WidDeleteEntry(dirinfo);
            }
        } catch (WoonException de) {
            System.out.println(de.toString());
        }
        return entry;
    }

    /**
     * Same contract as widList; the devices are in DeviceEntry.list.
     */
    public DeviceEntry deviceList() {
        DeviceEntry entry = null;
        try {
            if (mClient != null) {
                Map dirinfo = mClient.deviceList();
                entry = new DeviceEntry(dirinfo);
            }
        } catch (WoonException de) {
            System.out.println(de.toString());
        }
        return entry;
    }

    /**
     * The result carries only the HTTP code and reason, because ActionResult reads no body fields.
     */
    public ActionResult widChangePassword(String id, String password) {
        ActionResult result = null;
        try {
            if (mClient != null) {
                Map ret = mClient.widChangePassword(id, password);
                result = new ActionResult(ret);
            }
        } catch (WoonException e) {
            e.printStackTrace();
        }
        return result;
    }

    public ActionResult setDevice(String id) {
        ActionResult result = null;
        try {
            if (mClient != null) {
                Map ret = mClient.setDevice(id);
                result = new ActionResult(ret);
            }
        } catch (WoonException e) {
            e.printStackTrace();
        }
        return result;
    }

    public ActionResult resetDevice(String id) {
        ActionResult result = null;
        try {
            if (mClient != null) {
                Map ret = mClient.resetDevice(id);
                result = new ActionResult(ret);
            }
        } catch (WoonException e) {
            e.printStackTrace();
        }
        return result;
    }

    public ActionResult deleteFile(String id) {
        ActionResult result = null;
        try {
            if (mClient != null) {
                Map ret = mClient.fileDelete(id);
                result = new ActionResult(ret);
            }
        } catch (WoonException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Holds one device, or a response whose "list" holds devices. Each list item is built
     * recursively from its own map; because an item has no "body" key, getBody returns the item
     * map itself.
     */
    public class DeviceEntry extends WoonReturn {

        public String deviceID;
        public String name;
        public String ip;
        public long port;
        public String udn;
        public int type;
        public boolean onoff;
        public boolean selected;

        public ArrayList<DeviceEntry> list;

        public DeviceEntry(Map map) {
            super(map);

            // On an error status the fields keep their defaults: nulls, 0 and false.
            if (hasError) return;

            Map bmap = getBody(map);
            if (bmap != null) {
                type = getFromMapAsInt(bmap, "type");
                udn = (String) bmap.get("UDN");
                name = (String) bmap.get("name");
                ip = (String) bmap.get("ip");
                // Read as an int and then widened to the long field.
                port = getFromMapAsInt(bmap, "port");
                deviceID = (String) bmap.get("deviceID");
                onoff = getFromMapAsBoolean(bmap, "onoff");
                selected = getFromMapAsBoolean(bmap, "selected");

                // Only a JSONArray is accepted, so a list of any other type leaves list null.
                // Items that are not maps are skipped.
                Object json_contents = bmap.get("list");
                if (json_contents != null) {
                    if (json_contents instanceof JSONArray) {
                        list = new ArrayList();
                        for (Object entry : (JSONArray) json_contents) {
                            if (entry instanceof Map) {
                                list.add(new DeviceEntry((Map) entry));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same layout as DeviceEntry: top-level fields plus an optional recursive "list" of entries of
     * the same kind.
     */
    public class WidEntry extends WoonReturn {
        public int type;
        public String wid;
        public String objectID;
        public String description;
        public String UDN;
        public int permission;
        public ArrayList<WidEntry> list;

        public WidEntry(Map map) {
            super(map);
            if (hasError) return;

            Map bmap = getBody(map);
            if (bmap != null) {
                type = getFromMapAsInt(bmap, "type");
                wid = (String) bmap.get("wid");
                objectID = (String) bmap.get("objectID");
                description = (String) bmap.get("description");
                UDN = (String) bmap.get("UDN");
                permission = getFromMapAsInt(bmap, "permission");
                Object json_contents = bmap.get("list");
                if (json_contents != null) {
                    if (json_contents instanceof JSONArray) {
                        list = new ArrayList();
                        for (Object entry : (JSONArray) json_contents) {
                            if (entry instanceof Map) {
                                list.add(new WidEntry((Map) entry));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads wid and status only when no error status was found.
     */
    public class WidQueryEntry extends WoonReturn {
        public String wid;
        public String status;
        public WidQueryEntry(Map map) {
            super(map);
            if (hasError) return;

            Map bmap = getBody(map);
            if (bmap != null) {
                wid = (String) bmap.get("wid");
                status = (String) bmap.get("status");
            }
        }
    }

    /**
     * errorCode comes from the "error" key and is 0 when that key is absent or not a number.
     */
    public class WidAddEntry extends WoonReturn {
        public String wid;
        public String path;
        public String description;
        public int permission;
        public String status;
        public int errorCode;
        public WidAddEntry(Map map) {
            super(map);
            if (hasError) return;

            Map bmap = getBody(map);
            if (bmap != null) {
                wid = (String) bmap.get("wid");
                path = (String) bmap.get("path");
                description = (String) bmap.get("description");
                permission = getFromMapAsInt(bmap, "permission");
                status = (String) bmap.get("status");
                errorCode = getFromMapAsInt(bmap, "error");
            }
        }
    }

    public class WidDeleteEntry extends WoonReturn {
        public String wid;
        public String status;
        public WidDeleteEntry(Map map) {
            super(map);
            if (hasError) return;

            Map bmap = getBody(map);
            if (bmap != null) {
                wid = (String) bmap.get("wid");
                status = (String) bmap.get("status");
            }
        }
    }

    /**
     * Does not check hasError itself. For an error map without a "body" map, getBody returns null,
     * so every field keeps its default.
     */
    public class Account extends WoonReturn {
        public String country;
        public String displayName;
        public long uid;
        public String email;
        public long quotaQuota;
        public long quotaNormal;
        public long quotaShared;

        public Account(Map map) {
            super(map);
            Map body = getBody(map);
            if (body != null) {
                country = (String) body.get("country");
                displayName = (String) body.get("display_name");
                uid = getFromMapAsLong(body, "uid");
                email = (String) body.get("email");
                // Quota numbers are read only when "quota_info" is a nested map; otherwise all
                // three stay 0.
                Object quotaInfo = body.get("quota_info");
                if (quotaInfo != null) {
                    if (quotaInfo instanceof Map) {
                        Map quotamap = (Map) quotaInfo;
                        quotaQuota = getFromMapAsLong(quotamap, "quota");
                        quotaNormal = getFromMapAsLong(quotamap, "normal");
                        quotaShared = getFromMapAsLong(quotamap, "shared");
                    }
                }
            }
        }
    }

    /**
     * Holds a file or directory record. A directory's children are in contents, each built
     * recursively from its own item map.
     */
    public class Entry extends WoonReturn {
        public String hash;
        public long bytes;
        public String artist;
        public String icon;
        public boolean is_dir;
        public String path;
        public String title;
        public String root;
        public long revision;
        public String modified;
        public String mime_type;
        public boolean thumb_exists;
        public boolean support_transcode;
        public ArrayList<Entry> contents;
        public String size;

        public boolean is_editable;
        /**
         * Requires path to be set. Trailing slashes are dropped by split, so "/music/a.mp3" gives
         * "a.mp3" and "/music/album/" gives "album". The root "/" gives "".
         */
        public String fileName() {
            String[] dirs = path.split("/");
            return dirs.length > 0 ? dirs[dirs.length-1] : "";
        }

        /**
         * Keeps the trailing slash: "/music/a.mp3" gives "/music/", and "/music/album/" gives the
         * whole path back. A path with no slash gives "", because lastIndexOf returns -1.
         */
        public String parentPath() {
            int ind = path.lastIndexOf('/');
            return path.substring(0, ind + 1);
        }

        /**
         * Strips at most one leading slash, so "//a" gives "/a".
         */
        public String pathNoInitialSlash() {
            return path.startsWith("/") ? path.substring(1) : path;
        }

        public Entry(Map map) {
            super(map);
            if (hasError) return;

            Map bmap = getBody(map);

            if (bmap != null) {
                bytes = getFromMapAsLong(bmap,"bytes");
                hash = (String) bmap.get("hash");
                icon = (String) bmap.get("icon");
                is_dir = getFromMapAsBoolean(bmap, "is_dir");
                // The server key is "edit", not "is_editable".
                is_editable = getFromMapAsBoolean(bmap, "edit");
                modified = (String) bmap.get("modified");
                path = (String) bmap.get("path");
                title = (String) bmap.get("title");
                root = (String) bmap.get("root");
                size = (String) bmap.get("size");
                mime_type = (String) bmap.get("mime_type");
                artist = (String) bmap.get("artist");
                revision = getFromMapAsLong(bmap,"revision");
                // The server key is "thumb_exist", in the singular.
                thumb_exists = getFromMapAsBoolean(bmap, "thumb_exist");

                // True whenever the key is present, whatever its value, including false.
                support_transcode = (bmap.get("transcode") != null);
                Object json_contents = bmap.get("contents");
                if (json_contents != null) {
                    if (json_contents instanceof JSONArray) {
                        contents = new ArrayList();
                        for (Object entry : (JSONArray) json_contents) {
                            if (entry instanceof Map) {
                                contents.add(new Entry((Map) entry));
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Carries only the status fields of WoonReturn; no body data is read.
     */
    public class ActionResult extends WoonReturn {
        public ActionResult(Map map) {
            super(map);
        }
    }

    /**
     * Also a WoonReturn, so a Config built from a map without "ERROR" reports httpCode 200.
     */
    public class Config extends WoonReturn {

        public String consumerKey;
        public String consumerSecret;
        public String server;
        /**
         * -1 marks the port as unset so that toMap leaves it out. The constructor, however, sets 0
         * when the map has no port, and toMap does include 0.
         */
        public int port = -1;
        public String accessTokenKey;
        public String accessTokenSecret;
        public String woonID;
        public String deviceID;
        /**
         * Stays STATUS_NONE until one of the authenticate methods writes a result into it.
         */
        public int authStatus = STATUS_NONE;
        public String authDetail;

        public Config(Map map) {
            super(map);
            Map body = getBody(map);
            if (body != null) {
                consumerKey = (String) body.get("consumer_key");
                consumerSecret = (String) body.get("consumer_secret");
                server = (String) body.get("server");
                port = getFromMapAsInt(body, "port");
                accessTokenKey = (String) body.get("access_token_key");
                accessTokenSecret = (String) body.get("access_token_secret");
                woonID = (String) body.get("woonID");
                deviceID = (String) body.get("deviceID");
            }
        }

        /**
         * Uses the same keys the constructor reads, so new Config(config.toMap()) restores every
         * setting except authStatus and authDetail. An unset port of -1 comes back as 0.
         */
        public Map toMap() {
            Map ret = new HashMap();
            addToMapIfSet(ret, "consumer_key", consumerKey);
            addToMapIfSet(ret, "consumer_secret", consumerSecret);
            addToMapIfSet(ret, "server", server);
            addToMapIfSet(ret, "port", port);
            addToMapIfSet(ret, "access_token_key", accessTokenKey);
            addToMapIfSet(ret, "access_token_secret", accessTokenSecret);
            addToMapIfSet(ret, "woonID", woonID);
            addToMapIfSet(ret, "deviceID", deviceID);
            return ret;
        }
    }

    /**
     * Base for all result types. It records the HTTP outcome, and subclasses read their data after
     * super(map) has set hasError.
     */
    public abstract class WoonReturn {
        protected boolean hasError = false;
        public int httpCode;
        public String httpReason;
        public String httpBody;

        /**
         * There are three cases. A "body" value that is a map is returned. Without one, an error
         * response gives null. A success gives the map itself, so both wrapped and flat responses
         * work. A null map gives null.
         */
        protected Map getBody(Map map) {
            if (map != null) {
                Object body = map.get("body");
                if (body != null) {
                    if (body instanceof Map) {
                        return (Map) body;
                    }
                }

                if (hasError) {
                    return null;
                }
            }
            return map;
        }

        /**
         * A null map leaves httpCode at 0, which isError treats as success. An "ERROR" value that
         * is not a StatusLine is treated as success with code 200.
         */
        public WoonReturn(Map map) {
            if (map != null) {
                Object error = map.get("ERROR");
                if (error != null && error instanceof StatusLine) {
                    hasError = true;
                    StatusLine status = (StatusLine) error;
                    httpCode = status.getStatusCode();
                    httpReason = status.getReasonPhrase();
                }
                else {
                    httpCode = 200;
                }
                String s = (String) map.get("RESULT");
            }
        }

        /**
         * Takes the code straight from the response and leaves hasError false even for an error
         * code, so callers must use isError.
         */
        public WoonReturn(HttpResponse resp) {
            StatusLine status = resp.getStatusLine();
            httpCode = status.getStatusCode();
            httpReason = status.getReasonPhrase();
        }

        /**
         * Any code of 300 or more counts as an error; for example, 304 does.
         */
        public boolean isError() {
            if (httpCode >= 300) {
                return true;
            }
            return false;
        }
    }

    /**
     * Pairs the pairing password with a WoonSession result code; the password is null for every
     * code except RESULT_OK.
     */
    public class ErrorBox {
        public String password;
        public int errorCode;

        public ErrorBox(String pw, int code) {
            password = pw;
            errorCode = code;
        }

        public String getPassword() {
            return password;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }

    /**
     * Replaces mClient with a new client before the outcome is known. Returns null if an OAuth or
     * IO exception is thrown, or if the reply has neither a password nor an "ERROR" entry.
     */
    public ErrorBox pairingInit(Config config, String pin_code, String description) {

        ErrorBox box = null;

        try {
            TrustedAuthenticator auth = new TrustedAuthenticator(config.toMap());
            try {
                mClient = getClient(config.toMap(), auth);
                Map ret = mClient.pairingInit(pin_code, description, auth);

                String password = (String) ret.get("pairing_password");
                // A password in the reply wins even if an "ERROR" key is also present.
                if (password != null) {
                    box = new ErrorBox(password, WoonSession.RESULT_OK);
                } else
                if (ret.containsKey("ERROR")) {
                    box = new ErrorBox(null, WoonSession.RESULT_WRONG_CODE);
                }

            } catch (WoonException e) {
                e.printStackTrace();
                // A WoonException counts as a network failure, unlike an "ERROR" entry, which
                // means the PIN was rejected.
                box = new ErrorBox(null, WoonSession.RESULT_NETWORK_FAIL);
            }
        } catch (OAuthCommunicationException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (OAuthException e1) {
            e1.printStackTrace();
        }
        return box;
    }

    /**
     * Like pairingInit, builds a trusted client from config and stores it in mClient. Returns null
     * on any caught exception.
     */
    public ActionResult notification(Config config, String notify) {

        ActionResult result = null;

        try {
            TrustedAuthenticator auth = new TrustedAuthenticator(config.toMap());
            try {
                mClient = getClient(config.toMap(), auth);
                Map ret = mClient.notification(notify, auth);
                result = new ActionResult(ret);
            }
            catch (WoonException e) {
                e.printStackTrace();
            }
        } catch (OAuthCommunicationException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (OAuthException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * Needs an authenticated client, because mClient is used here without the null check the other
     * request methods make.
     */
    public ActionResult renameFile(String from_id, String to_title) {
        ActionResult result = null;
        try {
            Map ret = mClient.fileRename(from_id, to_title);
            result = new ActionResult(ret);
        } catch (WoonException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Same precondition as renameFile. The reply is wrapped as an ActionResult, so only its status
     * is read.
     */
    public ActionResult checkTranscode(String id, String method) {
        ActionResult result = null;
        try {
            Map ret = mClient.checkTranscode(id, method);
            result = new ActionResult(ret);
        } catch (WoonException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Values written to Config.authStatus: NONE before any attempt, SUCCESS, FAILURE for a
     * rejected password, and NETWORK_ERROR for an exception.
     */
    public static final int STATUS_NONE = -1;
    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_FAILURE = 1;
    public static final int STATUS_NETWORK_ERROR = 2;

    /**
     * Holds an open download. The status comes from the response, the mime type and etag from
     * optional headers, and the body from the entity.
     */
    public class FileDownload extends WoonReturn {
        public HttpEntity entity;
        public long length;
        public String mimeType;
        public String etag;
        public InputStream is;

        public FileDownload(HttpResponse resp) {
            super(resp);

            Header mime = resp.getFirstHeader("mime-type");
            if (mime != null) {
                mimeType = mime.getValue();
            }

            Header et = resp.getFirstHeader("etag");
            if (et != null) {
                etag = et.getValue();
            }

            entity = resp.getEntity();
            if (entity != null) {
                // HttpEntity reports a negative length when the size is not known.
                length = entity.getContentLength();
                try {
                    is = entity.getContent();
                }
                catch (IOException ioe) {
                    // If opening the content fails, is stays null while entity is still set.
                    System.out.println(ioe.toString());
                }
            }
        }
    }

    /**
     * Passes the caller's etag through to the client. Returns null when the client throws a
     * WoonException.
     */
    public FileDownload getFileStream(String root, String dbPath, String etag) {
      FileDownload download = null;
      try {
          HttpResponse response = mClient.getFileWithVersion(root, dbPath, etag);
          download = new FileDownload(response);
      }
      catch (WoonException e) {
          e.printStackTrace();
      }
      return download;
    }

    /**
     * Always returns localFile, even after a failure, so callers must check the file itself.
     * localFile is opened, which creates or empties it, even when no download came back.
     */
    public File getFile(String root, String dbPath, File localFile, String etag) {
        String result = "";
        FileOutputStream fos = null;
        HttpEntity entity = null;

        try {
            FileDownload response = getFileStream(root, dbPath, etag);
            if (response != null) {
                entity = response.entity;
            }

            try {
                fos = new FileOutputStream(localFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // Writes only when both the entity and the output stream exist.
            if (entity != null && fos != null) entity.writeTo(fos);
        } catch (SocketException se) {
            System.out.println(se.toString());
        } catch (IOException ioe) {
            System.out.println(ioe.toString());
        } finally {
            System.out.println("Result: " + result);
            // Consuming the entity finishes reading its content so the connection can be released.
            // Errors while cleaning up are ignored, so closing the stream still runs.
            if (entity != null) {
                try {
                    entity.consumeContent();
                } catch (IOException e) {
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }

        return localFile;
    }

    /**
     * Errors are only printed, so callers get no sign of success or failure.
     */
    public void putFile(String root, String dbPath, File localFile) {
        try {
            mClient.putFile(root, dbPath, localFile);
        } catch (WoonException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared client, or null when nobody has authenticated, logging that case.
     */
    public WoonClient getClientForUrl() {
        if (mClient == null) {
            Log.e("WoonApi", "=============== mClient is null =====================");
            return null;
        }
        return mClient;
    }
}
