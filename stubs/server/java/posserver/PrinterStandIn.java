// Replacement of the app's server, device part: a network (ESC/POS, port 9100 style) printer that keeps what each connection sends.
package posserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike a real network printer, which prints what it receives, this prints nothing: it reads each
 * connection until close or 5 s idle, adds the bytes to inbox and writes them to print-N.bin.
 */
final class PrinterStandIn {
    private final ServerSocket server = new ServerSocket();
    private final Path dir;
    final List<byte[]> inbox = Collections.synchronizedList(new ArrayList<>());

    PrinterStandIn(String host, int port, Path dir) throws IOException {
        this.dir = Files.createDirectories(dir);
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        Thread t = new Thread(this::accept, "printer-stand-in");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> receive(s), "printer-job");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (server.isClosed()) return;
            }
        }
    }

    /** Reads until the app closes the connection (or 5 s of silence) and files the bytes as print-N.bin. */
    private void receive(Socket s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (s; InputStream in = s.getInputStream()) {
            s.setSoTimeout(5000);
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        } catch (SocketTimeoutException ignored) {
        } catch (IOException e) {
            if (out.size() == 0) return;
        }
        byte[] job = out.toByteArray();
        synchronized (inbox) {
            inbox.add(job);
            try {
                Files.write(dir.resolve("print-" + inbox.size() + ".bin"), job);
            } catch (IOException e) {
                System.err.println("printer stand-in: " + e);
            }
        }
    }

    void stop() throws IOException {
        server.close();
    }
}
