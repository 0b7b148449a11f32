/*
 * Runs the app's DLNA classes against a home network started from two temporary folders of sample
 * media. findServers starts a server list and calls msearch until both servers appear. open asks a
 * server item for its content list and waits for the list's first event, and findRenderer waits
 * until the first renderer is ready for a given type. waitFor polls a condition while idling the
 * main looper, so that callbacks the classes post to the main thread get to run. The QueryOption
 * instance is shared between calls, and tearDown clears its search string.
 */
package com.welvavik.mobile.mediaplayer.lib.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.welvavik.mobile.mediaplayer.AppConfig;
import com.welvavik.mobile.mediaplayer.data.ContentItem;
import com.welvavik.mobile.mediaplayer.data.ContentList;
import com.welvavik.mobile.mediaplayer.data.Item;
import com.welvavik.mobile.mediaplayer.data.QueryOption;
import com.welvavik.mobile.mediaplayer.data.factory.AppDataDefine;
import com.welvavik.mobile.mediaplayer.data.item.DlnaServerItem;
import com.welvavik.mobile.mediaplayer.data.list.DlnaServerList;
import com.welvavik.mobile.mediaplayer.data.list.PairableHmsServerList;

import home.HomeNetwork;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The DLNA features (servers found, browse and search, send to a renderer, a phone file pushed)
 * through the app's classes against the home network stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaTest {
	/**
	 * The UDNs the two media servers announce; tests find each server by matching item IDs against
	 * them.
	 */
	static final String DLNA_UDN = "uuid:dlna-server-0001", BOX_UDN = "uuid:home-box-0001";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HomeNetwork home;

	@Before
	public void setUp() throws Exception {
		// Each server gets its own folder holding the same sample media.
		File box = tmp.newFolder("box"), dlna = tmp.newFolder("dlna");
		HomeNetwork.makeSampleMedia(box);
		HomeNetwork.makeSampleMedia(dlna);
		home = HomeNetwork.start(box, dlna, false);
		AppConfig.getSharedInstance().setContext(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		// QueryOption.getInstance returns a shared object, so without this the search set in
		// contentListBrowsesFoldersAndSearches would narrow later tests' lists.
		QueryOption.getInstance().setSearchString("");
		// home is null when setUp failed before start returned.
		if (home != null) home.stop();
	}

	private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// Uses a ten-second deadline; the condition is checked before each 20 ms sleep, so one
		// that is already true returns at once without idling.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
			// Runs whatever the classes posted to the main looper, since their callbacks and
			// events may need it before the condition can turn true.
			ShadowLooper.idleMainLooper();
		}
	}

	private static int indexOf(com.welvavik.mobile.mediaplayer.data.List list, String id) {
		// Math.max turns a negative count into zero iterations; null rows are skipped, and -1
		// means no row has that ID.
		for (int i = 0; i < Math.max(0, list.getCount()); i++) {
			Item item = list.getItem(i);
			if (item != null && id.equals(item.getID())) return i;
		}
		return -1;
	}

	private DlnaServerList findServers() throws Exception {
		final DlnaServerList servers = new DlnaServerList("DMS List");
		servers.start();
		// Discovery is requested after the list is started, and the wait needs both UDNs rather
		// than just the first answer.
		DlnaApi.getSharedInstance().msearch();
		waitFor("both media servers", () -> indexOf(servers, DLNA_UDN) >= 0 && indexOf(servers, BOX_UDN) >= 0);
		return servers;
	}

	/** Opens a server as the content panel does, and waits for the list's answer. */
	private ContentList open(DlnaServerItem server, QueryOption option, final int[] result) throws Exception {
		final ContentList[] opened = new ContentList[1];
		final int[] events = new int[1];
		// The callback receives the result code and the list; the event listener is attached
		// inside it, and the wait below needs at least one event.
		server.openServerGetContentList(option, (code, item, list) -> {
			result[0] = code;
			opened[0] = list;
			list.setEventListener((count, error) -> events[0]++);
		});
		waitFor("the list", () -> events[0] > 0);
		return opened[0];
	}

	@Test
	public void serverListFindsTheMediaServersAndThePairableBox() throws Exception {
		DlnaServerList servers = findServers();
		assertEquals("DLNA Media Server", servers.getItem(indexOf(servers, DLNA_UDN)).getTitle());
		assertEquals("Home Media Box", servers.getItem(indexOf(servers, BOX_UDN)).getTitle());

		final PairableHmsServerList boxes = new PairableHmsServerList("Pairable");
		boxes.start();
		// Only the box shows up as pairable, with ID myhomebox, even though two media servers were
		// found.
		assertEquals(1, boxes.getCount());
		assertEquals("myhomebox", boxes.getItem(0).getID());
		assertEquals("Home Media Box", boxes.getItem(0).getTitle());
		boxes.stop();
		servers.stop();
	}

	@Test
	public void contentListBrowsesFoldersAndSearches() throws Exception {
		DlnaServerList servers = findServers();
		DlnaServerItem server = (DlnaServerItem) servers.getItem(indexOf(servers, DLNA_UDN));
		int[] result = new int[1];
		ContentList list = open(server, QueryOption.getInstance(), result);
		assertEquals(0, result[0]);
		// There are four root entries with the Holiday folder first, and Movie.mp4 is found by its
		// ID.
		assertEquals(4, list.getCount());
		ContentItem folder = (ContentItem) list.getItem(0);
		assertEquals("Holiday", folder.getTitle());
		assertTrue(folder.isFolder());
		ContentItem movie = (ContentItem) list.getItem(indexOf(list, "Movie.mp4"));
		assertEquals("video/mp4", movie.getMime());
		assertEquals("http://127.0.0.1:8411/media/Movie.mp4", movie.getMediaUrl());
		assertEquals(5, movie.getDuration());

		final int[] events = new int[1];
		list.setEventListener((count, error) -> events[0]++);
		// Opening row 0 reloads this same list object with the folder's contents.
		list.openList(0);
		waitFor("the subfolder", () -> events[0] > 0);
		assertEquals(3, list.getCount()); // go-up row, Beach, Sea Walk
		// The index is above zero because row 0 is the go-up row.
		assertTrue(indexOf(list, "Holiday/Sea Walk.mp4") > 0);
		list.stop();

		// option is the same shared object, so the video filter added here is still in place when
		// the search below runs.
		QueryOption option = QueryOption.getInstance();
		option.addFilter(QueryOption.FilterVideo);
		ContentList videos = open(server, option, result);
		assertEquals(2, videos.getCount());
		videos.stop();

		option.setSearchString("sea");
		ContentList found = open(server, option, result);
		assertEquals(1, found.getCount());
		assertEquals("Sea Walk", found.getItem(0).getTitle());
		found.stop();
		servers.stop();
	}

	@Test
	public void unknownServerAnswersAnErrorAndAnEmptyList() throws Exception {
		int[] result = new int[1];
		ContentList list = open(new DlnaServerItem("uuid:gone", "Gone"), QueryOption.getInstance(), result);
		// An unknown UDN still reaches the callback, with -1 and an empty list, and still raises
		// an event; otherwise the wait in open would time out.
		assertEquals(-1, result[0]);
		assertEquals(0, list.getCount());
		list.stop();
	}

	/** Renderer events as HuDMCDialog receives them. */
	static class Events implements RendererManager.EventRendererListener {
		/**
		 * Counts list changes, and list keeps the latest one passed in.
		 */
		int listEvents;
		RendererList list;

		@Override
		public void onChangeRenderList(RendererList rendererList) {
			listEvents++;
			list = rendererList;
		}

		@Override
		public void onChangeRender(Renderer renderer) {
		}
	}

	private Renderer findRenderer(RendererManager manager, final Events events, String mime) throws Exception {
		manager.setEventRendererListener(events);
		// The type given here decides which renderers count as playable, as
		// rendererWithoutTheItemsTypeIsNotPlayable shows.
		manager.initilize(mime);
		manager.rendererSearch();
		// Needs at least two list changes, a non-empty list and its first renderer in READY; that
		// first renderer is the one returned.
		waitFor("the renderer's init", () -> events.listEvents >= 2 && events.list.getCount() > 0
				&& events.list.getItem(0).getState() == Renderer.STATE_READY);
		Renderer renderer = events.list.getItem(0);
		assertEquals("Living Room Renderer", renderer.getTitle());
		return renderer;
	}

	@Test
	public void rendererManagerFindsTheRendererAndPlaysAServerItem() throws Exception {
		DlnaServerList servers = findServers();
		int[] result = new int[1];
		ContentList list = open((DlnaServerItem) servers.getItem(indexOf(servers, DLNA_UDN)), QueryOption.getInstance(), result);
		final ContentItem movie = (ContentItem) list.getItem(indexOf(list, "Movie.mp4"));

		RendererManager manager = new RendererManager();
		Events events = new Events();
		final Renderer renderer = findRenderer(manager, events, movie.getMime());
		assertEquals(1, manager.getPlayableRendererCount());

		// as HuDMCDialog.startPlay does for a DLNA item
		renderer.setPlayPosition(2000);
		assertTrue(renderer.playWithMetadata(movie.getMediaUrl(), movie.getMetaData(), movie.getTitle()));
		// Waits for both the PLAY state and READY, not the play state alone.
		waitFor("playing", () -> renderer.getPlayState() == Renderer.PLAYSTATE_PLAY && renderer.getState() == Renderer.STATE_READY);
		assertEquals("Movie", renderer.getPlayingTitle());
		// finalize is the manager's own method, called directly at the end of each renderer test.
		manager.finalize();
		list.stop();
		servers.stop();
	}

	@Test
	public void rendererWithoutTheItemsTypeIsNotPlayable() throws Exception {
		RendererManager manager = new RendererManager();
		Renderer renderer = findRenderer(manager, new Events(), "application/x-unknown");
		// A renderer is still found and named, but with an unknown type it is not playable and the
		// manager counts none.
		assertFalse(renderer.getPlayable());
		assertEquals(0, manager.getPlayableRendererCount());
		manager.finalize();
	}

	@Test
	public void aTitleWithAnAmpersandPlays() throws Exception {
		RendererManager manager = new RendererManager();
		final Renderer renderer = findRenderer(manager, new Events(), "video/mp4");
		String url = "http://127.0.0.1:8411/media/Movie.mp4";
		// as HuDMCDialog.startPlay does for a server item
		assertTrue(renderer.playWithMetadata(url, Metadata.getMetadata(url, "", "Tom & Jerry", "video/mp4", "", AppDataDefine.ItemClassVideo), "Tom & Jerry"));
		waitFor("playing", () -> renderer.getPlayState() == Renderer.PLAYSTATE_PLAY && renderer.getState() == Renderer.STATE_READY);
		manager.finalize();
	}

	private static byte[] read(HttpURLConnection c) throws Exception {
		// try-with-resources closes the stream, and transferTo copies until the end of the stream.
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	@Test
	public void pushServerServesAPhoneFileThatTheRendererPlays() throws Exception {
		File file = tmp.newFile("clip.mp4");
		byte[] data = new byte[3000];
		// Each byte is its index cut to 8 bits, so the values wrap every 256: index 256 holds 0
		// and index 200 holds -56; a dropped or reordered range breaks the array compare.
		for (int i = 0; i < data.length; i++) data[i] = (byte) i;
		Files.write(file.toPath(), data);

		// as HuDMCDialog.startPlay does for a phone file
		String url = PushServer.getSharedInstance().createString(file.getPath(), "clip", "video/mp4", "mp4");
		// Only the scheme, host and extension are checked; the port is not.
		assertTrue(url, url.startsWith("http://127.0.0.1:") && url.endsWith(".mp4"));

		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals("video/mp4", c.getContentType());
		assertTrue(c.getHeaderField("contentFeatures.dlna.org").startsWith("DLNA.ORG_PN=video/mp4;DLNA.ORG_OP=01"));
		// The whole body must match the written bytes, in order.
		assertTrue(java.util.Arrays.equals(data, read(c)));

		RendererManager manager = new RendererManager();
		final Renderer renderer = findRenderer(manager, new Events(), "video/mp4");
		// The renderer plays the same address that the HTTP checks above fetched.
		String metadata = Metadata.getMetadata(url, "", "clip", "video/mp4", "", AppDataDefine.ItemClassVideo);
		assertTrue(renderer.playWithMetadata(url, metadata, "clip"));
		waitFor("playing", () -> renderer.getPlayState() == Renderer.PLAYSTATE_PLAY && renderer.getState() == Renderer.STATE_READY);
		manager.finalize();
	}
}
