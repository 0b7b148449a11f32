// Stand-in for the vendor library's DLNA control point ServiceDMC (com.humax.mxlib): plain-Java UPnP
// control point; M-SEARCH goes unicast to system property mxlib.ssdp (default 127.0.0.1:1900), and the
// answers and the devices' NOTIFY ssdp:byebye come back to the socket it was sent from.
package com.humax.mxlib.service;

import android.os.Handler;
import android.os.Looper;

import com.humax.mxlib.common.data.core.DEVICE_TINY;
import com.humax.mxlib.dlna.DMC;
import com.humax.mxlib.dlna.data.dmc.CDS_DATA;
import com.humax.mxlib.dlna.data.dmc.CDS_RESOURCE_DATA;
import com.humax.mxlib.dlna.data.dmc.event.BrowseResponseParam;
import com.humax.mxlib.dlna.data.dmc.event.DeviceAddRemoveParam;
import com.humax.mxlib.dlna.data.dmc.event.RendererResponseParam;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

public class ServiceDMC {
	static final String CDS = "urn:schemas-upnp-org:service:ContentDirectory:1";
	static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
	static final String CMS = "urn:schemas-upnp-org:service:ConnectionManager:1";
	static final String HMX = "urn:schemas-humax-co-kr:metadata-1-0";
	static final String UPNP_DEVICE = "urn:schemas-upnp-org:device-1-0";

	static class Device {
		DEVICE_TINY tiny = new DEVICE_TINY();
		Map<String, String> controls = new HashMap<String, String>(); // serviceType -> control URL
		Map<String, String> vendor = new HashMap<String, String>(); // "namespace name" -> text
	}

	static class Handle {
		volatile List<CDS_DATA> items; // null while the answer is pending
	}

	static class UpnpError extends Exception {
		final int code;
		UpnpError(int code) {
			super("UPnP error " + code);
			this.code = code;
		}
	}

	private static final Map<String, Device> devices = new LinkedHashMap<String, Device>();
	private static final Map<Integer, Handle> handles = new ConcurrentHashMap<Integer, Handle>();
	private static final AtomicInteger nextHandle = new AtomicInteger();
	private static final Map<String, Integer> playStates = new ConcurrentHashMap<String, Integer>();
	private static final List<DMC.EventDeviceAddRemove> deviceListeners = new CopyOnWriteArrayList<DMC.EventDeviceAddRemove>();
	private static final List<DMC.EventBrowseResponse> browseListeners = new CopyOnWriteArrayList<DMC.EventBrowseResponse>();
	private static final List<DMC.EventRendererResponse> rendererListeners = new CopyOnWriteArrayList<DMC.EventRendererResponse>();
	private static final ExecutorService searcher = Executors.newCachedThreadPool(r -> daemon(r, "mxlib-ssdp"));
	private static final ExecutorService worker = Executors.newSingleThreadExecutor(r -> daemon(r, "mxlib-soap"));
	private static final Set<String> seen = ConcurrentHashMap.newKeySet(); // locations answered since the last M-SEARCH
	private static DatagramSocket ssdp;

	public int dmc_handle = 1;
	private volatile String currentServer, currentRenderer;

	public ServiceDMC() {
	}

	/** Hook: 1 when an item of this MIME type may be played. */
	protected int isAvailablePlayEvent(int curr_type, String mime) {
		return 1;
	}

	public static void addEventDeviceAddRemove(DMC.EventDeviceAddRemove l) { deviceListeners.add(l); }
	public static void removeEventDeviceAddRemove(DMC.EventDeviceAddRemove l) { deviceListeners.remove(l); }
	public static void addEventBrowseResponse(DMC.EventBrowseResponse l) { browseListeners.add(l); }
	public static void removeEventBrowseResponse(DMC.EventBrowseResponse l) { browseListeners.remove(l); }
	public static void addEventRendererResponse(DMC.EventRendererResponse l) { rendererListeners.add(l); }
	public static void removeEventRendererResponse(DMC.EventRendererResponse l) { rendererListeners.remove(l); }

	// ---- discovery ----

	public void msearch() {
		searcher.execute(ServiceDMC::discover);
	}

	private static void discover() {
		String[] target = System.getProperty("mxlib.ssdp", "127.0.0.1:1900").split(":");
		try {
			byte[] req = ("M-SEARCH * HTTP/1.1\r\nHOST: " + target[0] + ":" + target[1]
					+ "\r\nMAN: \"ssdp:discover\"\r\nMX: 1\r\nST: ssdp:all\r\n\r\n").getBytes("US-ASCII");
			seen.clear();
			ssdp().send(new DatagramPacket(req, req.length, InetAddress.getByName(target[0]), Integer.parseInt(target[1])));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The control point's SSDP socket, opened once, with a thread that hears search answers and NOTIFY messages on it. */
	private static synchronized DatagramSocket ssdp() throws IOException {
		if (ssdp == null) {
			final DatagramSocket s = ssdp = new DatagramSocket();
			daemon(() -> {
				byte[] buf = new byte[4096];
				while (true) {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					try {
						s.receive(p);
					} catch (IOException e) {
						return;
					}
					String msg = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
					if (!msg.startsWith("NOTIFY")) {
						String location = header(msg, "LOCATION");
						if (!location.isEmpty() && seen.add(location)) addDevice(location);
					} else if ("ssdp:byebye".equals(header(msg, "NTS"))) {
						removeDevice(header(msg, "USN").replaceFirst("::.*$", ""));
					}
				}
			}, "mxlib-ssdp-listen").start();
		}
		return ssdp;
	}

	private static String header(String msg, String name) {
		Matcher m = Pattern.compile("(?im)^" + name + ":\\s*(\\S+)").matcher(msg);
		return m.find() ? m.group(1) : "";
	}

	private static void addDevice(String location) {
		try {
			Element dev = child(parse(get(location)).getDocumentElement(), "device");
			Device d = new Device();
			d.tiny.szLocationURL = location;
			d.tiny.szUDN = text(dev, "UDN");
			d.tiny.szName = text(dev, "friendlyName");
			d.tiny.szManufacturerName = text(dev, "manufacturer");
			NodeList all = dev.getElementsByTagName("*");
			for (int i = 0; i < all.getLength(); i++) {
				Element e = (Element) all.item(i);
				if ("service".equals(e.getLocalName())) {
					d.controls.put(text(e, "serviceType"), new URL(new URL(location), text(e, "controlURL")).toString());
				} else if (e.getNamespaceURI() != null && !UPNP_DEVICE.equals(e.getNamespaceURI())) {
					d.vendor.put(e.getNamespaceURI() + " " + e.getLocalName(), e.getTextContent().trim());
				}
			}
			String type = text(dev, "deviceType");
			d.tiny.nDeviceType = type.contains("MediaRenderer") ? 2
					: type.contains("MediaServer") ? (d.vendor.containsKey(HMX + " X_PAIRINGID") ? 5 : 1) : 0;
			synchronized (devices) {
				devices.put(d.tiny.szUDN, d);
			}
			announce(d, true);
		} catch (Exception e) {
			System.err.println("mxlib: no device description at " + location + ": " + e);
		}
	}

	/** A known device said ssdp:byebye: it leaves the lists, and the app hears of it. */
	private static void removeDevice(String udn) {
		Device d;
		synchronized (devices) {
			d = devices.remove(udn);
		}
		if (d == null) return;
		seen.remove(d.tiny.szLocationURL);
		announce(d, false);
	}

	private static void announce(Device d, boolean added) {
		final DeviceAddRemoveParam param = new DeviceAddRemoveParam();
		param.device = new DeviceAddRemoveParam.Device();
		param.device.UDN = d.tiny.szUDN;
		param.device.FriendlyName = d.tiny.szName;
		param.added = added;
		post(() -> {
			for (DMC.EventDeviceAddRemove l : deviceListeners) l.onDeviceAddRemove(param);
		});
	}

	public ArrayList<DEVICE_TINY> getServerList() {
		return list(1, 5);
	}

	public ArrayList<DEVICE_TINY> getServerList(String udn, boolean added) {
		return list(1, 5);
	}

	public ArrayList<DEVICE_TINY> getRendererList() {
		return list(2, 2);
	}

	public void freeDeviceList(ArrayList<DEVICE_TINY> list) {
	}

	private static ArrayList<DEVICE_TINY> list(int type1, int type2) {
		ArrayList<DEVICE_TINY> out = new ArrayList<DEVICE_TINY>();
		synchronized (devices) {
			for (Device d : devices.values()) {
				if (d.tiny.nDeviceType == type1 || d.tiny.nDeviceType == type2) out.add(d.tiny);
			}
		}
		return out;
	}

	private static Device device(String udn) {
		synchronized (devices) {
			return udn == null ? null : devices.get(udn);
		}
	}

	public int isAliveDevice(String udn) {
		return device(udn) != null ? 1 : 0;
	}

	public String getConnectedDeviceIPAddress(int type, String udn) {
		Device d = device(udn);
		try {
			return d == null ? "" : new URL(d.tiny.szLocationURL).getHost();
		} catch (Exception e) {
			return "";
		}
	}

	public String getPairingDeviceUDN(String udn) {
		return get_UserDevCap(udn, HMX, "X_PAIRINGID", 0);
	}

	public String get_UserDevCap(String udn, String serviceNs, String name, int x) {
		Device d = device(udn);
		String v = d == null ? null : d.vendor.get(serviceNs + " " + name);
		return v == null ? "" : v;
	}

	private static String control(String udn, String serviceType) {
		Device d = device(udn);
		return d == null ? null : d.controls.get(serviceType);
	}

	// ---- content directory ----

	public void setCurrentServer(String udn) {
		currentServer = udn;
	}

	public int openDirectoryHandle(String id, int a, int b) {
		return open("Browse", arg("ObjectID", id) + arg("BrowseFlag", "BrowseDirectChildren") + arg("Filter", "*")
				+ arg("StartingIndex", "0") + arg("RequestedCount", "0") + arg("SortCriteria", ""));
	}

	public int openSearchContentObjectHandle(String id, int a, int b, String criteria) {
		return open("Search", arg("ContainerID", id) + arg("SearchCriteria", criteria) + arg("Filter", "*")
				+ arg("StartingIndex", "0") + arg("RequestedCount", "0") + arg("SortCriteria", ""));
	}

	private int open(final String action, final String args) {
		final int h = nextHandle.incrementAndGet();
		final Handle handle = new Handle();
		handles.put(h, handle);
		final String url = control(currentServer, CDS);
		worker.execute(() -> {
			final BrowseResponseParam p = new BrowseResponseParam();
			List<CDS_DATA> items = new ArrayList<CDS_DATA>();
			try {
				items = didl(soap(url, CDS, action, args).get("Result"));
			} catch (Exception e) {
				p.errorCode = -1;
			}
			handle.items = items;
			post(() -> {
				for (DMC.EventBrowseResponse l : browseListeners) l.onBrowseResponse(p);
			});
		});
		return h;
	}

	/** Items loaded under the handle; -1 while its answer is pending. */
	public int getItemCount(int handle) {
		Handle x = handles.get(handle);
		return x == null || x.items == null ? -1 : x.items.size();
	}

	public int getContentObjectCount(int handle) {
		Handle x = handles.get(handle);
		return x == null || x.items == null ? 0 : x.items.size();
	}

	public CDS_DATA getItem(int handle, int index) {
		Handle x = handles.get(handle);
		List<CDS_DATA> items = x == null ? null : x.items;
		return items == null || index < 0 || index >= items.size() ? null : items.get(index);
	}

	public void closeDirectoryHandle(int handle) {
		handles.remove(handle);
	}

	private static List<CDS_DATA> didl(String xml) throws Exception {
		List<CDS_DATA> out = new ArrayList<CDS_DATA>();
		if (xml == null || xml.trim().isEmpty()) return out;
		for (Node n = parse(xml.getBytes("UTF-8")).getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) continue;
			Element e = (Element) n;
			CDS_DATA d = new CDS_DATA();
			d.ID = e.getAttribute("id");
			d.Title = text(e, "title");
			String cls = text(e, "class");
			d.MediaClass = "container".equals(e.getLocalName()) ? 0 : cls.startsWith("object.item.videoItem") ? 5
					: cls.startsWith("object.item.audioItem") ? 6 : cls.startsWith("object.item.imageItem") ? 7 : 4;
			d.media_thumbnail = text(e, "albumArtURI");
			d.Artist = text(e, "artist").isEmpty() ? text(e, "creator") : text(e, "artist");
			d.Date = text(e, "date");
			d.media_uri = d.ProtocolInfo = d.resolution = "";
			for (Node r = e.getFirstChild(); r != null; r = r.getNextSibling()) {
				if (!(r instanceof Element) || !"res".equals(r.getLocalName())) continue;
				Element re = (Element) r;
				CDS_RESOURCE_DATA res = new CDS_RESOURCE_DATA();
				res.Value = re.getTextContent().trim();
				res.ProtocolInfo = re.getAttribute("protocolInfo");
				if (d.Resources.isEmpty()) {
					d.media_uri = res.Value;
					d.ProtocolInfo = res.ProtocolInfo;
					d.resolution = re.getAttribute("resolution");
					d.Size = re.getAttribute("size").isEmpty() ? 0 : Long.parseLong(re.getAttribute("size"));
					d.duration = seconds(re.getAttribute("duration"));
				}
				d.Resources.add(res);
			}
			String path = d.media_uri.replaceFirst("[?#].*$", "");
			d.extension = path.lastIndexOf('.') > path.lastIndexOf('/') ? path.substring(path.lastIndexOf('.') + 1) : "";
			out.add(d);
		}
		return out;
	}

	private static long seconds(String hms) {
		long s = 0;
		for (String part : hms.isEmpty() ? new String[0] : hms.split(":")) s = s * 60 + (long) Double.parseDouble(part);
		return s;
	}

	/** DIDL-Lite of the item, escaped once like lib/dlna/Metadata's output (it goes to setUriWithMeta). */
	public String getMediaMetaString(CDS_DATA d) {
		String cls = d.MediaClass == 5 ? "object.item.videoItem" : d.MediaClass == 6 ? "object.item.audioItem"
				: d.MediaClass == 7 ? "object.item.imageItem.photo" : d.MediaClass <= 3 ? "object.container" : "object.item";
		String didl = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" "
				+ "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\">"
				+ "<item id=\"" + esc(d.ID) + "\" parentID=\"-1\" restricted=\"1\"><dc:title>" + esc(d.Title) + "</dc:title>"
				+ "<upnp:class>" + cls + "</upnp:class>"
				+ (d.media_thumbnail == null || d.media_thumbnail.isEmpty() ? "" : "<upnp:albumArtURI>" + esc(d.media_thumbnail) + "</upnp:albumArtURI>")
				+ "<res protocolInfo=\"" + esc(d.ProtocolInfo) + "\" size=\"" + d.Size + "\">" + esc(d.media_uri) + "</res></item></DIDL-Lite>";
		return esc(didl);
	}

	// ---- renderer control ----

	/** type 2: reads the renderer's transport state and sink protocols, answered as ACTION_INIT. */
	public void initDevice(int handle, int type, final String udn) {
		if (type != 2) return;
		worker.execute(() -> {
			RendererResponseParam p = param(udn, RendererResponseParam.ACTION_INIT);
			try {
				p.state = state(soap(control(udn, AVT), AVT, "GetTransportInfo", arg("InstanceID", "0")).get("CurrentTransportState"));
				String sink = soap(control(udn, CMS), CMS, "GetProtocolInfo", "").get("Sink");
				p.protocolInfo = sink == null ? "" : sink;
				playStates.put(udn, p.state);
			} catch (Exception e) {
				p.errorCode = error(e);
			}
			postRenderer(p);
		});
	}

	public void setUDN(int handle, int type, String udn) {
		currentRenderer = udn;
	}

	/** didl is already escaped for embedding (as lib/dlna/Metadata and getMediaMetaString give it). */
	public void setUriWithMeta(String url, String didl) {
		command(RendererResponseParam.ACTION_SETURI, "SetAVTransportURI",
				arg("CurrentURI", url) + "<CurrentURIMetaData>" + (didl == null ? "" : didl) + "</CurrentURIMetaData>", didl);
	}

	public void invokeSetUriWithCdsData(String url, CDS_DATA data) {
		setUriWithMeta(url, getMediaMetaString(data));
	}

	public void invokePlay() {
		command(RendererResponseParam.ACTION_PLAY, "Play", arg("Speed", "1"), null);
	}

	public void invokeStop() {
		command(RendererResponseParam.ACTION_STOP, "Stop", "", null);
	}

	public void invokeSeek(int sec) {
		command(RendererResponseParam.ACTION_SEEK, "Seek", arg("Unit", "REL_TIME")
				+ arg("Target", String.format("%d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60)), null);
	}

	/** Posts the answer, then reads the transport state and posts a play-state event when it changed. */
	private void command(final int action, final String name, final String args, final String didl) {
		final String udn = currentRenderer;
		worker.execute(() -> {
			RendererResponseParam p = param(udn, action);
			try {
				soap(control(udn, AVT), AVT, name, arg("InstanceID", "0") + args);
			} catch (Exception e) {
				p.errorCode = error(e);
			}
			postRenderer(p);
			if (p.errorCode == 0 && didl != null) {
				Matcher m = Pattern.compile("<dc:title>(.*?)</dc:title>").matcher(unesc(didl));
				if (m.find()) {
					RendererResponseParam t = param(udn, RendererResponseParam.EVENT_TITLE);
					t.title = unesc(m.group(1));
					postRenderer(t);
				}
			}
			try {
				int state = state(soap(control(udn, AVT), AVT, "GetTransportInfo", arg("InstanceID", "0")).get("CurrentTransportState"));
				Integer last = playStates.put(udn, state);
				if (last == null || last != state) {
					RendererResponseParam ev = param(udn, RendererResponseParam.EVENT_PLAYSTATE);
					ev.state = state;
					postRenderer(ev);
				}
			} catch (Exception e) {
				// state unknown: no event
			}
		});
	}

	private static RendererResponseParam param(String udn, int action) {
		RendererResponseParam p = new RendererResponseParam();
		p.UDN = udn;
		p.action = action;
		return p;
	}

	private static int state(String s) {
		switch (s == null ? "" : s) {
		case "PLAYING": return 0;
		case "STOPPED":
		case "NO_MEDIA_PRESENT": return 1; // nothing playing: a URI may be set at once (Stop is refused here)
		case "PAUSED_PLAYBACK": return 2;
		case "TRANSITIONING": return 4;
		default: return -1;
		}
	}

	private static void postRenderer(final RendererResponseParam p) {
		post(() -> {
			for (DMC.EventRendererResponse l : rendererListeners) l.onRendererResponse(p);
		});
	}

	// ---- helpers ----

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private static int error(Exception e) {
		return e instanceof UpnpError ? ((UpnpError) e).code : -1;
	}

	private static String arg(String name, String value) {
		return "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String unesc(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}

	/** Posts a SOAP action; returns the response's arguments, or throws UpnpError for a fault. */
	private static Map<String, String> soap(String url, String service, String action, String args) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(3000);
		c.setReadTimeout(10000);
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
		c.setRequestProperty("SOAPACTION", "\"" + service + "#" + action + "\"");
		String body = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
				+ "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + action + " xmlns:u=\"" + service + "\">"
				+ args + "</u:" + action + "></s:Body></s:Envelope>";
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		int code = c.getResponseCode();
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		if (in == null) throw new UpnpError(-1);
		Document doc = parse(readAll(in));
		if (code != 200) {
			NodeList err = doc.getElementsByTagNameNS("*", "errorCode");
			throw new UpnpError(err.getLength() > 0 ? Integer.parseInt(err.item(0).getTextContent().trim()) : -1);
		}
		Map<String, String> result = new HashMap<String, String>();
		NodeList resp = doc.getElementsByTagNameNS("*", action + "Response");
		for (Node n = resp.getLength() > 0 ? resp.item(0).getFirstChild() : null; n != null; n = n.getNextSibling()) {
			if (n instanceof Element) result.put(n.getLocalName(), n.getTextContent());
		}
		return result;
	}

	private static byte[] get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(3000);
		c.setReadTimeout(5000);
		return readAll(c.getInputStream());
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try (InputStream i = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = i.read(buf)) > 0;) out.write(buf, 0, n);
			return out.toByteArray();
		}
	}

	private static Document parse(byte[] xml) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
	}

	private static Element child(Element e, String localName) {
		for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && localName.equals(n.getLocalName())) return (Element) n;
		}
		return null;
	}

	private static String text(Element e, String localName) {
		Element c = child(e, localName);
		return c == null ? "" : c.getTextContent().trim();
	}
}
