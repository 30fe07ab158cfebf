/*
 * A serializable wrapper around one string. The constructor sets it and setServerUrlKey can
 * replace it.
 */
package com.ralvevio.pos.restaurant.listutils.model;

import java.io.Serializable;

public class ServerKey implements Serializable {

    String ServerUrlKey;

    public ServerKey(String serverUrlKey) {
        ServerUrlKey = serverUrlKey;
    }

    public String getServerUrlKey() {
        return ServerUrlKey;
    }

    public void setServerUrlKey(String serverUrlKey) {
        ServerUrlKey = serverUrlKey;
    }
}
