/*
 * Wraps authenticated HTTP calls to one configured server, each tagged with a woonID. The
 * constructor reads the host, port, woonID and deviceID from a config map and keeps the
 * Authenticator, and every later call reads those fields. Most methods build a params array and
 * pass it, with the HTTP method, protocol, host, port and path, to the inherited request, then
 * cast the result to a Map. getFileWithVersion, eventContent and putFile instead run their own
 * HttpClient request and return the raw HttpResponse. links and the getUrl methods only build URL
 * strings, and all but links are signed by the Authenticator.
 */
package com.welvavik.mobile.mediaplayer.lib.woon;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.simple.JSONValue;

public class WoonClient extends RESTUtility {
    public static final int API_VERSION = 0;

    /**
     * api_host serves the Map-returning calls and links, while content_host serves file, event,
     * thumbnail and stream traffic. The constructor sets both from the same "server" entry, so
     * they differ only if one is reassigned later.
     */
    public String api_host = null;
    public String content_host = null;
    public int port = 80;
    /**
     * woonID goes into every buildURL and request call next to the path. deviceID is sent only by
     * pairingInit, checkTranscode and getUrlStream.
     */
    public String woonID;
    public String deviceID;

    public Authenticator auth;

    /**
     * constructor
     */
    public WoonClient(java.util.Map config, Authenticator auth) {
        assert auth != null: "You must provide a valid authenticator.";
        assert auth.getTokenKey() != null: "You must provide an authenticator that has been authorized.";
        this.auth = auth;

        api_host = (String)config.get("server");
        content_host = (String)config.get("server");

        // The port entry must be a Long, which is what json-simple yields for integers. Another
        // Number type fails the cast, and a missing entry throws NullPointerException on unboxing.
        port = ((Long) config.get("port")).intValue();

        woonID = (String)config.get("woonID");
        deviceID = (String)config.get("deviceID");
        // A missing deviceID is only logged and construction goes on, so later calls put a null
        // value into their params.
        if(deviceID == null)
        {
            Log.e("^^^^", "deviceID = null");
        }

        // Check Parameters
        assert api_host != null: "You must configure the server.";
        assert content_host != null : "You must configure the content_server.";
    }

    /**
     * 파일복사/폴더 복사 ( 일반적인dms 파일을 복사하는 데 쓰임
     */
    public java.util.Map fileCopy(String root, String from_path, String to_path) throws WoonException {
        // Params arrays here and below alternate name and value: even indexes hold field names and
        // odd indexes hold their values, so every name needs a partner.
        Object[] params = {
                "root", root,
                "from_path", from_path,
                "to_path", to_path
        };
        return (java.util.Map)request("POST", defaultProtocol, api_host, port,"/fileops/copy", woonID, params, auth);
    }

    /**
     * 폴더를 만듬(일반 dms 폴더를 만드는 데 쓰임)
     */
    public java.util.Map fileCreateFolder(String root, String path) throws WoonException  {
        Object[] params = {
                "root", root,
                "path", path
        };

        return (java.util.Map)request("POST", defaultProtocol, api_host, port, "/fileops/create_folder", woonID, params, auth);
    }

    /**
     * 파일이나 폴더를 지움(일반 dms 파일,폴더를 지우는 데 쓰임)
     */
    public java.util.Map fileDelete(String path) throws WoonException {
        Object[] params = {
                "path", path
        };

        return (java.util.Map)request("POST", defaultProtocol, api_host, port, "/fileops/delete", woonID, params, auth);
    }
    /**
     * woon 서버에 기기를 설정함
     */
    public java.util.Map setDevice(String udn) throws WoonException {
        Object[] params = {
            "UDN", udn,
        };
        return (java.util.Map)request("POST", defaultProtocol, api_host, port, "/device/set" , woonID, params, auth);
    }

/**
 * woon 서버 상태( 다시 처음 woon서버 접속인상태로 )
 */
    public java.util.Map resetDevice(String udn) throws WoonException {

        // deleteShared is fixed to "true"; this method offers no way to send another value.
        Object[] params = {
            "UDN", udn,
            "deleteShared", "true"
        };
        return (java.util.Map)request("POST", defaultProtocol, api_host, port, "/device/reset" , woonID, params, auth);
    }

    /**
     * The auth parameter shadows the field, so the caller's authenticator, not the constructor's,
     * is passed to request.
     */
    public java.util.Map notification(String notify, Authenticator auth) throws WoonException {
        Object[] params = {
            "notify", notify
        };

        return (java.util.Map)request("POST", defaultProtocol, api_host, port, "/notification", woonID, params, auth);    }
    public java.util.Map pairingInit(String pin_code, String description, Authenticator auth) throws WoonException {
        // The pin code is sent under the name "password", and device_id comes from the config
        // rather than from an argument.
        Object[] params = {
            "device_id", deviceID,
            "password", pin_code,
            "description", description
        };

        Log.d(WoonClient.class.getSimpleName(),"_________pairing Info : " + deviceID + " / " + description);

        return (java.util.Map)request("POST", defaultProtocol, api_host, port, "/pairing/init", woonID, params, auth);    }

    /**
     * 일반적인dms 파일을 이동하는 데 쓰임
     */
    public java.util.Map fileMove(String from_path, String to_path) throws WoonException {
        Object[] params = {
            "from_path", from_path,
            "to_path", to_path
        };
        return (java.util.Map)request("POST", defaultProtocol, api_host, port, "/fileops/move", woonID, params, auth);
    }

    /**
     * 일반적인dms 파일의 타이틀을 이름 바꾸는 데 쓰임
     */
    public java.util.Map fileRename(String from_path, String title) throws WoonException {
        Object[] params = {
            "from_path", from_path,
            "to_title", title
        };
        return (java.util.Map)request("POST", defaultProtocol, api_host, port, "/fileops/rename", woonID, params, auth);
    }

    public java.util.Map checkTranscode(String from_path, String method) throws WoonException {
        // device_id is added from the config, so the check is tied to this client's device.
        Object[] params = {
            "path", from_path,
            "method", method,
            "device_id", deviceID
        };
        return (java.util.Map)request("POST", defaultProtocol, api_host,port,"/fileops/transcode_chk", woonID, params, auth);
    }

    /**
     * http 로 서버에 쏘기위한 http 객체를 return함
     */
    public HttpResponse getFile(String root, String from_path) throws WoonException {

        // Passing null for rev means no If-None-Match header is added.
        return getFileWithVersion(root, from_path, null);
    }

    /**
     * http 로 서버에 쏘기위한 http 객체를 return함
     */
    public HttpResponse getFileWithVersion(String root, String from_path, String rev) throws WoonException {
        // get info
        String path = "/files/" + root + from_path;
        // Unlike the request-based calls, this uses secureProtocol and content_host, and builds
        // the URL with null params. For example, root "dms" and from_path "/a.mp4" give
        // "/files/dms/a.mp4"; no slash is inserted, so from_path needs its own leading slash.
        HttpClient client = getClient();

        try {
            String target = buildFullURL(secureProtocol, content_host, port, buildURL(path, woonID, null));
            HttpGet req = new HttpGet(target);
            // With a rev, this becomes a standard conditional GET: the server may answer "not
            // modified" instead of sending the body again.
            if (rev != null) req.addHeader("If-None-Match", rev);

            // Signing changes the request object, so it must run after all headers are set and
            // before execute.
            auth.sign(req);
            return client.execute(req);
        } catch (Exception e) {
            // Any failure, whether building the URL, signing or network I/O, is rethrown wrapped
            // in WoonException. On success the response body is left for the caller to read and
            // release.
            throw new WoonException(e);
        }
    }

    /**
     * 링크 URL을 만듬
     */
    public String links(String root, String path) throws WoonException {
        String url_path = "/links/" + root + path;
        // Only builds a string: no request is sent and, unlike the getUrl methods, the result is
        // not signed.
        return buildFullURL(defaultProtocol, api_host, port, buildURL(url_path, woonID, null));
    }

    /**
     * metadata를 받아오는 데 사용됨
     */
    public java.util.Map metadata(String root, String path) throws WoonException {
        // An empty params array sends a GET with no fields, so the path alone selects the item.
        Object[] params = {};
        String url_path = "/metadata" + path;
        return (java.util.Map)request("GET", defaultProtocol, api_host, port, url_path, woonID, params, auth);
    }

    /**
     * dms로부터 검색을 함 일반 dms에서 씀
     */
    public java.util.Map search(String root, String path, String type, String keyword) throws WoonException {
        Object[] params = {
            "type", type,
            "keyword", keyword,
            "path", path
        };
        String url_path = "/search";

        return (java.util.Map)request("POST", defaultProtocol, api_host, port, url_path, woonID, params, auth);
    }

    /**
     * 대상 woon 서버들을 불러옴
     */
    public java.util.Map widList() throws WoonException {
        Object[] params = {
            "dummy", ""
        };
        String url_path = "/wid/list";
        return (java.util.Map)request("POST", defaultProtocol, api_host, port, url_path, woonID, params, auth);
    }

    /**
     * woon id 쿼리를 날림
     */
    public java.util.Map widQuery(String id) throws WoonException {
        Object[] params = {
            "wid", id
        };
        String url_path = "/wid/query";
        return (java.util.Map)request("POST", defaultProtocol, api_host, port, url_path, woonID, params, auth);
    }

    /**
     * woon id 리스트에 추가함
     */
    public java.util.Map widAdd(String id, String path, String description, String permission, String password) throws WoonException {
        Object[] params = {
            "wid", id,
            "path", path,
            "description", description,
            "permission", permission,
            "password", password
        };
        String url_path = "/wid/add";
        return (java.util.Map)request("POST", defaultProtocol, api_host, port, url_path, woonID, params, auth);
    }

    /**
     * woon id 리스트에서 지움
     */
    public java.util.Map widDelete(String id) throws WoonException {
        Object[] params = {
            "wid", id
        };
        String url_path = "/wid/delete";
        return (java.util.Map)request("POST", defaultProtocol, api_host, port, url_path, woonID, params, auth);
    }

    /**
     * woon id에를 패스워드를 변경함
     */
    public java.util.Map widChangePassword(String id, String password) throws WoonException {
        Object[] params = {
            "wid", id,
            "password", password
        };
        String url_path = "/wid/set_password";
        return (java.util.Map)request("POST", defaultProtocol, api_host, port, url_path, woonID, params, auth);
    }

    /**
     * woon 서버에 event 메타데이터를 받아오는데 씀
     */
    public java.util.Map eventMetadata(String root, java.util.Map target_events) throws WoonException {
        // The whole target_events map is serialised to one JSON string and sent as the value of a
        // single field.
        String jsonText = JSONValue.toJSONString(target_events);

        Object[] params = {
                "root", root,
                "target_events", jsonText
        };

        return (java.util.Map)request("POST", defaultProtocol, api_host, port, "/event_metadata", woonID, params, auth);
    }

    /**
     * http 로 서버에 쏘기위한 http 객체를 return함
     */
    public HttpResponse eventContent(String root, int user_id, int namespace_id, int journal_id) throws WoonException {
        // get info
        String path = "/event_content";
        HttpClient client = getClient();

        // target_event joins the three ids with colons; for example, user 3, namespace 7 and
        // journal 42 give "3:7:42".
        Object[] params = {
                "root", root,
                "target_event", user_id + ":" + namespace_id + ":" + journal_id
        };

        try {
            // For this GET the params go into the URL through buildURL, and it uses
            // defaultProtocol, unlike the secure file download.
            String target = buildFullURL(defaultProtocol, content_host, port, buildURL(path, woonID, params));
            HttpGet req = new HttpGet(target);
            auth.sign(req);
            return client.execute(req);
        } catch (Exception e) {
            throw new WoonException(e);
        }
    }



    public boolean eventContentAvailable(java.util.Map md) {
        // Returns true only when all four tests pass: no "error" key, "latest" is true, "size" is
        // not -1, and "is_dir" is false. For example, {latest=true, size=1024, is_dir=false} gives
        // true, while size -1 gives false. The casts need latest and is_dir as Boolean and size as
        // Integer, and a missing key among these throws NullPointerException on unboxing.
        return (md.get("error") == null &&
                (Boolean)md.get("latest") == true &&
                ((Integer)md.get("size")).intValue() != -1 &&
                (Boolean)md.get("is_dir") == false);
    }

    /**
     * woon 서버에 계정에 file을 upload하는 데 씀
     */
    public HttpResponse putFile(String root, String to_path, File file_obj) throws WoonException {
        String path = "/files/" + root + to_path;
        HttpClient client = getClient();

        try {
            // As in the download, the upload uses secureProtocol and content_host, with the path
            // built as "/files/" + root + to_path.
            String target = buildFullURL(secureProtocol, content_host, port, buildURL(path, woonID, null));
            HttpPost req = new HttpPost(target);
            List<NameValuePair> nvps = new ArrayList<NameValuePair>();
            nvps.add(new BasicNameValuePair("file", file_obj.getName()));

            HttpEntity en = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);
            req.setEntity(en);

            // auth.sign runs while the form entity holding the file name is attached. The
            // multipart entity is set only afterwards.
            auth.sign(req);

            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            FileBody bin = new FileBody(file_obj);
            entity.addPart("file", bin);
            // setEntity replaces the earlier form entity, so the request that is executed carries
            // only the multipart body. Its single part is named "file" and holds the file
            // contents.
            req.setEntity(entity);

            HttpResponse resp = client.execute(req);

            // Consuming the entity releases the connection, so the returned response still has its
            // status line and headers but no readable content.
            resp.getEntity().consumeContent();

            return resp;
        } catch (Exception e) {
            throw new WoonException(e);
        }
    }

    /**
     * Builds a URL and signs the string through auth.sign(String); no request is made. For
     * example, path "/dms/a.jpg" with size "s" gives "/thumbnails/dms/a.jpg" plus the size
     * parameter.
     */
    public String getUrlThumbnail(String path, String size) {
        Object[] params = {
            "size", size
        };

        String newpath = "/thumbnails" + path;

        String target = buildFullURL(defaultProtocol, content_host, port, buildURL(newpath, woonID, params));
        return auth.sign(target);
    }

    public java.util.Map deviceList() throws WoonException {
        Object[] params = {
            "dummy", ""
        };
        String url_path = "/device/list";
        return (java.util.Map)request("POST", defaultProtocol, api_host,port, url_path, woonID, params, auth);
    }

    public String getUrlFile(String path) {
        // The path is appended straight after "/files" with no root argument, so it must begin
        // with "/".
        String newpath = "/files" + path;

        String target = buildFullURL(defaultProtocol, content_host, port, buildURL(newpath, woonID, null));
        return auth.sign(target);
    }

    public String getUrlStream(String path, String method) {
        String newpath = "/transcode" + path;
        // Only the method and device id vary; the extension ".m3u8" and the device value
        // "stagefright" are always the same.
        Object[] params = {
                "method", method,
                "ext", ".m3u8",
                "device_id", deviceID,
                "device", "stagefright"
        };

        String target = buildFullURL(defaultProtocol, content_host, port, buildURL(newpath, woonID, params));
        return auth.sign(target);
    }
}
