// Stand-in for the Sunmi DS customer-display SDK (not served by any registry): a packet for the display.
package sunmi.ds.data;

import sunmi.ds.callback.ISendCallback;

public class DataPacket {
    public final String kind, target, data;
    public final ISendCallback callback;

    public DataPacket(String kind, String target, String data, ISendCallback callback) {
        this.kind = kind;
        this.target = target;
        this.data = data;
        this.callback = callback;
    }
}
