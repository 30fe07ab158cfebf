// Stand-in for the Sunmi DS customer-display SDK (not served by any registry): logs what the display is asked to show.
package sunmi.ds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;

import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.IReceiveCallback;
import sunmi.ds.callback.ISendCallback;
import sunmi.ds.data.DataPacket;

/**
 * Shows nothing on a display: each send is logged and reported on the main thread as fully sent
 * with a new task id, and init always reports a successful connection.
 */
public class DSKernel {
    private static final String TAG = "SunmiDisplay";
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastTaskId;

    public static DSKernel newInstance() {
        return new DSKernel();
    }

    public static String getDSDPackageName() {
        return "sunmi.dsd";
    }

    /** Callbacks are posted to the main thread, so they arrive after the call returns. */
    public void init(Context context, final IConnectionCallback callback) {
        Log.d(TAG, "init");
        handler.post(() -> callback.onConnected(IConnectionCallback.ConnState.CONN_SUCCESS));
    }

    public void addReceiveCallback(IReceiveCallback callback) {
    }

    public void sendData(DataPacket packet) {
        Log.d(TAG, "show " + packet.kind + " on " + packet.target + ": " + packet.data);
        succeed(packet.callback, packet.data.length());
    }

    public long sendFile(String target, String json, String path, ISendCallback callback) {
        File file = new File(path);
        Log.d(TAG, "file " + path + " (" + (file.exists() ? file.length() + " bytes" : "missing") + ") to " + target + ": " + json);
        return succeed(callback, file.length());
    }

    public void sendCMD(String target, String cmd, long fileId, ISendCallback callback) {
        Log.d(TAG, "command to " + target + " for task " + fileId + ": " + cmd);
        succeed(callback, cmd.length());
    }

    private long succeed(final ISendCallback callback, final long size) {
        final long taskId = ++lastTaskId;
        if (callback != null) {
            handler.post(() -> {
                callback.onSendProcess(size, size);
                callback.onSendSuccess(taskId);
            });
        }
        return taskId;
    }
}
