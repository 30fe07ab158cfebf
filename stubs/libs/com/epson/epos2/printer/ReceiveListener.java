// Stand-in for the Epson ePOS2 SDK (not served by any registry): print job result callback.
package com.epson.epos2.printer;

public interface ReceiveListener {
    void onPtrReceive(Printer printer, int code, PrinterStatusInfo status, String printJobId);
}
