// Stand-in for the Sunmi DS customer-display SDK (not served by any registry): result of a send.
package sunmi.ds.callback;

public interface ISendCallback {
    void onSendSuccess(long taskId);

    void onSendFail(int errorCode, String errorMessage);

    void onSendProcess(long totalSize, long sentSize);
}
