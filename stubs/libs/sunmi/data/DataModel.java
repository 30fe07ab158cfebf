// Stand-in for the Sunmi DS customer-display SDK (not served by any registry): kinds of display commands.
package sunmi.data;

public enum DataModel {
    QRCODE
}
