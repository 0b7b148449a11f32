// Stands in for a UPnP/DLNA MediaServer of the home network (the pairable box or a plain DLNA server):
// ContentDirectory Browse and Search over a folder, and the folder's files over HTTP with byte ranges.
package home;

import com.sun.net.httpserver.HttpExchange;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

class MediaServer extends UpnpDevice {
    static final Map<String, String> MIMES = new LinkedHashMap<>();
    static {
        for (String p : ("mp4=video/mp4 m4v=video/mp4 mkv=video/x-matroska avi=video/x-msvideo ts=video/mp2t mpg=video/mpeg "
                + "3gp=video/3gpp mov=video/quicktime wmv=video/x-ms-wmv mp3=audio/mpeg m4a=audio/mp4 aac=audio/aac wav=audio/x-wav "
                + "ogg=audio/ogg flac=audio/flac wma=audio/x-ms-wma jpg=image/jpeg jpeg=image/jpeg png=image/png gif=image/gif "
                + "bmp=image/bmp").split(" ")) MIMES.put(p.substring(0, p.indexOf('=')), p.substring(p.indexOf('=') + 1));
    }
    private static final Pattern CLASS = Pattern.compile("upnp:class derivedfrom \"([^\"]*)\"");
    private static final Pattern TITLE = Pattern.compile("dc:title contains \"((?:\\\\.|[^\"\\\\])*)\"");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d*)-(\\d*)");
    private final File root;
    private final String vendor;

    MediaServer(String udn, String name, int port, File root, String vendor) {
        super(udn, name, "urn:schemas-upnp-org:device:MediaServer:1", port, "ContentDirectory", "ConnectionManager");
        this.root = root;
        this.vendor = vendor;
    }

    @Override String vendorElements() { return vendor; }

    @Override String[] action(String service, String action, Map<String, String> a) throws SoapFault {
        switch (service + "#" + action) {
            case "ContentDirectory#Browse":
                File f = file(a.get("ObjectID"));
                // Both Browse and Search ignore the Filter and SortCriteria arguments, so every
                // property is always sent and children always come folders first, then by
                // lower-cased name. A UPnP ContentDirectory returns only the optional properties
                // that Filter asks for.
                return result("BrowseMetadata".equals(a.get("BrowseFlag")) ? List.of(f) : children(f), a);
            case "ContentDirectory#Search":
                List<File> all = new ArrayList<>();
                collect(file(a.get("ContainerID")), all);
                String criteria = a.getOrDefault("SearchCriteria", "*");
                List<String> classes = new ArrayList<>(), titles = new ArrayList<>();
                // Only derivedfrom and dc:title contains clauses are read, and their and/or
                // structure is dropped. An object passes if its class starts with any listed class
                // (or no class is listed) and its title holds every listed word, ignoring case, so
                // "*" or any other clause matches everything. A UPnP ContentDirectory evaluates
                // the full search grammar.
                for (Matcher m = CLASS.matcher(criteria); m.find(); ) classes.add(m.group(1));
                for (Matcher m = TITLE.matcher(criteria); m.find(); ) titles.add(m.group(1).replaceAll("\\\\(.)", "$1").toLowerCase());
                all.removeIf(x -> !classes.isEmpty() && classes.stream().noneMatch(upnpClass(x)::startsWith)
                        || titles.stream().anyMatch(t -> !title(x).toLowerCase().contains(t)));
                return result(all, a);
            case "ConnectionManager#GetProtocolInfo":
                return new String[] {"Source", protocolInfos(), "Sink", ""};
        }
        return null;
    }

    static String protocolInfos() {
        StringBuilder sb = new StringBuilder();
        for (String mime : new java.util.LinkedHashSet<>(MIMES.values())) sb.append(sb.length() > 0 ? "," : "").append("http-get:*:").append(mime).append(":*");
        return sb.toString();
    }

    private String[] result(List<File> list, Map<String, String> a) {
        int start = Math.min(list.size(), Integer.parseInt(a.getOrDefault("StartingIndex", "0").trim()));
        int count = Integer.parseInt(a.getOrDefault("RequestedCount", "0").trim());
        List<File> page = list.subList(start, count > 0 ? Math.min(list.size(), start + count) : list.size());
        StringBuilder sb = new StringBuilder("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        for (File f : page) didl(f, sb);
        // UpdateID is fixed at 1 here, even after files in the folder change. A UPnP
        // ContentDirectory changes it whenever the content changes.
        return new String[] {"Result", sb.append("</DIDL-Lite>").toString(), "NumberReturned", "" + page.size(),
                "TotalMatches", "" + list.size(), "UpdateID", "1"};
    }

    private File file(String id) throws SoapFault {
        File f = id == null || id.equals("0") ? root : new File(root, id);
        if (!f.exists()) throw new SoapFault(701, "No such object");
        return f;
    }

    private String id(File f) {
        return f.equals(root) ? "0" : root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    private List<File> children(File dir) {
        File[] files = dir.listFiles(f -> !f.isHidden() && (f.isDirectory() || MIMES.containsKey(ext(f))));
        List<File> list = new ArrayList<>(files == null ? List.of() : Arrays.asList(files));
        list.sort(Comparator.comparing((File f) -> f.isFile()).thenComparing(f -> f.getName().toLowerCase()));
        return list;
    }

    private void collect(File dir, List<File> out) {
        for (File f : children(dir)) {
            out.add(f);
            if (f.isDirectory()) collect(f, out);
        }
    }

    private static String ext(File f) {
        String n = f.getName();
        return n.lastIndexOf('.') < 0 ? "" : n.substring(n.lastIndexOf('.') + 1).toLowerCase();
    }

    private String title(File f) {
        if (f.equals(root)) return name;
        String n = f.getName();
        return f.isDirectory() || n.lastIndexOf('.') <= 0 ? n : n.substring(0, n.lastIndexOf('.'));
    }

    private static String upnpClass(File f) {
        String mime = f.isDirectory() ? "" : MIMES.get(ext(f));
        return f.isDirectory() ? "object.container.storageFolder" : mime.startsWith("video") ? "object.item.videoItem"
                : mime.startsWith("audio") ? "object.item.audioItem.musicTrack" : "object.item.imageItem.photo";
    }

    private void didl(File f, StringBuilder sb) {
        String id = esc(id(f)), parent = f.equals(root) ? "-1" : esc(id(f.getParentFile()));
        String head = " id=\"" + id + "\" parentID=\"" + parent + "\" restricted=\"1\"";
        String common = "<dc:title>" + esc(title(f)) + "</dc:title><upnp:class>" + upnpClass(f) + "</upnp:class>";
        if (f.isDirectory()) {
            sb.append("<container").append(head).append(" searchable=\"1\" childCount=\"").append(children(f).size()).append("\">")
              .append(common).append("</container>");
            return;
        }
        String mime = MIMES.get(ext(f)), url = esc(url(f));
        sb.append("<item").append(head).append('>').append(common).append("<dc:date>")
          .append(new SimpleDateFormat(vendor.isEmpty() ? "yyyy-MM-dd'T'HH:mm:ss" : "yyyy-MM-dd").format(new Date(f.lastModified())))
          .append("</dc:date>"); // a plain DLNA server sends the time too, as many do
        if (mime.startsWith("audio")) sb.append("<upnp:artist>").append(esc(artist(f))).append("</upnp:artist>");
        if (mime.startsWith("image")) sb.append("<upnp:albumArtURI>").append(url).append("</upnp:albumArtURI>");
        sb.append("<res protocolInfo=\"http-get:*:").append(mime).append(":*\" size=\"").append(f.length()).append('"');
        long ms = durationMillis(f);
        if (ms > 0) sb.append(" duration=\"").append(hms(ms / 1000)).append(String.format(".%03d", ms % 1000)).append('"');
        String res = mime.startsWith("image") ? resolution(f) : null;
        if (res != null) sb.append(" resolution=\"").append(res).append('"');
        sb.append('>').append(url).append("</res></item>");
    }

    private String url(File f) {
        StringBuilder sb = new StringBuilder(baseUrl()).append("/media");
        for (String s : id(f).split("/")) sb.append('/').append(URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20"));
        return sb.toString();
    }

    /** Duration of a constant-bitrate MPEG-1 Layer III file or of an MP4 whose mvhd comes early; 0 if unknown. */
    private static long durationMillis(File f) {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            byte[] b = new byte[(int) Math.min(in.length(), 65536)];
            in.readFully(b);
            if (ext(f).equals("mp3") && b.length > 4 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFE) == 0xFA) {
                int kbps = new int[] {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 0}[(b[2] >> 4) & 15];
                return kbps == 0 ? 0 : (f.length() - (artist(f).isEmpty() ? 0 : 128)) * 8 / kbps;
            }
            for (int i = 4; i + 36 < b.length; i++)
                if (b[i] == 'm' && b[i + 1] == 'v' && b[i + 2] == 'h' && b[i + 3] == 'd') {
                    int v1 = b[i + 4] == 1 ? 8 : 0;
                    long scale = num(b, i + 16 + v1, 4), duration = num(b, i + 20 + v1, v1 > 0 ? 8 : 4);
                    return scale == 0 ? 0 : duration * 1000 / scale;
                }
        } catch (IOException e) {
            // unknown
        }
        return 0;
    }

    private static long num(byte[] b, int at, int len) {
        long n = 0;
        for (int i = 0; i < len; i++) n = n << 8 | (b[at + i] & 0xFF);
        return n;
    }

    /** The artist of an ID3v1 tag, or "". */
    private static String artist(File f) {
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            if (in.length() < 128) return "";
            byte[] tag = new byte[128];
            in.seek(in.length() - 128);
            in.readFully(tag);
            return new String(tag, 0, 3, StandardCharsets.ISO_8859_1).equals("TAG")
                    ? new String(tag, 33, 30, StandardCharsets.ISO_8859_1).replace('\0', ' ').trim() : "";
        } catch (IOException e) {
            return "";
        }
    }

    private static String resolution(File f) {
        try (ImageInputStream in = ImageIO.createImageInputStream(f)) {
            java.util.Iterator<ImageReader> it = ImageIO.getImageReaders(in);
            if (!it.hasNext()) return null;
            ImageReader r = it.next();
            r.setInput(in);
            return r.getWidth(0) + "x" + r.getHeight(0);
        } catch (IOException e) {
            return null;
        }
    }

    @Override boolean serve(HttpExchange ex, String path) throws IOException {
        File f = path.startsWith("/media/") ? new File(root, path.substring(7)) : null;
        if (f == null || !f.isFile()) return false;
        long len = f.length(), from = 0, to = len - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = RANGE.matcher(range == null ? "" : range);
        boolean partial = m.find() && !(m.group(1).isEmpty() && m.group(2).isEmpty());
        if (partial) {
            if (m.group(1).isEmpty()) from = Math.max(0, len - Long.parseLong(m.group(2)));
            else {
                from = Long.parseLong(m.group(1));
                if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            }
            if (from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
                ex.sendResponseHeaders(416, -1);
                return true;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        }
        ex.getResponseHeaders().set("Content-Type", MIMES.get(ext(f)));
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        long n = to - from + 1;
        boolean head = ex.getRequestMethod().equals("HEAD");
        if (head) ex.getResponseHeaders().set("Content-Length", "" + n);
        ex.sendResponseHeaders(partial ? 206 : 200, head || n <= 0 ? -1 : n);
        if (head || n <= 0) return true;
        try (InputStream in = Files.newInputStream(f.toPath()); OutputStream os = ex.getResponseBody()) {
            in.skipNBytes(from);
            byte[] buf = new byte[65536];
            for (int r; n > 0 && (r = in.read(buf, 0, (int) Math.min(buf.length, n))) > 0; n -= r) os.write(buf, 0, r);
        }
        return true;
    }
}
