// Stands in for the home network the app talks to: the SSDP responder, the relay and the Wake-on-LAN
// listener live here; it starts the box and DLNA media servers, the renderer and the REST server.
package home;

import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class HomeNetwork {
    public static final String BOX_WID = "myhomebox", FRIEND_WID = "friend01", BOX_MAC = "00:11:22:33:44:55", BOX_CAP = "HX_N_ALL_P";
    public static final int SSDP_PORT = 1900, RELAY_PORT = 8400, REST_PORT = 8401, BOX_PORT = 8410, DLNA_PORT = 8411,
            RENDERER_PORT = 8412, WOL_PORT = 40000;
    static final String HOST = "127.0.0.1";
    private static final Pattern ST = Pattern.compile("(?im)^ST:\\s*(.*?)\\s*$");
    private final List<UpnpDevice> devices = new CopyOnWriteArrayList<>();
    private final Set<SocketAddress> searchers = ConcurrentHashMap.newKeySet(); // hear ssdp:byebye as they hear answers
    private DatagramSocket ssdp, wol;
    private HttpServer relay;
    private RestServer rest;
    private volatile boolean boxAwake;

    /** Arguments: [boxFolder [dlnaFolder [friendFolder]]] [--asleep]; missing or empty folders get sample media. */
    public static void main(String[] args) throws Exception {
        File[] dirs = new File[3];
        boolean asleep = false;
        int n = 0;
        for (String a : args) {
            if (a.equals("--asleep")) asleep = true;
            else if (n < 3 && !a.startsWith("-")) dirs[n++] = new File(a);
            else throw new IllegalArgumentException("usage: HomeNetwork [boxFolder [dlnaFolder [friendFolder]]] [--asleep]");
        }
        String[] names = {"box", "dlna", "friend"};
        for (int i = 0; i < 3; i++) {
            if (dirs[i] == null) dirs[i] = Files.createTempDirectory("home-" + names[i]).toFile();
            if (!dirs[i].exists() || dirs[i].list().length == 0) makeSampleMedia(dirs[i]);
        }
        HomeNetwork net = start(dirs[0], dirs[1], dirs[2], asleep);
        Runtime.getRuntime().addShutdownHook(new Thread(net::stop));
        System.out.println("SSDP udp://" + HOST + ":" + SSDP_PORT + ", relay http://" + HOST + ":" + RELAY_PORT + "/wid?id=, REST http://"
                + HOST + ":" + REST_PORT + "/{woonID}, Wake-on-LAN udp://" + HOST + ":" + WOL_PORT + " (MAC " + BOX_MAC + ")");
        for (UpnpDevice d : net.devices) System.out.println(d.name + " " + d.udn + " " + d.location());
        System.out.println("Folders: box " + dirs[0] + ", dlna " + dirs[1] + ", friend " + dirs[2]);
        System.out.println("Woon IDs: box " + BOX_WID + " (" + (asleep ? "asleep" : "awake") + "), friend " + FRIEND_WID);
        System.out.println("PIN: " + net.rest.getPin());
        Thread.currentThread().join();
    }

    /** Starts everything; the friend's folder is "friend" next to the box folder, made with sample media if missing. */
    public static HomeNetwork start(File boxFolder, File dlnaFolder, boolean boxAsleep) {
        File friend = new File(boxFolder.getAbsoluteFile().getParentFile(), "friend");
        if (!friend.exists()) makeSampleMedia(friend);
        return start(boxFolder, dlnaFolder, friend, boxAsleep);
    }

    static HomeNetwork start(File boxFolder, File dlnaFolder, File friendFolder, boolean boxAsleep) {
        HomeNetwork net = new HomeNetwork();
        net.boxAwake = !boxAsleep;
        String hmx = " xmlns:hmx=\"urn:schemas-humax-co-kr:metadata-1-0\">";
        net.devices.add(new MediaServer("uuid:home-box-0001", "Home Media Box", BOX_PORT, boxFolder,
                "<hmx:X_HMXCAP" + hmx + BOX_CAP + "</hmx:X_HMXCAP><hmx:X_PAIRINGID" + hmx + BOX_WID + "</hmx:X_PAIRINGID>"));
        net.devices.add(new MediaServer("uuid:dlna-server-0001", "DLNA Media Server", DLNA_PORT, dlnaFolder, ""));
        net.devices.add(new Renderer("uuid:renderer-0001", "Living Room Renderer", RENDERER_PORT));
        try {
            for (UpnpDevice d : net.devices) d.start();
            net.ssdp = udp(SSDP_PORT, net::answer);
            net.wol = udp(WOL_PORT, net::wake);
            net.relay = HttpServer.create(new InetSocketAddress(HOST, RELAY_PORT), 0);
            net.relay.createContext("/wid", ex -> {
                String q = ex.getRequestURI().getRawQuery();
                Matcher m = Pattern.compile("(?:^|&)id=([^&]*)").matcher(q == null ? "" : q);
                UpnpDevice.send(ex, 200, "application/json", net.wid(m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : ""));
                ex.close();
            });
            net.relay.start();
            net.rest = new RestServer(REST_PORT, boxFolder, dlnaFolder, friendFolder);
            net.rest.start();
        } catch (Exception e) {
            net.stop();
            throw new IllegalStateException("home network could not start: " + e, e);
        }
        return net;
    }

    public void stop() {
        if (rest != null) rest.stop();
        if (relay != null) relay.stop(0);
        if (ssdp != null && !ssdp.isClosed()) devices.forEach(this::byebye);
        if (ssdp != null) ssdp.close();
        if (wol != null) wol.close();
        for (UpnpDevice d : devices) d.stop();
    }

    /** Puts one more renderer on the network, on the port after the last one's (8413, 8414, ...). */
    public void addRenderer(String name) {
        int n = (int) devices.stream().filter(d -> d instanceof Renderer).count();
        Renderer r = new Renderer(String.format("uuid:renderer-%04d", n + 1), name, RENDERER_PORT + n);
        try {
            r.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        devices.add(r);
    }

    /** Takes the plain DLNA server off the network: it says ssdp:byebye and answers no more. */
    public void stopDlnaServer() {
        for (UpnpDevice d : devices) {
            if (d.port != DLNA_PORT) continue;
            devices.remove(d);
            byebye(d);
            d.stop();
        }
    }

    public boolean isBoxAwake() { return boxAwake; }

    public RestServer getRestServer() { return rest; }

    private String wid(String wid) {
        boolean box = wid.equals(BOX_WID), friend = wid.equals(FRIEND_WID), known = box || friend;
        return String.format("{\"wid\":\"%s\",\"desc\":\"%s\",\"local_addr\":\"%s\",\"public_addr\":\"%s\",\"public_port\":%d,"
                + "\"status\":%d,\"reachable\":%d,\"network_area\":%d}", wid.replace("\\", "\\\\").replace("\"", "\\\""),
                box ? "Home Media Box" : friend ? "Friend's server" : "", known ? HOST : "", known ? HOST : "", known ? REST_PORT : 0,
                friend || box && boxAwake ? 3 : 0, known ? 1 : 0, friend ? 1 : 0);
    }

    private void answer(DatagramPacket p) {
        String msg = new String(p.getData(), p.getOffset(), p.getLength(), StandardCharsets.ISO_8859_1);
        Matcher m = ST.matcher(msg);
        if (!msg.startsWith("M-SEARCH") || !m.find()) return;
        String st = m.group(1);
        searchers.add(p.getSocketAddress());
        for (UpnpDevice d : devices) {
            if (!st.equals("ssdp:all") && !targets(d).contains(st)) continue;
            String t = st.equals("ssdp:all") ? d.deviceType : st;
            // Answers go out at once; a UPnP device on a real network waits a random time of up to
            // the request's MX seconds.
            send("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + d.location()
                    + "\r\nSERVER: Linux/1.0 UPnP/1.0 HomeNetwork/1.0\r\nST: " + t + "\r\nUSN: " + usn(d, t) + "\r\n\r\n",
                    p.getSocketAddress());
        }
    }

    /** A leaving device's NOTIFY ssdp:byebye, one for each of its targets, to each searcher heard so far. */
    private void byebye(UpnpDevice d) {
        for (String t : targets(d)) {
            for (SocketAddress to : searchers) {
                // Sent as unicast to each searcher heard; on a real network, ssdp:byebye goes to
                // the SSDP multicast group.
                send("NOTIFY * HTTP/1.1\r\nHOST: " + HOST + ":" + SSDP_PORT + "\r\nNT: " + t + "\r\nNTS: ssdp:byebye\r\nUSN: "
                        + usn(d, t) + "\r\n\r\n", to);
            }
        }
    }

    private static List<String> targets(UpnpDevice d) {
        List<String> targets = new ArrayList<>(List.of("upnp:rootdevice", d.udn, d.deviceType));
        for (String s : d.services) targets.add(UpnpDevice.serviceType(s));
        return targets;
    }

    private static String usn(UpnpDevice d, String target) {
        return target.equals(d.udn) ? target : d.udn + "::" + target;
    }

    private void send(String message, SocketAddress to) {
        byte[] r = message.getBytes(StandardCharsets.ISO_8859_1);
        try {
            ssdp.send(new DatagramPacket(r, r.length, to));
        } catch (IOException e) {
            // the searcher went away
        }
    }

    private void wake(DatagramPacket p) {
        byte[] magic = new byte[102];
        Arrays.fill(magic, 0, 6, (byte) 0xFF);
        String[] mac = BOX_MAC.split(":");
        for (int i = 6; i < 102; i++) magic[i] = (byte) Integer.parseInt(mac[i % 6], 16);
        if (p.getLength() >= 102 && Arrays.equals(p.getData(), p.getOffset(), p.getOffset() + 102, magic, 0, 102) && !boxAwake) {
            boxAwake = true;
            System.out.println("Box woken by a magic packet");
        }
    }

    private static DatagramSocket udp(int port, Consumer<DatagramPacket> handler) throws IOException {
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(HOST, port));
        Thread t = new Thread(() -> {
            byte[] buf = new byte[4096];
            while (!s.isClosed()) {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(p);
                } catch (IOException e) {
                    return;
                }
                handler.accept(p);
            }
        }, "home-udp-" + port);
        t.setDaemon(true);
        t.start();
        return s;
    }

    /** Writes a few small media files (video, audio, images, a subfolder) into folder. */
    public static void makeSampleMedia(File folder) {
        try {
            new File(folder, "Holiday").mkdirs();
            Files.write(new File(folder, "Movie.mp4").toPath(), mp4(5000));
            Files.write(new File(folder, "Holiday/Sea Walk.mp4").toPath(), mp4(12000));
            Files.write(new File(folder, "Song.mp3").toPath(), mp3("Song", "Sample Artist"));
            BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.ORANGE);
            g.fillOval(8, 4, 48, 40);
            g.dispose();
            ImageIO.write(img, "jpg", new File(folder, "Photo.jpg"));
            ImageIO.write(img, "png", new File(folder, "Holiday/Beach.png"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** An MP4 with ftyp, a moov holding only an mvhd of the given duration, and an mdat of filler. */
    private static byte[] mp4(int millis) {
        ByteBuffer b = ByteBuffer.allocate(24 + 116 + 2008);
        b.putInt(24).put("ftypisom".getBytes()).putInt(0x200).put("isommp41".getBytes());
        b.putInt(116).put("moov".getBytes()).putInt(108).put("mvhd".getBytes()).putInt(0).putInt(0).putInt(0)
         .putInt(1000).putInt(millis).putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        for (int v : new int[] {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) b.putInt(v);
        b.put(new byte[24]).putInt(2);
        b.putInt(2008).put("mdat".getBytes());
        return b.array();
    }

    /** About two seconds of silent 128 kbit/s MPEG-1 Layer III frames and an ID3v1 tag. */
    private static byte[] mp3(String title, String artist) {
        ByteBuffer b = ByteBuffer.allocate(77 * 417 + 128);
        for (int i = 0; i < 77; i++) b.put(new byte[] {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x00}).put(new byte[413]);
        b.put("TAG".getBytes()).put(Arrays.copyOf(title.getBytes(), 30)).put(Arrays.copyOf(artist.getBytes(), 30));
        return b.array();
    }
}
