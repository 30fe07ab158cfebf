// Stand-in for the Sunmi DS customer-display SDK (not served by any registry): connection callback.
package sunmi.ds.callback;

public interface IConnectionCallback {
    enum ConnState { CONN_SUCCESS, CONN_FAIL, CONN_EXCEPTION }

    void onDisConnect();

    void onConnected(ConnState state);
}
