// Stand-in for the vendor library's remote-access client RAC (com.humax.mxlib): asks the relay
// (system property mxlib.relay, default 127.0.0.1:8400) for a Woon ID's connection data.
package com.humax.mxlib.ra;

import android.os.Handler;
import android.os.Looper;

import com.humax.mxlib.ra.data.rac.WID_CONNECTION_DATA;
import com.humax.mxlib.ra.event.rac.RaClientEventParam;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RAC {
	public interface EventRaClient {
		void onRaClientEvent(RaClientEventParam param);
	}

	private static final ExecutorService worker = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "mxlib-rac");
		t.setDaemon(true);
		return t;
	});
	private final List<EventRaClient> listeners = new CopyOnWriteArrayList<EventRaClient>();
	private final Handler main = new Handler(Looper.getMainLooper());

	/** host and port are those of the real relay; the stand-in uses mxlib.relay instead. */
	public RAC(String host, int port) {
	}

	public void addEventRaClient(EventRaClient listener) {
		listeners.add(listener);
	}

	public void invokeQueryWid(Object user, final String wid, int flag) {
		worker.execute(() -> {
			final RaClientEventParam param = new RaClientEventParam();
			param.wcd_data = query(wid);
			main.post(() -> {
				for (EventRaClient l : listeners) l.onRaClientEvent(param);
			});
		});
	}

	private static WID_CONNECTION_DATA query(String wid) {
		WID_CONNECTION_DATA d = new WID_CONNECTION_DATA();
		d.wid = wid;
		try {
			URL url = new URL("http://" + System.getProperty("mxlib.relay", "127.0.0.1:8400") + "/wid?id="
					+ URLEncoder.encode(wid, "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setConnectTimeout(3000);
			c.setReadTimeout(5000);
			try (Reader in = new InputStreamReader(c.getInputStream(), "UTF-8")) {
				JSONObject o = (JSONObject) JSONValue.parse(in);
				d.desc = str(o.get("desc"));
				d.local_addr = str(o.get("local_addr"));
				d.public_addr = str(o.get("public_addr"));
				d.status = num(o.get("status"));
				d.public_port = num(o.get("public_port"));
				d.reachable = num(o.get("reachable"));
				d.network_area = num(o.get("network_area"));
			}
		} catch (Exception e) {
			// relay unreachable or bad answer: reported as unknown (status 0)
		}
		return d;
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	private static int num(Object o) {
		return o instanceof Number ? ((Number) o).intValue() : 0;
	}
}
