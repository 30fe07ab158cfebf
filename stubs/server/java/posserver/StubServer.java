// Replacement of the app's server: HTTP front (/api/, /images/, /printinvoice) plus the printer and printer-utility stand-ins.
package posserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StubServer {
    private final HttpServer http;
    private final Api api;
    private final PrinterStandIn printer;
    private final UtilityStandIn utility;

    /**
     * Ports: 0 = a free port; -1 for a stand-in = not started. KOTs name host:printerPort as their printer.
     * data is the seed file (its images/ folder sits beside it); out receives print-N.bin and utility-N.json.
     */
    private StubServer(String host, int port, int printerPort, int utilityPort, int udpPort, Path data, Path out) throws IOException {
        printer = printerPort >= 0 ? new PrinterStandIn(host, printerPort, out) : null;
        utility = new UtilityStandIn(host, utilityPort, udpPort, out);
        api = new Api(data, host, printer != null ? printer.port() : 9100);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** The server on port (0 = free) with printer and utility stand-ins on free ports, no UDP discovery. */
    public static StubServer start(int port) throws IOException {
        return start(port, 0, 0, -1);
    }

    public static StubServer start(int port, int printerPort, int utilityPort, int udpPort) throws IOException {
        return new StubServer("127.0.0.1", port, printerPort, utilityPort, udpPort, defaultData(), Files.createTempDirectory("posserver"));
    }

    /** As above with another seed file (its images/ folder beside it). */
    public static StubServer start(int port, int printerPort, int utilityPort, int udpPort, Path data) throws IOException {
        return new StubServer("127.0.0.1", port, printerPort, utilityPort, udpPort, data, Files.createTempDirectory("posserver"));
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public int printerPort() {
        return printer == null ? -1 : printer.port();
    }

    public int utilityPort() {
        return utility.port();
    }

    public int utilityUdpPort() {
        return utility.udpPort();
    }

    /** Bytes of each connection the printer stand-in received, oldest first. */
    public List<byte[]> printerInbox() {
        return printer == null ? List.of() : new ArrayList<>(printer.inbox);
    }

    /** The "data" field of each POST the printer utility stand-in received. */
    public List<String> utilityInbox() {
        return new ArrayList<>(utility.inbox);
    }

    public void stop() {
        http.stop(0);
        utility.stop();
        try {
            if (printer != null) printer.stop();
        } catch (IOException ignored) {
        }
    }

    private static Path defaultData() {
        Path p = Paths.get("stubs", "server", "seed.json");
        return Files.exists(p) ? p : Paths.get("seed.json");
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> query = form(ex.getRequestURI().getRawQuery());
        int img = path.indexOf("/images/");
        if (img >= 0) {
            String name = path.substring(img + 8);
            Path f = api.images.resolve(name);
            if (name.matches("[\\w-]+\\.(png|jpg)") && Files.isRegularFile(f)) send(ex, 200, "image/" + (name.endsWith("png") ? "png" : "jpeg"), Files.readAllBytes(f));
            else send(ex, 404, "text/plain", new byte[0]);
        } else if (path.endsWith("/printinvoice")) {
            String html = api.page(query);
            send(ex, html == null ? 404 : 200, "text/html; charset=utf-8", (html == null ? "Not found" : html).getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/api") || path.endsWith("/api/")) {
            Map<String, String> p = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            query.forEach(p::putIfAbsent);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + path.substring(0, path.lastIndexOf("/api"));
            send(ex, 200, "application/json; charset=utf-8", api.handle(p, base).getBytes(StandardCharsets.UTF_8));
        } else {
            send(ex, 404, "text/plain", new byte[0]);
        }
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            try {
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return m;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(body);
        }
    }

    /** --host 127.0.0.1 --port 8080 --printer-port 9100 --utility-port 8081 --utility-udp-port 11044 --data seed.json --out dir */
    public static void main(String[] args) throws IOException {
        Map<String, String> o = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) o.put(args[i], args[i + 1]);
        String host = o.getOrDefault("--host", "127.0.0.1");
        Path out = o.containsKey("--out") ? Paths.get(o.get("--out")) : Files.createTempDirectory("posserver");
        StubServer s = new StubServer(host, Integer.parseInt(o.getOrDefault("--port", "8080")),
                Integer.parseInt(o.getOrDefault("--printer-port", "9100")), Integer.parseInt(o.getOrDefault("--utility-port", "8081")),
                Integer.parseInt(o.getOrDefault("--utility-udp-port", "11044")),
                o.containsKey("--data") ? Paths.get(o.get("--data")) : defaultData(), out);
        System.out.println("server http://" + host + ":" + s.port() + "/api/, printer " + host + ":" + s.printerPort()
                + ", utility http://" + host + ":" + s.utilityPort() + "/ (udp " + s.utilityUdpPort() + "), prints in " + out);
    }
}
