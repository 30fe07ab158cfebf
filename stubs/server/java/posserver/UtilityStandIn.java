// Replacement of the app's server, device part: the LAN printer utility (HTTP POST of print data, UDP discovery reply).
package posserver;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class UtilityStandIn {
    private final HttpServer http;
    private final DatagramSocket udp;
    private final Path dir;
    final List<String> inbox = Collections.synchronizedList(new ArrayList<>());

    /** port / udpPort: 0 = a free port, -1 = not started. */
    UtilityStandIn(String host, int port, int udpPort, Path dir) throws IOException {
        this.dir = Files.createDirectories(dir);
        if (port >= 0) {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName(host), port), 0);
            http.createContext("/", ex -> {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String data = StubServer.form(body).getOrDefault("data", body);
                synchronized (inbox) {
                    inbox.add(data);
                    Files.writeString(this.dir.resolve("utility-" + inbox.size() + ".json"), data);
                }
                StubServer.send(ex, 200, "application/json", "{\"status\":\"success\",\"msg\":\"Sent to the printer\"}".getBytes(StandardCharsets.UTF_8));
            });
            http.start();
        } else {
            http = null;
        }
        if (udpPort >= 0) {
            udp = new DatagramSocket(null);
            udp.setReuseAddress(true);
            udp.bind(new InetSocketAddress(InetAddress.getByName(host), udpPort));
            String reply = "{\"devicename\":\"Printer utility stand-in\",\"platform\":\"java\",\"ip\":\"" + host + ":" + port()
                    + "\",\"terminalid\":\"T1\",\"application\":\"printutility\",\"version\":\"1.0\"}";
            Thread t = new Thread(() -> answer(reply.getBytes(StandardCharsets.UTF_8)), "utility-discovery");
            t.setDaemon(true);
            t.start();
        } else {
            udp = null;
        }
    }

    private void answer(byte[] reply) {
        byte[] buf = new byte[1500];
        while (!udp.isClosed()) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                udp.receive(in);
                udp.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
            } catch (IOException e) {
                if (udp.isClosed()) return;
            }
        }
    }

    int port() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    int udpPort() {
        return udp == null ? -1 : udp.getLocalPort();
    }

    void stop() {
        if (http != null) http.stop(0);
        if (udp != null) udp.close();
    }
}
