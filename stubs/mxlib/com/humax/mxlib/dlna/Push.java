// Stand-in for the vendor library's push server Push (com.humax.mxlib): an HTTP server, bound to
// system property mxlib.push (default 127.0.0.1) on a free port, serving registered phone files.
package com.humax.mxlib.dlna;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class Push {
	private HttpServer server;
	private final Map<String, String[]> files = new ConcurrentHashMap<String, String[]>();
	private final AtomicInteger next = new AtomicInteger();

	public Push() {
	}

	public void startServer() {
		try {
			server = HttpServer.create(new InetSocketAddress(System.getProperty("mxlib.push", "127.0.0.1"), 0), 0);
			server.createContext("/", this::serve);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void stopServer() {
		server.stop(0);
	}

	/** Returns the base URL of the file; the caller appends "." + extension. */
	public String registerFile(String path, String mime, String contentFeatures, Object user) {
		String id = "f" + next.incrementAndGet();
		files.put(id, new String[] { path, mime, contentFeatures });
		InetSocketAddress a = server.getAddress();
		return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + "/push/" + id;
	}

	private void serve(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath();
		name = name.substring(name.lastIndexOf('/') + 1);
		if (name.indexOf('.') >= 0) name = name.substring(0, name.indexOf('.'));
		String[] f = files.get(name);
		File file = f == null ? null : new File(f[0]);
		if (file == null || !file.isFile()) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		long len = file.length(), from = 0, to = len - 1;
		String range = ex.getRequestHeaders().getFirst("Range");
		int code = 200;
		if (range != null && range.startsWith("bytes=")) {
			String[] r = range.substring(6).split("-", -1);
			if (r[0].trim().isEmpty()) {
				from = Math.max(0, len - Long.parseLong(r[1].trim()));
			} else {
				from = Long.parseLong(r[0].trim());
				if (!r[1].trim().isEmpty()) to = Math.min(to, Long.parseLong(r[1].trim()));
			}
			if (from > to) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				ex.sendResponseHeaders(416, -1);
				ex.close();
				return;
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		ex.getResponseHeaders().set("Content-Type", f[1]);
		ex.getResponseHeaders().set("contentFeatures.dlna.org", f[2]);
		ex.getResponseHeaders().set("transferMode.dlna.org", "Streaming");
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		boolean head = "HEAD".equals(ex.getRequestMethod());
		long count = to - from + 1;
		ex.sendResponseHeaders(code, head || count == 0 ? -1 : count);
		if (!head) {
			try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = ex.getResponseBody()) {
				in.seek(from);
				byte[] buf = new byte[65536];
				while (count > 0) {
					int n = in.read(buf, 0, (int) Math.min(buf.length, count));
					if (n < 0) break;
					out.write(buf, 0, n);
					count -= n;
				}
			} catch (IOException e) {
				// client went away
			}
		}
		ex.close();
	}
}
