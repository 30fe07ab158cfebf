package com.ralvevio.pos.restaurant.library;

/**
 * Helpers for request logging.
 */
public class MyContext {

    /**
     * Turns a parameter map's text, such as "{action=getsales, tabid=T5}", into a query text,
     * "?action=getsales&tabid=T5", so the logged URL can be replayed. An empty map gives "".
     * Text that is not in map form is returned unchanged.
     */
    public static String getLinkParam(String params) {
        if (!params.startsWith("{") || !params.endsWith("}")) {
            return params;
        }
        String body = params.substring(1, params.length() - 1);
        if (body.isEmpty()) {
            return "";
        }
        return "?" + body.replace(", ", "&");
    }
}
