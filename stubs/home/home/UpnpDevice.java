// Stands in for the UPnP plumbing of the home network's devices (description, SOAP control),
// shared by the media servers and the renderer of home.HomeNetwork.
package home;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

abstract class UpnpDevice {
    final String udn, name, deviceType;
    final int port;
    final String[] services;
    private HttpServer http;
    private ExecutorService pool;

    UpnpDevice(String udn, String name, String deviceType, int port, String... services) {
        this.udn = udn; this.name = name; this.deviceType = deviceType; this.port = port; this.services = services;
    }

    /** Answers an action with name/value pairs, or null for an unknown action. */
    abstract String[] action(String service, String action, Map<String, String> args) throws SoapFault;

    /** Serves anything other than the description and control URLs; false for 404. */
    boolean serve(HttpExchange ex, String path) throws IOException { return false; }

    String vendorElements() { return ""; }

    void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(HomeNetwork.HOST, port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool = Executors.newCachedThreadPool());
        http.start();
    }

    void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    String baseUrl() { return "http://" + HomeNetwork.HOST + ":" + port; }
    String location() { return baseUrl() + "/description.xml"; }
    static String serviceType(String service) { return "urn:schemas-upnp-org:service:" + service + ":1"; }

    private String description() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                + "<root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<URLBase>" + baseUrl() + "</URLBase><device><deviceType>" + deviceType + "</deviceType><friendlyName>"
                + esc(name) + "</friendlyName><manufacturer>Welvavik</manufacturer><modelName>" + esc(name)
                + "</modelName><UDN>" + udn + "</UDN>" + vendorElements() + "<serviceList>");
        for (String s : services)
            sb.append("<service><serviceType>").append(serviceType(s)).append("</serviceType><serviceId>urn:upnp-org:serviceId:")
              .append(s).append("</serviceId><SCPDURL>/").append(s).append("/scpd.xml</SCPDURL><controlURL>/").append(s)
              .append("/control</controlURL><eventSubURL></eventSubURL></service>");
        return sb.append("</serviceList></device></root>\n").toString();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.equals("/description.xml")) send(ex, 200, "text/xml; charset=\"utf-8\"", description());
            else if (path.endsWith("/scpd.xml"))
                send(ex, 200, "text/xml; charset=\"utf-8\"", "<?xml version=\"1.0\"?><scpd xmlns=\"urn:schemas-upnp-org:service-1-0\">"
                        + "<specVersion><major>1</major><minor>0</minor></specVersion></scpd>");
            else if (path.endsWith("/control") && ex.getRequestMethod().equals("POST")) control(ex, path.substring(1, path.length() - 8));
            else if (!serve(ex, path)) send(ex, 404, "text/plain", "Not found");
        } catch (IOException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private void control(HttpExchange ex, String service) throws IOException {
        String action = "";
        Map<String, String> args = new LinkedHashMap<>();
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element body = (Element) f.newDocumentBuilder().parse(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()))
                    .getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
            Node a = body.getFirstChild();
            while (a != null && a.getNodeType() != Node.ELEMENT_NODE) a = a.getNextSibling();
            action = a.getLocalName();
            for (Node n = a.getFirstChild(); n != null; n = n.getNextSibling())
                if (n.getNodeType() == Node.ELEMENT_NODE) args.put(n.getLocalName(), n.getTextContent());
            String[] out = action(service, action, args);
            if (out == null) throw new SoapFault(401, "Invalid Action");
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < out.length; i += 2)
                sb.append('<').append(out[i]).append('>').append(esc(out[i + 1])).append("</").append(out[i]).append('>');
            send(ex, 200, "text/xml; charset=\"utf-8\"", envelope("<u:" + action + "Response xmlns:u=\"" + serviceType(service) + "\">"
                    + sb + "</u:" + action + "Response>"));
        } catch (SoapFault e) {
            send(ex, 500, "text/xml; charset=\"utf-8\"", envelope("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring>"
                    + "<detail><UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>" + e.code + "</errorCode><errorDescription>"
                    + esc(e.getMessage()) + "</errorDescription></UPnPError></detail></s:Fault>"));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            send(ex, 500, "text/plain", "Bad request: " + e);
        }
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body>" + body + "</s:Body></s:Envelope>\n";
    }

    static void send(HttpExchange ex, int code, String type, String text) throws IOException {
        byte[] b = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        boolean body = b.length > 0 && !ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, body ? b.length : -1);
        if (body) try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String hms(long seconds) {
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    static class SoapFault extends Exception {
        final int code;
        SoapFault(int code, String text) { super(text); this.code = code; }
    }
}
