// Stand-in for the Epson ePOS2 SDK (not served by any registry): status of a network printer (online or not, no errors).
package com.epson.epos2.printer;

public class PrinterStatusInfo {
    private final int state;

    PrinterStatusInfo(boolean connected) {
        state = connected ? Printer.TRUE : Printer.FALSE;
    }

    public int getConnection() { return state; }
    public int getOnline() { return state; }
    public int getCoverOpen() { return Printer.FALSE; }
    public int getPaper() { return Printer.PAPER_OK; }
    public int getPaperFeed() { return Printer.FALSE; }
    public int getPanelSwitch() { return Printer.SWITCH_OFF; }
    public int getErrorStatus() { return Printer.NO_ERR; }
    public int getAutoRecoverError() { return Printer.UNKNOWN; }
    public int getBatteryLevel() { return Printer.UNKNOWN; }
}
