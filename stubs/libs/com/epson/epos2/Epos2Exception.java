// Stand-in for the Epson ePOS2 SDK (not served by any registry): checked exception of the printer calls.
package com.epson.epos2;

public class Epos2Exception extends Exception {
    public Epos2Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
