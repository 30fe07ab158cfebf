// Stand-in for the Sunmi DS customer-display SDK (not served by any registry): builds display packets and commands.
package sunmi.data;

import org.json.JSONObject;

import sunmi.ds.callback.ISendCallback;
import sunmi.ds.data.DataPacket;

public class UPacketFactory {
    public static DataPacket buildShowText(String target, String json, ISendCallback callback) {
        return new DataPacket("text", target, json, callback);
    }

    public static DataPacket buildShowSingleText(String target, String json, ISendCallback callback) {
        return new DataPacket("single_text", target, json, callback);
    }

    public static String createJson(DataModel model, String data) {
        return "{\"dataModel\":\"" + model.name() + "\",\"data\":" + JSONObject.quote(data) + "}";
    }
}
