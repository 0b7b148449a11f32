// Stands in for a DLNA MediaRenderer of the home network: AVTransport and ConnectionManager;
// keeps its transport state and current URI/title, and plays nothing.
package home;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Unlike an AVTransport renderer that plays, the position never advances while PLAYING, and
 * TrackDuration is always 0:00:00. RelTime changes only on Seek, Stop or a new URI. Seek ignores
 * Unit and reads Target as h:m:s, dropping any fraction.
 */
class Renderer extends UpnpDevice {
    private static final Pattern TITLE = Pattern.compile("<dc:title>(.*?)</dc:title>", Pattern.DOTALL);
    private String state = "NO_MEDIA_PRESENT", uri = "", meta = "", title = "";
    private long position;

    Renderer(String udn, String name, int port) {
        super(udn, name, "urn:schemas-upnp-org:device:MediaRenderer:1", port, "AVTransport", "ConnectionManager");
    }

    @Override synchronized String[] action(String service, String action, Map<String, String> a) throws SoapFault {
        switch (service + "#" + action) {
            case "AVTransport#SetAVTransportURI":
                uri = a.getOrDefault("CurrentURI", "");
                meta = a.getOrDefault("CurrentURIMetaData", "");
                Matcher m = TITLE.matcher(meta);
                title = m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&") : "";
                state = uri.isEmpty() ? "NO_MEDIA_PRESENT" : "STOPPED";
                position = 0;
                System.out.println("Renderer: URI " + uri + " (" + title + ")");
                return new String[0];
            case "AVTransport#Play": return transition("PLAYING");
            case "AVTransport#Pause": return transition("PAUSED_PLAYBACK");
            case "AVTransport#Stop":
                position = 0;
                return transition("STOPPED");
            case "AVTransport#Seek":
                if (uri.isEmpty()) throw new SoapFault(701, "Transition not available");
                position = 0;
                for (String p : a.getOrDefault("Target", "0").split("\\.")[0].split(":")) position = position * 60 + Long.parseLong(p.trim());
                return new String[0];
            case "AVTransport#GetTransportInfo":
                return new String[] {"CurrentTransportState", state, "CurrentTransportStatus", "OK", "CurrentSpeed", "1"};
            case "AVTransport#GetPositionInfo":
                return new String[] {"Track", uri.isEmpty() ? "0" : "1", "TrackDuration", "0:00:00", "TrackMetaData", meta, "TrackURI", uri,
                        "RelTime", hms(position), "AbsTime", hms(position), "RelCount", "2147483647", "AbsCount", "2147483647"};
            case "ConnectionManager#GetProtocolInfo":
                return new String[] {"Source", "", "Sink", MediaServer.protocolInfos()};
        }
        return null;
    }

    private String[] transition(String to) throws SoapFault {
        if (uri.isEmpty()) throw new SoapFault(701, "Transition not available");
        state = to;
        System.out.println("Renderer: " + state);
        return new String[0];
    }
}
