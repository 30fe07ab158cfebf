// Stand-in for the Epson ePOS2 SDK (not served by any registry): collects a job's text and sends it raw to <ip>:9100.
package com.epson.epos2.printer;

import android.content.Context;

import com.epson.epos2.Epos2Exception;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Collects a job's text in a buffer, and sendData writes it as UTF-8 to port 9100 of the host
 * after "TCP:". The write runs on a daemon thread, which then reports the result to the listener.
 * connect must come before sendData, and disconnect drops the socket so that a later connect can
 * succeed.
 */
public class Printer {
    public static final int FALSE = 0, TRUE = 1, PARAM_DEFAULT = -2, UNKNOWN = -3;
    public static final int MODEL_ANK = 0, CUT_FEED = 1;
    public static final int ALIGN_LEFT = 0, ALIGN_CENTER = 1, ALIGN_RIGHT = 2;
    public static final int PAPER_OK = 0, PAPER_NEAR_END = 1, PAPER_EMPTY = 2;
    public static final int SWITCH_OFF = 0, SWITCH_ON = 1;
    public static final int BATTERY_LEVEL_0 = 0, BATTERY_LEVEL_1 = 1;
    public static final int NO_ERR = 0, MECHANICAL_ERR = 1, AUTOCUTTER_ERR = 2, UNRECOVER_ERR = 3, AUTORECOVER_ERR = 4;
    public static final int HEAD_OVERHEAT = 0, MOTOR_OVERHEAT = 1, BATTERY_OVERHEAT = 2, WRONG_PAPER = 3;
    public static final int TM_M10 = 0, TM_M30 = 1, TM_P20 = 2, TM_P60 = 3, TM_P60II = 4, TM_P80 = 5, TM_T20 = 6,
            TM_T60 = 7, TM_T70 = 8, TM_T81 = 9, TM_T82 = 10, TM_T83 = 11, TM_T88 = 12, TM_T90 = 13, TM_T90KP = 14,
            TM_U220 = 15, TM_U330 = 16, TM_L90 = 17, TM_H6000 = 18;
    static final int PORT = 9100, CODE_SUCCESS = 0, CODE_ERR_FAILURE = 1;

    private final StringBuilder buffer = new StringBuilder();
    private ReceiveListener listener;
    private volatile Socket socket;
    private int jobs;

    /**
     * Series, language and context are ignored here, whereas the ePOS2 SDK uses them to pick the
     * printer model and character set.
     */
    public Printer(int series, int lang, Context context) throws Epos2Exception {
    }

    public void setReceiveEventListener(ReceiveListener listener) {
        this.listener = listener;
    }

    public void connect(String target, int timeout) throws Epos2Exception {
        if (socket != null || !target.startsWith("TCP:")) {
            throw new Epos2Exception("cannot connect to " + target, null);
        }
        String host = target.substring(4);
        // Blocking network calls run on a worker thread; the caller waits for the result.
        socket = onWorker(() -> {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, PORT), timeout > 0 ? timeout : 10000);
            return s;
        });
    }

    public void disconnect() throws Epos2Exception {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                throw new Epos2Exception("disconnect", e);
            }
        }
    }

    public void beginTransaction() throws Epos2Exception {
    }

    public void endTransaction() throws Epos2Exception {
    }

    public PrinterStatusInfo getStatus() {
        return new PrinterStatusInfo(socket != null);
    }

    public void addText(String text) throws Epos2Exception {
        buffer.append(text);
    }

    public void addFeedLine(int lines) throws Epos2Exception {
        for (int i = 0; i < lines; i++) {
            buffer.append('\n');
        }
    }

    public void addCut(int type) throws Epos2Exception {
        buffer.append("\n\n\n");
    }

    /**
     * Alignment, size and style calls add nothing to the buffer in this stub, whereas the SDK adds
     * the matching printer commands.
     */
    public void addTextAlign(int align) throws Epos2Exception {
    }

    public void addTextSize(int width, int height) throws Epos2Exception {
    }

    public void addTextStyle(int reverse, int underline, int bold, int color) throws Epos2Exception {
    }

    public void clearCommandBuffer() {
        buffer.setLength(0);
    }

    /** Sends the collected text in the background, then reports the result to the listener from that thread. */
    public void sendData(int timeout) throws Epos2Exception {
        final Socket s = socket;
        if (s == null) {
            throw new Epos2Exception("not connected", null);
        }
        final byte[] data = buffer.toString().getBytes(StandardCharsets.UTF_8);
        buffer.setLength(0);
        final ReceiveListener l = listener;
        final String jobId = String.valueOf(++jobs);
        Thread t = new Thread(() -> {
            int code = CODE_SUCCESS;
            try {
                OutputStream out = s.getOutputStream();
                out.write(data);
                out.flush();
            } catch (IOException e) {
                code = CODE_ERR_FAILURE;
            }
            if (l != null) {
                l.onPtrReceive(this, code, new PrinterStatusInfo(code == CODE_SUCCESS), jobId);
            }
        }, "epos2-send");
        t.setDaemon(true);
        t.start();
    }

    private static <T> T onWorker(Callable<T> call) throws Epos2Exception {
        FutureTask<T> task = new FutureTask<>(call);
        Thread t = new Thread(task, "epos2-io");
        t.setDaemon(true);
        t.start();
        try {
            return task.get();
        } catch (Exception e) {
            throw new Epos2Exception("connect", e.getCause() != null ? e.getCause() : e);
        }
    }
}
