/*
 * Builds request URLs of the form "/{woonID}{path}?k=v" and sends them, signed by an
 * Authenticator, through one lazily created HttpClient. request ties the steps together: it builds
 * the URL with buildURL and buildFullURL, signs the request, executes it, reads the body as UTF-8
 * and turns the reply into a map. Callers tell success from failure by the map's "ERROR" key,
 * which holds the StatusLine. Transport and signing failures are thrown instead, as WoonException.
 */
package com.welvavik.mobile.mediaplayer.lib.woon;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.simple.JSONValue;

/**
 * URL building and signed JSON requests against the woon REST API: "/{woonID}{path}" on one
 * shared, thread-safe HttpClient.
 */
public class RESTUtility {
    protected static final String defaultProtocol = "http";
    /** The API serves plain http on the same port. */
    protected static final String secureProtocol = "http";

    /**
     * Timeouts in milliseconds: 10 s to open a connection and 30 s of silence allowed on a read.
     */
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int SOCKET_TIMEOUT_MS = 30000;

    /**
     * Created on first use and then kept for the life of the process.
     */
    private static HttpClient client = null;

    /**
     * Synchronized so that concurrent first calls create only one client. Connections are pooled
     * by ThreadSafeClientConnManager with at most 10 per route. Only the "http" scheme on port 80
     * is registered, so only plain http URLs can be sent.
     */
    public static synchronized HttpClient getClient() {
        if (client == null) {
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT_MS);
            HttpConnectionParams.setSoTimeout(params, SOCKET_TIMEOUT_MS);
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean(10));

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        }
        return client;
    }

    /**
     * Port 80 is left out: ("http", "host", 80, "/a") gives "http://host/a".
     */
    public static String buildFullURL(String protocol, String host, int port, String target) {
        String portPart = (port == 80) ? "" : ":" + port;
        return protocol + "://" + host + portPart + target;
    }

    /**
     * "/{woonID}{path}" with each path segment encoded ("/" kept, space as %20), then the
     * params as a query string; params alternate key and value and null values are skipped.
     */
    public static String buildURL(String path, String woonID, Object[] params) {
        // Encoding the whole path and then restoring "%2F" keeps slashes as separators. Example:
        // woonID "abc", path "/my files" and params {"sort","name","page",null} give
        // "/abc/my%20files?sort=name"; the pair with the null value is skipped.
        StringBuilder url = new StringBuilder(encode("/" + woonID + path).replace("%2F", "/"));
        if (params != null) {
            String sep = "?";
            // A trailing key with no value is ignored, because the loop needs both halves of a
            // pair.
            for (int i = 0; i + 1 < params.length; i += 2) {
                if (params[i + 1] == null) continue;
                url.append(sep).append(encode(params[i].toString())).append('=').append(encode(params[i + 1].toString()));
                sep = "&";
            }
        }
        return url.toString();
    }

    private static String encode(String s) {
        try {
            // URLEncoder writes a space as "+" and a literal "+" as "%2B". The replace therefore
            // only touches spaces, which then read the same in the path and in the query.
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * GET sends params in the query, POST as a UTF-8 form body. A 200 reply of "OK" gives
     * {"RESULT": "OK"} and a JSON object reply the parsed map; any other reply gives
     * {"ERROR": StatusLine, "RESULT": body}. Failures are wrapped in WoonException.
     */
    public static Object request(String method, String protocol, String host, int port, String path,
            String woonID, Object[] params, Authenticator auth) throws WoonException {
        HttpResponse resp;
        String body;
        try {
            HttpRequestBase req;
            if (method.equals("GET")) {
                // For GET, the params travel in the URL only.
                req = new HttpGet(buildFullURL(protocol, host, port, buildURL(path, woonID, params)));
            } else {
                // The POST URL gets no params; they go into the form body instead, with null
                // values skipped as buildURL skips them.
                HttpPost post = new HttpPost(buildFullURL(protocol, host, port, buildURL(path, woonID, null)));
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                for (int i = 0; params != null && i + 1 < params.length; i += 2) {
                    if (params[i + 1] != null) nvps.add(new BasicNameValuePair(params[i].toString(), params[i + 1].toString()));
                }
                post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
                req = post;
            }
            // Signing comes after the request is complete, URL and body alike.
            auth.sign(req);
            resp = getClient().execute(req);
            // A reply with no entity is read as an empty body.
            body = resp.getEntity() != null ? EntityUtils.toString(resp.getEntity(), HTTP.UTF_8) : "";
        } catch (Exception e) {
            // Any failure up to this point, signing included, surfaces only as WoonException, so
            // resp and body are always set below.
            throw new WoonException(e);
        }

        Map ret = new HashMap();
        // Example: status 200 with body "OK\n" gives {"RESULT":"OK"}. Status 200 with "[1,2]" is
        // not a JSON object, so it falls through to the error map just as a 500 would.
        if (resp.getStatusLine().getStatusCode() == 200) {
            if (body.trim().equals("OK")) {
                ret.put("RESULT", "OK");
                return ret;
            }
            Object json = JSONValue.parse(body);
            if (json instanceof Map) return json;
        }
        // The StatusLine object itself is stored, not just its code; TrustedAuthenticator reads
        // the code from it.
        ret.put("ERROR", resp.getStatusLine());
        ret.put("RESULT", body);
        return ret;
    }
}
