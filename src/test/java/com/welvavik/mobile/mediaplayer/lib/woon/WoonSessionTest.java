/*
 * Checks WoonSession and the Woon server items and lists end to end against a HomeNetwork that
 * serves temporary folders, with a REST server acting as the box and as a friend's account. setUp
 * writes four-byte files into the box and DLNA folders, starts the network and configures
 * WoonSession. Each test then logs in or pairs through the helpers and waits for asynchronous
 * callbacks. Each callback writes its result into a one-element array preset to Integer.MIN_VALUE,
 * and waitFor drives the main looper until that value changes. Box tests must pair first, because
 * the box password comes only from pairing with the PIN the REST server shows.
 */
package com.welvavik.mobile.mediaplayer.lib.woon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.humax.mxlib.ra.data.rac.WID_CONNECTION_DATA;
import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.AppRun;
import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.QueryOption;
import com.welvavik.mobile.mediaplayer.data.item.HmsServerItem;
import com.welvavik.mobile.mediaplayer.data.item.WoonContentItem;
import com.welvavik.mobile.mediaplayer.data.item.WoonServerItem;
import com.welvavik.mobile.mediaplayer.data.list.HmsServerList;
import com.welvavik.mobile.mediaplayer.data.list.HybridSearchList;
import com.welvavik.mobile.mediaplayer.data.list.HybridServerList;
import com.welvavik.mobile.mediaplayer.data.list.WoonContentList;

import home.HomeNetwork;
import home.RestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Woon sessions, server items and their lists against the home network stand-in (stubs/home).
 */
@RunWith(RobolectricTestRunner.class)
public class WoonSessionTest {
    /**
     * The rule gives each test fresh folders, so a rename or delete in one test never changes the
     * files another test sees.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private HomeNetwork net;
    private File box;

    @Before
    public void setUp() throws IOException {
        // The friend folder is created empty; the box and DLNA folders get the files below.
        File dlna = tmp.newFolder("dlna"), friend = tmp.newFolder("friend");
        box = tmp.newFolder("box");
        write(new File(box, "Movies/clip.mp4"));
        write(new File(box, "film.mp4"));
        write(new File(box, "note.mp3"));
        write(new File(box, "pic.jpg"));
        write(new File(dlna, "Music/song.mp3"));
        write(new File(friend, "Photos/pic.jpg"));
        net = HomeNetwork.start(box, dlna, false);
        // WoonSession must be configured with the application before any test calls
        // getSharedInstance or opens a server item.
        WoonSession.config(RuntimeEnvironment.getApplication(), "test-device");
    }

    @After
    public void tearDown() {
        if (net != null) net.stop();
        // Sessions are removed by server id, so a login from one test cannot carry over into the
        // next.
        WoonSession.removeInstance(RestServer.BOX_ID);
        WoonSession.removeInstance(RestServer.FRIEND_ID);
    }

    @Test
    public void friendLoginOpensRoot() {
        // The friend account logs in with its fixed password and no pairing; its root holds only
        // the Photos folder.
        List<String> titles = open(server(new WoonServerItem(RestServer.FRIEND_ID, RestServer.FRIEND_PASSWORD, "Friend"), HomeNetwork.REST_PORT));
        assertEquals("[Photos]", titles.toString());
    }

    @Test
    public void pairedBoxOpensRootAndManagedServer() {
        HmsServerItem box = pairedBox();
        // Titles drop the file extension, so film.mp4 is listed as film.
        assertEquals("[Movies, film, note, pic]", open(box).toString());

        final HmsServerList devices = new HmsServerList(box);
        // Integer.MIN_VALUE marks "no answer yet", because 0 and negative error codes are both
        // real results.
        final int[] event = {Integer.MIN_VALUE};
        devices.setEventListener((count, error) -> event[0] = error);
        devices.start();
        waitFor(() -> event[0] != Integer.MIN_VALUE);
        assertEquals(0, event[0]);
        assertEquals(1, devices.getCount());
        devices.updateWoonData(box); // as the server list gives its media servers my home server's status
        HmsServerItem dms = (HmsServerItem) devices.getItem(0);
        assertEquals(RestServer.DMS_UDN, dms.getUDN());
        // The managed media server serves the DLNA folder, so its root shows Music rather than the
        // box's files.
        assertEquals("[Music]", open(dms).toString());
    }

    @Test
    public void boxServesSignedUrlsAndSearch() throws IOException {
        ContentList root = openList(pairedBox());
        WoonContentItem film = (WoonContentItem) find(root, "film");
        // The range bytes=1-2 asks for two bytes of a four-byte file, so a 206 answer with exactly
        // 2 bytes shows that the media URL honours ranges.
        HttpURLConnection c = fetch(film.getMediaUrl(), "bytes=1-2");
        assertEquals(206, c.getResponseCode());
        assertEquals(2, c.getInputStream().readAllBytes().length);
        // The transcoding URL answers with playlist text that points back to the box file under
        // /myhomebox/files/0/.
        String playlist = new String(fetch(film.getTranscodingUrl(), null).getInputStream().readAllBytes(), "UTF-8");
        assertTrue(playlist, playlist.contains("/myhomebox/files/0/film.mp4"));
        // Four bytes is the whole pic.jpg as write created it, so the thumbnail URL serves the
        // file unchanged.
        assertEquals(4, fetch(find(root, "pic").getThumbnailUrl(), null).getInputStream().readAllBytes().length);

        final WoonAPI.Entry[] found = {null};
        final int[] result = {Integer.MIN_VALUE};
        // The search runs under /0 for "clip" in video, and it must find the file inside the
        // Movies subfolder, reported by its full path.
        film.getWoonSession().requestSearch("/0", "video", "clip", (entry, error) -> { found[0] = entry; result[0] = error; });
        waitFor(() -> result[0] != Integer.MIN_VALUE);
        assertEquals(0, result[0]);
        assertEquals("/0/Movies/clip.mp4", found[0].contents.get(0).path);
    }

    @Test
    public void boxSharesRenamesAndDeletes() {
        HmsServerItem server = pairedBox();
        ContentList root = openList(server);
        // Slot 0 holds the action type the callback reports and slot 1 its error, so one assertion
        // checks both.
        final int[] action = {Integer.MIN_VALUE, Integer.MIN_VALUE};
        ((WoonContentItem) find(root, "Movies")).shareItem("myshare", "pw", (type, error) -> { action[0] = type; action[1] = error; });
        waitFor(() -> action[0] != Integer.MIN_VALUE);
        assertEquals("[21, 0]", Arrays.toString(action));

        final ContentList[] shares = {null};
        final int[] event = {Integer.MIN_VALUE};
        // The share list exists only once the open callback hands it over, so the event listener
        // has to be attached inside that callback.
        server.openShareList(QueryOption.getInstance(), (error, item, l) -> {
            shares[0] = l;
            l.setEventListener((count, e) -> event[0] = e);
        });
        waitFor(() -> event[0] != Integer.MIN_VALUE);
        assertEquals(0, event[0]);
        // A share is listed with the name given to shareItem as its ID.
        assertEquals("myshare", shares[0].getItem(0).getID());

        // The sentinel is reset so that the wait sees the rename's answer and not the share's
        // answer from before.
        action[0] = Integer.MIN_VALUE;
        find(root, "note").rename("tune", (type, error) -> { action[0] = type; action[1] = error; });
        waitFor(() -> action[0] != Integer.MIN_VALUE);
        assertEquals("[13, 0]", Arrays.toString(action));
        // Renaming keeps the extension, so note.mp3 becomes tune.mp3 on the box's disk.
        assertTrue(new File(box, "tune.mp3").exists());

        action[0] = Integer.MIN_VALUE;
        find(root, "film").delete((type, error) -> { action[0] = type; action[1] = error; });
        waitFor(() -> action[0] != Integer.MIN_VALUE);
        assertEquals("[12, 0]", Arrays.toString(action));
        // A delete removes the file from the folder the box serves.
        assertFalse(new File(box, "film.mp4").exists());
    }

    @Test
    public void wrongPasswordFailsLogin() {
        final int[] result = {Integer.MIN_VALUE};
        final ContentList[] list = {null};
        WoonServerItem friend = server(new WoonServerItem(RestServer.FRIEND_ID, "wrong", "Friend"), HomeNetwork.REST_PORT);
        // A failed login still calls back once, with the error and a null list.
        friend.openServerGetContentList(QueryOption.getInstance(), (error, item, l) -> { result[0] = error; list[0] = l; });
        waitFor(() -> result[0] != Integer.MIN_VALUE);
        assertEquals(WoonSession.RESULT_FAIL, result[0]);
        assertNull(list[0]);
        assertFalse(friend.isLogin());
    }

    @Test
    public void wrongPinFailsPairing() {
        final int[] paired = {Integer.MIN_VALUE};
        WoonSession.getSharedInstance().requestPairingInit(RestServer.BOX_ID, "127.0.0.1", HomeNetwork.REST_PORT, "0000", "",
                (pw, error) -> paired[0] = error);
        // Unlike pair, this test requests no notification before the pairing request.
        waitFor(() -> paired[0] != Integer.MIN_VALUE);
        assertEquals(WoonSession.RESULT_WRONG_CODE, paired[0]);
    }

    @Test
    public void unknownPathReportsFailure() {
        WoonServerItem friend = server(new WoonServerItem(RestServer.FRIEND_ID, RestServer.FRIEND_PASSWORD, "Friend"), HomeNetwork.REST_PORT);
        final int[] login = {Integer.MIN_VALUE};
        friend.tryLogin(error -> login[0] = error);
        waitFor(() -> login[0] != Integer.MIN_VALUE);
        assertEquals(0, login[0]);

        // The list is built directly on a path the server lacks, after a successful login, so only
        // the browse itself can fail.
        WoonContentList list = new WoonContentList("/no/such/folder", "none", friend);
        final int[] event = {Integer.MIN_VALUE};
        list.setEventListener((count, error) -> event[0] = error);
        list.setQueryOptions(QueryOption.getInstance());
        list.start();
        waitFor(() -> event[0] != Integer.MIN_VALUE);
        assertEquals(WoonSession.RESULT_FAIL, event[0]);
        // After a failed load the list holds no items.
        assertEquals(0, list.getCount());
    }

    @Test
    public void asleepServerReportsOnlyItsFailure() throws InterruptedException {
        WID_CONNECTION_DATA asleep = new WID_CONNECTION_DATA(); // status 0, as the relay tells of a server asleep
        asleep.public_addr = "127.0.0.1";
        asleep.public_port = HomeNetwork.REST_PORT;
        WoonServerItem friend = new WoonServerItem(RestServer.FRIEND_ID, RestServer.FRIEND_PASSWORD, "Friend");
        friend.updateWoonData(asleep);
        final List<Integer> results = new ArrayList<Integer>();
        // results::add records every callback, so a second report would show up as a second
        // element.
        friend.tryLogin(results::add);
        // The looper runs for a fixed time rather than until the first answer, so that any later,
        // unwanted callback would also be caught.
        AppRun.runLooper(2000);
        assertEquals("[-1]", results.toString());
    }

    @Test
    public void anOlderSearchAnswerDoesNotReplaceTheNewerOne() throws InterruptedException {
        // AppConfig gets the application context before the hybrid lists are built.
        AppConfig.getSharedInstance().setContext(RuntimeEnvironment.getApplication());
        HmsServerItem box = pairedBox();
        HybridServerList servers = new HybridServerList("Left", RuntimeEnvironment.getApplication());
        servers.setMyWoonServer(box, new HmsServerList(box));
        HybridSearchList search = new HybridSearchList(servers);
        search.startSearch(query("clip"));
        while (!box.isLogin()) Thread.sleep(10); // its answer is still queued on the main looper
        // The second search starts while the first one's answer is still queued, so the stale
        // "clip" answer arrives after the newer request.
        search.startSearch(query("film"));
        waitFor(() -> search.getCount() > 2); // the phone's header, the box's header and its result
        // The last row is the box's result, which must match the newer query.
        assertEquals("film", search.getItem(search.getCount() - 1).getTitle());
    }

    private static QueryOption query(String text) {
        QueryOption qo = new QueryOption();
        qo.setSearchString(text);
        return qo;
    }

    @Test
    public void silentServerReportsNetworkFailure() throws IOException {
        int closedPort;
        // Binding port 0 picks a free loopback port, and closing the socket leaves nothing
        // listening there, so connections to it are refused.
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = s.getLocalPort();
        }
        final int[] result = {Integer.MIN_VALUE};
        WoonServerItem friend = server(new WoonServerItem(RestServer.FRIEND_ID, RestServer.FRIEND_PASSWORD, "Friend"), closedPort);
        friend.openServerGetContentList(QueryOption.getInstance(), (error, item, l) -> result[0] = error);
        waitFor(() -> result[0] != Integer.MIN_VALUE);
        // A refused connection is reported as a network failure, which is distinct from
        // RESULT_FAIL for a wrong password.
        assertEquals(WoonSession.RESULT_NETWORK_FAIL, result[0]);

        HmsServerItem box = server(new HmsServerItem(RestServer.BOX_ID, "any", "Home Media Box", true,
                "uuid:home-box-0001", "/0", "", ""), closedPort);
        HmsServerList devices = new HmsServerList(box);
        final int[] event = {Integer.MIN_VALUE};
        devices.setEventListener((count, error) -> event[0] = error);
        devices.start();
        waitFor(() -> event[0] != Integer.MIN_VALUE);
        // The count stays at -1 rather than 0, so a list that never loaded differs from an empty
        // one.
        assertEquals(-100, event[0]);
        assertEquals(-1, devices.getCount());
    }

    private HmsServerItem pairedBox() {
        // pair runs first and supplies the password that the box item logs in with.
        return server(new HmsServerItem(RestServer.BOX_ID, pair(), "Home Media Box", true,
                "uuid:home-box-0001", "/0", "", ""), HomeNetwork.REST_PORT);
    }

    /** The box shows a PIN on request; pairing with it yields the box password. */
    private String pair() {
        WoonSession shared = WoonSession.getSharedInstance();
        final int[] notified = {Integer.MIN_VALUE};
        // The "pairing" notification makes the box show a PIN, which net.getRestServer().getPin
        // can then read; requestPairingInit depends on this step.
        shared.requestNotification(RestServer.BOX_ID, "127.0.0.1", HomeNetwork.REST_PORT, "pairing", error -> notified[0] = error);
        waitFor(() -> notified[0] != Integer.MIN_VALUE);
        assertEquals(0, notified[0]);

        final String[] password = {null};
        final int[] paired = {Integer.MIN_VALUE};
        shared.requestPairingInit(RestServer.BOX_ID, "127.0.0.1", HomeNetwork.REST_PORT, net.getRestServer().getPin(), "",
                (pw, error) -> { password[0] = pw; paired[0] = error; });
        waitFor(() -> paired[0] != Integer.MIN_VALUE);
        assertEquals(0, paired[0]);
        assertNotNull(password[0]);
        return password[0];
    }

    /** Connection data as the relay reports it for a live, reachable server. */
    private static <T extends WoonServerItem> T server(T item, int port) {
        // Only the fields a connection uses are set: the wid from the item, the loopback address
        // and the given port, which lets silentServerReportsNetworkFailure point the same helper
        // at a closed port.
        WID_CONNECTION_DATA data = new WID_CONNECTION_DATA();
        data.wid = item.getID();
        data.public_addr = "127.0.0.1";
        data.public_port = port;
        data.status = 3;
        data.reachable = 1;
        item.updateWoonData(data);
        return item;
    }

    /** Opens the server's root list and returns its item titles. */
    private static List<String> open(WoonServerItem server) {
        ContentList list = openList(server);
        List<String> titles = new ArrayList<String>();
        // Rows are read by index up to getCount, after the load event has reported success.
        for (int i = 0; i < list.getCount(); i++) titles.add(list.getItem(i).getTitle());
        return titles;
    }

    private static ContentList openList(WoonServerItem server) {
        final ContentList[] list = {null};
        final int[] event = {Integer.MIN_VALUE};
        // The error is asserted inside the callback, and the load event fires on a later looper
        // pass, which waitFor drives.
        server.openServerGetContentList(QueryOption.getInstance(), (error, item, l) -> {
            assertEquals(0, error);
            list[0] = l;
            l.setEventListener((count, e) -> event[0] = e);
        });
        waitFor(() -> event[0] != Integer.MIN_VALUE);
        assertEquals(0, event[0]);
        return list[0];
    }

    private static ContentItem find(ContentList list, String title) {
        for (int i = 0; i < list.getCount(); i++) {
            // The first row with a matching title wins, so titles must be unique in the lists
            // searched.
            if (list.getItem(i).getTitle().equals(title)) return (ContentItem) list.getItem(i);
        }
        throw new AssertionError(title + " not listed");
    }

    private static HttpURLConnection fetch(String url, String range) throws IOException {
        // openConnection sends nothing yet; the request goes out on getResponseCode or
        // getInputStream, so the Range header set afterwards is still included.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (range != null) c.setRequestProperty("Range", range);
        return c;
    }

    private static void waitFor(BooleanSupplier done) {
        // Each wait allows 15 seconds, checked against the wall clock because the servers answer
        // on real threads.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Callbacks posted to the main looper run only when the test idles it, so without this
            // no answer would ever arrive.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so a timeout fails with this message.
        assertTrue("no answer in time", done.getAsBoolean());
    }

    private static void write(File f) throws IOException {
        // Parent folders are created so that nested paths such as Movies/clip.mp4 can be written.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Every file holds these four bytes, which the range and thumbnail checks count on.
            out.write(new byte[] {1, 2, 3, 4});
        }
    }
}
