// Stand-in for the Sunmi DS customer-display SDK (not served by any registry): data received from the display (never produced here).
package sunmi.ds.data;

public class DSFile {
}
