// Stand-in for the REST API of the home media box and of a friend's server: OAuth-signed JSON
// requests at http://127.0.0.1:{port}/{woonID}/..., served from plain folders.
package home;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RestServer {
    public static final String BOX_ID = "myhomebox";
    public static final String FRIEND_ID = "friend01";
    public static final String FRIEND_PASSWORD = "friendpw";
    public static final String DMS_ID = "dms1";
    public static final String DMS_NAME = "DLNA Media Server";
    public static final String DMS_UDN = "uuid:dlna-server-0001";
    public static final int DMS_PORT = 8411;
    public static final String BOX_UDN = "uuid:home-box-0001";

    private static final Pattern OAUTH_PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");

    private final int port;
    private final File boxFolder;
    private final File dlnaFolder;
    private final File friendFolder;
    private final Random random = new Random();
    private HttpServer server;
    private ExecutorService executor;

    private volatile String pin;
    private final Set<String> pairingPasswords = Collections.synchronizedSet(new HashSet<String>());
    /** access token -> woon ID it was issued for */
    private final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
    /** the box's shares: wid -> {path, description, permission, password} */
    private final Map<String, Map<String, Object>> shares = new LinkedHashMap<String, Map<String, Object>>();
    private boolean dmsSelected = true;

    public RestServer(int port, File boxFolder, File dlnaFolder, File friendFolder) {
        this.port = port;
        this.boxFolder = boxFolder;
        this.dlnaFolder = dlnaFolder;
        this.friendFolder = friendFolder;
        pin = newPin();
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "rest-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    /** The PIN the box currently shows for pairing. */
    public String getPin() {
        return pin;
    }

    private String newPin() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    private String randomHex() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String rawPath = ex.getRequestURI().getRawPath();
            int slash = rawPath.indexOf('/', 1);
            String woonID = decode(slash < 0 ? rawPath.substring(1) : rawPath.substring(1, slash));
            String rest = slash < 0 ? "" : decode(rawPath.substring(slash));
            if (!woonID.equals(BOX_ID) && !woonID.equals(FRIEND_ID)) {
                send(ex, 404, "text/plain", "unknown woon ID");
                return;
            }
            boolean box = woonID.equals(BOX_ID);

            // signed URLs and HLS segments: fetched many times, segments unsigned
            if (rest.startsWith("/files/")) { sendFile(ex, resolve(woonID, rest.substring(6)), true); return; }
            if (rest.startsWith("/thumbnails/")) { sendThumbnail(ex, resolve(woonID, rest.substring(11))); return; }
            if (rest.startsWith("/transcode/")) { sendPlaylist(ex, woonID, rest.substring(10)); return; }

            Map<String, String> params = parseQuery(ex.getRequestURI().getRawQuery());
            if (ex.getRequestMethod().equals("POST")) params.putAll(parseQuery(readBody(ex)));
            Map<String, String> oauth = oauthParams(ex, params);
            // Only the presence of oauth_consumer_key is checked, and any value is accepted. The
            // signature, nonce and timestamp are never verified, unlike an OAuth 1.0 provider,
            // which rejects a request whose signature does not match.
            if (oauth.get("oauth_consumer_key") == null) {
                send(ex, 401, "text/plain", "not signed");
                return;
            }
            boolean consumerOnly = rest.equals("/token") || rest.equals("/notification") || rest.equals("/pairing/init");
            if (!consumerOnly && !woonID.equals(tokens.get(String.valueOf(oauth.get("oauth_token"))))) {
                send(ex, 401, "text/plain", "unknown access token");
                return;
            }

            synchronized (this) {
                if (rest.equals("/token")) token(ex, woonID, params);
                else if (rest.startsWith("/metadata/")) metadata(ex, woonID, rest.substring(9));
                else if (rest.equals("/search")) search(ex, woonID, params);
                else if (box && rest.startsWith("/device/")) device(ex, rest.substring(7), params);
                else if (box && rest.startsWith("/wid/")) wid(ex, rest.substring(4), params);
                else if (box && rest.startsWith("/fileops/")) fileops(ex, rest.substring(8), params);
                else if (box && rest.equals("/notification")) {
                    pin = newPin();
                    System.out.println("PIN: " + pin);
                    send(ex, 200, "text/plain", "OK");
                }
                else if (box && rest.equals("/pairing/init")) pairingInit(ex, params);
                else send(ex, 404, "text/plain", "unknown path");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    // ---- endpoints ----

    private void token(HttpExchange ex, String woonID, Map<String, String> params) throws IOException {
        String password = params.get("password");
        boolean ok = woonID.equals(FRIEND_ID) ? FRIEND_PASSWORD.equals(password) : pairingPasswords.contains(password);
        if (!ok) {
            send(ex, 401, "text/plain", "wrong password");
            return;
        }
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        String token = randomHex();
        tokens.put(token, woonID);
        reply.put("token", token);
        // The secret is random and never stored, so nothing signed with it is ever checked. Only
        // the token value, looked up in tokens before dispatch, ties a later request to its woon
        // ID.
        reply.put("secret", randomHex());
        sendJson(ex, reply);
    }

    private void metadata(HttpExchange ex, String woonID, String path) throws IOException {
        File f = resolve(woonID, path);
        if (f == null) {
            send(ex, 404, "text/plain", "unknown path");
            return;
        }
        String vpath = normalize(path);
        Map<String, Object> entry = entry(woonID, vpath, f);
        if (f.isDirectory()) {
            List<Object> contents = new ArrayList<Object>();
            for (File c : children(f)) contents.add(entry(woonID, child(vpath, c.getName()), c));
            entry.put("contents", contents);
        }
        sendJson(ex, entry);
    }

    private void search(HttpExchange ex, String woonID, Map<String, String> params) throws IOException {
        String path = params.containsKey("path") ? params.get("path") : "/";
        File f = resolve(woonID, path);
        if (f == null || !f.isDirectory()) {
            send(ex, 404, "text/plain", "unknown path");
            return;
        }
        String keyword = params.containsKey("keyword") ? params.get("keyword").toLowerCase(Locale.ROOT) : "";
        List<String> types = Arrays.asList(String.valueOf(params.get("type")).split(","));
        List<Object> found = new ArrayList<Object>();
        collect(woonID, normalize(path), f, keyword, types, found);
        Map<String, Object> reply = entry(woonID, normalize(path), f);
        reply.put("contents", found);
        sendJson(ex, reply);
    }

    private void collect(String woonID, String vpath, File dir, String keyword, List<String> types, List<Object> found) {
        for (File c : children(dir)) {
            String cpath = child(vpath, c.getName());
            if (c.isDirectory()) {
                collect(woonID, cpath, c, keyword, types, found);
                continue;
            }
            String mime = mime(c.getName());
            boolean typeOk = types.contains("item") || types.contains(mime.substring(0, mime.indexOf('/')));
            if (typeOk && c.getName().toLowerCase(Locale.ROOT).contains(keyword)) found.add(entry(woonID, cpath, c));
        }
    }

    private void device(HttpExchange ex, String op, Map<String, String> params) throws IOException {
        if (op.equals("/list")) {
            Map<String, Object> dms = new LinkedHashMap<String, Object>();
            dms.put("deviceID", DMS_ID);
            dms.put("name", DMS_NAME);
            dms.put("ip", "127.0.0.1");
            dms.put("port", DMS_PORT);
            dms.put("UDN", DMS_UDN);
            dms.put("type", 1);
            dms.put("onoff", true);
            dms.put("selected", dmsSelected);
            sendJson(ex, Collections.singletonMap("list", Collections.singletonList(dms)));
        } else if ((op.equals("/set") || op.equals("/reset")) && DMS_UDN.equals(params.get("UDN"))) {
            dmsSelected = op.equals("/set");
            if (!dmsSelected && "true".equals(params.get("deleteShared"))) {
                shares.values().removeIf(s -> ((String) s.get("path")).startsWith("/" + DMS_ID));
            }
            send(ex, 200, "text/plain", "OK");
        } else {
            send(ex, 404, "text/plain", "unknown device");
        }
    }

    private void wid(HttpExchange ex, String op, Map<String, String> params) throws IOException {
        String wid = params.get("wid");
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        if (op.equals("/list")) {
            List<Object> list = new ArrayList<Object>();
            for (Map.Entry<String, Map<String, Object>> s : shares.entrySet()) {
                String path = (String) s.getValue().get("path");
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("wid", s.getKey());
                item.put("description", s.getValue().get("description"));
                item.put("objectID", path);
                item.put("UDN", path.startsWith("/" + DMS_ID) ? DMS_UDN : BOX_UDN);
                item.put("permission", s.getValue().get("permission"));
                item.put("type", 1);
                list.add(item);
            }
            reply.put("list", list);
        } else if (op.equals("/query")) {
            reply.put("wid", wid);
            reply.put("status", shares.containsKey(wid) ? "MXRA_WID_STATUS_YOURS"
                    : (BOX_ID.equals(wid) || FRIEND_ID.equals(wid)) ? "MXRA_WID_STATUS_USED" : "MXRA_WID_STATUS_NOT_USED");
        } else if (op.equals("/add")) {
            String path = params.get("path");
            boolean taken = BOX_ID.equals(wid) || FRIEND_ID.equals(wid) || wid == null || wid.isEmpty();
            if (taken || resolve(BOX_ID, path) == null) {
                reply.put("wid", "");
                reply.put("status", taken ? "MXRA_WID_STATUS_USED" : "MXRA_WID_STATUS_NOT_USED");
                reply.put("error", taken ? -101 : 400);
            } else {
                Map<String, Object> share = new LinkedHashMap<String, Object>();
                share.put("path", path);
                share.put("description", String.valueOf(params.get("description")));
                share.put("permission", parseInt(params.get("permission")));
                share.put("password", params.get("password"));
                shares.put(wid, share);
                reply.put("wid", wid);
                reply.putAll(share);
                reply.remove("password");
                reply.put("status", "MXRA_WID_STATUS_YOURS");
                reply.put("error", 0);
            }
        } else if (op.equals("/delete")) {
            // a share wid, or the path of shared content
            boolean removed = shares.remove(wid) != null;
            for (Iterator<Map<String, Object>> it = shares.values().iterator(); it.hasNext(); ) {
                if (it.next().get("path").equals(wid)) {
                    it.remove();
                    removed = true;
                }
            }
            reply.put("wid", removed ? wid : "");
            reply.put("status", removed ? "MXRA_WID_STATUS_NOT_USED" : "MXRA_WID_STATUS_NOT_FOUND");
        } else if (op.equals("/set_password") && shares.containsKey(wid)) {
            shares.get(wid).put("password", params.get("password"));
            send(ex, 200, "text/plain", "OK");
            return;
        } else {
            send(ex, 404, "text/plain", "unknown share");
            return;
        }
        sendJson(ex, reply);
    }

    private void fileops(HttpExchange ex, String op, Map<String, String> params) throws IOException {
        if (op.equals("/delete")) {
            File f = resolve(BOX_ID, params.get("path"));
            if (f != null && !isRoot(f) && deleteTree(f)) {
                send(ex, 200, "text/plain", "OK");
                return;
            }
        } else if (op.equals("/rename")) {
            File f = resolve(BOX_ID, params.get("from_path"));
            String title = params.get("to_title");
            if (f != null && !isRoot(f) && title != null && !title.isEmpty() && !title.contains("/") && !title.startsWith(".")) {
                String name = f.getName();
                int dot = name.lastIndexOf('.');
                String to = (f.isFile() && dot > 0) ? title + name.substring(dot) : title;
                File target = new File(f.getParentFile(), to);
                if (!target.exists() && f.renameTo(target)) {
                    send(ex, 200, "text/plain", "OK");
                    return;
                }
            }
        }
        send(ex, 404, "text/plain", "cannot do that");
    }

    private void pairingInit(HttpExchange ex, Map<String, String> params) throws IOException {
        if (!pin.equals(params.get("password"))) {
            send(ex, 403, "text/plain", "wrong PIN");
            return;
        }
        String password = randomHex();
        pairingPasswords.add(password);
        sendJson(ex, Collections.singletonMap("pairing_password", password));
    }

    private void sendThumbnail(HttpExchange ex, File f) throws IOException {
        if (f != null && f.isFile() && mime(f.getName()).startsWith("image/")) sendFile(ex, f, false);
        else send(ex, 404, "text/plain", "no thumbnail");
    }

    private void sendPlaylist(HttpExchange ex, String woonID, String path) throws IOException {
        File f = resolve(woonID, path);
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "unknown path");
            return;
        }
        String host = ex.getRequestHeaders().getFirst("Host");
        if (host == null) host = "127.0.0.1:" + port;
        StringBuilder url = new StringBuilder("http://" + host + "/" + woonID + "/files");
        for (String seg : normalize(path).substring(1).split("/")) {
            url.append('/').append(URLEncoder.encode(seg, "UTF-8").replace("+", "%20"));
        }
        // No transcoding happens here: the playlist names the untouched file as its only segment
        // and gives it a fixed 10-second EXTINF, whatever the file's real length. In HLS, EXTINF
        // is that segment's actual duration.
        String playlist = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n"
                + "#EXTINF:10.0,\n" + url + "\n#EXT-X-ENDLIST\n";
        send(ex, 200, "application/vnd.apple.mpegurl", playlist);
    }

    /** Bytes of a file; with ranges (206) when asked and allowed. */
    private void sendFile(HttpExchange ex, File f, boolean ranges) throws IOException {
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "unknown path");
            return;
        }
        long length = f.length();
        long from = 0, to = length - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (ranges) {
            ex.getResponseHeaders().set("Accept-Ranges", "bytes");
            if (range != null && range.startsWith("bytes=")) {
                String[] r = range.substring(6).split("-", 2);
                try {
                    if (r[0].isEmpty()) {
                        from = Math.max(0, length - Long.parseLong(r[1].trim()));
                    } else {
                        from = Long.parseLong(r[0].trim());
                        if (r.length > 1 && !r[1].trim().isEmpty()) to = Math.min(to, Long.parseLong(r[1].trim()));
                    }
                } catch (NumberFormatException e) {
                    from = length;
                }
                if (from >= length || from > to) {
                    ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
                    ex.sendResponseHeaders(416, -1);
                    return;
                }
                code = 206;
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + length);
            }
        }
        ex.getResponseHeaders().set("Content-Type", mime(f.getName()));
        long count = to - from + 1;
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(count));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, count == 0 ? -1 : count);
        try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
            in.seek(from);
            byte[] buf = new byte[65536];
            while (count > 0) {
                int n = in.read(buf, 0, (int) Math.min(buf.length, count));
                if (n < 0) break;
                out.write(buf, 0, n);
                count -= n;
            }
        }
    }

    // ---- folders ----

    /** The file behind a content path, or null: box "/0..." and "/dms1...", friend "/...". */
    private File resolve(String woonID, String path) {
        if (path == null || !path.startsWith("/")) return null;
        List<String> segs = new ArrayList<String>();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            if (s.equals("..") || s.equals(".")) return null;
            segs.add(s);
        }
        File f;
        if (woonID.equals(FRIEND_ID)) {
            f = friendFolder;
        } else {
            if (segs.isEmpty()) return null;
            String root = segs.remove(0);
            if (root.equals("0")) f = boxFolder;
            else if (root.equals(DMS_ID)) f = dlnaFolder;
            else return null;
        }
        for (String s : segs) f = new File(f, s);
        return f.exists() ? f : null;
    }

    private boolean isRoot(File f) {
        return f.equals(boxFolder) || f.equals(dlnaFolder) || f.equals(friendFolder);
    }

    private static String normalize(String path) {
        String p = path.replaceAll("/+", "/");
        return (p.length() > 1 && p.endsWith("/")) ? p.substring(0, p.length() - 1) : p;
    }

    private static String child(String vpath, String name) {
        return vpath.endsWith("/") ? vpath + name : vpath + "/" + name;
    }

    private static List<File> children(File dir) {
        File[] files = dir.listFiles(f -> !f.getName().startsWith("."));
        List<File> list = new ArrayList<File>(files == null ? Collections.<File>emptyList() : Arrays.asList(files));
        Collections.sort(list);
        return list;
    }

    private static boolean deleteTree(File f) {
        File[] files = f.listFiles();
        if (files != null) for (File c : files) deleteTree(c);
        return f.delete();
    }

    private Map<String, Object> entry(String woonID, String vpath, File f) {
        boolean dir = f.isDirectory();
        String name = f.getName();
        String title = name;
        if (isRoot(f)) title = f.equals(dlnaFolder) && !woonID.equals(FRIEND_ID) ? DMS_NAME : woonID;
        else if (!dir && name.lastIndexOf('.') > 0) title = name.substring(0, name.lastIndexOf('.'));
        String mime = dir ? "" : mime(name);

        SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> e = new LinkedHashMap<String, Object>();
        e.put("path", vpath);
        e.put("title", title);
        e.put("is_dir", dir);
        e.put("edit", woonID.equals(BOX_ID) && !isRoot(f));
        e.put("thumb_exist", mime.startsWith("image/"));
        if (!dir) e.put("mime_type", mime);
        if (mime.startsWith("video/")) e.put("transcode", true);
        e.put("size", String.valueOf(dir ? 0 : f.length()));
        e.put("bytes", dir ? 0 : f.length());
        e.put("modified", fmt.format(new Date(f.lastModified())));
        e.put("revision", f.lastModified() / 1000);
        e.put("root", woonID);
        return e;
    }

    private static final Map<String, String> MIME = new HashMap<String, String>();
    static {
        String[] pairs = {
            "mp4", "video/mp4", "m4v", "video/mp4", "mkv", "video/x-matroska", "avi", "video/x-msvideo",
            "ts", "video/mp2t", "mpg", "video/mpeg", "mov", "video/quicktime", "wmv", "video/x-ms-wmv",
            "mp3", "audio/mpeg", "m4a", "audio/mp4", "wav", "audio/x-wav", "flac", "audio/flac",
            "ogg", "audio/ogg", "wma", "audio/x-ms-wma",
            "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif", "bmp", "image/bmp"
        };
        for (int i = 0; i < pairs.length; i += 2) MIME.put(pairs[i], pairs[i + 1]);
    }

    private static String mime(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        String m = MIME.get(ext);
        return m != null ? m : "application/octet-stream";
    }

    // ---- HTTP helpers ----

    private static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseQuery(String q) {
        Map<String, String> map = new HashMap<String, String>();
        if (q == null || q.isEmpty()) return map;
        for (String pair : q.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    /** oauth_* parameters from the Authorization header, else from the query. */
    private static Map<String, String> oauthParams(HttpExchange ex, Map<String, String> params) {
        Map<String, String> oauth = new HashMap<String, String>();
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null && header.startsWith("OAuth ")) {
            Matcher m = OAUTH_PARAM.matcher(header);
            while (m.find()) oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (p.getKey().startsWith("oauth_")) oauth.putIfAbsent(p.getKey(), p.getValue());
        }
        return oauth;
    }

    private static String readBody(HttpExchange ex) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        return buf.toString(StandardCharsets.UTF_8);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void sendJson(HttpExchange ex, Object o) throws IOException {
        StringBuilder sb = new StringBuilder();
        json(sb, o);
        send(ex, 200, "application/json", sb.toString());
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static void json(StringBuilder sb, Object o) {
        if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sep);
                json(sb, String.valueOf(e.getKey()));
                sb.append(':');
                json(sb, e.getValue());
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object v : (List<?>) o) {
                sb.append(sep);
                json(sb, v);
                sep = ",";
            }
            sb.append(']');
        } else if (o instanceof String) {
            sb.append('"');
            for (char c : ((String) o).toCharArray()) {
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        } else {
            sb.append(o);
        }
    }
}
