// Stand-in for the Sunmi DS customer-display SDK (not served by any registry): callback for data sent back by the display.
package sunmi.ds.callback;

import sunmi.ds.data.DSData;
import sunmi.ds.data.DSFile;
import sunmi.ds.data.DSFiles;

public interface IReceiveCallback {
    void onReceiveData(DSData data);

    void onReceiveFile(DSFile file);

    void onReceiveFiles(DSFiles files);

    void onReceiveCMD(DSData cmd);
}
